/*
 * Collects request fields as little-endian binary in a fixed 4096-byte ByteBuffer, then exports
 * the written bytes as a raw array or uppercase hex. Callers put fields in wire order and export
 * only when writing is done. Writing more than 4096 bytes makes ByteBuffer.put throw
 * BufferOverflowException.
 */
package com.dallatro.publisher.message;

import com.dallatro.publisher.core.util.HashUtil;
import com.dallatro.publisher.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 消息缓冲流
 * <p/>
 * 在创建请求时，各种数据可以通过该缓冲类的方法实现写入并且输出
 */
public class PacketBuffer {
    private ByteBuffer buffer = null;

    public PacketBuffer() {
        buffer = ByteBuffer.allocate(4096);
    }

    /**
     * 将INT值添加进入缓冲流（低位字节在前）
     *
     * @param argInt 待添加的INT值
     */
    public void putInt(int argInt) {
        // Low byte first: 0x01020304 is written as 04 03 02 01.
        byte[] mByte = new byte[4];
        for (int ix = 0; ix < mByte.length; ++ix) {
            int offset = ix * 8;
            mByte[ix] = (byte) (argInt >>> offset);
        }
        buffer.put(mByte);
    }

    /**
     * 将INT数组添加进入缓冲流
     *
     * @param argInts 待添加的INT数组
     */
    public void putInts(int[] argInts) {
        for (int i = 0; i < argInts.length; i++) {// 循环取出INT型数组
            putInt(argInts[i]);// 将各INT值取出存入字节数组
        }
    }

    /**
     * 将LONG值添加进入缓冲流（低位字节在前）
     *
     * @param argInt 待添加的LONG值
     */
    public void putLong(long argInt) {
        // Same layout over eight bytes, lowest byte first.
        byte[] mByte = new byte[8];
        for (int ix = 0; ix < mByte.length; ++ix) {
            int offset = ix * 8;
            mByte[ix] = (byte) (argInt >>> offset);
        }
        buffer.put(mByte);
    }

    /**
     * 将字节数组写入缓冲流
     *
     * @param bytes 待写入的字节数组
     */
    public void putBytes(byte[] bytes) {
        buffer.put(bytes);
    }

    /**
     * 将字符串值写入字节流，并限制生成的字节数组长度
     *
     * @param input         即将写入的字符串
     * @param bytesRequired 生成的字节长度
     */
    public void putString(String input, int bytesRequired) {
        // Always writes exactly bytesRequired bytes: the UTF-8 bytes are cut or zero-padded to
        // fit, so "ab" in a 4-byte field becomes 61 62 00 00. Null or whitespace-only input writes
        // all zeros, and a cut can split a multi-byte character.
        byte[] bytes = new byte[bytesRequired];// 字符串对应的字节数组

        if (input != null && input.trim().length() > 0) {// 如果当前字符串不为空
            try {
                byte[] inputBytes = input.getBytes("UTF-8");// 将字符串转为字节数组
                int length = inputBytes.length < bytesRequired ? inputBytes.length : bytesRequired;// 获取需要写入数据的长度
                System.arraycopy(inputBytes, 0, bytes, 0, length);// 复制数据到字节数组
            } catch (UnsupportedEncodingException ex) {
                LogUtil.logErrorWithTag("UnsupportedEncodingException", "[response stream factory encoding exception.]");
            }
        }

        buffer.put(bytes);
    }

    /**
     * flip ends writing: the limit becomes the written length and the position returns to zero.
     * After the read the position equals the limit, so any later put overflows. An empty buffer
     * yields "".
     */
    public String toHexString() {
        ((Buffer) buffer).flip();
        if (buffer.limit() == 0) {
            return "";
        }

        byte[] bytes = new byte[buffer.limit()];
        buffer.get(bytes);

        return HashUtil.toHexUpper(bytes);
    }

    /**
     * Same export as toHexString, but returns null instead of an empty array when nothing was
     * written.
     */
    public byte[] toBytes() {
        ((Buffer) buffer).flip();
        if (buffer.limit() == 0) {
            return null;
        }

        byte[] bytes = new byte[buffer.limit()];
        buffer.get(bytes);

        return bytes;
    }

    /**
     * Counts the hex characters needed for the string's UTF-8 bytes (two per byte), rounded up to
     * a multiple of four. For example, "abc" is 3 bytes, so 6 characters, padded to 8. Null, empty
     * or failing input gives 0.
     */
    public int paddedLength(String input) {
        int length = 0;

        try {
            if (input != null && input.length() > 0) {
                byte[] inputBytes = input.getBytes("UTF-8");
                length = inputBytes.length * 2;
                if (length % 4 != 0) {
                    length = (length / 4 + 1) * 4;
                }
            }
        } catch (Exception ignore) {
        }

        return length;
    }
}
