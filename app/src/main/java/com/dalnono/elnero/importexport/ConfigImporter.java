/*
 * Base for pluggable importers that read a configuration from an archive or from a folder and then
 * apply it.
 */
package com.dalnono.elnero.importexport;

import com.dalnono.elnero.archive.mtz.ElneroArchiveReader;

import java.io.IOException;
import java.util.Collection;

import org.openide.filesystems.FileObject;
import org.openide.util.Lookup;

public abstract class ConfigImporter {
    public static final String GRAPH_NAME = "Graph1";

    public abstract Config loadConfig(ElneroArchiveReader zip) throws IOException;
    public abstract Config loadPreviousConfig(FileObject folder) throws IOException;
    
    /**
     * Gathers every importer registered in the lookup, giving an empty array when none are found.
     */
    public static ConfigImporter[] getAll(Lookup lookup) {
        Collection importc = lookup.lookupAll(ConfigImporter.class);
        ConfigImporter[] importers = (ConfigImporter[]) importc.toArray(new ConfigImporter[importc.size()]);
        return importers;
    }
    
    public abstract int applyConfig(Config cfg);
}
