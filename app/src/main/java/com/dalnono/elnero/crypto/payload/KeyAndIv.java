package com.dalnono.elnero.crypto.payload;

/**
 * A symmetric key with its initialisation vector. The arrays are stored and returned as given.
 */
public class KeyAndIv {

    private final byte[] key;
    private final byte[] iv;

    /**
     * Key and IV lengths are not checked here.
     */
    public KeyAndIv(byte[] key, byte[] iv) {
        this.key = key;
        this.iv = iv;
    }

    public byte[] getKey() {
        return key;
    }

    public byte[] getIv() {
        return iv;
    }
}
