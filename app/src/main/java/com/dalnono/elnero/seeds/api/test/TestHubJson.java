package com.dalnono.elnero.seeds.api.test;

import com.dalnono.elnero.certificates.HttpAgent;
import com.dalnono.elnero.util.StringUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

/**
 * The JSON hub read from two URLs (items and filters) in place of the hub endpoints, like
 * TestHubXml for the XML hub; on once both are set.
 */
public class TestHubJson {
    /**
     * Static, so the URLs hold for the whole process until set again.
     */
    private static String hubUrlStr;
    private static String hubFiltersUrlStr;

    public static boolean isEnabled() {
        return !StringUtilities.isNullOrEmpty(hubUrlStr) && !StringUtilities.isNullOrEmpty(hubFiltersUrlStr);
    }

    public static void setHubUrlString(String urlString) {
        hubUrlStr = urlString;
    }

    public static void setHubFiltersUrlString(String urlString) {
        hubFiltersUrlStr = urlString;
    }

    public static String loadHubJson() throws IOException {
        return load(hubUrlStr);
    }

    public static String loadHubFiltersJson() throws IOException {
        return load(hubFiltersUrlStr);
    }

    /**
     * Read as TestHubXml reads its URL: http(s) through HttpAgent with 10 s timeouts, other
     * schemes (file:) directly.
     */
    private static String load(String urlString) throws IOException {
        // A null or malformed URL string throws MalformedURLException here.
        URL url = new URL(urlString);
        InputStream in;
        // Matching on the lowercased string sends both http and https through HttpAgent.
        if (url.toString().toLowerCase().startsWith("http")) {
            HttpAgent agent = new HttpAgent(url);
            agent.setConnectTimeout(10000);
            agent.setReadTimeout(10000);
            agent.doGet();
            in = agent.getInputStream();
        } else {
            in = url.openStream();
        }
        // try-with-resources closes the stream from either branch, also when the read fails.
        try (InputStream stream = in) {
            // The body is always decoded as UTF-8, whatever the server says.
            return IOUtils.toString(stream, StandardCharsets.UTF_8);
        }
    }
}
