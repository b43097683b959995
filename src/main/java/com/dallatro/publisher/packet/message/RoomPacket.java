package com.dallatro.publisher.packet.message;

import com.dallatro.publisher.core.annotation.IntParam;
import com.dallatro.publisher.core.annotation.Version;
import com.dallatro.publisher.core.code.MessageTypes;
import com.dallatro.publisher.message.PacketReader;
import com.dallatro.publisher.packet.Packet;

@Version(value = MessageTypes.TYPE_MOBILE_REGISTER)
public class RoomPacket extends Packet {
    @IntParam(value = 200)
    private String roomName;
    @IntParam(value = 60)
    private String roomTopic;
    @IntParam(value = 4)
    private int capacity;

    @Override
    public void readFrom(PacketReader buffer) {
        // Reads base text, then roomName (200) and roomTopic (60), then capacity as an int, in
        // that order.
        super.readFrom(buffer);
        this.roomName = buffer.readString(200);
        this.roomTopic = buffer.readString(60);
        // capacity is annotated with 4 and read with readInt rather than readString.
        this.capacity = buffer.readInt();
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomTopic() {
        return roomTopic;
    }

    public void setRoomTopic(String roomTopic) {
        this.roomTopic = roomTopic;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }
}
