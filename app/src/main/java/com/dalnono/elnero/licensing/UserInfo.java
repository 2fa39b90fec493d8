package com.dalnono.elnero.licensing;

import com.dalnono.elnero.licensing.free.FreeApiKeys;
import com.dalnono.elnero.licensing.free.FreeLicensePrefs;
import com.dalnono.elnero.licensing.json.serialize.JsonLicenseOrganization;
import com.dalnono.elnero.licensing.json.serialize.JsonLicenseResponse;
import com.dalnono.elnero.licensing.mode.LicenseMode;

import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.openide.util.NbPreferences;

/**
 * The user behind a license mode, for display: taken from the Elnero ID activation when the mode
 * has one, else from the commercial license, else from the stored user details of the free / Elnero
 * ID login (FreeApiKeys). Missing values are empty strings, never null.
 */
public class UserInfo {

    private final String fullName;
    private final String organization;
    private final String currentPlan;
    private final String username;
    private final String namespace;

    /**
     * The user of the current licence mode.
     */
    public UserInfo() {
        // Offline snapshot: the licence server is not asked.
        this(LicenseManager.getInstance().getLicenseMode(false));
    }

    public UserInfo(LicenseMode licenseMode) {
        JsonLicenseResponse elneroIdLicense = licenseMode.getElneroIdLicense();
        if (elneroIdLicense != null) {
            // Missing or blank names are dropped: ("Ann", null) gives "Ann", both missing give "".
            fullName = join(elneroIdLicense.getFirstName(), elneroIdLicense.getLastName());
            JsonLicenseOrganization org = elneroIdLicense.getOrganization();
            // Same fallback as the stored session: the organization name, else its id.
            String orgName = org == null ? null : (org.getName() != null ? org.getName() : org.getId());
            organization = orgName == null ? "" : orgName;
            currentPlan = elneroIdLicense.getProductPlan() == null || elneroIdLicense.getProductPlan().getDisplayName() == null
                    ? "" : elneroIdLicense.getProductPlan().getDisplayName();
            username = elneroIdLicense.getUsername() == null ? "" : elneroIdLicense.getUsername();
        } else if (licenseMode.hasLicense()) {
            fullName = licenseMode.getLicense().getFullName();
            organization = "";
            currentPlan = "";
            username = "";
        } else {
            fullName = join(FreeApiKeys.getFirstName(), FreeApiKeys.getLastName());
            String orgName = FreeApiKeys.getOrganization();
            organization = orgName == null ? "" : orgName;
            currentPlan = "";
            // Same key as FreeApiKeys.ALIAS, which is private there; the two must stay equal.
            username = getStored("elnero.free.alias");
        }
        // The namespace of the stored login (FreeApiKeys.setNamespace).
        namespace = getStored("elnero.free.namespace");
    }

    private static String getStored(String key) {
        // The same preference node as FreeLicensePrefs; the "" default keeps every field non-null.
        return NbPreferences.forModule(FreeLicensePrefs.class).get(key, "");
    }

    /**
     * " Ann " and "Lee" give "Ann Lee"; null or blank parts add no extra space.
     */
    private static String join(String firstName, String lastName) {
        return Stream.of(firstName, lastName)
                .filter(Objects::nonNull)
                .map(String::trim)
                .filter(s -> !s.isEmpty())
                .collect(Collectors.joining(" "));
    }

    public String getFullName() {
        return fullName;
    }

    public String getOrganization() {
        return organization;
    }

    public String getCurrentPlan() {
        return currentPlan;
    }

    public String getUsername() {
        return username;
    }

    public String getNamespace() {
        return namespace;
    }

    /**
     * Signed in with an email address as user name.
     */
    public boolean isEmailUser() {
        // An empty user name gives false.
        return username.contains("@");
    }
}
