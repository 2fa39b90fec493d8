/*
 * Substitutes named placeholders in the URLs of a discovery response and edits the response in
 * place. Callers register values with add and then call expand, which rewrites the seed server
 * URLs and the application URLs and skips null entries and null URLs.
 */
package com.dalnono.elnero.transform.protocol.v2api.remote;

import com.dalnono.elnero.transform.protocol.v2api.messaging.DiscoveryResponse;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

class MacroExpander {
    /**
     * Placeholder that RemoteTransformSource maps to the host of the source a response came from.
     */
    public static final String THIS = "${this}";
    private Map<String, String> _macros;

    public MacroExpander(){
        _macros = new HashMap<>();
    }

    public void add(String macroName, String value){
        _macros.put(macroName, value);
    }

    public void expand(DiscoveryResponse response) {
        if(response != null){
            for (DiscoveryResponse.SeedServerDescriptor seed : response.getSeedServers()) {
                if (seed != null) {
                    URL url = seed.getUrl();
                    if (url != null) {
                        URL expanded = expand(url);
                        seed.setUrl(expanded);
                    }
                }
            }

            for (DiscoveryResponse.TransformApplicationDescriptor desc : response.getTransformApplications()) {
                if (desc != null) {
                    String url = desc.getUrl();
                    if (url != null) {
                        String expanded = expand(url);
                        desc.setUrl(expanded);
                    }
                }
            }
        }
    }

    public URL expand(URL url) {
        String s = expand(url.toString());
        try {
            return new URL(s);
        } catch (MalformedURLException ex) {
            // If substitution produces a string that cannot be parsed as a URL, the original URL
            // is kept instead of failing.
            return url;
        }
    }

    public String expand(String s) {
        // Replaces every literal occurrence of each key in HashMap iteration order, so a value
        // that contains another macro's key may or may not be expanded again.
        for (Map.Entry<String, String> entry : _macros.entrySet()) {
            s = s.replace(entry.getKey(), entry.getValue());
        }

        return s;
    }
}
