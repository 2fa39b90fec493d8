/*
 * Reads the first worksheet of an Excel file and hands out its non-empty rows one at a time as
 * lists of Java values. open loads the workbook into memory and closes the input stream before
 * wrapping the workbook in a RowIterator. The RowIterator works out up front which rows hold cells
 * and the widest column span across them. getRow then converts every cell in that span, using the
 * caller's desired column types when given, so each row has the same length, with null for
 * missing, blank or error cells.
 */
package com.dalnono.elnero.graph.excel.io;

import com.dalnono.elnero.graph.table.io.TabularGraphFileImporter;
import com.dalnono.elnero.graph.table.io.TabularGraphIterator;
import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.util.ArrayUtilities;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public abstract class ExcelImporter extends TabularGraphFileImporter {
    private Workbook _workbook = null;

    @Override
    public TabularGraphIterator open() throws IOException {
        close();
        FileInputStream in = new FileInputStream(getFile());
        try {
            _workbook = WorkbookFactory.create(in);
        } catch (InvalidFormatException ex) {
            // Format errors are rethrown as IOException, so callers deal with one exception type.
            throw new IOException(ex);
        } finally {
            in.close();
        }

        return new RowIterator(_workbook);
    }

    @Override
    public void close() {
    }

    /**
     * A cursor into the precomputed row indices; getRow has no bound check, so callers must test
     * hasNext first.
     */
    private static class RowIterator implements TabularGraphIterator {
        private final Workbook _workbook;
        private final int[] _rowsWithData;
        private int _rowIndex;
        private short _firstCellNum;
        private short _lastCellNum;

        public RowIterator(Workbook workbook) throws FileNotFoundException {
            _workbook = workbook;
            // This call also sets _firstCellNum and _lastCellNum, which getRow relies on.
            _rowsWithData = getRowsWithData(workbook.getSheetAt(0));
            _rowIndex = 0;
        }

        public boolean hasNext() {
            return _rowIndex < _rowsWithData.length;
        }

        public void next() {
            ++_rowIndex;
        }

        public List<Object> getRow(Map<Integer, TypeDescriptor> desiredColumnTypes) throws IOException {
            List<Object> row = new ArrayList<Object>();
            
            // The cursor indexes _rowsWithData, not the sheet: with data in sheet rows 0, 3 and 4,
            // cursor 1 reads sheet row 3.
            Row sheetRow = _workbook.getSheetAt(0).getRow(_rowsWithData[_rowIndex]);
            // getLastCellNum is one past the last cell, so cells in columns 1 to 3 give a span of
            // 1 to 4 and the loop visits 1, 2 and 3; narrower rows yield null where getCell finds
            // no cell.
            for (int column = _firstCellNum; column < _lastCellNum; column++) {
                Cell cell = sheetRow.getCell(column);
                Object value = null;
                if (cell != null) {
                    int cellType = cell.getCellType();
                    TypeDescriptor type = null;
                    if (desiredColumnTypes != null) {
                        // Types are keyed by sheet column index, which differs from the position
                        // in the returned list when _firstCellNum is above 0.
                        type = desiredColumnTypes.get(column);
                    }

                    if (cellType == Cell.CELL_TYPE_FORMULA) {
                        // Formula cells are classified by their cached result, so the last stored
                        // result is read and nothing is recalculated.
                        cellType = cell.getCachedFormulaResultType();
                    }
                    
                    switch (cellType) {
                        case Cell.CELL_TYPE_BLANK:
                        case Cell.CELL_TYPE_ERROR:
                            break;
                        case Cell.CELL_TYPE_NUMERIC:
                            value = convertFromNumericValue(type, cell);
                            break;
                        case Cell.CELL_TYPE_STRING:
                            value = cell.getStringCellValue();
                            break;
                        case Cell.CELL_TYPE_BOOLEAN:
                            value = convertFromBooleanValue(type, cell);
                            break;
                        default:
                            value = null;
                    }
                }
                
                row.add(value);
            }
            
            return row;
        }
        
        /**
         * With no type given, date-formatted cells become Date and all other numbers become text;
         * with a type, a non-date, non-string type goes to castNumeric, and a null from it falls
         * back to text.
         */
        private Object convertFromNumericValue(TypeDescriptor type, Cell cell) {
            Object value;
            double doubleValue = cell.getNumericCellValue();
            if (type != null) {
                if (Date.class.equals(type.getType())) {
                    value = cell.getDateCellValue();
                } else if (String.class.equals(type.getType())) {
                    // setCellType changes the cell in the loaded workbook, so later reads of this
                    // cell see a string.
                    cell.setCellType(Cell.CELL_TYPE_STRING);
                    value = cell.getStringCellValue();
                } else {
                    value = castNumeric(type, doubleValue);
                }

                if(value == null) {
                    cell.setCellType(Cell.CELL_TYPE_STRING);
                    value = cell.getStringCellValue();
                }
            } else {
                if (HSSFDateUtil.isCellDateFormatted(cell)) {
                    value = cell.getDateCellValue();
                } else {
                    cell.setCellType(Cell.CELL_TYPE_STRING);
                    value = cell.getStringCellValue();
                }
            }
            return value;
        }

        private Object convertFromBooleanValue(TypeDescriptor type, Cell cell) {
            Object value;
            boolean boolValue = cell.getBooleanCellValue();
            if (type != null) {
                // TRUE in an int column gives 1; a type castNumeric does not handle gives the text
                // "true" or "false".
                if (boolean.class.equals(type.getType())) {
                    value = boolValue;
                } else {
                    value = castNumeric(type, boolValue ? 1 : 0);
                }
                if(value == null) {
                    value = Boolean.toString(boolValue);
                }
            } else {
                value = boolValue;
            }
            return value;
        }
        
        /**
         * Java narrowing casts truncate toward zero (3.9 to int gives 3), and the byte cast wraps
         * (300.0 gives 44); any other type returns null, which the callers treat as the signal to
         * fall back.
         */
        private Object castNumeric(TypeDescriptor type, double doubleValue) {
            Object rowValue = null;            
                if (byte.class.equals(type.getType())) {
                    rowValue = (byte) doubleValue;
                } else if (int.class.equals(type.getType())) {
                    rowValue = (int) doubleValue;
                } else if (float.class.equals(type.getType())) {
                    rowValue = (float) doubleValue;
                } else if (double.class.equals(type.getType())) {
                    rowValue = doubleValue;
                } else if (long.class.equals(type.getType())) {
                    rowValue = (long) doubleValue;
                } 
                
            return rowValue;
        }

        // Collects the indices of non-empty rows and records the widest column span across them.
        private int[] getRowsWithData(Sheet sheet) {
            // The span starts at Short.MAX_VALUE and 0, so the first qualifying row sets both
            // bounds.
            _firstCellNum = Short.MAX_VALUE;
            _lastCellNum = 0;
            List<Integer> rows = new ArrayList<Integer>();
            for (int i = sheet.getFirstRowNum(); i <= sheet.getLastRowNum(); i++) {
                Row row = _workbook.getSheetAt(0).getRow(i);
                if (row != null) {
                    short firstCell = row.getFirstCellNum();
                    short lastCell = row.getLastCellNum();
                    // A row with no cells reports the same value for both ends, so this excludes
                    // it.
                    if (lastCell > firstCell) {
                        _firstCellNum = _firstCellNum > firstCell ? firstCell : _firstCellNum;
                        _lastCellNum = _lastCellNum < lastCell ? lastCell : _lastCellNum;
                        rows.add(i);
                    }
                }
            }

            Integer[] rowsArray = rows.toArray(new Integer[rows.size()]);
            return ArrayUtilities.toPrimitiveArray(rowsArray);
        }
    }
}
