package com.dalnono.elnero.certificates.impl;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.util.ASN1Dump;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;

/**
 * Readable text of a certificate's extensions: one entry per extension with its OID, whether it is
 * critical, and its decoded value.
 */
public class ExtensionStringUtil {

    private ExtensionStringUtil() {
    }

    public static String toString(Extensions extensions) {
        StringBuilder sb = new StringBuilder();
        // Null extensions give an empty string, not an error.
        if (extensions != null) {
            for (ASN1ObjectIdentifier oid : extensions.getExtensionOIDs()) {
                Extension ext = extensions.getExtension(oid);
                sb.append(oid.getId());
                if (ext.isCritical()) {
                    sb.append(" (critical)");
                }
                // Entries follow the order of getExtensionOIDs. Each entry ends with a newline, so
                // a non-empty result always ends with one.
                sb.append(":\n").append(ASN1Dump.dumpAsString(ext.getParsedValue(), true)).append("\n");
            }
        }
        return sb.toString();
    }
}
