/*
 * Checks a signature over data against a key the implementer holds.
 */
package com.dalnono.elnero.crypto;

import java.security.GeneralSecurityException;

public interface AsymmetricVerifier {
    boolean verify(byte[] data, byte[] signature) throws GeneralSecurityException;
}
