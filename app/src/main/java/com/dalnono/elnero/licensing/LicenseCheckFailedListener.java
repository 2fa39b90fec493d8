/*
 * A single-method callback interface, taking no arguments and returning nothing, for signalling a
 * failed license check.
 */
package com.dalnono.elnero.licensing;

public interface LicenseCheckFailedListener {
    void onLicenseCheckFailed();
}
