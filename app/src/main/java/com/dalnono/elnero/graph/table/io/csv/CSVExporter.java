package com.dalnono.elnero.graph.table.io.csv;

import com.dalnono.elnero.graph.table.io.exp.TabularGraphFileExporter;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.netbeans.api.progress.ProgressHandle;

/**
 * Writes the table as UTF-8 comma separated values, quoting only the cells that need it, with a
 * byte order mark first when asked for.
 */
public class CSVExporter extends TabularGraphFileExporter {

    @Override
    public String getFileType() {
        return "CSV";
    }

    @Override
    public String getExtension() {
        return "csv";
    }

    @Override
    protected void write(File file, List<List<String>> table, ProgressHandle handle) throws IOException {
        try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8);
             CSVWriter writer = new CSVWriter(out)) {
            if (includeFileBOM()) {
                // Written straight to the underlying writer before any row, so the mark is the
                // file's first character.
                out.write('\uFEFF');
            }
            int rowCount = 0;
            for (List<String> row : table) {
                // Counts from 1, so the third of ten rows shows "3 of 10".
                handle.setDisplayName("Writing rows..." + (++rowCount) + " of " + table.size());
                // False quotes only cells holding a separator, quote or line break, instead of
                // every cell.
                writer.writeNext(row.toArray(new String[row.size()]), false);
            }
        }
    }
}
