package com.dalnono.elnero.util;

import java.net.URL;

public class ProductRestrictions {
    public final static String DALNONO_DOMAIN_REGEX = ".*\\.vendor\\.example";
    
    public static boolean urlAllowed(URL url) {
        return true;
    }

    public static boolean urlAllowed(String urlString) {
        return true;
    }

    public static boolean isGraphSaveEnabled() {
        return true;
    }
}
