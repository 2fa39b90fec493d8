package com.dalnono.elnero.java.config.jre;

import com.dalnono.elnero.java.config.jre.windows.WinDetectJava;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Finds Java runtimes and reads their version, architecture and vendor by running the TestJDK
 * probe with them.
 */
public class JavaUtils {
    /**
     * Decided once from os.name; picks the detector and java or java.exe.
     */
    private static final boolean WINDOWS = System.getProperty("os.name").toLowerCase().startsWith("windows");

    private JavaUtils() {
    }

    /**
     * @return the runtimes found, by folder
     */
    public static Map<String, JavaInfo> detectJavas() {
        // On Windows the path list comes from WinDetectJava instead of the default one.
        DetectJavas detector = WINDOWS ? new WinDetectJava() : new DetectJavas();
        Map<String, JavaInfo> javas = new LinkedHashMap<>();
        for (String path : detector.getPathsToTry()) {
            JavaInfo info = getInfo(new File(path));
            if (info != null) {
                // Folders without a runnable Java are left out; order follows the detector's.
                javas.put(path, info);
            }
        }
        return javas;
    }

    /**
     * @return the info of the runtime in the folder, or null if it holds no runnable Java
     */
    public static JavaInfo getInfo(File javaHome) {
        File executable = getExecutable(javaHome);
        // The probe class is extracted once and reused for every runtime.
        File testJdk = FileProxy.getFile("resource:com/dalnono/elnero/java/config/jre/TestJDK.class");
        if (!executable.isFile() || testJdk == null) {
            return null;
        }
        try {
            // Waits for the probe; its standard output gives the info, standard error is ignored.
            ExecutionResults results = SystemUtils.executeCommand(true, executable.getAbsolutePath(), "-classpath",
                    testJdk.getParentFile().getAbsolutePath(), "TestJDK");
            return JavaInfo.getInfo(results.getStdOut(), true);
        } catch (IOException ex) {
            return null;
        }
    }

    public static File getExecutable(File javaHome) {
        return new File(new File(javaHome, "bin"), WINDOWS ? "java.exe" : "java");
    }

    /**
     * Java 8 and later are supported.
     */
    public static boolean isValidVersion(JavaVersion version) {
        // Uses the major number, so "1.8.0_345" counts as 8.
        return version != null && version.getMajor() >= 8;
    }
}
