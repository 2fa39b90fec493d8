package com.dalnono.elnero.graph.table.io.csv;

import com.dalnono.elnero.graph.table.io.TabularGraphFileImporter;
import com.dalnono.elnero.graph.table.io.TabularGraphIterator;
import com.dalnono.elnero.typing.TypeDescriptor;

import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.RFC4180ParserBuilder;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads a UTF-8 comma separated file (RFC 4180 quoting, optional byte order mark) as rows of
 * values. Empty cells read as null and blank lines are skipped; a cell is converted to the
 * requested column type when it can be, else it stays text.
 */
public class CSVImporter extends TabularGraphFileImporter {

    public CSVImporter(File file) {
        super(file);
    }

    @Override
    public TabularGraphIterator open() throws IOException {
        // The RFC 4180 parser has no escape character: a quote inside a cell is doubled and a
        // backslash stays literal.
        CSVReader reader = new CSVReaderBuilder(Files.newBufferedReader(getFile().toPath(), StandardCharsets.UTF_8))
                .withCSVParser(new RFC4180ParserBuilder().build())
                .build();
        return new RowIterator(reader);
    }

    private static class RowIterator implements TabularGraphIterator {
        private final CSVReader _reader;
        private String[] _row;

        RowIterator(CSVReader reader) throws IOException {
            _reader = reader;
            _row = readRow();
            // Only the first cell of the first row kept can carry the byte order mark. It is
            // dropped so that a header name compares as written.
            if (_row != null && _row.length > 0 && _row[0].startsWith("\uFEFF")) {
                _row[0] = _row[0].substring(1);
            }
        }

        private String[] readRow() throws IOException {
            // Returns null at the end of input.
            String[] row = _reader.readNextSilently();
            // A blank line reads as one empty cell. It is skipped so it never turns into a row
            // holding a single null.
            while (row != null && row.length == 1 && row[0].isEmpty()) {
                row = _reader.readNextSilently();
            }
            return row;
        }

        @Override
        public boolean hasNext() {
            return _row != null;
        }

        @Override
        public void next() {
            try {
                _row = readRow();
            } catch (IOException ex) {
                // next declares no checked exception, so a read error is wrapped.
                throw new UncheckedIOException(ex);
            }
        }

        @Override
        public List<Object> getRow(Map<Integer, TypeDescriptor> desiredColumnTypes) throws IOException {
            // Reads the current row, and next moves on. Column types are keyed by zero-based
            // index; a null map or a missing entry keeps the cell as text.
            List<Object> row = new ArrayList<>(_row.length);
            for (int i = 0; i < _row.length; i++) {
                Object value = _row[i].isEmpty() ? null : _row[i];
                TypeDescriptor type = desiredColumnTypes != null ? desiredColumnTypes.get(i) : null;
                // Empty cells and String columns are not converted.
                if (value != null && type != null && !String.class.equals(type.getType())) {
                    try {
                        value = type.convert(_row[i]);
                    } catch (RuntimeException ex) {
                        // Left as text; the translator reports the value it cannot set.
                    }
                }
                row.add(value);
            }
            return row;
        }

        @Override
        public void close() throws IOException {
            _reader.close();
        }
    }
}
