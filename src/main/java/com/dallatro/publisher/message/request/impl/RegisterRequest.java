/*
 * Sends a username, the MD5 digest of the password and a token after the common header. validate
 * applies pattern rules to the username and password. It does not check the token, which is
 * written into a 12-wide slot.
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

@Version(MessageTypes.TYPE_USERNAME_REGISTER)
public class RegisterRequest extends BaseRequest {
	@IntParam(20)
	private String username;
	@IntParam(32)
	private String password;
	@IntParam(12)
	private String token;

	public RegisterRequest(String username, String password, String token) {
		super();
		this.username = username;
		this.password = password;
		this.token = token;
	}

	@Override
	public void writeTo(PacketBuffer buffer) {
		super.writeTo(buffer);
		buffer.putString(username, 20);
		// Hashed before writing, as in LoginRequest and ChangePasswordRequest.
		buffer.putString(hasher.digest(password), 32);
		buffer.putString(token, 12);
	}

	@Override
	public void validate() throws SdkException {
		if (StringUtil.isEmpty(username)) {
			throw new SdkException(ResultCode.PARAM_NULL.getCode(), R.string.tips_input_username);
		}
		// The username must start with a letter, followed by 5 to 19 letters or digits, for 6 to
		// 20 characters in total. "a12345" passes; "1abcde" and "abcde" fail.
		if (!username.matches("^[A-Za-z][A-Za-z0-9]{5,19}$")) {
			throw new SdkException(ResultCode.PARAM_NULL.getCode(), R.string.tips_input_username_rule);
		}
		if (StringUtil.isEmpty(password)) {
			throw new SdkException(ResultCode.PARAM_NULL.getCode(), R.string.tips_input_password);
		}
		// Same rule as the new password in ChangePasswordRequest, and it reuses that rule's
		// message resource. "pass12" passes; "password" fails as letters only.
		if (!password.matches("^(?![\\d]+$)(?![a-zA-Z]+$)(?![!#$%^&*]+$)[\\da-zA-Z!#$%^&*]{6,20}$")) {
			throw new SdkException(ResultCode.PARAM_NULL.getCode(), R.string.tips_input_new_password_rule);
		}
	}

	/**
	 * Identifier access maps to username; the inherited identifier field is not used by this
	 * request's writeTo.
	 */
	@Override
	public String getIdentifier() {
		return username;
	}

	@Override
	public void setIdentifier(String identifier) {
		this.username = identifier;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
