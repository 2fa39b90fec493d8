/*
 * Pairs a data blob with its signature and checks the signature with the shared client
 * cryptographer.
 */
package com.dalnono.elnero.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

public class SignedData {
    private final byte[] blob;
    private final byte[] signature;

    public SignedData(final byte[] blob, final byte[] signature) {
        this.blob = blob;
        this.signature = signature;
    }

    public byte[] getBlob() {
        return blob;
    }

    public String getBlobString() {
        return new String(blob, StandardCharsets.UTF_8);
    }

    public byte[] getSignature() {
        return signature;
    }

    public boolean isValidSignature() throws GeneralSecurityException {
        // The signature is checked over the Base64 text of the blob, not its raw bytes, so the
        // signer must have signed that encoding; a signature over the raw bytes would not verify.
        final AsymmetricVerifier verifier = ElneroClientCryptographer.getInstance();
        final byte[] blobBase64 = Base64.getEncoder().encode(blob);
        return verifier.verify(blobBase64, this.signature);
    }

}
