/*
 * Holds a license blob, which the constructor requires to be non-null, together with an optional
 * agreement. getEula turns a missing agreement into an empty Optional.
 */
package com.dalnono.elnero.licensing.serialize;

import com.dalnono.elnero.util.Args;

import java.util.Optional;

public class LicenseBlobAndEula {
    private final LicenseBlob blob;
    private final EulaAgreement eula;

    public LicenseBlobAndEula(LicenseBlob blob, EulaAgreement eula) {
        Args.notNull(blob, "blob");
        
        this.blob = blob;
        this.eula = eula;
    }

    public LicenseBlob getBlob() {
        return blob;
    }

    public Optional<EulaAgreement> getEula() {
        return Optional.ofNullable(eula);
    }
}
