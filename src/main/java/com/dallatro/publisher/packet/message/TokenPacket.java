package com.dallatro.publisher.packet.message;

import com.dallatro.publisher.core.annotation.IntParam;
import com.dallatro.publisher.core.annotation.Version;
import com.dallatro.publisher.core.code.MessageTypes;
import com.dallatro.publisher.message.PacketReader;
import com.dallatro.publisher.packet.Packet;

@Version(value = MessageTypes.TYPE_SET_PASSWORD)
public class TokenPacket extends Packet {

    @IntParam(value = 200)
    private String accessToken;

    @Override
    public void readFrom(PacketReader buffer) {
        super.readFrom(buffer);
        // accessToken follows the base text and is capped at 200, the same as its @IntParam value.
        this.accessToken = buffer.readString(200);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
