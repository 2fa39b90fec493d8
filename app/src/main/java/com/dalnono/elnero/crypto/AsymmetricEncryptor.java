/*
 * Encrypts data with a public-key cipher; implementers supply the byte-array form, and the default
 * methods turn a string into UTF-8 bytes first and can return the ciphertext as Base64 text.
 */
package com.dalnono.elnero.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

public interface AsymmetricEncryptor {
    byte[] encryptAsymmetric(byte[] plainText) throws GeneralSecurityException;

    default byte[] encryptAsymmetric(final String plainText) throws GeneralSecurityException {
        return encryptAsymmetric(plainText.getBytes(StandardCharsets.UTF_8));
    }

    default String encryptAsymmetricToString(final String plainText) throws GeneralSecurityException {
        return Base64.getEncoder().encodeToString(encryptAsymmetric(plainText));
    }
}
