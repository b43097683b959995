package com.dallatro.publisher.packet.message;

import com.dallatro.publisher.core.annotation.IntParam;
import com.dallatro.publisher.core.annotation.Version;
import com.dallatro.publisher.core.code.MessageTypes;
import com.dallatro.publisher.message.PacketReader;
import com.dallatro.publisher.packet.Packet;

@Version(value = MessageTypes.TYPE_SDK_MAC)
public class LogoutPacket extends Packet {
    @IntParam(value = 40)
    private String reason;

    @Override
    public void readFrom(PacketReader buffer) {
        super.readFrom(buffer);
        // Read after the base text. The 40 limit equals the @IntParam value on reason.
        this.reason = buffer.readString(40);
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
