/*
 * Holds a PEM-style RSA public key as text and rebuilds a PublicKey from it: the header and footer
 * lines and all whitespace are stripped, the remaining Base64 is decoded, and the bytes are parsed
 * as an X.509 SubjectPublicKeyInfo.
 */
package com.dalnono.elnero.crypto;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

public class AsymmetricPublicKey {
    public static String KEY
            = "-----BEGIN PUBLIC RSA KEY-----\n" +
                "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAl1OpOK61KZOwAg35\n" +
                "YNFSGd/Sg1hzojnXNTDAdjGYLIHVpoPwBFx6TZqm4PwgIgCQEO0Dzi+l7n6w\n" +
                "vsVG+N0MknsMsKgHgr8bQ9stmpyvvV2GC/Or42GipsZS13i7PFiqMrBZpP1H\n" +
                "6wrACJoBGZndDeaSNGpO9VUesnPbx8gNr32BbaiyGoD/R1Cjx5jCzzv614Ta\n" +
                "CvhGvU09UdjEKhkOrKD0YIwxZ/dHplQYQmbumwuIGc+snLKoSIcq9aHnHbLS\n" +
                "X4vU25ydO8zSfazA+MqaSOPMvGHdsPRelDcbgWvefiHwm4wHJRKDchi+/8uZ\n" +
                "TFsq+Vr5pnJj8SClTJnyE0EFVQIDAQAB\n" +
            "-----END PUBLIC RSA KEY-----";

    /**
     * A new PublicKey is built on every call; malformed Base64 in KEY throws
     * IllegalArgumentException from the decoder rather than a GeneralSecurityException.
     */
    public static PublicKey get() throws GeneralSecurityException {
        final byte[] decoded = Base64.getDecoder().decode(stripPEMHeaderFooter(KEY));
        final X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(decoded);
        final KeyFactory factory = KeyFactory.getInstance("RSA");
        return factory.generatePublic(x509EncodedKeySpec);
    }

    public static String stripPEMHeaderFooter(String pem) {
        // Each pattern takes a run of dashes, the marker word, everything up to the next dash and
        // the closing dashes, so "-----BEGIN PUBLIC RSA KEY-----" goes as a whole; the last step
        // then removes the newlines between Base64 lines.
        pem = pem.replaceAll("[-]+\\s*BEGIN[^-]+[-]+", "");
        pem = pem.replaceAll("[-]+\\s*END[^-]+[-]+", "");
        pem = pem.replaceAll("\\s", "");
        return pem;
    }

}
