/*
 * Message tagged with the username-check version that adds an account field to the base id and
 * text.
 */
package com.dallatro.publisher.packet.message;

import com.dallatro.publisher.core.annotation.IntParam;
import com.dallatro.publisher.core.annotation.Version;
import com.dallatro.publisher.core.code.MessageTypes;
import com.dallatro.publisher.message.PacketReader;
import com.dallatro.publisher.packet.Packet;

@Version(value = MessageTypes.TYPE_USERNAME_CHECK)
public class LoginPacket extends Packet {

    @IntParam(value = 20)
    private String account;


    @Override
    public void readFrom(PacketReader buffer) {
        // Only the base text comes from the buffer. The account is not read here and is filled
        // only through setAccount.
        super.readFrom(buffer);
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
