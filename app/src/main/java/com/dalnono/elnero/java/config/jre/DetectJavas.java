package com.dalnono.elnero.java.config.jre;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Lists the folders that may hold a Java runtime: the running Java, JAVA_HOME and the runtimes in
 * the usual install folders of the platform.
 */
public class DetectJavas {
    /**
     * Only the direct subfolders of these folders are tried.
     */
    private static final String[] INSTALL_DIRS = {
        "/usr/lib/jvm",
        "/usr/java",
        "/opt/java",
        "/Library/Java/JavaVirtualMachines",
        System.getProperty("user.home") + "/Library/Java/JavaVirtualMachines",
        "C:\\Program Files\\Java",
        "C:\\Program Files (x86)\\Java"
    };

    protected Set<String> getPathsToTry() {
        // Insertion order sets the order: running Java, then JAVA_HOME, then install folders; a
        // duplicate is kept once.
        Set<String> paths = new LinkedHashSet<>();
        paths.add(System.getProperty("java.home"));
        String javaHome = System.getenv("JAVA_HOME");
        if (javaHome != null && !javaHome.isEmpty()) {
            paths.add(new File(javaHome).getAbsolutePath());
        }
        for (String dir : INSTALL_DIRS) {
            // Null when the folder is missing or unreadable, so absent install folders are
            // skipped.
            File[] children = new File(dir).listFiles(File::isDirectory);
            if (children != null) {
                for (File child : children) {
                    // macOS bundles keep the runtime in Contents/Home
                    File macHome = new File(child, "Contents/Home");
                    paths.add((macHome.isDirectory() ? macHome : child).getAbsolutePath());
                }
            }
        }
        return paths;
    }
}
