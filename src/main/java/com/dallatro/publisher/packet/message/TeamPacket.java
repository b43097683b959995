package com.dallatro.publisher.packet.message;

import com.dallatro.publisher.core.annotation.IntParam;
import com.dallatro.publisher.core.annotation.Version;
import com.dallatro.publisher.core.code.MessageTypes;
import com.dallatro.publisher.message.PacketReader;
import com.dallatro.publisher.packet.Packet;

@Version(value = MessageTypes.TYPE_USERNAME_REGISTER)
public class TeamPacket extends Packet {
    @IntParam(value = 200)
    private String teamName;
    @IntParam(value = 60)
    private String teamMotto;
    @IntParam(value = 4)
    private int size;

    @Override
    public void readFrom(PacketReader buffer) {
        // Reads base text, then teamName (200) and teamMotto (60), then size as an int. Changing
        // the order breaks decoding of every later field.
        super.readFrom(buffer);
        this.teamName = buffer.readString(200);
        this.teamMotto = buffer.readString(60);
        this.size = buffer.readInt();
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public String getTeamMotto() {
        return teamMotto;
    }

    public void setTeamMotto(String teamMotto) {
        this.teamMotto = teamMotto;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
