/*
 * Loads a whole spreadsheet at construction and serves its first sheet as lists of display
 * strings, one list per row. Only reading is supported: the methods that add rows or merge a
 * header throw.
 */
package com.dalnono.elnero.graph.excel.io;

import com.dalnono.elnero.graph.table.TableIO;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class ExcelTableReader implements TableIO {

    /**
     * Turns each sheet row into a list of cell strings; each cell is formatted as
     * DataFormatter shows it.
     */
    private class RowIterator implements Iterator<List<String>> {

        private Iterator<Row> iterator;

        public RowIterator(Iterator<Row> iterator) {
            this.iterator = iterator;
        }

        @Override
        public boolean hasNext() {
            return iterator.hasNext();
        }

        @Override
        public List<String> next() {
            Row row = iterator.next();
            Iterator<Cell> cellIterator = row.cellIterator();
            // Wraps the one-shot cell iterator so it can be streamed; only cells present in the
            // row are visited, so a gap between cells adds no empty string.
            Iterable<Cell> iterable = () -> cellIterator;
            return StreamSupport.stream(iterable.spliterator(), false)
                    .map(cell -> new DataFormatter().formatCellValue(cell))
                    .collect(Collectors.toList());
        }
    }

    private Workbook workbook;

    public ExcelTableReader(File file) throws IOException, Exception {
        try (FileInputStream is = new FileInputStream(file)) {
            this.workbook = WorkbookFactory.create(is);
        }
    }

    @Override
    public void addRow(List<String> row) {
        throw new UnsupportedOperationException("This is a READER only");
    }

    @Override
    public void mergeHeader(String otherHeader) {
        throw new UnsupportedOperationException("This is a READER only");
    }

    @Override
    public Iterator<List<String>> rowIterator() {
        // Each call starts a new pass; rows absent from the sheet are not visited.
        return new RowIterator(workbook.getSheetAt(0).iterator());
    }

    @Override
    public int getRowCount() {
        // Gives POI's zero-based index of the last row, e.g. 4 for a sheet whose rows run from 0
        // to 4.
        return workbook.getSheetAt(0).getLastRowNum();
    }


}
