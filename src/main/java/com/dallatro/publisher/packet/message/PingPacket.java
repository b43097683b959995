/*
 * Message tagged with the real-name-auth version. It holds only the base id and text, and its
 * readFrom just runs the base read.
 */
package com.dallatro.publisher.packet.message;

import com.dallatro.publisher.core.annotation.Version;
import com.dallatro.publisher.core.code.MessageTypes;
import com.dallatro.publisher.message.PacketReader;
import com.dallatro.publisher.packet.Packet;

@Version(value = MessageTypes.TYPE_REAL_NAME_AUTH)
public class PingPacket extends Packet {

    @Override
    public void readFrom(PacketReader buffer) {
        super.readFrom(buffer);
    }
}
