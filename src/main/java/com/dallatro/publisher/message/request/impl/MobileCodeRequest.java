/*
 * Sends a mobile number and a verification code after the common header. validate requires an
 * 11-character trimmed mobile and a non-empty code.
 */
package com.dallatro.publisher.message.request.impl;

import com.dallatro.publisher.R;
import com.dallatro.publisher.core.annotation.IntParam;
import com.dallatro.publisher.core.annotation.Version;
import com.dallatro.publisher.core.code.MessageTypes;
import com.dallatro.publisher.core.code.ResultCode;
import com.dallatro.publisher.core.exception.SdkException;
import com.dallatro.publisher.message.request.BaseRequest;
import com.dallatro.publisher.message.PacketBuffer;
import com.dallatro.publisher.util.StringUtil;

@Version(MessageTypes.TYPE_MOBILE_REGISTER)
public class MobileCodeRequest extends BaseRequest {
	@IntParam(12)
	private String mobile;
	@IntParam(8)
	private String verifyCode;
	
	public MobileCodeRequest(String mobile, String verifyCode) {
		super();
		this.mobile = mobile;
		this.verifyCode = verifyCode;
	}

	@Override
	public void writeTo(PacketBuffer buffer) {
		super.writeTo(buffer);
		// Mobile takes 12 wide, then the code 8 wide. SmsCodeRequest writes the same layout under
		// a different @Version type.
		buffer.putString(mobile, 12);
		buffer.putString(verifyCode, 8);
	}

	@Override
	public void validate() throws SdkException {
		// The trimmed length must be exactly 11, but the untrimmed string is written.
		if (StringUtil.isEmpty(mobile) || mobile.trim().length() != 11) {
			throw new SdkException(ResultCode.PARAM_NULL.getCode(), R.string.tips_input_mobile);
		}
		// Only emptiness is checked; no length is checked against the 8-wide slot.
		if (StringUtil.isEmpty(verifyCode)) {
			throw new SdkException(ResultCode.PARAM_NULL.getCode(), R.string.tips_input_verify_code);
		}
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getVerifyCode() {
		return verifyCode;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}
}
