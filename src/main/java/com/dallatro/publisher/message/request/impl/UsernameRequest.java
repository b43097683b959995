/*
 * Sends a username after the common header. validate rejects a missing or blank username, then
 * applies the same pattern as RegisterRequest.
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

@Version(MessageTypes.TYPE_USERNAME_CHECK)
public class UsernameRequest extends BaseRequest {
	@IntParam(20)
	private String username;

	public UsernameRequest(String username) {
		super();
		this.username = username;
	}

	@Override
	public void writeTo(PacketBuffer buffer) {
		super.writeTo(buffer);
		buffer.putString(username, 20);
	}

	@Override
	public void validate() throws SdkException {
		// Checks null and whitespace-only input directly, without StringUtil. A blank string gets
		// the "input username" message rather than the rule message.
		if (username == null || username.trim().isEmpty()) {
			throw new SdkException(ResultCode.PARAM_NULL.getCode(), R.string.tips_input_username);
		}
		// A letter followed by 5 to 19 letters or digits. "user01" passes; "us" and "_user1" fail.
		if (!username.matches("^[A-Za-z][A-Za-z0-9]{5,19}$")) {
			throw new SdkException(ResultCode.PARAM_NULL.getCode(), R.string.tips_input_username_rule);
		}
	}
}
