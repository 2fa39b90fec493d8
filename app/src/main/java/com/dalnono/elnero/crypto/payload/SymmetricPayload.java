/*
 * Pairs cipher text with a plain key and IV, both set once and never checked.
 */
package com.dalnono.elnero.crypto.payload;

public class SymmetricPayload {
    
    private final PlainKeyAndIv plainKeyAndIv;
    private final byte[] cipherText;
    
    public SymmetricPayload(PlainKeyAndIv plainKeyAndIv, byte[] cypherText) {
        this.plainKeyAndIv = plainKeyAndIv;
        this.cipherText = cypherText;
    }

    public PlainKeyAndIv getPlainKeyAndIv() {
        return plainKeyAndIv;
    }

    /**
     * Returns the stored array itself, so a caller's changes show here.
     */
    public byte[] getCipherText() {
        return cipherText;
    }
    
    
}
