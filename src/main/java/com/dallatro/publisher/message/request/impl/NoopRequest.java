/*
 * Sends only the common header under its @Version message type. validate performs no checks.
 */
package com.dallatro.publisher.message.request.impl;

import com.dallatro.publisher.core.annotation.Version;
import com.dallatro.publisher.core.code.MessageTypes;
import com.dallatro.publisher.core.exception.SdkException;
import com.dallatro.publisher.message.request.BaseRequest;
import com.dallatro.publisher.message.PacketBuffer;

@Version(MessageTypes.TYPE_SDK_MAC)
public class NoopRequest extends BaseRequest {

	@Override
	public void writeTo(PacketBuffer buffer) {
		super.writeTo(buffer);
	}

	@Override
	public void validate() throws SdkException {
	}
}
