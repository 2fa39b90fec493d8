/*
 * Bundles the public key with the JCA algorithm and transformation names that ClientCryptographer
 * passes to Cipher, KeyGenerator, Signature and MessageDigest lookups; all fields are set once,
 * and the names are stored unchecked, so an unknown one fails only when an operation looks it up.
 */
package com.dalnono.elnero.crypto;

import java.security.PublicKey;

public class CryptoConfig {
    /**
     * The one public key serves both asymmetric encryption and signature verification.
     */
    private final PublicKey publicKey;
    private final String asymmetricTransformation;
    private final String symmetricAlgorithm;
    private final String symmetricTransformation;
    /**
     * Key length in bits handed to KeyGenerator.init; it must be valid for symmetricAlgorithm,
     * e.g. 128, 192 or 256 for AES.
     */
    private final int symmetricKeySize;
    private final String verificationAlgorithm;
    private final String hashAlgorithm;

    public CryptoConfig(final PublicKey publicKey, final String asymmetricTransformation, final String symmetricAlgorithm, final String symmetricTransformation,
                        final int symmetricKeySize, final String verificationAlgorithm, final String hashAlgorithm) {
        this.publicKey = publicKey;
        this.asymmetricTransformation = asymmetricTransformation;
        this.symmetricAlgorithm = symmetricAlgorithm;
        this.symmetricTransformation = symmetricTransformation;
        this.symmetricKeySize = symmetricKeySize;
        this.verificationAlgorithm = verificationAlgorithm;
        this.hashAlgorithm = hashAlgorithm;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public String getAsymmetricTransformation() {
        return asymmetricTransformation;
    }

    public String getSymmetricAlgorithm() {
        return symmetricAlgorithm;
    }

    public String getSymmetricTransformation() {
        return symmetricTransformation;
    }

    public int getSymmetricKeySize() {
        return symmetricKeySize;
    }

    public String getVerificationAlgorithm() {
        return verificationAlgorithm;
    }

    public String getHashAlgorithm() {
        return hashAlgorithm;
    }
}
