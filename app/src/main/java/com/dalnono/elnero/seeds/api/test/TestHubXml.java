/*
 * Keeps a process-wide URL string and loads the text found there. isEnabled is true when the
 * built-in flag is set or a URL has been stored. loadXml reads the resource as UTF-8 and returns
 * an empty string when no URL is stored.
 */
package com.dalnono.elnero.seeds.api.test;

import com.dalnono.elnero.certificates.HttpAgent;
import com.dalnono.elnero.util.StringUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

public class TestHubXml {
    
    /**
     * Constant false, so isEnabled depends only on urlStr.
     */
    private static final boolean USE_BUILT_IN_XML = false;
    /**
     * Static and shared by every caller; setUrlString replaces it.
     */
    private static String urlStr;
    
    public static boolean isEnabled(){
        return USE_BUILT_IN_XML || !StringUtilities.isNullOrEmpty(urlStr);
    }    
    
    public static void setUrlString(String urlString){
        urlStr = urlString;
    }
    
    public static String loadXml() throws IOException {
        if(!StringUtilities.isNullOrEmpty(urlStr)) {
            InputStream inputStream = null;
            // A malformed string throws MalformedURLException, an IOException, before the try,
            // when no stream exists yet.
            URL url = new URL(urlStr);
            try {
                // A case-insensitive "http" prefix covers both http and https, which go through
                // HttpAgent with 10-second connect and read timeouts; other schemes, such as file,
                // use URL.openStream.
                if(url.toString().toLowerCase().startsWith("http")) {
                    HttpAgent agent = new HttpAgent(url);
                    agent.setConnectTimeout(10000);
                    agent.setReadTimeout(10000);
                    agent.doGet();
                    inputStream = agent.getInputStream();
                } else {
                    inputStream = url.openStream();
                }
                return IOUtils.toString(inputStream, StandardCharsets.UTF_8);
            } finally {
                // Close errors are swallowed so they neither replace the returned text nor hide an
                // exception thrown while reading.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException ex) {}
            }
        }
        return ""; 
    }
}
