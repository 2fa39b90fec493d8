/*
 * Encrypts data under a symmetric key and returns the ciphertext together with that key and IV;
 * the string overload encodes text as UTF-8 first.
 */
package com.dalnono.elnero.crypto;

import com.dalnono.elnero.crypto.payload.SymmetricPayload;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

public interface SymmetricEncryptor {
    SymmetricPayload encryptSymmetric(byte[] bytes) throws GeneralSecurityException;

    default SymmetricPayload encryptSymmetric(final String plainText) throws GeneralSecurityException {
        return encryptSymmetric(plainText.getBytes(StandardCharsets.UTF_8));
    }
}
