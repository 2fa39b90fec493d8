/*
 * Talks to the activation server: requestLicense builds an XML-like request from the license key,
 * the comma-joined machine IDs, and version, country and OS details, posts it as text/xml, then
 * reads the reply. The reply's status element decides the outcome. OK in any case returns the text
 * of the blob element, any other status becomes a LicensingException carrying that text, and a
 * reply without the expected tags raises IOException.
 */
package com.dalnono.elnero.welcome.activation;

import com.dalnono.elnero.util.Version;
import com.dalnono.elnero.util.ui.http.HttpAgent;

import java.io.IOException;
import java.net.URL;

class ActivationRequest {
    private static String SERVER_URL = "https://activation.example:443/cgi-bin/gui-check.pl";

    private ActivationRequest() {
    }

    public static String requestLicense(String licenseKey, String[] machineIDs) throws IOException, LicensingException {
        String request = buildRequest(licenseKey, machineIDs);
        // The same 15000 value is used for both the connect and the read timeout in post.
        String response = post(SERVER_URL, request, 15000);
        String status = checkStatus(response);
        if (status == null) {
            return extractBlob(response);
        } else {
            throw new LicensingException(status);
        }
    }

    /**
     * Returns null for success, so requestLicense treats any non-null result as an error message.
     * For the reply "<status>OK</status>", start is 8, end is 10 and the value "OK" gives null;
     * "<status>DENIED</status>" would return "DENIED".
     */
    private static String checkStatus(String response) throws IOException {
        String statusStart = "<status>";
        String statusEnd = "</status>";
        int start = response.indexOf(statusStart) + statusStart.length();
        int end = response.indexOf(statusEnd, start);
        if (start >= 0 && end >= 0 && end >= start) {
            String value = response.substring(start, end);
            if (value.equalsIgnoreCase("OK")) {
                return null;
            } else {
                return value;
            }
        } else {
            throw new IOException("Invalid response received from server");
        }
    }
    
    private static String extractBlob(String response) throws IOException {
        String blobStart = "<blob>";
        String blobEnd = "</blob>";
        int start = response.indexOf(blobStart) + blobStart.length();
        int end = response.indexOf(blobEnd);
        if (start >= 0 && end >= 0 && end >= start) {
            String blob = response.substring(start, end);
            return blob;
        } else {
            throw new IOException("Invalid response received from server");
        }
    }

    /**
     * appendElement wraps each value in matching open and close tags, and all of them sit inside
     * one root element in a fixed order.
     */
    private static String buildRequest(String licenseKey, String[] macAddresses) {
        StringBuffer buff = new StringBuffer();

        buff.append("<ElneroLicenseRequest>");
        appendElement(buff, "lic", licenseKey);
        appendElement(buff, "mac", joinMacs(macAddresses));
        appendElement(buff, "version", versionString());
        appendElement(buff, "country", country());
        appendElement(buff, "platform", platform());
        appendElement(buff, "platformVersion", platformVersion());
        buff.append("</ElneroLicenseRequest>");

        return buff.toString();
    }

    /**
     * Appends a comma after each ID and then cuts off the last character, so {"a","b"} becomes
     * "a,b," and then "a,b"; the caller guarantees at least one ID.
     */
    private static String joinMacs(String[] macAddresses) {
        StringBuilder macs = new StringBuilder();
        for (String mac : macAddresses) {
            macs.append(mac);
            macs.append(',');
        }
        return macs.toString().substring(0, macs.length() - 1);
    }

    private static String post(String url, String content, int timeout) throws IOException {
        HttpAgent client = new HttpAgent(new URL(url));
        client.setConnectTimeout(timeout);
        client.setReadTimeout(timeout);
        return client.doPostString("text/xml", content);
    }

    private static String versionString() {
        return Version.current().toString();
    }

    /**
     * This method, platform and platformVersion send an empty string when the system property is
     * missing, so the element never holds the literal text null that appending a null would
     * produce.
     */
    private static String country() {
        String country = System.getProperty("user.country");
        if (country == null) {
            country = "";
        }
        return country;
    }

    private static String platform() {
        String platform = System.getProperty("os.name");
        if (platform == null) {
            platform = "";
        }
        return platform;
    }

    private static String platformVersion() {
        String version = System.getProperty("os.version");
        if (version == null) {
            version = "";
        }
        return version;
    }

    private static void appendElement(StringBuffer buff, String tag, String value) {
        buff.append("<");
        buff.append(tag);
        buff.append(">");
        buff.append(value);
        buff.append("</");
        buff.append(tag);
        buff.append(">");
    }
}
