/*
 * Computes the MD5 of a string's UTF-8 bytes and returns it as lowercase hex, 32 characters for
 * the 16-byte hash. A new MessageDigest is made on each call, so one instance can be shared.
 */
package com.dallatro.publisher.util.digest;

import java.security.MessageDigest;

public class Md5Digest implements Digest {

    private static final String ALGORITHM = "MD5";
    private static final String CHARSET = "UTF-8";

    private static final char[] HEX_CHARS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    @Override
    public String digest(String message) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(ALGORITHM);
            messageDigest.update(message.getBytes(CHARSET));
            byte[] bytes = messageDigest.digest();
            return new String(toHex(bytes));
        } catch (Exception e) {
            // Every failure, including a null message, yields an empty string rather than an
            // exception.
            return "";
        }
    }

    /**
     * Writes two characters per byte, high nibble first, into an array twice as long as the input.
     */
    private static char[] toHex(byte[] bytes) {
        int len = bytes.length;
        char[] chars = new char[len << 1];
        int i = 0;
        for (int j = 0; j < len; j++) {
            // The byte is sign-extended to int, so masking with 0xf0 keeps the index within 0 to
            // 15: byte 0xA7 (-89) gives 0xA0 then 10, 'a', and the next line gives 7, so the pair
            // is "a7".
            chars[i++] = HEX_CHARS[(0xf0 & bytes[j]) >>> 4];
            chars[i++] = HEX_CHARS[0xf & bytes[j]];
        }
        return chars;
    }
}
