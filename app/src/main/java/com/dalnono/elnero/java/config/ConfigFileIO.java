package com.dalnono.elnero.java.config;

import com.dalnono.elnero.java.config.app.AppUtils;

/**
 * Base of the launcher config file reader and writer.
 */
public abstract class ConfigFileIO {

    /**
     * The path set in {@link ConfigFileLocation}, else (in the stand-alone config app) the user
     * config file of the installed version.
     */
    protected String getUserConfigFilePath() {
        String path = ConfigFileLocation.get();
        // May still be null; the reader then returns the default options.
        return path != null ? path : AppUtils.getConfigFilePath();
    }
}
