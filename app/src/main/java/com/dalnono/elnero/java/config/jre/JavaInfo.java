package com.dalnono.elnero.java.config.jre;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

/**
 * Version, architecture and vendor of a Java runtime, as printed by the TestJDK probe
 * ("java.version=...", "os.arch=...", "java.vendor=..." lines).
 */
public class JavaInfo {
    private final JavaVersion _version;
    private final String _arch;
    private final String _vendor;

    public JavaInfo(JavaVersion version, String arch, String vendor) {
        _version = version;
        _arch = arch;
        _vendor = vendor;
    }

    /**
     * @param quiet do not print why the output could not be read
     * @return the info, or null if the output holds no Java version
     */
    public static JavaInfo getInfo(String output, boolean quiet) {
        Properties props = new Properties();
        try {
            // Null output parses as empty and so yields null.
            props.load(new StringReader(output == null ? "" : output));
        } catch (IOException | IllegalArgumentException ex) {
            props.clear();
        }
        String version = props.getProperty("java.version");
        if (version == null || version.isEmpty()) {
            if (!quiet) {
                System.out.println("Not a Java runtime probe output: " + output);
            }
            return null;
        }
        // A missing arch or vendor becomes an empty string, never null.
        return new JavaInfo(new JavaVersion(version), props.getProperty("os.arch", ""), props.getProperty("java.vendor", ""));
    }

    public JavaVersion getVersion() {
        return _version;
    }

    public String getArch() {
        return _arch;
    }

    public String getVendor() {
        return _vendor;
    }
}
