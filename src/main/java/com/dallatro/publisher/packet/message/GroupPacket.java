/*
 * Mobile-login message that carries an auth license, a password token and a member count on top of
 * the base id and text. readFrom decodes the two strings after the base text, while memberCount is
 * only ever set locally through its setter.
 */
package com.dallatro.publisher.packet.message;

import com.dallatro.publisher.core.annotation.IntParam;
import com.dallatro.publisher.core.annotation.Version;
import com.dallatro.publisher.core.code.MessageTypes;
import com.dallatro.publisher.message.PacketReader;
import com.dallatro.publisher.packet.Packet;

@Version(value = MessageTypes.TYPE_MOBILE_LOGIN)
public class GroupPacket extends Packet {

    @IntParam(value = 200)
    private String authLicense;
    @IntParam(value = 60)
    private String pwdToken;
    private int memberCount;

    @Override
    public void readFrom(PacketReader buffer) {
        // Reads base text, then authLicense (200), then pwdToken (60). memberCount is not read from
        // the buffer, so it keeps its setter value or 0.
        super.readFrom(buffer);
        this.authLicense = buffer.readString(200);
        this.pwdToken = buffer.readString(60);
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

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }
}
