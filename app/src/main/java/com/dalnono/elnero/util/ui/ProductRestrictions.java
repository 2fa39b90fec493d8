/*
 * Decides whether a URL may be used: its host must be a subdomain of the configured domain or
 * exactly localhost.
 */
package com.dalnono.elnero.util.ui;

import java.net.URL;

public class ProductRestrictions {
    public static final String DALNONO_DOMAIN_REGEX = ".*\\.vendor\\.example";
    
    public static boolean urlAllowed(URL url) {
        // String.matches must match the whole host, and the pattern needs a dot before the domain.
        if (url.getHost().matches(DALNONO_DOMAIN_REGEX) || url.getHost().matches("localhost")) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * The string form looks for those substrings anywhere in the text instead of parsing a host.
     */
    public static boolean urlAllowed(String url) {
        if(url.matches(".*\\.vendor\\.example.*") || url.matches(".*" + "localhost" + ".*")) {
            return true;
        } else {
            return false;
        }
    }
}
