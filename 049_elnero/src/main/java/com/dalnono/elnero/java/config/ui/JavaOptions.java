/*
 * Reports the configured maximum heap size, first making sure the config file location points at
 * etc/elnero.conf in the user directory. It falls back to ConfigOptions.MAX when no value is set.
 */
package com.dalnono.elnero.java.config.ui;

import com.dalnono.elnero.java.config.ConfigFileLocation;
import com.dalnono.elnero.java.config.ConfigFileReader;
import com.dalnono.elnero.java.config.ConfigOptions;

import java.io.File;

import org.openide.modules.Places;

public class JavaOptions {
    public static synchronized void initConfigPath() {
        // Sets a location only when none exists, so a location set earlier is kept.
        if (ConfigFileLocation.get() == null) {
            final File f = new File(new File(Places.getUserDirectory(), "etc"), "elnero.conf");
            final String path = f.getAbsolutePath();
            System.out.println("Config File path = " + path);
            ConfigFileLocation.set(path);
        }
    }
    
    public static Integer getMaxMemory(){
        initConfigPath();
        ConfigFileReader reader = new ConfigFileReader();
        ConfigOptions options = reader.read();
        Integer max = options.getMaxHeapSize();
        if (max != null) {
            return max;
        } else {
            return ConfigOptions.MAX;
        }    
    }

}
