/*
 * Builds and compares the version properties written into archives as Properties. getBase adds
 * client name and version, and getCurrent adds the archive, graph and pandora versions on top.
 * getMTZ and getMTGX build on getCurrent, and getMTGX lowers the graph version to the older
 * format's value. The support checks compare a file's versions with this build's constants using
 * Maven's ComparableVersion ordering.
 */
package com.dalnono.elnero.archive.mtz;

import com.dalnono.elnero.util.Version;
import org.apache.maven.artifact.versioning.ComparableVersion;

import java.util.Properties;

import org.openide.util.Utilities;

public class MtzVersion extends Properties {

    /**
     * Highest archive format version this code accepts.
     */
    public static final String MTZ_VERSION = "1.1";
    public static final String GRAPH_VERSION_GRAPHML = "1.1";
    /**
     * Highest graph version accepted, and the one written by current files.
     */
    public static final String GRAPH_VERSION_PANDORA = "1.3";

    /**
     * Property keys read by the static getters; getCurrent writes the same keys as literal
     * strings.
     */
    private static final String PROP_MTZ_VERSION = "elnero.mtz.version";
    private static final String PROP_GRAPH_VERSION = "elnero.graph.version";
    private static final String PROP_PANDORA_VERSION = "elnero.pandora.version";

    /**
     * Reads the client name from the "elnero.product-name" system property, with "Elnero" as the
     * default.
     */
    public static MtzVersion getBase() {
        Version current = Version.getCurrent();
        MtzVersion version = new MtzVersion();
        version.put("elnero.client.name", System.getProperty("elnero.product-name", "Elnero"));
        version.put("elnero.client.version", current.toString(false, false, false));
        version.put("elnero.client.subtitle", current.getSubtitle());
        return version;
    }

   public static MtzVersion getCurrent() {
        MtzVersion version = MtzVersion.getBase();
        version.put("elnero.mtz.version", MTZ_VERSION);
        version.put("elnero.graph.version", GRAPH_VERSION_PANDORA);
        version.put("elnero.pandora.version", "1.4.7");
        return version;
    }

    /**
     * Re-puts the same MTZ version getCurrent already set, so the result equals getCurrent().
     */
    public static MtzVersion getMTZ() {
        MtzVersion version = getCurrent();
        version.put("elnero.mtz.version", MTZ_VERSION);
        return version;
    }

    /**
     * Same as getCurrent except that the graph version is "1.1".
     */
    public static MtzVersion getMTGX() {
        MtzVersion version = getMTZ();
        version.put("elnero.graph.version", GRAPH_VERSION_GRAPHML);
        return version;
    }

    /**
     * Supported when the file's archive version is at or below MTZ_VERSION. For example, "1.0"
     * passes and "1.2" fails. A missing version gives compareVersions("1.1", null) = 1, so it also
     * counts as supported.
     */
    public static boolean isMtzVersionSupported(MtzVersion otherVersion) {
        return compareVersions(MTZ_VERSION, getMtzVersion(otherVersion)) >= 0;
    }

    public static boolean isGraphVersionSupported(MtzVersion otherVersion){
        return isGraphVersionSupported(getGraphVersion(otherVersion));
    }

    /**
     * For example, "1.1" (old-format graphs) passes against "1.3", but "1.4" fails.
     */
    public static boolean isGraphVersionSupported(String otherVersion){
        return compareVersions(GRAPH_VERSION_PANDORA, otherVersion) >= 0;
    }

    public static String getMtzVersion(MtzVersion version) {
        return version == null ? null : version.getProperty(PROP_MTZ_VERSION);
    }

    public static String getGraphVersion(MtzVersion version) {
        return version == null ? null : version.getProperty(PROP_GRAPH_VERSION);
    }

    /**
     * Returns 0 when the strings are equal or both null, and otherwise sorts null lowest.
     */
    static int compareVersions(String versionStrLeft, String versionStrRight) {
        if(Utilities.compareObjects(versionStrLeft, versionStrRight))
            return 0;
        
        if (versionStrLeft == null)
            return -1;
        
        if(versionStrRight == null)
            return 1;
            
        // ComparableVersion orders by numeric parts, so "1.10" is greater than "1.9", which plain
        // string comparison would get wrong.
        final ComparableVersion versionLeft = new ComparableVersion(versionStrLeft);
        final ComparableVersion versionRight = new ComparableVersion(versionStrRight);

        return versionLeft.compareTo(versionRight);
    }
}
