package com.dalnono.elnero.graph.table.io.csv;

import static org.junit.Assert.assertEquals;

import com.dalnono.elnero.graph.table.io.TabularGraphIterator;
import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.typing.TypeRegistry;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.netbeans.api.progress.ProgressHandle;

/**
 * The CSV writer quotes only the cells that need it and the reader gives back what was written:
 * separators, quotes, line breaks and non-Latin text in cells, a byte order mark, empty cells as
 * null, blank lines skipped, cells converted to the mapped column type when they can be.
 */
public class CSVTest {

    @Test
    public void quotingRoundTrip() throws Exception {
        File file = File.createTempFile("quoting", ".csv");
        List<List<String>> table = List.of(
                List.of("plain", "a,b", "say \"hi\"", "two\nlines", "Zoë 北京", ""),
                List.of("C:\\temp", " padded "));
        CSVExporter exporter = new CSVExporter();
        // The reader strips the mark again: the first cell reads "plain".
        exporter.setIncludeFileBOM(true);
        ProgressHandle handle = ProgressHandle.createHandle("export");
        handle.start();
        exporter.write(file, table, handle);

        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // Only cells with a comma, quote or line break are quoted, inner quotes doubled; backslash
        // and spaces go unquoted, the empty last cell is written as nothing, and lines end in \n.
        assertEquals("\uFEFFplain,\"a,b\",\"say \"\"hi\"\"\",\"two\nlines\",Zoë 北京,\nC:\\temp, padded \n", text);
        // The empty cell reads as null, the padding spaces survive, and the shorter second row
        // stays two cells long.
        assertEquals("[[plain, a,b, say \"hi\", two\nlines, Zoë 北京, null], [C:\\temp,  padded ]]", read(file, null).toString());
    }

    @Test
    public void blankLinesAndColumnTypes() throws Exception {
        File file = File.createTempFile("typed", ".csv");
        // The blank line is skipped; "count" and "many" cannot become int and stay text; the
        // trailing empty cell reads as null.
        Files.writeString(file.toPath(), "count,name\r\n\r\n42,Ann\r\nmany,\r\n");
        TypeDescriptor intType = TypeRegistry.getDefault().getType(int.class);
        List<List<Object>> rows = read(file, Map.of(0, intType));
        assertEquals("[[count, name], [42, Ann], [many, null]]", rows.toString());
        // The converted cell is an Integer, not the string "42".
        assertEquals(Integer.class, rows.get(1).get(0).getClass());
    }

    private static List<List<Object>> read(File file, Map<Integer, TypeDescriptor> types) throws Exception {
        List<List<Object>> rows = new ArrayList<>();
        try (TabularGraphIterator it = new CSVImporterFactory().create(file).open()) {
            while (it.hasNext()) {
                rows.add(it.getRow(types));
                it.next();
            }
        }
        return rows;
    }
}
