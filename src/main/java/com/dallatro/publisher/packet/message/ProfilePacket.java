/*
 * Guest-account message that holds an account, a password, an auth license and a password token
 * after the base id and text. readFrom fills all four in one pass, so the object is complete only
 * after that call returns. Until then each getter returns null unless the matching setter has run.
 */
package com.dallatro.publisher.packet.message;

import com.dallatro.publisher.core.annotation.IntParam;
import com.dallatro.publisher.core.annotation.Version;
import com.dallatro.publisher.core.code.MessageTypes;
import com.dallatro.publisher.message.PacketReader;
import com.dallatro.publisher.packet.Packet;

@Version(value = MessageTypes.TYPE_GUEST_ACCOUNT)
public class ProfilePacket extends Packet {
    @IntParam(value = 20)
    private String account;
    @IntParam(value = 20)
    private String password;
    /**
     * authLicense and pwdToken use the same 200 and 60 limits as in GroupPacket, RoomPacket,
     * TeamPacket and FriendPacket, so in every one of them these two strings are read with the
     * same limits.
     */
    @IntParam(value = 200)
    private String authLicense;
    @IntParam(value = 60)
    private String pwdToken;

    @Override
    public void readFrom(PacketReader buffer) {
        // Read order is base text, account (20), password (20), authLicense (200), pwdToken (60).
        // Each limit equals that field's @IntParam value, and the order must match the sender's.
        super.readFrom(buffer);
        // account and password share the limit of 20, so swapping their two reads would give no
        // length clue and would silently exchange the values.
        this.account = buffer.readString(20);
        this.password = buffer.readString(20);
        this.authLicense = buffer.readString(200);
        this.pwdToken = buffer.readString(60);
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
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
