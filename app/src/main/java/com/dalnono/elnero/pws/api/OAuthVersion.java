/*
 * Lists the supported OAuth protocol versions and converts them to and from their version text.
 */
package com.dalnono.elnero.pws.api;

public enum OAuthVersion {
    V1a("1.0a"),
    V2("2.0");

    private final String _version;

    private OAuthVersion(String version) {
        _version = version;
    }

    /**
     * Matches on the toString text, not on the constant name, so parse("2.0") returns V2 while
     * parse("V2") throws IllegalArgumentException.
     */
    public static OAuthVersion parse(String text) {
        for (OAuthVersion version : values()) {
            if (version.toString().equals(text)) {
                return version;
            }
        }

        throw new IllegalArgumentException(String.format("Not a valid %s: '%s'", OAuthVersion.class.getSimpleName(),
                text));
    }

    @Override
    public String toString() {
        return _version;
    }
}
