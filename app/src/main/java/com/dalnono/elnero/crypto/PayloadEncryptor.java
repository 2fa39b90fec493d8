/*
 * Hybrid-encrypts data into an AsymmetricPayload; the string overload encodes the text as UTF-8
 * and delegates to the byte-array form that implementers supply.
 */
package com.dalnono.elnero.crypto;

import com.dalnono.elnero.crypto.payload.AsymmetricPayload;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

public interface PayloadEncryptor {
    AsymmetricPayload encryptSymmetricAndAsymmetric(byte[] bytes) throws GeneralSecurityException;

    default AsymmetricPayload encryptSymmetricAndAsymmetric(final String plainText) throws GeneralSecurityException {
        return encryptSymmetricAndAsymmetric(plainText.getBytes(StandardCharsets.UTF_8));
    }
}
