/*
 * Replaces macro tokens such as ${this} inside the URLs of a discovery response. Callers register
 * token/value pairs with add and then call expand, which rewrites each seed-server and
 * transform-application URL in place.
 */
package com.dalnono.elnero.transform.protocol.v2.remote;

import com.dalnono.elnero.transform.protocol.v2.messaging.DiscoveryResponse;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

class MacroExpander
{
    public static final String THIS = "${this}";
    private Map<String, String> _macros;

    public MacroExpander()
    {
        _macros = new HashMap<String, String>();
    }

    /**
     * Adding a key that already exists replaces its earlier value.
     */
    public void add(String key, String value)
    {
        _macros.put(key, value);
    }

    public void expand(DiscoveryResponse response)
    {
        for(DiscoveryResponse.SeedServerDescriptor ssd : response.getSeedServers())
        {
            ssd.setUrl(expand(ssd.getUrl()));
        }

        for(DiscoveryResponse.TransformApplicationDescriptor tad : response.getTransformApplications())
        {
            tad.setUrl(expand(tad.getUrl()));
        }
    }

    /**
     * Works on the string form of the URL. If the expanded text is no longer a valid URL, the
     * unchanged input URL is returned instead of throwing.
     */
    public URL expand(URL url)
    {
        String str = expand(url.toString());
        URL result = null;
        try
        {
            result = new URL(str);
        }
        catch(MalformedURLException ex)
        {
            result = url; //Expand failed
        }

        return result;
    }

    public String expand(String str)
    {
        for(Map.Entry<String, String> entry : _macros.entrySet())
        {
            str = str.replace(entry.getKey(), entry.getValue());
        }

        return str;
    }
}
