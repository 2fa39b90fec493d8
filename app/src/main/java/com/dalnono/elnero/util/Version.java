/*
 * Describes an application version as release, major and minor numbers plus build, subtitle, OEM
 * and app-name strings. getCurrent loads the process-wide version once, preferring a
 * VersionSupplier registered in the default Lookup and otherwise reading the bundled
 * Elnero.properties resource. Versions can also be parsed from dotted text and rendered for
 * display or as URL query parameters. They are compared and ordered by release, major and minor
 * only.
 */
package com.dalnono.elnero.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.openide.util.Exceptions;

public class Version implements Comparable<Version> {
    private static final String PROP_OEM = "elnero.oem";
    private static final String PROP_VERSION = "elnero.version";
    private static final String PROP_BUILD_NUMBER = "elnero.buildnumber";
    private static final String PROP_VERSION_SUBTITLE = "elnero.version-subtitle";
    private static final String PROP_APPNAME_CONF = "elnero.appname-conf";
    private static final String PROP_APPNAME_CAPITAL = "elnero.appname-capital";

    /**
     * Cached result of loadVersion; null until the first getCurrent call, and read or written only
     * inside the synchronized getCurrent.
     */
    private static Version CURRENT = null;

    private int release = 0;
    private int major = 0;
    private int minor = 0;
    private String build = "0";
    private String subtitle = "";
    private String oem = "";
    private String appnameConf = "";
    private String appnameCapital = "";

    public Version(int release, int major, int minor) {
        this(release, major, minor, "0", "", "");
    }

    public Version(int release, int major, int minor, String build) {
        this(release, major, minor, build, "", "");
    }

    public Version(int release, int major, int minor, String subtitle, String oem) {
        this(release, major, minor, "0", subtitle, oem);
    }

    public Version(int release, int major, int minor, String build, String subtitle, String oem) {
        this(release, major, minor, build, subtitle, oem, "", "");
    }

    public Version(int release, int major, int minor, String build, String subtitle, String oem, String appnameConf, String appnameCapital) {
        this.release = release;
        this.major = major;
        this.minor = minor;
        this.build = build;
        this.subtitle = subtitle;
        this.oem = oem;
        this.appnameConf = appnameConf;
        this.appnameCapital = appnameCapital;
    }
    
    public static Version parse(String version) {
        int release = 0;
        int major = 0;
        int minor = 0;
        String build = "0";
        String[] parts = version.split("\\.");
        if(parts.length > 0){
            release = parseInt(parts[0]);
        }
        if(parts.length > 1){
            major = parseInt(parts[1]);
        }
        if(parts.length > 2){
            minor = parseInt(parts[2]);
        }
        if(parts.length > 3){
            build = parts[3];
        }
        return new Version(release, major, minor, build);
    }

    /**
     * Synchronized so that concurrent first callers load the version only once; every later call
     * returns the same instance.
     */
    public static synchronized Version getCurrent() {
        if(CURRENT == null){
            CURRENT = loadVersion();
        }
        return CURRENT;
    }

