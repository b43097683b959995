package com.dallatro.publisher.packet.message;

import com.dallatro.publisher.core.annotation.IntParam;
import com.dallatro.publisher.core.annotation.Version;
import com.dallatro.publisher.core.code.MessageTypes;
import com.dallatro.publisher.message.PacketReader;
import com.dallatro.publisher.packet.Packet;

@Version(value = MessageTypes.TYPE_USERNAME_LOGIN)
public class FriendPacket extends Packet {

    @IntParam(value = 200)
    private String friendName;
    @IntParam(value = 60)
    private String friendNote;

    @Override
    public void readFrom(PacketReader buffer) {
        // Reads base text, then friendName up to 200 and friendNote up to 60. Swapping the two
        // reads would put each value in the other field.
        super.readFrom(buffer);
        this.friendName = buffer.readString(200);
        this.friendNote = buffer.readString(60);
    }


    public String getFriendName() {
        return friendName;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public String getFriendNote() {
        return friendNote;
    }

    public void setFriendNote(String friendNote) {
        this.friendNote = friendNote;
    }
}
