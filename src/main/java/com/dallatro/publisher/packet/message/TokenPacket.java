/*
 * Set-password message that adds a single auth license string to the base id and text.
 */
package com.dallatro.publisher.packet.message;

import com.dallatro.publisher.core.annotation.IntParam;
import com.dallatro.publisher.core.annotation.Version;
import com.dallatro.publisher.core.code.MessageTypes;
import com.dallatro.publisher.message.PacketReader;
import com.dallatro.publisher.packet.Packet;

@Version(value = MessageTypes.TYPE_SET_PASSWORD)
public class TokenPacket extends Packet {

    @IntParam(value = 200)
    private String authLicense;

    @Override
    public void readFrom(PacketReader buffer) {
        super.readFrom(buffer);
        // authLicense follows the base text and is capped at 200, the same as its @IntParam value.
        this.authLicense = buffer.readString(200);
    }

    /**
     * Returns null until readFrom or setAuthLicense has assigned it.
     */
    public String getAuthLicense() {
        return authLicense;
    }

    public void setAuthLicense(String authLicense) {
        this.authLicense = authLicense;
    }
}
