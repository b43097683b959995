/*
 * Verify-code-check message that adds a sessionId string to the base id and text.
 */
package com.dallatro.publisher.packet.message;

import com.dallatro.publisher.core.annotation.IntParam;
import com.dallatro.publisher.core.annotation.Version;
import com.dallatro.publisher.core.code.MessageTypes;
import com.dallatro.publisher.message.PacketReader;
import com.dallatro.publisher.packet.Packet;

@Version(value = MessageTypes.TYPE_VERIFY_CODE_CHECK)
public class SessionPacket extends Packet {
    @IntParam(value = 32)
    private String sessionId;

    @Override
    public void readFrom(PacketReader buffer) {
        super.readFrom(buffer);
        // sessionId is read right after the base text, using the limit of 32 from its @IntParam.
        this.sessionId = buffer.readString(32);
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
