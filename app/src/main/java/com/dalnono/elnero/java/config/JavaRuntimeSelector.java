/*
 * Picks one Java runtime path from a map of path to JavaInfo. Paths whose lowercased names contain
 * jdk, jre or java followed by one of the listed version fragments are ranked first. If none
 * match, every runtime is ranked instead. Ranking keeps a running best entry and replaces it
 * whenever isNewBetter favours the candidate.
 */
package com.dalnono.elnero.java.config;

import com.dalnono.elnero.java.config.app.AppUtils;
import com.dalnono.elnero.java.config.jre.JavaInfo;

import java.util.HashMap;
import java.util.Map;

public class JavaRuntimeSelector {
    /**
     * Version fragments matched against paths. Each one ends in a dot, so "jdk-17" alone does not
     * match but "jdk-17.0.2" does.
     */
    private static final String[] PREFERRED_JAVAS;
    
    public String select(Map<String, JavaInfo> javaRuntimes) {
        Map.Entry<String, JavaInfo> selected;
        System.out.println("runtimes: "+ javaRuntimes.size());
        Map<String, JavaInfo> preferedJavaRuntimes = getPreferedJavaRuntimes(javaRuntimes);
        
        selected = selectBetterJava(preferedJavaRuntimes);
        if (selected == null) {
            selected = selectBetterJava(javaRuntimes);
        }
        // Returns null only when the input map is empty, since the fallback ranking then has no
        // entry to choose.
        return selected == null ? null : selected.getKey();
    }
    
    
    /**
     * Candidates that compare as equal go to the one visited last; for the HashMap of preferred
     * runtimes, that visit order is unspecified.
     */
    private Map.Entry<String, JavaInfo> selectBetterJava(Map<String, JavaInfo> javaRuntimes) {
        Map.Entry<String, JavaInfo> selected = null;
        // Below will prefer newer version
        for (Map.Entry<String, JavaInfo> entry : javaRuntimes.entrySet()) {
            String oldPath = selected != null ? selected.getKey() : null;
            JavaInfo oldInfo = selected != null ? selected.getValue() : null;
            if (isNewBetter(oldPath, oldInfo, entry.getKey(), entry.getValue())) {
                selected = entry;
            }
        }
        
        return selected;
    }
    
    private Map<String, JavaInfo> getPreferedJavaRuntimes(Map<String, JavaInfo> javaRuntimes) {
        Map<String, JavaInfo> preferedJavaRuntimes = new HashMap<>();
        for (Map.Entry<String, JavaInfo> entry : javaRuntimes.entrySet()) {
            String path = entry.getKey();
            String pathLowerCase = path.toLowerCase();
            final String[] types = new String[] {"jdk", "jre", "java"};
            for (String type : types) {
                for (String preferredJava : PREFERRED_JAVAS) {
                    // For example, "/usr/lib/jvm/java-1.8.0-openjdk" contains "java-1.8.", and
                    // "/opt/jdk11.0.2" contains "jdk11.".
                    if (pathLowerCase.contains(type + preferredJava)
                            || pathLowerCase.contains(type + "-" + preferredJava)
                            ) {
                        preferedJavaRuntimes.put(path, entry.getValue());
                    }
                }
            }
        }
        return preferedJavaRuntimes;
    }

    /**
     * The first entry always wins. A non-64-bit candidate never replaces a 64-bit one, but a
     * 64-bit candidate can still lose to an older or equal 32-bit one on version. On equal
     * versions, a path with more digits loses, a longer path loses, and otherwise the new path
     * wins.
     */
    private boolean isNewBetter(String oldPath, JavaInfo oldInfo, String newPath, JavaInfo newInfo) {
        if (oldInfo == null || oldPath == null) {
            return true;
        }
        
        // Check arch
        if (is64(oldInfo) && ! is64(newInfo)) {
            return false;
        }
        
        // Check version
        if (newInfo.getVersion().newerThan(oldInfo.getVersion())) {
            return true;
        }
        if (oldInfo.getVersion().newerThan(newInfo.getVersion())) {
            return false;
        }
        
        // check path: if number of digits is less, prefer new java
        if (AppUtils.countDigits(newPath) > AppUtils.countDigits(oldPath)) { 
            return false;
        }
        if (oldPath.length() < newPath.length()) {
            return false;
        }
        return true;
    }
    
    private boolean is64(JavaInfo info) {
        // Any arch string containing "64", such as "amd64" or "aarch64", counts as 64-bit.
        return info.getArch().contains("64");
    }
    

    static {
        PREFERRED_JAVAS = new String[] {"1.8.","8.","1.11.","11.","1.17.","17."};
    }
}
