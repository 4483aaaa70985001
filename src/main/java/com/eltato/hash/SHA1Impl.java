/*
 * Computes the SHA-1 digest of a byte array; when the algorithm is missing, the error is printed
 * and null is returned.
 */
package com.eltato.hash;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1Impl implements SHA1 {
    public byte[] digest(byte[] input) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(input);
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
