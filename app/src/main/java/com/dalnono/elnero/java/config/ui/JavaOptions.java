/*
 * Resolves the launcher config file path on demand, as etc/<appname>.conf under the user
 * directory, and reads the configured maximum heap, falling back to ConfigOptions.MAX.
 */
package com.dalnono.elnero.java.config.ui;

import com.dalnono.elnero.java.config.ConfigFileLocation;
import com.dalnono.elnero.java.config.ConfigFileReader;
import com.dalnono.elnero.java.config.ConfigOptions;
import com.dalnono.elnero.util.Version;

import java.io.File;

import org.openide.modules.Places;

public class JavaOptions {

    /**
     * Synchronized and guarded by a null check, so the path is computed and set at most once even
     * with concurrent callers.
     */
    synchronized public static void initConfigPath() {
        if (ConfigFileLocation.get() == null) {
            File userDir = Places.getUserDirectory();
            File file = new File(new File(userDir, "etc"), Version.getCurrent().getAppnameConf() + ".conf");
            String path = file.getAbsolutePath();
            System.out.println("Config File path = " + path);
            ConfigFileLocation.set(path);
        }
    }
    
    public static Integer getMaxMemory() {
        initConfigPath();
        ConfigFileReader configFile = new ConfigFileReader();
        ConfigOptions options = configFile.read();
        Integer max = options.getMaxHeapSize();
        // A config without a heap setting yields ConfigOptions.MAX instead of null.
        return (max != null) ? max : ConfigOptions.MAX;
    }
}
