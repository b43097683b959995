/*
 * Holds one shared Md5Digest, created when the class loads, and hands it out for MD5 requests.
 */
package com.dallatro.publisher.util.digest;

public class DigestFactory {
    private final static Digest instance;

    static {
        try {
            instance = new Md5Digest();
        } catch (Exception e) {
            // Any failure to create the digest turns class loading into an error, so getDigest
            // cannot run without an instance.
            throw new IllegalStateException();
        }

    }

    /**
     * Only MD5 is served; DES or any other constant throws IllegalStateException, and a null
     * argument throws NullPointerException in the switch.
     */
    public static Digest getDigest(DigestAlgorithm algorithm) {
        switch (algorithm) {
            case MD5:
                return instance;
            default:
                throw new IllegalStateException();
        }
    }
}
