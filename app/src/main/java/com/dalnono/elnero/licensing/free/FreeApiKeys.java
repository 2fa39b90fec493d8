package com.dalnono.elnero.licensing.free;

import java.util.prefs.Preferences;

/**
 * The API key pair and user details of the free / Elnero ID user, kept with the other stored user details
 * (FreeLicensePrefs, which hands the key to ApiKeyProvider).
 */
public class FreeApiKeys {
    /**
     * Package-visible so FreeLicensePrefs reads the same keys.
     */
    static final String API_KEY = "elnero.free.apikey";
    static final String API_SECRET = "elnero.free.apisecret";
    private static final String FIRST_NAME = "elnero.free.firstname";
    private static final String LAST_NAME = "elnero.free.lastname";
    private static final String ORGANIZATION = "elnero.free.organization";
    private static final String VALID_TO = "elnero.free.validto";
    private static final String EMAIL = "elnero.free.email";
    /**
     * The alias and namespace keys are also read by literal in UserInfo and must match.
     */
    private static final String ALIAS = "elnero.free.alias";
    private static final String NAMESPACE = "elnero.free.namespace";
    private static final String LAST_UPDATED = "elnero.free.lastupdated";

    public static void setApiKey(String apiKey) {
        put(API_KEY, apiKey);
    }

    public static void setApiSecret(String apiSecret) {
        put(API_SECRET, apiSecret);
    }

    public static boolean hasApiKey() {
        String apiKey = FreeLicensePrefs.getPreferences().get(API_KEY, null);
        // An empty key counts as no key, as in FreeLicensePrefs.getSubjectApiKeys.
        return apiKey != null && !apiKey.isEmpty();
    }

    /**
     * A stored login session that has not ended yet.
     */
    public static boolean hasSession() {
        // Strictly later than now. With nothing stored the end is 0, so this is false.
        return getValidTo() > System.currentTimeMillis();
    }

    public static void setEmail(String email) {
        put(EMAIL, email);
    }

    public static void setAlias(String alias) {
        put(ALIAS, alias);
    }

    public static void setNamespace(String namespace) {
        put(NAMESPACE, namespace);
    }

    public static void setLastUpdated(long lastUpdated) {
        FreeLicensePrefs.getPreferences().putLong(LAST_UPDATED, lastUpdated);
    }

    public static void setFirstName(String firstName) {
        put(FIRST_NAME, firstName);
    }

    public static String getFirstName() {
        return FreeLicensePrefs.getPreferences().get(FIRST_NAME, null);
    }

    public static void setLastName(String lastName) {
        put(LAST_NAME, lastName);
    }

    public static String getLastName() {
        return FreeLicensePrefs.getPreferences().get(LAST_NAME, null);
    }

    public static void setOrganization(String organization) {
        put(ORGANIZATION, organization);
    }

    public static String getOrganization() {
        return FreeLicensePrefs.getPreferences().get(ORGANIZATION, null);
    }

    /**
     * The end of the stored login session, in milliseconds; 0 when none is stored.
     */
    public static void setValidTo(long validTo) {
        FreeLicensePrefs.getPreferences().putLong(VALID_TO, validTo);
    }

    /**
     * 0 when no session end was ever stored.
     */
    public static long getValidTo() {
        return FreeLicensePrefs.getPreferences().getLong(VALID_TO, 0L);
    }

    private static void put(String key, String value) {
        Preferences prefs = FreeLicensePrefs.getPreferences();
        // Preferences.put rejects a null value, so null removes the key and the getters return
        // their null default.
        if (value == null) {
            prefs.remove(key);
        } else {
            prefs.put(key, value);
        }
    }
}
