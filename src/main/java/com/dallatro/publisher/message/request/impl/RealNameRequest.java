/*
 * Sends, after the common header, the inherited identifier and content values, then an ID card
 * number and a real name. validate requires both values and caps their lengths.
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

@Version(MessageTypes.TYPE_REAL_NAME_AUTH)
public class RealNameRequest extends BaseRequest {
	@IntParam(40)
	private String realName;
	@IntParam(20)
	private String idCard;

	public RealNameRequest(String realName, String idCard) {
		super();
		this.realName = realName;
		this.idCard = idCard;
	}

	@Override
	public void writeTo(PacketBuffer buffer) {
		super.writeTo(buffer);
		writeIdentifier(buffer);
		writeContent(buffer);
		// The ID card is written before the name, the reverse of their declaration order.
		buffer.putString(idCard, 20);
		buffer.putString(realName, 40);
	}

	@Override
	public void validate() throws SdkException {
		if (StringUtil.isEmpty(realName)) {
			throw new SdkException(ResultCode.PARAM_NULL.getCode(), R.string.tips_input_real_name);
		}
		// Names longer than 10 characters are rejected, although the slot written is 40 wide.
		if (realName.length() > 10) {
			throw new SdkException(ResultCode.PARAM_NULL.getCode(), R.string.tips_input_real_name_length);
		}
		if (StringUtil.isEmpty(idCard)) {
			throw new SdkException(ResultCode.PARAM_NULL.getCode(), R.string.tips_input_idcard);
		}
		// The 20-character cap equals the width of the idCard slot.
		if (idCard.length() > 20) {
			throw new SdkException(ResultCode.PARAM_NULL.getCode(), R.string.tips_input_idcard_length);
		}
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}
}
