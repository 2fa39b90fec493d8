/*
 * Static helpers read JVM system properties to describe the host OS and the user's country, and to
 * build a fixed product user-agent label. The single-property getters return "" when the property
 * is missing. getUserAgent and getOS concatenate directly, so a missing property shows up in them
 * as "null".
 */
package com.dalnono.elnero.transform.protocol.v2;

public class ElneroHelper {
    public static String getUserAgent() {
        return "Elnero GUI v3.0 build 0 professional ; " + System.getProperty("os.name") + " " + System.getProperty("os.version");
    }

    public static String getOS() {
        return System.getProperty("os.name") + ";" + System.getProperty("os.version");
    }

    /**
     * Any os.name starting with "windows", in any letter case, maps to "windows"; everything else,
     * including a missing property, maps to "unix".
     */
    public static String getPlatform() {
        String os = System.getProperty("os.name");
        if (os != null && os.toLowerCase().startsWith("windows")) {
            return "windows";
        }
        return "unix";
    }

    public static String getCountry() {
        String country = System.getProperty("user.country");
        if (country == null) {
            return "";
        }
        return country;
    }

    public static String getOSName() {
        String name = System.getProperty("os.name");
        if (name == null) {
            return "";
        }
        return name;
    }

    public static String getOSVersion() {
        String version = System.getProperty("os.version");
        if (version == null) {
            return "";
        }
        return version;
    }

    /**
     * Returns "" on JVMs that do not set this property.
     */
    public static String getOSPatchLevel() {
        String version = System.getProperty("sun.os.patch.level");
        if (version == null) {
            return "";
        }
        return version;
    }
}
