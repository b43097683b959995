package com.dallatro.publisher.packet.message;

import com.dallatro.publisher.core.annotation.IntParam;
import com.dallatro.publisher.core.annotation.Version;
import com.dallatro.publisher.core.code.MessageTypes;
import com.dallatro.publisher.message.PacketReader;
import com.dallatro.publisher.packet.Packet;

@Version(value = MessageTypes.TYPE_AUTH_LOGIN)
public class ChatPacket extends Packet {
    @IntParam(value = 100)
    private String message;

    private int level;

    @Override
    public void readFrom(PacketReader buffer) {
        // Wire order is base text, message (up to 100), then level as an int. Reordering these
        // reads shifts every later field.
        super.readFrom(buffer);
        this.message = buffer.readString(100);
        // level carries no @IntParam, unlike the string field.
        this.level = buffer.readInt();
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
