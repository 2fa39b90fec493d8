package com.velnoren.pandora;

import org.apache.maven.artifact.versioning.ComparableVersion;

/**
 * Helper for version comparison
 */
public class PandoraVersion {
    public static final String VERSION = "1.4.2";

    /**
     * Check if a given version is more recent than 1.4.2
     * @param version version to compare to the current version
     * @return true if the given version is more recent
     */
    public static boolean isNewer(String version) {
        ComparableVersion current = new ComparableVersion(PandoraVersion.VERSION);
        ComparableVersion other = new ComparableVersion(version);
        // Strictly greater, so passing VERSION itself returns false; ordering follows
        // ComparableVersion rules rather than plain string comparison.
        return other.compareTo(current) > 0;
    }
}
