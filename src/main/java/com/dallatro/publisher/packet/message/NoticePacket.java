/*
 * Change-password message that adds a tip and an auth license to the base id and text. readFrom
 * fills both strings after the base text, and the getters return null for any field that has not
 * been read or set yet.
 */
package com.dallatro.publisher.packet.message;

import com.dallatro.publisher.core.annotation.IntParam;
import com.dallatro.publisher.core.annotation.Version;
import com.dallatro.publisher.core.code.MessageTypes;
import com.dallatro.publisher.message.PacketReader;
import com.dallatro.publisher.packet.Packet;

@Version(value = MessageTypes.TYPE_CHANGE_PASSWORD)
public class NoticePacket extends Packet {
    @IntParam(value = 200)
    private String tip;
    @IntParam(value = 60)
    private String authLicense;

    @Override
    public void readFrom(PacketReader buffer) {
        // Base text first, then tip (200) and authLicense (60), in the same order the fields are
        // declared.
        super.readFrom(buffer);
        this.tip = buffer.readString(200);
        this.authLicense = buffer.readString(60);
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getAuthLicense() {
        return authLicense;
    }

    public void setAuthLicense(String authLicense) {
        this.authLicense = authLicense;
    }
}
