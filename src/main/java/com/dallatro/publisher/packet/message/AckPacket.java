package com.dallatro.publisher.packet.message;

import com.dallatro.publisher.core.annotation.Version;
import com.dallatro.publisher.message.PacketReader;
import com.dallatro.publisher.packet.Packet;

@Version(value = 260)
public class AckPacket extends Packet {

    @Override
    public void readFrom(PacketReader buffer) {
        super.readFrom(buffer);
    }
}
