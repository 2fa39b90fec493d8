/*
 * Copies a signed-in user's identity into the FreeApiKeys store from one of three sources: a
 * filled UserDetailsForm, an access token, or a JSON license response. The single shared instance
 * synchronizes the three save methods so their field writes cannot interleave. Each save clears
 * the API secret and sets names, email, validity and organization. Only the form and token paths
 * set the API key and alias, and only the form sets the namespace.
 */
package com.dalnono.elnero.licensing.ui.login;

import com.dalnono.elnero.licensing.free.FreeApiKeys;
import com.dalnono.elnero.licensing.json.serialize.JsonLicenseResponse;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.keycloak.representations.AccessToken;

public class ElneroIdSession {
    private static final String ORGANIZATION_KEY = "organization";
    private final static Logger LOG = Logger.getLogger(ElneroIdSession.class.getName());
    private final static ElneroIdSession INSTANCE = new ElneroIdSession();

    public static ElneroIdSession getInstance() {
        return INSTANCE;
    }

    public synchronized void saveSession(UserDetailsForm result) {
        LOG.log(Level.INFO, "Session valid until {0}", result.getValidTo());
        FreeApiKeys.setFirstName(result.getFirstName());
        FreeApiKeys.setLastName(result.getSurname());
        FreeApiKeys.setEmail(result.getEmail());
        FreeApiKeys.setApiSecret("");
        FreeApiKeys.setApiKey(result.getApiKey());
        FreeApiKeys.setLastUpdated(System.currentTimeMillis());
        // getValidTo must be non-null here; the Date is stored as epoch milliseconds.
        FreeApiKeys.setValidTo(result.getValidTo().getTime());
        FreeApiKeys.setAlias(result.getAlias());
        FreeApiKeys.setNamespace(result.getNamespace());
        FreeApiKeys.setOrganization(result.getOrganization());
    }

    public synchronized void saveAccessToken(AccessToken accessToken) {
        FreeApiKeys.setFirstName(accessToken.getGivenName());
        FreeApiKeys.setLastName(accessToken.getFamilyName());
        FreeApiKeys.setEmail(accessToken.getEmail());
        FreeApiKeys.setApiSecret("");
        FreeApiKeys.setApiKey(accessToken.getSubject());
        FreeApiKeys.setLastUpdated(System.currentTimeMillis());
        // A token session gets no expiry: new Date(Long.MAX_VALUE).getTime() is Long.MAX_VALUE,
        // the largest storable time.
        FreeApiKeys.setValidTo(new Date(Long.MAX_VALUE).getTime());
        FreeApiKeys.setAlias(accessToken.getNickName());
        // The organization claim is read as a map, using its name and falling back to its id, e.g.
        // {id=42} stores "42". A missing claim, or one with neither key, throws
        // NullPointerException.
        LinkedHashMap organizationMap = (LinkedHashMap) accessToken.getOtherClaims().get(ORGANIZATION_KEY);
        Object organization = organizationMap.get("name");
        if (organization == null) {
            organization = organizationMap.get("id");
        }
        FreeApiKeys.setOrganization(organization.toString());
    }

    public synchronized void saveLicenseResponse(JsonLicenseResponse licenseResponse) {
        FreeApiKeys.setFirstName(licenseResponse.getFirstName());
        FreeApiKeys.setLastName(licenseResponse.getLastName());
        FreeApiKeys.setEmail(licenseResponse.getEmail());
        FreeApiKeys.setApiSecret("");
        // The server's validFrom becomes the last-updated time, where the other two saves use the
        // local clock.
        FreeApiKeys.setLastUpdated(licenseResponse.getValidFrom());
        FreeApiKeys.setValidTo(licenseResponse.getValidTo());
        if (licenseResponse.getOrganization() == null) {
            FreeApiKeys.setOrganization("");
        } else {
            String orgName = licenseResponse.getOrganization().getName();
            if (orgName == null) orgName = licenseResponse.getOrganization().getId();
            FreeApiKeys.setOrganization(orgName);
        }
    }

    public boolean hasStoredLicense() {
        return FreeApiKeys.hasApiKey() || FreeApiKeys.hasSession();
    }
}
