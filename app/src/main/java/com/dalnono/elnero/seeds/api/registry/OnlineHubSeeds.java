/*
 * Holds the hub endpoint URL in a synchronized static field. It is set once from a fixed base
 * address with the current version appended, and the setter can replace it at runtime.
 */
package com.dalnono.elnero.seeds.api.registry;

import com.dalnono.elnero.util.Version;

import java.net.MalformedURLException;
import java.net.URL;

import org.openide.util.Exceptions;

public class OnlineHubSeeds {
    private static URL _url;

    static {
        _url = getDefaultUrl();
    }

    public static synchronized void setUrl(URL url) {
        _url = url;
    }

    public static synchronized URL getUrl() {
        return _url;
    }

    private static synchronized URL getDefaultUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append("https://seedhub.example/cgi-bin/hub.pl");
        Version.getCurrent().appendToUrl(sb);
        
        URL url = null;
        try
        {
            url = new URL(sb.toString());
        }
        catch (MalformedURLException ex)
        {
            // A malformed URL is only logged, so the default, and therefore getUrl, can be null.
            Exceptions.printStackTrace(ex);
        }
        
        return url;
    }
}
