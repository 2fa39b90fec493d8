/*
 * Models a product version as release, major and minor numbers plus a build string and descriptive
 * text fields, and supplies one shared current version for the process. On its first call,
 * getCurrent loads and caches that version, taking it from a VersionSupplier when one is available
 * and otherwise reading a properties resource next to this class. Equality, hashing and ordering
 * use only the three numbers, so versions that differ only in build, subtitle or OEM are equal.
 * toString and appendToUrl format the same fields for display and for a URL query.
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
     * Cached result of getCurrent. It stays null until the first call and is read and written only
     * under the class lock held by getCurrent.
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

    /**
     * Each shorter constructor delegates here, filling in "0" for a missing build and "" for
     * missing text fields. No argument is checked for null.
     */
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

    /**
     * Splits on literal dots. Missing parts keep their defaults, and non-numeric numbers become 0
     * through parseInt. For example, "4.1.x.123" gives release 4, major 1, minor 0 and build
     * "123", and any part after the fourth is dropped. Subtitle and OEM stay empty. A null
     * argument throws from split.
     */
    public static Version parse(String version) {
        int release = 0;
        int major = 0;
        int minor = 0;
        String build = "0";
        String[] parts = version.split("\\.");

        if (parts.length > 0)
            release = parseInt(parts[0]);
        if (parts.length > 1)
            major = parseInt(parts[1]);
        if (parts.length > 2)
            minor = parseInt(parts[2]);
        if (parts.length > 3) {
            build = parts[3];
        }
        return new Version(release, major, minor, build);
    }

    /**
     * Synchronized so that concurrent first calls load the version only once and all callers then
     * share the same instance.
     */
    public synchronized static Version getCurrent() {
        if (CURRENT == null) {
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
     * This is a case-insensitive substring test, so any subtitle containing the letters, such as
     * "Development", counts.
     */
    public boolean isDevBuild() {
        return getSubtitle().toLowerCase().contains("dev");
    }

    public boolean isBetaBuild(){
        return getSubtitle().toLowerCase().contains("beta");
    }


    public void appendToUrl(StringBuilder sb) {
        appendToUrl(sb, null);
    }
    
    /**
     * Writes a query that begins with "?", so sb should hold a URL without a query yet. Values are
     * appended unencoded. The branding pair is added only when branding is non-empty. For example,
     * 4.1.0 with build 7, no branding and empty subtitle and OEM gives
     * "?version=4.1.0&build=7&subtitle=&oem=".
     */
    public void appendToUrl(StringBuilder sb, String branding){
        sb.append("?version=");
        sb.append(toString(false, false, false));
        if(!StringUtilities.isNullOrEmpty(branding)){
            sb.append("&branding=");
            sb.append(branding);
        }
        sb.append("&build=");
        sb.append(getBuild());
        sb.append("&subtitle=");
        sb.append(getSubtitle());
        sb.append("&oem=");
        sb.append(getOem());
    }

    public String toString(boolean includeProductName, boolean includeBuildNumber, boolean includeSuffixes) {
        StringBuilder sb = new StringBuilder();
        
        if (includeProductName) {
            String productName = System.getProperty("elnero.product-name", "Elnero");
            sb.append(productName.trim()).append(" ");
        }
        sb.append(release).append(".");
        sb.append(major).append(".");
        sb.append(minor);

        if (includeBuildNumber) {
            sb.append(".").append(build);
        }

        if (includeSuffixes) {
        
            if (!StringUtilities.isNullOrEmpty(subtitle)) {
                sb.append(" ").append(subtitle);
            }

            if (!StringUtilities.isNullOrEmpty(oem)) {
                sb.append(" (").append(oem).append(")");
            }
        }
        
        if (includeProductName) {
            String subscriptionPlan = System.getProperty("elnero.subscriptionPlan", "");
            if (!StringUtilities.isNullOrEmpty(subscriptionPlan)) {
                sb.append(" - ").append(subscriptionPlan);
            }
        }
        
        return sb.toString();
    }

    
    /**
     * Only the three numbers are compared, which keeps this consistent with hashCode and
     * compareTo.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Version) {
            Version v = (Version) obj;
            return v.getRelease() == getRelease() && v.getMajor() == getMajor() && v.getMinor() == getMinor();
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
     * The first of release, major and minor that differs decides the order. Build and text fields
     * never affect the result.
     */
    @Override
    public int compareTo(Version v) {
        if (v.getRelease() != getRelease()) {
            return compareInts(getRelease(), v.getRelease());
        }
        else if (v.getMajor() != getMajor()) {
            return compareInts(getMajor(), v.getMajor());
        }
        else {
            return compareInts(getMinor(), v.getMinor());
        }
    }

    private int compareInts(int i1, int i2) {
        return Integer.valueOf(i1).compareTo(i2);
    }

    /**
     * Uses the version from the default VersionSupplier when getDefault yields one, and falls back
     * to the bundled properties otherwise.
     */
    private static Version loadVersion() {
        return VersionSupplier.getDefault()
                .map(VersionSupplier::getVersion)
                .orElseGet(Version::loadDalnonoVersion);
    }

    /**
     * Loads the properties resource from this class's package. A read failure is reported and the
     * defaults below are used instead. Only the first three dotted parts of the version property
     * are parsed, and the build comes from its own property.
     */
    public static Version loadDalnonoVersion() {
        InputStream is = Version.class.getResourceAsStream("Elnero.properties");
        Properties props = new Properties();
        try {
            props.load(is);
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        } finally {
            try {
                is.close();
            } catch (IOException ex) {
                // Ignore
            }
        }

        // Each key falls back to its own default, so a partial properties file still yields a
        // complete Version.
        String versionStr = props.getProperty(PROP_VERSION, "4.0.0");
        String buildStr = props.getProperty(PROP_BUILD_NUMBER, "0");
        String subtitle = props.getProperty(PROP_VERSION_SUBTITLE, "");
        String oem = props.getProperty(PROP_OEM, "");
        String appnameConf = props.getProperty(PROP_APPNAME_CONF, "");
        String appnameCapital = props.getProperty(PROP_APPNAME_CAPITAL, "");

        int release = 0;
        int major = 0;
        int minor = 0;
        String[] parts = versionStr.split("\\.");

        if (parts.length > 0)
            release = parseInt(parts[0]);
        if (parts.length > 1)
            major = parseInt(parts[1]);
        if (parts.length > 2)
            minor = parseInt(parts[2]);

        return new Version(release, major, minor, buildStr, subtitle, oem, appnameConf, appnameCapital);
    }

    /**
     * Any text that is not a valid int, such as "x" or a number outside int range, becomes 0
     * instead of failing.
     */
    private static int parseInt(String s) {
        try {
            return Integer.valueOf(s);
        }
        catch (NumberFormatException e) {
            return 0;
        }
    }
}
