/*
 * Types a key and IV as encrypted, passing both arrays unchanged to KeyAndIv.
 */
package com.dalnono.elnero.crypto.payload;

public class EncryptedKeyAndIv extends KeyAndIv {

    public EncryptedKeyAndIv(byte[] key, byte[] iv) {
        super(key, iv);
    }
    
}
