package com.dalnono.elnero.java.config;

/**
 * The launcher settings kept in the config file: maximum heap (MB), Java runtime folder, IP stack
 * and Java 2D options.
 */
public class ConfigOptions {
    /** Maximum heap (MB) assumed when the config file sets none. */
    public static final int MAX = 2048;

    /**
     * Null when the file sets no heap; the options panel then shows MAX.
     */
    private Integer _maxHeapSize;
    private String _javaRuntime;
    /**
     * IP and Java 2D settings start non-null at Java's defaults, with the IP stack managed.
     */
    private IPVersionSettings _ipVersionSettings = new IPVersionSettings();
    private Java2DSettings _java2DSettings = new Java2DSettings();

    public Integer getMaxHeapSize() {
        return _maxHeapSize;
    }

    public void setMaxHeapSize(Integer maxHeapSize) {
        _maxHeapSize = maxHeapSize;
    }

    public String getJavaRuntime() {
        return _javaRuntime;
    }

    public void setJavaRuntime(String javaRuntime) {
        _javaRuntime = javaRuntime;
    }

    public IPVersionSettings getIpVersionSettings() {
        return _ipVersionSettings;
    }

    public void setIpVersionSettings(IPVersionSettings ipVersionSettings) {
        _ipVersionSettings = ipVersionSettings;
    }

    public Java2DSettings getJava2DSettings() {
        return _java2DSettings;
    }

    public void setJava2DSettings(Java2DSettings java2DSettings) {
        _java2DSettings = java2DSettings;
    }
}
