package com.dalnono.elnero.certificates.impl;

/**
 * The X.509 key usage bits (RFC 5280), in bit order, with display names.
 */
public enum CertificateDefinitionKeyUsage {
    /**
     * Declaration order is the bit number, 0 to 8, because getEnum indexes by ordinal. Reordering
     * or inserting constants changes the meaning of every bit.
     */
    DIGITAL_SIGNATURE("Digital Signature"),
    NON_REPUDIATION("Non Repudiation"),
    KEY_ENCIPHERMENT("Key Encipherment"),
    DATA_ENCIPHERMENT("Data Encipherment"),
    KEY_AGREEMENT("Key Agreement"),
    KEY_CERT_SIGN("Certificate Signing"),
    CRL_SIGN("CRL Signing"),
    ENCIPHER_ONLY("Encipher Only"),
    DECIPHER_ONLY("Decipher Only");

    private final String _name;

    private CertificateDefinitionKeyUsage(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }

    /**
     * @param bit the position in the certificate's key usage array
     */
    public static CertificateDefinitionKeyUsage getEnum(int bit) {
        // A bit outside 0 to 8 throws ArrayIndexOutOfBoundsException.
        return values()[bit];
    }
}
