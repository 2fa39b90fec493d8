/*
 * Opens the default browser on a web page whose URL is a base address plus query parameters
 * describing the running client. The four public entry points each pick a base URL from ElneroUrl,
 * an optional product name and whether B.F() runs first, then hand off to go. go appends version
 * and branding through Version, the operating system and Java version, the product, and an
 * encrypted license token, then shows the result.
 */
package com.dalnono.elnero.licensing.ui;

import com.dalnono.elnero.crypto.ElneroClientCryptographer;
import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.ui.monitor.B;
import com.dalnono.elnero.util.FileUtilities;
import com.dalnono.elnero.util.ElneroUrl;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.Version;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.openide.awt.HtmlBrowser;
import org.openide.util.Exceptions;

public class BrowseToUrl {

    public static void compareProducts(String licenseKey) {
        go(ElneroUrl.getCurrent().getGotoProducts(), null, licenseKey, false);
    }

    public static void buyOne(String licenseKey) {
        go(ElneroUrl.getCurrent().getGotoPurchase(), "One", licenseKey, false);
    }

    /**
     * Only upgradeToOne and renew pass true for startLicensePolling, so only they run B.F() before
     * the browser opens.
     */
    public static void upgradeToOne(String licenseKey) {
        go(ElneroUrl.getCurrent().getGotoUpgrade(), "One", licenseKey, true);
    }

    public static void renew(String licenseKey) {
        go(ElneroUrl.getCurrent().getGotoRenew(), null, licenseKey, true);
    }

    /**
     * Any failure, such as a malformed URL or an encryption error, is caught and printed, not
     * thrown, so callers get no signal; by then B.F() has already run when it was requested.
     */
    public static void go(String urlStr, String product, String licenseKey, boolean startLicensePolling) {
        try {
            if(startLicensePolling) {
                B.F();
            }

            StringBuilder sb = new StringBuilder(urlStr);

            String licenseEncrypted = null;
            // The token is the key plus "#" plus the current epoch milliseconds, e.g. key ABC at
            // 1000 gives ABC#1000, encrypted asymmetrically; a null or empty key sends no license
            // parameter.
            if(!StringUtilities.isNullOrEmpty(licenseKey)) {
                long time = System.currentTimeMillis();
                String licensePart = licenseKey + "#" + time;
                licenseEncrypted = ElneroClientCryptographer.getInstance().encryptAsymmetricToString(licensePart);
            }

            Version ver = Version.getCurrent();
            String branding = LicenseManager.A().B();
            ver.appendToUrl(sb, branding);

            String osName = System.getProperty("os.name");
            String javaVersion = System.getProperty("java.version");
            // Each value is form-encoded as UTF-8, so spaces become plus signs, e.g. Mac OS X is
            // sent as Mac+OS+X.
            sb.append("&os=").append(encode(osName));
            sb.append("&java=").append(encode(javaVersion));
            if(!StringUtilities.isNullOrEmpty(product)) {
                sb.append("&product=").append(encode(product));
            }
            if(!StringUtilities.isNullOrEmpty(licenseEncrypted)) {
                sb.append("&license=").append(encode(licenseEncrypted));
            }

            URL url = new URL(sb.toString());
            // The page is shown only when FileUtilities.isRemoteFileURL reports false for the
            // finished URL.
            if (!FileUtilities.isRemoteFileURL(url)) {
                HtmlBrowser.URLDisplayer.getDefault().showURL(url);
            }
        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    private static String encode(String text) throws UnsupportedEncodingException {
        return URLEncoder.encode(text, StandardCharsets.UTF_8.name());
    }
}
