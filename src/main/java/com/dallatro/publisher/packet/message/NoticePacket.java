package com.dallatro.publisher.packet.message;

import com.dallatro.publisher.core.annotation.IntParam;
import com.dallatro.publisher.core.annotation.Version;
import com.dallatro.publisher.core.code.MessageTypes;
import com.dallatro.publisher.message.PacketReader;
import com.dallatro.publisher.packet.Packet;

@Version(value = MessageTypes.TYPE_CHANGE_PASSWORD)
public class NoticePacket extends Packet {
    @IntParam(value = 200)
    private String title;
    @IntParam(value = 60)
    private String body;

    @Override
    public void readFrom(PacketReader buffer) {
        // Base text first, then title (200) and body (60), in the same order the fields are
        // declared.
        super.readFrom(buffer);
        this.title = buffer.readString(200);
        this.body = buffer.readString(60);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
