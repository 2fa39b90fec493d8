/*
 * Provides one shared ClientCryptographer with the embedded RSA public key, RSA-OAEP for key
 * wrapping, 128-bit AES-CBC with PKCS5 padding for data, SHA256withRSA for signatures and SHA-256
 * for hashes.
 */
package com.dalnono.elnero.crypto;

import java.security.GeneralSecurityException;

import org.openide.util.Exceptions;

public class ElneroClientCryptographer extends ClientCryptographer {
    /**
     * Built eagerly at class load; the constants below are compile-time constants, so they already
     * hold their values although this field is declared first.
     */
    private final static ElneroClientCryptographer INSTANCE = createInstance();

    private static final String ASYMMETRIC_TRANSFORMATION = "RSA/ECB/OAEPWithSHA1AndMGF1Padding";
    private static final String SYMMETRIC_ALGORITHM = "AES";
    private static final String SYMMETRIC_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int SYMMETRIC_KEY_SIZE = 128;
    private static final String VERIFICATION_ALGORITHM = "SHA256withRSA";
    private static final String HASH_ALGORITHM = "SHA-256";

    private ElneroClientCryptographer() throws GeneralSecurityException {
        super(new CryptoConfig(AsymmetricPublicKey.get(),
                ASYMMETRIC_TRANSFORMATION, SYMMETRIC_ALGORITHM, SYMMETRIC_TRANSFORMATION, SYMMETRIC_KEY_SIZE,
                VERIFICATION_ALGORITHM, HASH_ALGORITHM));
    }

    public static ElneroClientCryptographer getInstance() {
        return INSTANCE;
    }

    private static ElneroClientCryptographer createInstance() {
        ElneroClientCryptographer instance = null;
        try {
            instance = new ElneroClientCryptographer();
        } catch (final GeneralSecurityException ex) {
            Exceptions.printStackTrace(ex);
        }
        return instance;
    }
}
