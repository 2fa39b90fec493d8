/*
 * Provides the two steps PreviousConfigImporter uses. The first wraps an old config directory as a
 * read-only file system root. The second asks each importer to load its config from that root.
 */
package com.dalnono.elnero.importexport.previous;

import com.dalnono.elnero.importexport.Config;
import com.dalnono.elnero.importexport.ConfigComparator;
import com.dalnono.elnero.importexport.ConfigFileSystem;
import com.dalnono.elnero.importexport.ConfigImporter;
import com.dalnono.elnero.util.NormalException;

import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.util.TreeMap;

import org.openide.filesystems.FileObject;
import org.openide.util.Exceptions;

public class PreviousConfigs {
    public static FileObject createConfigRoot(File prevConfDir) throws IOException, PropertyVetoException {
        ConfigFileSystem fs = new ConfigFileSystem();
        // The root directory and the read-only flag are both set before getRoot is called, so the
        // returned root belongs to the finished setup.
        fs.setRootDirectory(prevConfDir);
        fs.setReadOnly(true);
        return fs.getRoot();
    }

    public static TreeMap<Config, ConfigImporter> loadConfigs(ConfigImporter[] importers, FileObject configRoot) {
        // Configs that ConfigComparator ranks as equal share one key, so a later importer replaces
        // the earlier entry.
        TreeMap<Config, ConfigImporter> configsMap = new TreeMap<>(new ConfigComparator());
        for(ConfigImporter importer : importers) {
            try {
                Config config = importer.loadPreviousConfig(configRoot);
                if(config != null) {
                    configsMap.put(config, importer);
                }
            } catch (UnsupportedOperationException ex) {
                NormalException.logStackTrace(ex);
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return configsMap;
    }
}
