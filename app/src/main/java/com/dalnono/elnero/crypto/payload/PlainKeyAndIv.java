/*
 * Types a key and IV as plain, passing both arrays unchanged to KeyAndIv.
 */
package com.dalnono.elnero.crypto.payload;

public class PlainKeyAndIv extends KeyAndIv {

    public PlainKeyAndIv(byte[] key, byte[] iv) {
        super(key, iv);
    }
    
}
