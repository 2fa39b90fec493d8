/*
 * Builds a web address for the product comparison, purchase, upgrade or renewal page and opens it
 * in the default browser. The four named entry points each take a base address from
 * ElneroUrl.getCurrent() and pass it to go with a fixed product code and polling choice. Only
 * upgrade and renew start CapabilityMonitor polling. go appends version, branding, plan, OS, Java,
 * product and an encrypted license key. The single-argument go opens a given address with nothing
 * added.
 */
package com.dalnono.elnero.licensing.ui;

import com.dalnono.elnero.crypto.ElneroClientCryptographer;
import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.json.ElneroIdProductRestrictions;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.licensing.ui.monitor.CapabilityMonitor;
import com.dalnono.elnero.util.FileUtilities;
import com.dalnono.elnero.util.ElneroUrl;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.Version;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.openide.awt.HtmlBrowser;
import org.openide.util.Exceptions;

public class BrowseToUrl {
    
    public static void compareProducts(String licenseKey) {
        go(ElneroUrl.getCurrent().getGotoProducts(), null, licenseKey, false);
    }
    
    public static void buyPlan(String licenseKey) {
        go(ElneroUrl.getCurrent().getGotoPurchase(), "GatewayElneroID", licenseKey, false);
    }
    
    public static void upgradePlan(String licenseKey) {
        go(ElneroUrl.getCurrent().getGotoUpgrade(), "GatewayElneroID", licenseKey, true);
    }
    
    public static void renew(String licenseKey) {
        go(ElneroUrl.getCurrent().getGotoRenew(), null, licenseKey, true);
    }
 
    /**
     * Each extra parameter is prefixed with "&" and added after whatever Version.appendToUrl
     * writes. Empty or null product and licenseKey simply leave their parameters out.
     */
    public static void go(String urlStr, String product, String licenseKey, boolean startLicensePolling) {
        try {
            // Polling starts before the URL is built, so it keeps running even if encryption, URL
            // parsing or the browser call fails below.
            if(startLicensePolling) {
                CapabilityMonitor.startPolling();
            }

            StringBuilder urlBuilder = new StringBuilder(urlStr);
            String licenseEncrypted = null;
            if(!StringUtilities.isNullOrEmpty(licenseKey)){
                // The current time is joined to the key before encryption, so for key ABC at time
                // 12345 the plaintext is ABC#12345. Repeated calls with the same key therefore
                // encrypt different text.
                long time = System.currentTimeMillis();
                String licensePart = licenseKey + "#" + time;
                licenseEncrypted = ElneroClientCryptographer.getInstance().encryptAsymmetricToString(licensePart);
            }

            Version ver = Version.getCurrent();
            LicenseManager licMan = LicenseManager.getInstance();
            LicenseMode licenseMode = licMan.getLicenseMode(false);
            String branding = licMan.getBranding();
            // Plan parameters are only added in ElneroID mode. Other modes send just the
            // branding.
            if (licenseMode.isElneroIdMode()) {
                String pricingPlan = ElneroIdProductRestrictions.getProductPlanPricingPlan(licenseMode);
                String productPlanId = ElneroIdProductRestrictions.getProductPlanTextId(licenseMode);
                ver.appendToUrl(urlBuilder, branding, pricingPlan, productPlanId);
            } else {
                ver.appendToUrl(urlBuilder, branding);
            }

            String osName = System.getProperty("os.name");
            String javaVersion = System.getProperty("java.version");
            urlBuilder.append("&os=").append(encode(osName));
            urlBuilder.append("&java=").append(encode(javaVersion));

            if(!StringUtilities.isNullOrEmpty(product)) {
                urlBuilder.append("&product=").append(encode(product));
            }

            // The ciphertext string is URL-encoded like every other value, so reserved characters
            // in it survive inside the query.
            if(!StringUtilities.isNullOrEmpty(licenseEncrypted)) {
                urlBuilder.append("&license=").append(encode(licenseEncrypted));
            }

            URL url = new URL(urlBuilder.toString());
            // A URL for which FileUtilities.isRemoteFileURL returns true is silently not opened.
            if(!FileUtilities.isRemoteFileURL(url)){
                HtmlBrowser.URLDisplayer.getDefault().showURL(url);
            }
        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
        }
    }
    
    /**
     * Only MalformedURLException is caught here, unlike the full go, which catches every
     * Exception.
     */
    public static void go(String urlStr) {
        try {
            URL url = new URL(urlStr);
            if(!FileUtilities.isRemoteFileURL(url)){
                HtmlBrowser.URLDisplayer.getDefault().showURL(url);
            }
        } catch (MalformedURLException ex) {
            Exceptions.printStackTrace(ex);
        }
    }    
    
    /**
     * UTF-8 is always supported by Java, so the checked exception cannot occur here. Spaces become
     * "+", so "Windows 10" is sent as "Windows+10".
     */
    private static String encode(String text) throws UnsupportedEncodingException {
        return URLEncoder.encode(text, StandardCharsets.UTF_8.name());
    }
}
