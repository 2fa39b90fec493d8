/*
 * Decrypts a SymmetricPayload using the plain key and IV it carries; the string variant decodes
 * the resulting bytes as UTF-8.
 */
package com.dalnono.elnero.crypto;

import com.dalnono.elnero.crypto.payload.SymmetricPayload;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

public interface SymmetricDecryptor {
    byte[] decryptSymmetric(SymmetricPayload encrypted) throws GeneralSecurityException;

    default String decryptSymmetricToString(final SymmetricPayload encrypted) throws GeneralSecurityException {
        return new String(decryptSymmetric(encrypted), StandardCharsets.UTF_8);
    }
}
