/*
 * Sends, after the common header, the identifier in a 12-wide slot, then the extra value, then the
 * MD5 digest of the password. validate checks only that the password is present.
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

@Version(MessageTypes.TYPE_SET_PASSWORD)
public class PasswordRequest extends BaseRequest {
	@IntParam(32)
	private String password;

	public PasswordRequest(String password) {
		super();
		this.password = password;
	}

	@Override
	public void writeTo(PacketBuffer buffer) {
		super.writeTo(buffer);
		// Uses the 12-wide identifier form, unlike the 20-wide writeIdentifier used by other
		// requests.
		writeShortIdentifier(buffer);
		writeExtra(buffer);
		buffer.putString(hasher.digest(password), 32);
	}

	@Override
	public void validate() throws SdkException {
		// Only presence is required; there is no length or character rule as in LoginRequest or
		// RegisterRequest.
		if (StringUtil.isEmpty(password)) {
			throw new SdkException(ResultCode.PARAM_NULL.getCode(), R.string.tips_input_password);
		}
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
