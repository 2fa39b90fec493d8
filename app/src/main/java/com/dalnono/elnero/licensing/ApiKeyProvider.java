/*
 * Picks one API key for a license mode. Free online-capable modes and ElneroId modes read keys
 * from FreeLicensePrefs, and a mode that holds a license uses that license's own map; the value of
 * the first entry in the map's iteration order is returned.
 */
package com.dalnono.elnero.licensing;

import com.dalnono.elnero.licensing.free.FreeLicensePrefs;
import com.dalnono.elnero.licensing.mode.LicenseMode;

import java.util.Map;
import java.util.Optional;

public class ApiKeyProvider {
    
    /**
     * Uses the manager's current mode, with false passed to getLicenseMode.
     */
    public static Optional<String> get(){
        LicenseMode mode = LicenseManager.getInstance().getLicenseMode(false);
        return get(mode);
    }
    
    public static Optional<String> get(LicenseMode mode){
        Map<String, String> apiKeys = null;
        // The free online-capable test runs before hasLicense, so such a mode takes the stored
        // keys even if it also holds a license.
        if(mode.isFree() && mode.isOnlineCapable()){
            apiKeys = FreeLicensePrefs.getSubjectApiKeys(mode);
        } else if(mode.hasLicense()){
            apiKeys = mode.getLicense().getApiKeys();
        } else if(mode.isElneroIdMode()){
            apiKeys = FreeLicensePrefs.getSubjectApiKeys(mode);
        }
        String apiKey = null;
        if (apiKeys != null && !apiKeys.isEmpty()) {
            apiKey = apiKeys.entrySet().iterator().next().getValue();
        }
        // Empty when no branch matched or when the map was null or empty.
        return Optional.ofNullable(apiKey);
    }

}
