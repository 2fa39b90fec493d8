/*
 * String names shared by the licensing REST code: root element names that are passed when a
 * request or exchange is built, and entry keys that the request builders put into the entry maps
 * sent with each request.
 */
package com.dalnono.elnero.licensing.rest;

public class LicenseRequestConstants {
    public static final String LICENSE_REQUEST = "ElneroLicenseRequest";
    public static final String LICENSE_SAME_REQUEST = "ElneroLicenseSameRequest";
    public static final String HUB_REQUEST = "ElneroHubRequest";
    public static final String EULA_REQUEST = "ElneroEulaRequest";
    public static final String LICENSE_AGREEMENT_PERSIST_REQUEST = "ElneroLicenseAgreementPersistRequest";

    /**
     * Entry keys. LicenseKey and Hash are put even when their value is null.
     */
    public static final String LICENSE_MODE = "LicenseMode";
    public static final String LICENSE_KEY = "LicenseKey";
    public static final String HASH = "Hash";
    public static final String CAPABILITY = "Capability";
    public static final String CAPABILITY_NAME = "CapabilityName";
    public static final String EULA_VERSION = "EulaVersion";
    public static final String DOCUMENT_VERSION = "DocumentVersion";
}
