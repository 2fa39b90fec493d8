package com.dalnono.elnero.java.config;

/**
 * The path of the launcher config file in use; null until set.
 */
public class ConfigFileLocation {
    private static String _path;

    private ConfigFileLocation() {
    }

    public static synchronized String get() {
        return _path;
    }

    /**
     * Synchronized so a path set on one thread is seen by the others.
     */
    public static synchronized void set(String path) {
        _path = path;
    }
}
