/*
 * Message tagged with the send-verify-code version. It carries only the base id and text, and its
 * readFrom adds nothing to the base read.
 */
package com.dallatro.publisher.packet.message;

import com.dallatro.publisher.core.annotation.Version;
import com.dallatro.publisher.core.code.MessageTypes;
import com.dallatro.publisher.message.PacketReader;
import com.dallatro.publisher.packet.Packet;

@Version(value = MessageTypes.TYPE_SEND_VERIFY_CODE)
public class AckPacket extends Packet {

    @Override
    public void readFrom(PacketReader buffer) {
        super.readFrom(buffer);
    }
}
