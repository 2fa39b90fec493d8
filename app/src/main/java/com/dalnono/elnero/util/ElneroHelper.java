package com.dalnono.elnero.util;

public class ElneroHelper {

    public static String getCountry() {
        return getPropertyNonNull("user.country");
    }

    public static String getOSArch() {
        return getPropertyNonNull("os.arch");
    }

    public static String getOSName() {
        return getPropertyNonNull("os.name");
    }

    public static String getOSVersion() {
        return getPropertyNonNull("os.version");
    }

    public static String getOSPatchLevel() {
        return getPropertyNonNull("sun.os.patch.level");
    }

    public static String getJavaVersion() {
        return getPropertyNonNull("java.version");
    }

    /**
     *
     * @param javaVersion
     * @return {@code true} if JRE version starts with "1." and is not 8
     */
    public static boolean isPreJava8(String javaVersion) {
        // "1.7.0_80" is pre-8 but "1.8.0_202" is not. "11.0.2" does not start with "1.", so it is
        // not pre-8 either. Null input throws NullPointerException.
        return javaVersion.startsWith("1.") && !isJava8(javaVersion);
    }

    /**
     *
     * @param javaVersion
     * @return {@code true} if JRE version is 8
     */
    public static boolean isJava8(String javaVersion) {
        return javaVersion.startsWith("1.8.");
    }

    /**
     *
     * @param javaVersion
     * @return {@code true} if JRE version is 9
     */
    public static boolean isJava9(String javaVersion) {
        // Needs the dot, so a bare "9", "10" or "11" with no minor part does not match.
        return javaVersion.startsWith("9.");
    }

    
    /**
     *
     * @param javaVersion
     * @return {@code true} if JRE version is 10
     */
    public static boolean isJava10(String javaVersion) {
        return javaVersion.startsWith("10.");
    }

    /**
     *
     * @param javaVersion
     * @return {@code true} if JRE version is 11
     */
    public static boolean isJava11(String javaVersion) {
        return javaVersion.startsWith("11.");
    }

    /**
     * @return {@code true} if the running JRE is Java 8 or later
     */
    public static boolean isSupportedJava() {
        String javaVersion = getJavaVersion();
        // Every version except a non-8 "1.x" counts as supported, e.g. "17.0.1".
        return !isPreJava8(javaVersion);
    }

    /**
     * Never returns null; a missing property yields an empty string.
     */
    public static String getPropertyNonNull(String name) {
        String value = System.getProperty(name);
        return value == null ? "" : value;
    }
}
