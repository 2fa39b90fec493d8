/*
 * Holds the result of one token exchange and decides whether its SSO token is still usable. parse
 * works out the SSO expiry once, at creation. It reads the exp claim from an OIDC token's payload,
 * or the earliest NotOnOrAfter from a base64 SAML assertion. Any parsing failure yields the epoch,
 * so the tokens count as expired. isExpired compares that instant, less a 60-second buffer, with
 * the current time. Tokens without SSO never expire.
 */
package com.dalnono.elnero.transform.protocol.api.proxy.upstream;

import java.time.Duration;
import java.time.Instant;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Immutable result of a token exchange: the Elnero ID token plus optional SSO token and its
 * parsed expiry.
 */
public class UpstreamTokens {

    private static final Logger LOG = Logger.getLogger(UpstreamTokens.class.getName());

    //A SAML assertion may contain multiple NotOnOrAfter attributes; the earliest one is used
    // as the expiration time since it represents the strictest constraint on the assertion.
    private static final Pattern OIDC_EXP_PATTERN = Pattern.compile("\"exp\"\\s*:\\s*(\\d+)");
    private static final Pattern SAML_NOT_ON_OR_AFTER_PATTERN =
            Pattern.compile("NotOnOrAfter\\s*=\\s*\"([^\"]+)\"");

    /**
     * An SSO expiry of 12:10:00 makes the tokens count as expired from just after 12:09:00.
     */
    private static final Duration EXPIRY_BUFFER = Duration.ofSeconds(60);

    private final String elneroIDToken;
    private final String ssoToken;
    private final boolean ssoConfigured;
    private final SsoType ssoType;
    private final Instant ssoExpiryTime;

    public enum SsoType {
        OIDC,
        SAML
    }

    private UpstreamTokens(String elneroIDToken, String ssoToken, boolean ssoConfigured, SsoType ssoType, Instant ssoExpiryTime) {
        this.elneroIDToken = elneroIDToken;
        this.ssoToken = ssoToken;
        this.ssoConfigured = ssoConfigured;
        this.ssoType =  ssoType ;
        this.ssoExpiryTime = ssoExpiryTime;
    }

    public static UpstreamTokens parse(final String elneroIDToken, final boolean ssoConfigured, final SsoType ssoType, final String ssoToken) {
        Instant ssoExpiry = null;
        // Without SSO, or with SSO but no token, the expiry stays null; in the SSO case isExpired
        // treats a null expiry as expired.
        if (ssoConfigured && ssoToken != null) {
            ssoExpiry = parseSsoExpiry(ssoToken, ssoType);
        }
        return new UpstreamTokens(elneroIDToken, ssoToken, ssoConfigured, ssoType, ssoExpiry);
    }

    /**
     * Takes the expiry as given and skips token parsing.
     */
    static UpstreamTokens createForTest(final String elneroIDToken, final boolean ssoConfigured, final SsoType ssoType, final String ssoToken, final Instant ssoExpiryTime) {
        return new UpstreamTokens(elneroIDToken, ssoToken, ssoConfigured, ssoType, ssoExpiryTime);
    }

    private static Instant parseSsoExpiry(final String ssoToken, final SsoType type) {
        try {
            // Any type other than OIDC, including null, is parsed as SAML.
            return type == SsoType.OIDC ? parseOidcExpiry(ssoToken) : parseSamlExpiry(ssoToken);
        } catch (final Exception ex) {
            LOG.log(Level.WARNING, "Could not parse SSO token expiry; token will be treated as expired", ex);
            return Instant.EPOCH;
        }
    }

    private static Instant parseOidcExpiry(final String ssoToken) {
        final String[] parts = ssoToken.split("\\.");
        //NOTE: A malformed/tampered token could cause ArrayIndexOutOfBounds here, but the
        //caller catches all exceptions and treats the token as expired.
        final int padNeeded = (4 - (parts[1].length() % 4)) % 4;
        // Restores the base64 padding that the token's second segment drops. For example, a
        // 10-character segment has 10 % 4 = 2, so two '=' are appended.
        final String paddedPayload = parts[1] + new String(new char[padNeeded]).replace('\0', '=');
        final String payload = new String(Base64.getUrlDecoder().decode(paddedPayload));
        final Matcher matcher = OIDC_EXP_PATTERN.matcher(payload);
        if (matcher.find()) {
            // exp is read as seconds since the epoch.
            return Instant.ofEpochSecond(Long.parseLong(matcher.group(1)));
        }
        LOG.log(Level.WARNING, "OIDC token does not contain an ''exp'' claim");
        return Instant.EPOCH;
    }

    private static Instant parseSamlExpiry(final String ssoToken) {
        final String samlXml = new String(Base64.getUrlDecoder().decode(ssoToken));
        final Matcher matcher = SAML_NOT_ON_OR_AFTER_PATTERN.matcher(samlXml);
        Instant earliest = null;
        // Each match is parsed as an ISO-8601 instant. Unparseable values are logged and skipped,
        // and of the parseable values the earliest wins.
        while (matcher.find()) {
            try {
                final Instant candidate = Instant.parse(matcher.group(1));
                if (earliest == null || candidate.isBefore(earliest)) {
                    earliest = candidate;
                }
            } catch (final Exception ex) {
                LOG.log(Level.WARNING, "Could not parse NotOnOrAfter value: {0}", matcher.group(1));
            }
        }
        if (earliest != null) {
            return earliest;
        }
        LOG.log(Level.WARNING, "SAML assertion does not contain a ''NotOnOrAfter'' attribute");
        return Instant.EPOCH;
    }

    public boolean isExpired() {
        if (!ssoConfigured) {
            //If there is no SSO configuration, we assume the token is not expired
            return false;
        }
        // For example, with an expiry of 12:10:00, a check at 12:09:30 reports expired because it
        // is after 12:09:00.
        return ssoExpiryTime == null || Instant.now().isAfter(ssoExpiryTime.minus(EXPIRY_BUFFER));
    }

    public boolean isOIDC() {
        return ssoType == SsoType.OIDC;
    }

    public boolean isSAML() {
        return ssoType == SsoType.SAML;
    }

    public boolean isSsoConfigured() {
        return ssoConfigured;
    }

    public String getElneroIDToken() {
        return elneroIDToken;
    }

    public String getSsoToken() {
        return ssoToken;
    }

    public String getSsoType() {
        return ssoType.name();
    }
}
