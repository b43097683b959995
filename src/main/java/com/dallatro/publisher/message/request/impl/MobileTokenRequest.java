/*
 * Sends, after the common header, the inherited identifier and extra values, then a mobile number
 * and a verify token. The username passed to the constructor is not written. It only backs
 * getIdentifier and setIdentifier, and validate does not check it.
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

@Version(MessageTypes.TYPE_BIND_MOBILE)
public class MobileTokenRequest extends BaseRequest {
	@IntParam(20)
	private String username;
	@IntParam(12)
	private String mobile;
	@IntParam(32)
	private String verifyToken;
	
	public MobileTokenRequest(String username, String mobile, String verifyToken) {
		super();
		this.username = username;
		this.mobile = mobile;
		this.verifyToken = verifyToken;
	}

	@Override
	public void writeTo(PacketBuffer buffer) {
		super.writeTo(buffer);
		// writeIdentifier uses the inherited identifier field from loadFrom, not the username
		// returned by the overridden getIdentifier.
		writeIdentifier(buffer);
		writeExtra(buffer);
		buffer.putString(mobile, 12);
		// The token goes into a 32-wide slot; validate checks only that it is non-empty.
		buffer.putString(verifyToken, 32);
	}
	
	@Override
	public void validate() throws SdkException {
		// The trimmed mobile must be exactly 11 characters; the raw value is what gets written.
		if (StringUtil.isEmpty(mobile) || mobile.trim().length() != 11) {
			throw new SdkException(ResultCode.PARAM_NULL.getCode(), R.string.tips_input_mobile);
		}
		if (StringUtil.isEmpty(verifyToken)) {
			throw new SdkException(ResultCode.PARAM_NULL.getCode(), R.string.tips_input_verify_code_token);
		}
	}

	/**
	 * Redirects identifier access to username, leaving the inherited identifier that
	 * writeIdentifier uses unchanged.
	 */
	@Override
	public String getIdentifier() {
		return username;
	}

	@Override
	public void setIdentifier(String identifier) {
		this.username = identifier;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getVerifyToken() {
		return verifyToken;
	}

	public void setVerifyToken(String verifyToken) {
		this.verifyToken = verifyToken;
	}
}
