package com.dalnono.elnero.importexport;

public class ConfigFile {
    /**
     * File extension for Elnero archives, without the leading dot.
     */
    public static final String EXTENSION = "mtz";
}
