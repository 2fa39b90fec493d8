package com.dalnono.elnero.graph.table.io;

import com.dalnono.elnero.graph.table.TabularGraph;
import com.dalnono.elnero.graph.table.TabularGraphEntity;

import java.io.File;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.openide.util.Exceptions;

/**
 * Column header names of a tabular source, taken from a single row of raw cell values.
 */
public class TableHeaders {

    private final List<Object> headerRow;

    public TableHeaders(TabularGraph tabularGraph, String sourceFile) {
        this(getHeaderRow(tabularGraph, sourceFile));
    }

    public TableHeaders(List<Object> headerRow) {
        this.headerRow = headerRow;
    }
    
    
    /**
     * Returns the column header string of the first column mapped to the
     * TabularGraphEntity.
     *
     * @param tableEntity
     * @return header display name
     */
    public Optional<String> getHeaderDisplayName(TabularGraphEntity tableEntity) {
        if (headerRow != null) {
            // Only the first mapped column is used, so an entity mapped to several columns is
            // named after its first one.
            int column = tableEntity.getColumns()[0];
            // A header row shorter than the data rows yields no name instead of an index error.
            if (column < headerRow.size()) {
                Object headerValue = headerRow.get(column);
                if (headerValue != null) {
                    String headerStr = headerValue.toString();
                    if (!headerStr.isEmpty()) {
                        // An empty header string is treated like a missing header, so callers fall
                        // back to their own default.
                        return Optional.ofNullable(headerStr);
                    }
                }
            }
        }
        return Optional.empty();
    }

    public List<String> getHeaders() {
        // Null when the source has no header row; a null cell is listed as an empty string.
        return headerRow == null ? null : headerRow.stream()
                .map(cell -> cell == null ? "" : cell.toString())
                .collect(Collectors.toList());
    }

    /**
     * Get the header row, as defined by the zero based header row index of
     * the tabular graph.
     *
     * @param tabularGraph
     * @param sourceFile
     * @return the header row, or null if there is none
     */
    private static List<Object> getHeaderRow(TabularGraph tabularGraph, String sourceFile) {
        List<Object> row = null;
        if (tabularGraph.hasHeaderRow()) {
            int headerRowIndex = tabularGraph.getHeaderRowIndex();
            // Fails with NoSuchElementException when no factory matches the file's extension.
            TabularGraphFileImporter importer = TabularGraphFileImporterFactory.createImporter(new File(sourceFile))
                    .get();
            try (TabularGraphIterator itr = importer.open()) {
                // Reads rows 0 through the header index inclusively, so index 2 advances three
                // times and keeps the third row. The iterator starts on row 0.
                for (; headerRowIndex >= 0; headerRowIndex--) {
                    // A null type map returns the cells unconverted.
                    row = itr.getRow(null); // no type resolution
                    itr.next();
                }
            } catch (Exception ex) {
                // Read errors are only reported; the method then returns whatever row was last
                // read, possibly null.
                Exceptions.printStackTrace(ex);
            }
        }
        return row;
    }
}
