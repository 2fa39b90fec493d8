/*
 * Totals the data rows of all files across all sources so that the runner can report progress as a
 * percentage. Each file adds its raw row count minus the data start index of its source's graph.
 */
package com.dalnono.elnero.tabular.transforms.run;

import com.dalnono.elnero.graph.table.MappingRegistry;
import com.dalnono.elnero.graph.table.TabularGraph;
import com.dalnono.elnero.graph.table.io.TabularGraphFileImporter;
import com.dalnono.elnero.transforms.tabular.data.TabularTransformSource;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Exceptions;

/**
 *  Get the number of rows in each file
 */
public class TabularRowCounter {

    private static final Logger LOG = Logger.getLogger(TabularRowCounter.class.getName());

    public long getRowCount(Map<TabularTransformSource, List<TabularGraphFileImporter>> importers) throws Exception {
        LOG.fine("Row counts:");
        return importers.entrySet().stream()
                .mapToLong(entry -> getRowCount(entry.getKey(), entry.getValue())).sum();
    }

    private long getRowCount(TabularTransformSource source, List<TabularGraphFileImporter> importers) {
        return importers.stream().mapToLong(importer -> getRowCount(source, importer)).sum();
    }

    /**
     * A file with 10 rows and a data start index of 1 counts 9. A count below zero is raised to 0,
     * and any failure prints the stack trace and counts the file as 0 instead of stopping the
     * total.
     */
    private long getRowCount(TabularTransformSource source, TabularGraphFileImporter importer) {
        long rows = 0;
        try {
            rows = importer.getRowCount();
            TabularGraph tabularGraph = MappingRegistry.getDefault().get(source.getTabularGraphName());
            rows -= tabularGraph.getDataStartRowIndex();
            if (rows < 0) {
                rows = 0;
            }
        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
        }
        LOG.log(Level.FINE, "   {0}: {1}", new Object[]{rows, importer.getFile()});
        return rows;
    }
}
