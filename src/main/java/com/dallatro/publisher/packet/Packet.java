/*
 * Abstract base for decoded messages that holds an id and a text value. Each subclass calls
 * readFrom to read its own fields after the text.
 */
package com.dallatro.publisher.packet;

import com.dallatro.publisher.core.model.BaseModel;
import com.dallatro.publisher.message.PacketReader;

public abstract class Packet extends BaseModel {

    private int id;
    private String text;

    public Packet() {
        super();
    }

    public Packet(int id, String text) {
        super();
        this.id = id;
        this.text = text;
    }

    /**
     * 从 buffer 中读取字段
     */
    public void readFrom(PacketReader buffer) {
        // Only text is read from the buffer, with a limit of 128. The id is never read here and
        // comes from the constructor or from setId.
        text = buffer.readString(128);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
