/*
 * Sends an int type, a mobile number and an SMS code after the common header. validate requires an
 * 11-character mobile and a non-empty code.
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

@Version(MessageTypes.TYPE_VERIFY_CODE_CHECK)
public class IntMobileCodeRequest extends BaseRequest {
	private int type;
	@IntParam(12)
	private String mobile;
	@IntParam(8)
	private String smsCode;
	
	public IntMobileCodeRequest(int type, String mobile, String smsCode) {
		super();
		this.type = type;
		this.mobile = mobile;
		this.smsCode = smsCode;
	}

	@Override
	public void writeTo(PacketBuffer buffer) {
		super.writeTo(buffer);
		// Type is written before mobile here, the reverse of IntMobileRequest, so the two layouts
		// are not interchangeable.
		buffer.putInt(type);
		buffer.putString(mobile, 12);
		buffer.putString(smsCode, 8);
	}

	@Override
	public void validate() throws SdkException {
		// The trimmed length must be exactly 11, but the untrimmed field is what gets written. "
		// 13800000000 " passes the check and is sent with its spaces into the 12-wide slot.
		if (StringUtil.isEmpty(mobile) || mobile.trim().length() != 11) {
			throw new SdkException(ResultCode.PARAM_NULL.getCode(), R.string.tips_input_mobile);
		}
		// Only emptiness is checked; the code has no length check against its 8-wide slot.
		if (StringUtil.isEmpty(smsCode)) {
			throw new SdkException(ResultCode.PARAM_NULL.getCode(), R.string.tips_input_verify_code);
		}
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getSmsCode() {
		return smsCode;
	}

	public void setSmsCode(String smsCode) {
		this.smsCode = smsCode;
	}
}