    public int getRelease() {
        return release;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public String getBuild() {
        return build;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getOem() {
        return oem;
    }

    public String getAppnameConf() {
        return appnameConf;
    }

    public String getAppnameCapital() {
        return appnameCapital;
    }

    /**
     * Case-insensitive substring checks on the subtitle: "dev-beta" makes both isDevBuild and
     * isBetaBuild true, while isQaBuild matches only a subtitle that ends with qa.
     */
    public boolean isDevBuild() {
        return getSubtitle().toLowerCase().contains("dev");
    }

    public boolean isBetaBuild() {
        return getSubtitle().toLowerCase().contains("beta");
    }

    public boolean isQaBuild() {
        return getSubtitle().toLowerCase().endsWith("qa");
    }

    public void appendToUrl(StringBuilder sb) {
        appendToUrl(sb, null);
    }

    public void appendToUrl(StringBuilder sb, String branding) {
        appendToUrl(sb, branding, null, null);
    }

    /**
     * Appends a query string that starts with "?", so sb should hold a URL without a query of its
     * own. The version part omits build and suffixes, e.g.
     * "?version=5.2.1&build=123&subtitle=&oem=". Branding and plan parameters appear only when
     * non-empty, but build, subtitle and oem are always written, even when empty. Values are
     * appended as they are.
     */
    public void appendToUrl(StringBuilder sb, String branding, String pricingPlan, String productPlan) {
        sb.append("?version=");
        sb.append(toString(false, false, false));
        if (!StringUtilities.isNullOrEmpty(branding)) {
            sb.append("&branding=");
            sb.append(branding);
        }
        if (!StringUtilities.isNullOrEmpty(pricingPlan)) {
            sb.append("&pricingPlan=");
            sb.append(pricingPlan);
        }
        if (!StringUtilities.isNullOrEmpty(productPlan)) {
            sb.append("&productPlan=");
            sb.append(productPlan);
        }
        sb.append("&build=");
        sb.append(getBuild());
        sb.append("&subtitle=");
        sb.append(getSubtitle());
        sb.append("&oem=");
        sb.append(getOem());
    }

    /**
     * Passes includeProductName again as includeProductPlan, so requesting the product name also
     * brings the subscription plan suffix, and the beta flag is always off.
     */
    public String toString(boolean includeProductName, boolean includeBuildNumber, boolean includeSuffixes) {
        return toString(includeProductName, includeBuildNumber, includeSuffixes, false, includeProductName);
    }

    public String toString(boolean includeProductName, boolean includeBuildNumber, boolean includeSuffixes, boolean isInBeta, boolean includeProductPlan) {
        StringBuilder sb = new StringBuilder();
        if(includeProductName) {
            String productName = System.getProperty("elnero.product-name", "Elnero");
            sb.append(productName.trim()).append(" ");
        }
        sb.append(release).append(".");
        sb.append(major).append(".");
        sb.append(minor);
        if(includeBuildNumber) {
            sb.append(".").append(build);
        }
        if(includeSuffixes) {
            if(!StringUtilities.isNullOrEmpty(subtitle)) {
                sb.append(" ").append(subtitle);
            }
            if (isInBeta) {
                sb.append(" ").append("Beta");
            }
            if(!StringUtilities.isNullOrEmpty(oem)) {
                sb.append(" (").append(oem).append(")");
            }
        }
        if (includeProductPlan) {
            String subscriptionPlan = System.getProperty("elnero.subscriptionPlan", "");
            if (!StringUtilities.isNullOrEmpty(subscriptionPlan)) {
                sb.append(" · ").append(subscriptionPlan);
            }
        }
        return sb.toString();
    }

    /**
     * Equality uses release, major and minor only, matching hashCode and compareTo, so versions
     * that differ only in build, subtitle or OEM are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj instanceof Version)
        {
            Version v = (Version) obj;
            return v.getRelease() == this.getRelease() && 
                    v.getMajor() == this.getMajor() &&
                    v.getMinor() == this.getMinor();
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 37 * hash + this.release;
        hash = 37 * hash + this.major;
        hash = 37 * hash + this.minor;
        return hash;
    }

    /**
     * Compares fields in order of significance: 5.2.1 against 5.3.0 has equal releases, then major
     * 2 below 3 gives a negative result without looking at minor.
     */
    @Override
    public int compareTo(Version v) {
        if(v.getRelease() != this.getRelease()) {
            return compareInts(this.getRelease(), v.getRelease());
        }
        
        if(v.getMajor() != this.getMajor()) {
            return compareInts(this.getMajor(), v.getMajor());
        }
        
        return compareInts(getMinor(), v.getMinor());
    }

    private int compareInts(int i1, int i2) {
        return ((Integer)i1).compareTo(i2);
    }
    
    private static Version loadVersion() {
        return VersionSupplier.getDefault()
                .map(VersionSupplier::getVersion)
                .orElseGet(Version::loadDalnonoVersion);
    }

    /**
     * Property defaults apply key by key: with no elnero.version entry the version text is
     * "4.0.0", and the other strings fall back to "0" or empty. An IOException while loading is
     * reported, and the defaults are then used.
     */
    public static Version loadDalnonoVersion() {
        InputStream is = Version.class.getResourceAsStream("Elnero.properties");
        Properties props = new Properties();
        try{
            props.load(is);
        } catch(IOException ex){
            Exceptions.printStackTrace(ex);
        } finally {
            try {
                is.close();
            } catch (IOException ex) {
            }
        }
        String versionStr = props.getProperty(PROP_VERSION, "4.0.0");
        String buildStr = props.getProperty(PROP_BUILD_NUMBER, "0");
        String subtitle = props.getProperty(PROP_VERSION_SUBTITLE, "");
        String oem = props.getProperty(PROP_OEM, "");
        String appnameConf = props.getProperty(PROP_APPNAME_CONF, "");
        String appnameCapital = props.getProperty(PROP_APPNAME_CAPITAL, "");
        
        // Splits the numbers the same way as parse, but the build comes from its own property
        // rather than from a fourth dotted part.
        String[] parts = versionStr.split("\\.");
        int release = 0;
        int major = 0;
        int minor = 0;
        if(parts.length > 0){
            release = parseInt(parts[0]);
        }
        if(parts.length > 1){
            major = parseInt(parts[1]);
        }
        if(parts.length > 2){
            minor = parseInt(parts[2]);
        }
        return new Version(release, major, minor, buildStr, subtitle, oem, appnameConf, appnameCapital);
    }

    /**
     * Any non-integer text, such as an empty part from "5..1" or a value beyond int range, becomes
     * 0 instead of failing.
     */
    private static int parseInt(String s) {
        try {
            return Integer.valueOf(s);
        } catch(NumberFormatException e) {
            return 0;
        }
    }
}
