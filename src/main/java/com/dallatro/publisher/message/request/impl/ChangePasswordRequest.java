/*
 * Carries a username with the old and new passwords. Each password is hashed with the shared MD5
 * digest before it is written after the common header. validate runs its checks in order and stops
 * at the first failure. First it requires the username and old password, with a length rule on the
 * old password. It then applies a character-class rule to the new password and finally rejects a
 * new password equal to the old one.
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

@Version(MessageTypes.TYPE_CHANGE_PASSWORD)
public class ChangePasswordRequest extends BaseRequest {
	@IntParam(20)
	private String username;
	@IntParam(32)
	private String oldPassword;
	@IntParam(32)
	private String newPassword;

	public ChangePasswordRequest(String username, String oldPassword, String newPassword) {
		super();
		this.username = username;
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
	}

	@Override
	public void writeTo(PacketBuffer buffer) {
		// Body after the header: username, 20 wide, then the two digests, 32 wide each.
		super.writeTo(buffer);
		buffer.putString(username, 20);
		// Only the digests are written; the plain-text passwords stay in the fields.
		buffer.putString(hasher.digest(oldPassword), 32);
		buffer.putString(hasher.digest(newPassword), 32);
	}

	@Override
	public void validate() throws SdkException {
		if (StringUtil.isEmpty(username)) {
			throw new SdkException(ResultCode.PARAM_NULL.getCode(), R.string.tips_input_username);
		}
		if (StringUtil.isEmpty(oldPassword)) {
			throw new SdkException(ResultCode.PARAM_NULL.getCode(), R.string.tips_input_old_password);
		}
		// The lower bound uses the trimmed length and the upper bound the raw length. "  abc  "
		// fails as 3 characters, while padding spaces count toward the 20 limit.
		if (oldPassword.trim().length() < 6 || oldPassword.length() > 20) {
			throw new SdkException(ResultCode.PARAM_NULL.getCode(), R.string.tips_input_password_length);
		}
		if (StringUtil.isEmpty(newPassword)) {
			throw new SdkException(ResultCode.PARAM_NULL.getCode(), R.string.tips_input_new_password);
		}
		// Allows 6 to 20 characters drawn from digits, letters and !#$%^&*. The lookaheads reject
		// strings made only of digits, only of letters or only of those symbols. "abc123" passes;
		// "123456" and "abcdef" fail.
		if (!newPassword.matches("^(?![\\d]+$)(?![a-zA-Z]+$)(?![!#$%^&*]+$)[\\da-zA-Z!#$%^&*]{6,20}$")) {
			throw new SdkException(ResultCode.PARAM_NULL.getCode(), R.string.tips_input_new_password_rule);
		}
		// Exact, case-sensitive comparison. It runs only after both passwords have passed their
		// own rules.
		if (oldPassword.equals(newPassword)) {
			throw new SdkException(ResultCode.PARAM_NULL.getCode(), R.string.tips_input_old_or_new_password_equals);
		}
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getOldPassword() {
		return oldPassword;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}
}
