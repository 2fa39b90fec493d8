package com.velnoren.pandora;

public class PandoraVersion {
    /**
     * Baseline that every isNewer call compares against.
     */
    public static final String VERSION = "1.4.3";

    /**
     * Returns if the version given is newer than the current version.
     * @param otherVersion other version in string form
     * @return if the other version is newer than this version
     */
    public static boolean isNewer(String otherVersion) {
        ComparableVersion version = new ComparableVersion(VERSION);
        ComparableVersion other = new ComparableVersion(otherVersion);
        // Only a strictly greater version counts as newer; an equal version string returns false.
        return other.compareTo(version) > 0;
    }
}
