/*
 * Username-register message with an auth license, a password token and an integer tip level after
 * the base id and text. Its layout matches RoomPacket field for field, so any change to the read
 * order here should be mirrored there to keep the two in step.
 */
package com.dallatro.publisher.packet.message;

import com.dallatro.publisher.core.annotation.IntParam;
import com.dallatro.publisher.core.annotation.Version;
import com.dallatro.publisher.core.code.MessageTypes;
import com.dallatro.publisher.message.PacketReader;
import com.dallatro.publisher.packet.Packet;

@Version(value = MessageTypes.TYPE_USERNAME_REGISTER)
public class TeamPacket extends Packet {
    @IntParam(value = 200)
    private String authLicense;
    @IntParam(value = 60)
    private String pwdToken;
    /**
     * As in RoomPacket, this field is annotated with 4 but is read with readInt instead of
     * readString.
     */
    @IntParam(value = 4)
    private int tipLevel;

    @Override
    public void readFrom(PacketReader buffer) {
        // Reads base text, then authLicense (200) and pwdToken (60), then tipLevel as an int.
        // Changing the order breaks decoding of every later field.
        super.readFrom(buffer);
        this.authLicense = buffer.readString(200);
        this.pwdToken = buffer.readString(60);
        this.tipLevel = buffer.readInt();
    }

    public String getAuthLicense() {
        return authLicense;
    }

    public void setAuthLicense(String authLicense) {
        this.authLicense = authLicense;
    }

    public String getPwdToken() {
        return pwdToken;
    }

    public void setPwdToken(String pwdToken) {
        this.pwdToken = pwdToken;
    }

    /**
     * Returns 0 until readFrom or setTipLevel has run.
     */
    public int getTipLevel() {
        return tipLevel;
    }

    public void setTipLevel(int tipLevel) {
        this.tipLevel = tipLevel;
    }
}
