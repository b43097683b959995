/*
 * Packet holding one token, built either from an id and a token or filled from a buffer. It has no
 * @Version tag.
 */
package com.dallatro.publisher.packet.message;

import com.dallatro.publisher.core.annotation.IntParam;
import com.dallatro.publisher.message.PacketReader;
import com.dallatro.publisher.packet.Packet;

public class HandshakePacket extends Packet {

    @IntParam(value = 128)
    private String token;

    /**
     * The implicit no-argument super() leaves text null, and only the id is set here.
     */
    public HandshakePacket(int id, String token) {
        super.setId(id);
        this.token = token;
    }

    @Override
    public void readFrom(PacketReader buffer) {
        // super.readFrom is not called, so text is not read and the token is the first string in
        // the buffer.
        this.token = buffer.readString(128);
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
