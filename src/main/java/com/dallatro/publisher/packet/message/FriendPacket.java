package com.dallatro.publisher.packet.message;

import com.dallatro.publisher.core.annotation.IntParam;
import com.dallatro.publisher.core.annotation.Version;
import com.dallatro.publisher.core.code.MessageTypes;
import com.dallatro.publisher.message.PacketReader;
import com.dallatro.publisher.packet.Packet;

@Version(value = MessageTypes.TYPE_USERNAME_LOGIN)
public class FriendPacket extends Packet {

    @IntParam(value = 200)
    private String authLicense;
    @IntParam(value = 60)
    private String pwdToken;

    @Override
    public void readFrom(PacketReader buffer) {
        // Reads base text, then authLicense up to 200 and pwdToken up to 60. Swapping the two
        // reads would put each value in the other field.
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
}
