/*
 * Message tagged with the SDK-MAC version that adds one string, sdkMac, to the base id and text.
 * readFrom fills sdkMac right after the base text, so a single call decodes the whole packet.
 */
package com.dallatro.publisher.packet.message;

import com.dallatro.publisher.core.annotation.IntParam;
import com.dallatro.publisher.core.annotation.Version;
import com.dallatro.publisher.core.code.MessageTypes;
import com.dallatro.publisher.message.PacketReader;
import com.dallatro.publisher.packet.Packet;

@Version(value = MessageTypes.TYPE_SDK_MAC)
public class LogoutPacket extends Packet {
    @IntParam(value = 40)
    private String sdkMac;

    @Override
    public void readFrom(PacketReader buffer) {
        super.readFrom(buffer);
        // Read after the base text. The 40 limit equals the @IntParam value on sdkMac.
        this.sdkMac = buffer.readString(40);
    }

    public String getSdkMac() {
        return sdkMac;
    }

    public void setSdkMac(String sdkMac) {
        this.sdkMac = sdkMac;
    }
}
