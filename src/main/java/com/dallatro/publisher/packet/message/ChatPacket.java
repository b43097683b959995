package com.dallatro.publisher.packet.message;

import com.dallatro.publisher.core.annotation.IntParam;
import com.dallatro.publisher.core.annotation.Version;
import com.dallatro.publisher.core.code.MessageTypes;
import com.dallatro.publisher.message.PacketReader;
import com.dallatro.publisher.packet.Packet;

@Version(value = MessageTypes.TYPE_AUTH_LOGIN)
public class ChatPacket extends Packet {
    @IntParam(value = 100)
    private String sessionToken;

    private int status;

    @Override
    public void readFrom(PacketReader buffer) {
        // Wire order is base text, sessionToken (up to 100), then status as an int. Reordering
        // these reads shifts every later field.
        super.readFrom(buffer);
        this.sessionToken = buffer.readString(100);
        // status carries no @IntParam, unlike the string field.
        this.status = buffer.readInt();
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
