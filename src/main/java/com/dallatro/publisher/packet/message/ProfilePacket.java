package com.dallatro.publisher.packet.message;

import com.dallatro.publisher.core.annotation.IntParam;
import com.dallatro.publisher.core.annotation.Version;
import com.dallatro.publisher.core.code.MessageTypes;
import com.dallatro.publisher.message.PacketReader;
import com.dallatro.publisher.packet.Packet;

@Version(value = MessageTypes.TYPE_GUEST_ACCOUNT)
public class ProfilePacket extends Packet {
    @IntParam(value = 20)
    private String nickname;
    @IntParam(value = 20)
    private String signature;
    @IntParam(value = 200)
    private String bio;
    @IntParam(value = 60)
    private String location;

    @Override
    public void readFrom(PacketReader buffer) {
        // Read order is base text, nickname (20), signature (20), bio (200), location (60). Each
        // limit equals that field's @IntParam value, and the order must match the sender's.
        super.readFrom(buffer);
        this.nickname = buffer.readString(20);
        this.signature = buffer.readString(20);
        this.bio = buffer.readString(200);
        this.location = buffer.readString(60);
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
