/*
 * Turns the ProductType flags into feature checks, and allows a URL only when its host matches the
 * domain pattern or is exactly "localhost".
 */
package com.dalnono.elnero.util;

import java.net.MalformedURLException;
import java.net.URL;

public class ProductRestrictions {
    
    public static final String DALNONO_DOMAIN_REGEX = ".*\\.vendor\\.example";

    public static boolean urlAllowed(URL url){
        return url.getHost().matches(DALNONO_DOMAIN_REGEX) ||
               url.getHost().matches("localhost");
    }
    
    public static boolean urlAllowed(String url){
        if (StringUtilities.isNullOrEmpty(url)) {
            return false;
        }
        try {
            return urlAllowed(new FastURL(url).getURL());
        } catch (MalformedURLException ex) {
            return false;
        }
    }
    
    public static boolean isGraphSaveEnabled(){
        return !(ProductType.IS_SEEDS_READONLY);
    }
    
    public static int getGraphSizeLimit(){
        // Without the XL flag the limit is 10000.
        return ProductType.IS_XL ? Integer.MAX_VALUE : 10000;
    }
}
