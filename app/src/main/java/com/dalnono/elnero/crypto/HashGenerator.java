/*
 * Computes a digest of bytes; the default method returns it Base64-encoded, e.g. 44 characters for
 * a 32-byte SHA-256 digest.
 */
package com.dalnono.elnero.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

public interface HashGenerator {
    byte[] getHash(byte[] bytes) throws GeneralSecurityException;

    default String getHashBase64(final byte[] bytes) throws GeneralSecurityException {
        return new String(Base64.getEncoder().encode(getHash(bytes)), StandardCharsets.UTF_8);
    }
}
