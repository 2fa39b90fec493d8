/*
 * Base for pluggable exporters, each giving its current configuration and writing it into an
 * archive.
 */
package com.dalnono.elnero.importexport;

import com.dalnono.elnero.archive.mtz.ElneroArchiveWriter;

import java.io.IOException;
import java.util.Collection;

import org.openide.util.Lookup;

public abstract class ConfigExporter {
    public abstract Config getCurrentConfig();
    
    /**
     * Returns every exporter registered in the given lookup, or an empty array if none are found.
     */
    public static ConfigExporter[] getAll(Lookup lookup) {
        Collection exportc = lookup.lookupAll(ConfigExporter.class);
        ConfigExporter[] exporters = (ConfigExporter[]) exportc.toArray(new ConfigExporter[exportc.size()]);
        return exporters;
    }
    
    public abstract int saveConfig(ElneroArchiveWriter zip, Config cfg) throws IOException;
}
