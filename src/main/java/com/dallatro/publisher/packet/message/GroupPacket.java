package com.dallatro.publisher.packet.message;

import com.dallatro.publisher.core.annotation.IntParam;
import com.dallatro.publisher.core.annotation.Version;
import com.dallatro.publisher.core.code.MessageTypes;
import com.dallatro.publisher.message.PacketReader;
import com.dallatro.publisher.packet.Packet;

@Version(value = MessageTypes.TYPE_MOBILE_LOGIN)
public class GroupPacket extends Packet {

    @IntParam(value = 200)
    private String groupName;
    @IntParam(value = 60)
    private String groupNote;
    private int memberCount;

    @Override
    public void readFrom(PacketReader buffer) {
        // Reads base text, then groupName (200), then groupNote (60). memberCount is not read from
        // the buffer, so it keeps its setter value or 0.
        super.readFrom(buffer);
        this.groupName = buffer.readString(200);
        this.groupNote = buffer.readString(60);
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupNote() {
        return groupNote;
    }

    public void setGroupNote(String groupNote) {
        this.groupNote = groupNote;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }
}
