/*
 * Contract for a hash that turns an input byte array into a digest.
 */
package com.eltato.hash;

public interface SHA1 {
    public byte[] digest(byte[] input);
}
