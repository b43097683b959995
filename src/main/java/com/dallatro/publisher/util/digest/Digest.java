package com.dallatro.publisher.util.digest;

/**
 * Turns a message into a fingerprint string. The result depends only on the message.
 */
public interface Digest {
    /**
     * @param message 原文
     * @return 指纹
     */
    String digest(String message);
}
