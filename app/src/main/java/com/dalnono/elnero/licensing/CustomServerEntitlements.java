/*
 * Finds which custom-server entitlement, if any, covers a URL. The lookup reads the current
 * license mode's ElneroId license, walks its assigned products that have the custom-transforms
 * text id, and checks each configured server URL against the target with
 * doesUrlMatchCustomServerEntitlement, returning the first match. Matching compares lowercased
 * host and path. The host must equal the entitlement host or be a subdomain of it, and the path
 * must start with the entitlement path unless that path is empty or a lone slash.
 */
package com.dalnono.elnero.licensing;

import com.dalnono.elnero.licensing.json.serialize.JsonLicenseResponse;
import com.dalnono.elnero.licensing.json.serialize.products.CustomServer;
import com.dalnono.elnero.licensing.json.serialize.products.CustomerAttributes;
import com.dalnono.elnero.licensing.json.serialize.products.Product;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.util.StringUtilities;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class CustomServerEntitlements {
    private static final String CUSTOM_TRANSFORMS_TEXT_ID = "custom-transforms";
    
    /**
     * Returns null for a null or empty URL, when there is no ElneroId license, or when no server
     * matches. Among matches, the first in product order and then config order wins.
     */
    public static CustomServer findCustomServerEntitlementForUrl(final String url) {
        if (StringUtilities.isNullOrEmpty(url)) {
            return null;
        }
        
        // get custom servers from current valid users
        final LicenseMode licenseMode = LicenseManager.getInstance().getLicenseMode(false);    
        final JsonLicenseResponse gatewayLicense = licenseMode.getElneroIdLicense();
        if (gatewayLicense == null) {
            return null;
        }
        final List<Product> assignedProducts = gatewayLicense.getAssignedProducts();

        for (final Product product : assignedProducts) {

            // Only products with this text id carry server configs; all others are skipped.
            if (!CUSTOM_TRANSFORMS_TEXT_ID.equals(product.getTextId())) {
                continue;
            }
            
            // A product without customer attributes has no servers to check.
            CustomerAttributes customerAttributes = product.getProductPlan().getCustomerAttributes();
            if (customerAttributes == null) {
                continue;
            }

            List<CustomServer> customServers = customerAttributes.getConfigs();

            for (CustomServer customServer : customServers) {
                if (doesUrlMatchCustomServerEntitlement(url, customServer.getUrl())) {
                    return customServer;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Returns True if a URL matches a Custom Server entitlement.
     */
    static boolean doesUrlMatchCustomServerEntitlement(final String urlToMatchString, final String customServerUrlString) {
        if (urlToMatchString == null || customServerUrlString == null) {
            return false;
        }
                
        URL urlToMatch;
        URL customServerUrl;
        
        try {
            urlToMatch = new URL(urlToMatchString);
        } catch (MalformedURLException ex) {
            return false;
        }
        
        try {
            customServerUrl = new URL(customServerUrlString);
        } catch (MalformedURLException ex) {
            return false;
        }
        
        String urlToMatchHost = urlToMatch.getHost();
        if (urlToMatchHost == null) {
            urlToMatchHost = "";
        }
        urlToMatchHost = urlToMatchHost.toLowerCase();
        
        // A URL ending with '/' is the same as a URL without.
        // So we will set a path to an empty string so we just match the hosts (e.g https://package1.com/ and https://package1.com/package-path/)
        String urlToMatchPath = urlToMatch.getPath();
        if (urlToMatchPath == null || urlToMatchPath.trim().equals("/")) {
            urlToMatchPath = "";
        }
        urlToMatchPath = urlToMatchPath.toLowerCase();
        
        String customServerUrlHost = customServerUrl.getHost();
        if (customServerUrlHost == null) {
            customServerUrlHost = "";
        }
        customServerUrlHost = customServerUrlHost.toLowerCase();
        
        // A URL ending with '/' is the same as a URL without.
        // So we will set a path to an empty string so we just match the hosts (e.g https://package1.com/ and https://package1.com/package-path/)
        String customServerUrlPath = customServerUrl.getPath();
        if (customServerUrlPath == null || customServerUrlPath.trim().equals("/")) {
            customServerUrlPath = "";
        }        
        customServerUrlPath = customServerUrlPath.toLowerCase();

        // A subdomain match needs a dot boundary: entitlement host example.com matches
        // api.example.com through the ".example.com" suffix but not badexample.com. A leading dot
        // on the entitlement host is not doubled.
        final boolean hostMatch = urlToMatchHost.equals(customServerUrlHost)
                || urlToMatchHost.endsWith(customServerUrlHost.startsWith(".") ? customServerUrlHost : "." + customServerUrlHost);
        // An empty entitlement path allows every path; otherwise this is a plain string prefix
        // test, so "/pkg" matches "/pkg/v1".
        final boolean pathMatch = customServerUrlPath.isEmpty() || urlToMatchPath.startsWith(customServerUrlPath);
        
        return hostMatch && pathMatch;
    }
}
