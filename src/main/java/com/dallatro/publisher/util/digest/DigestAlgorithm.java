/*
 * Names the digest algorithms by their standard string names; DigestFactory provides an
 * implementation only for MD5.
 */
package com.dallatro.publisher.util.digest;

public enum DigestAlgorithm {

    MD5("MD5"),
    DES("DES");

    private String algorithm;

    private DigestAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public String getAlgorithm() {
        return algorithm;
    }
}
