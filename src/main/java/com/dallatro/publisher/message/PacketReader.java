/*
 * Turns a hex string back into bytes and reads fields off it in sequence: load resets the read
 * position, then each read moves it past the field it reads.
 */
package com.dallatro.publisher.message;

import java.nio.charset.StandardCharsets;

/**
 * 消息读取流
 * <p/>
 * 解析服务器返回的16进制文本，按PacketBuffer写入的格式读出各字段
 */
public class PacketReader {
    private byte[] bytes = new byte[0];
    private int position;

    /**
     * 载入16进制文本
     *
     * @param hex 服务器返回的16进制文本
     */
    public void load(String hex) {
        String text = hex == null ? "" : hex.trim();
        // Two hex characters make one byte; an odd trailing character is dropped, and null or
        // blank input gives no bytes.
        bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(i * 2, i * 2 + 2), 16);
        }
        position = 0;
    }

    /**
     * 读取INT值（低位字节在前）
     */
    public int readInt() {
        int value = 0;
        for (int ix = 0; ix < 4; ++ix) {
            // Little-endian: bytes 01 00 00 00 give 1.
            value |= (bytes[position++] & 0xff) << (ix * 8);
        }
        return value;
    }

    /**
     * 读取定长字符串，去掉末尾补齐的0
     *
     * @param bytesRequired 字段的字节长度
     */
    public String readString(int bytesRequired) {
        int length = 0;
        while (length < bytesRequired && bytes[position + length] != 0) {
            length++;
        }
        String value = new String(bytes, position, length, StandardCharsets.UTF_8);
        // Skips the whole field width even when the text stopped at an earlier zero, e.g. 41 42 00
        // 00 with width 4 gives "AB" and moves 4.
        position += bytesRequired;
        return value;
    }
}
