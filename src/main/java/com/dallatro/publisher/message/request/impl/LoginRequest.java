/*
 * Sends a username and the MD5 digest of the password after the common header. validate checks
 * presence and a 6 to 20 character length for both values. getIdentifier and setIdentifier are
 * redirected to the username.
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

@Version(MessageTypes.TYPE_USERNAME_LOGIN)
public class LoginRequest extends BaseRequest {
	@IntParam(20)
	private String username;
	@IntParam(32)
	private String password;

	public LoginRequest(String username, String password) {
		super();
		this.username = username;
		this.password = password;
	}

	@Override
	public void writeTo(PacketBuffer buffer) {
		super.writeTo(buffer);
		buffer.putString(username, 20);
		// The password is hashed before writing; the plain text is never put into the buffer.
		buffer.putString(hasher.digest(password), 32);
	}

	@Override
	public void validate() throws SdkException {
		if (StringUtil.isEmpty(username)) {
			throw new SdkException(ResultCode.PARAM_NULL.getCode(), R.string.tips_input_username);
		}
		// The trimmed length must be at least 6 and the raw length at most 20. "ab   " fails as 2
		// characters, even though its raw length is 5.
		if (username.trim().length() < 6 || username.length() > 20) {
			throw new SdkException(ResultCode.PARAM_NULL.getCode(), R.string.tips_input_username_length);
		}
		if (StringUtil.isEmpty(password)) {
			throw new SdkException(ResultCode.PARAM_NULL.getCode(), R.string.tips_input_password);
		}
		if (password.trim().length() < 6 || password.length() > 20) {
			throw new SdkException(ResultCode.PARAM_NULL.getCode(), R.string.tips_input_password_length);
		}
	}

	/**
	 * Reads and writes username instead of the inherited identifier field. That field, which
	 * loadFrom sets and writeIdentifier writes, is left untouched by these accessors.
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
}
