/*
 * Pairs a symmetric payload with a separately typed encrypted key and IV, both fixed at
 * construction; neither argument is checked, so either may be null.
 */
package com.dalnono.elnero.crypto.payload;

public class AsymmetricPayload {
    
    private final SymmetricPayload symmetricPayload;
    private final EncryptedKeyAndIv encryptedKeyAndIv;
    
    public AsymmetricPayload(SymmetricPayload symmetricPayload, EncryptedKeyAndIv encryptedKeyAndIv) {
        this.symmetricPayload = symmetricPayload;
        this.encryptedKeyAndIv = encryptedKeyAndIv;
    }

    public SymmetricPayload getSymmetricPayload() {
        return symmetricPayload;
    }

    public EncryptedKeyAndIv getEncryptedKeyAndIv() {
        return encryptedKeyAndIv;
    }
    
    
}
