/*
 * Reads the first sheet of a spreadsheet file row by row and turns each cell into a Java value,
 * optionally steered by a per-column type map. open loads the whole workbook and hands it to
 * RowIterator, which first records which sheet rows hold cells and the widest column range among
 * them. Callers check hasNext, read the current row with getRow, then move on with next. Every
 * returned row has the same width, with null where a cell is missing, blank or an error.
 */
package com.dalnono.elnero.graph.excel.io;

import com.dalnono.elnero.graph.table.io.TabularGraphFileImporter;
import com.dalnono.elnero.graph.table.io.TabularGraphIterator;
import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.typing.types.DateTime;
import com.dalnono.elnero.util.ArrayUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.NumberToTextConverter;

public class ExcelImporter extends TabularGraphFileImporter {
    public ExcelImporter(File file) {
        super(file);
    }
    
    @Override
    public TabularGraphIterator open() throws IOException {
        // The workbook is built from the stream before the stream closes, so the iterator works
        // only on the loaded workbook.
        try (FileInputStream in = new FileInputStream(getFile())) {
            return new RowIterator(WorkbookFactory.create(in));
        }
    }
    
    
    private static class RowIterator implements TabularGraphIterator {
        private final Workbook _workbook;
        /**
         * Ascending sheet row indices of rows that have at least one cell; the iterator walks this
         * array rather than raw sheet rows, so empty rows are skipped.
         */
        private final int[] _rowsWithData;
        private int _rowIndex;
        /**
         * Set by getRowsWithData to the smallest first-cell index and the largest end index (one
         * past the last cell) over all kept rows. Example: cells in columns 1 to 3 in one row and
         * 0 to 1 in another give 0 and 4, so every row yields four values.
         */
        private short _firstCellNum;
        private short _lastCellNum;

        public RowIterator(Workbook workbook) throws FileNotFoundException {            
            _workbook = workbook;  
            _rowsWithData = getRowsWithData(workbook.getSheetAt(0));
            _rowIndex = 0;
        }


        public boolean hasNext() {
            return _rowIndex < _rowsWithData.length;
        }

        public void next() {
            _rowIndex++;
        }

        public List<Object> getRow(Map<Integer, TypeDescriptor> desiredColumnTypes) throws IOException {
            List<Object> row = new ArrayList<>();
            
            // Reads only the current position, so call it while hasNext is true and before next.
            Row sheetRow = _workbook.getSheetAt(0).getRow(_rowsWithData[_rowIndex]);
            for(int i=_firstCellNum; i<_lastCellNum; i++){
                Cell cell = sheetRow.getCell(i);
                
                Object rowValue = null;
                if (cell != null) {
                    CellType cellType = cell.getCellType();
                    TypeDescriptor desiredType = null;
                    if (desiredColumnTypes != null) {
                        // Types are keyed by the sheet column index i, not by the position in the
                        // returned list; the two differ when the range starts after column 0.
                        desiredType = desiredColumnTypes.get(i);
                    }

                    if (cellType == CellType.FORMULA) {
                        // Formulas are not evaluated; the cached result stored in the file decides
                        // the conversion.
                        cellType = cell.getCachedFormulaResultType();
                    }

                    switch (cellType) {
                        case NUMERIC:
                            rowValue = convertFromNumericValue(desiredType, cell);
                            break;
                        case STRING:
                            rowValue = cell.getStringCellValue();
                            break;
                        case BOOLEAN:
                            rowValue = convertFromBooleanValue(desiredType, cell);
                            break;
                        case BLANK:
                        case ERROR:
                            break;
                        default:
                            rowValue = null;
                            break;
                    }
                }

                row.add(rowValue);
            }
            
            return row;
        }
        
        /**
         * Without a desired type, date-formatted cells become their displayed text and other
         * numbers become their shortest text, e.g. 3.0 gives "3". With a type, dates become Date
         * or DateTime, String columns get text, and numeric types are cast.
         */
        private Object convertFromNumericValue(TypeDescriptor desiredType, Cell cell) {
            Object rowValue = null;
            double numeric = cell.getNumericCellValue();
            if (desiredType != null) {
                if (Date.class.equals(desiredType.getType())) {
                    Date date = cell.getDateCellValue();
                    rowValue = date;
                } else if (DateTime.class.equals(desiredType.getType())) {
                    Date date = cell.getDateCellValue();
                    rowValue = new DateTime(date);
                } else if (String.class.equals(desiredType.getType())) {
                    if (DateUtil.isCellDateFormatted(cell)) {
                        DataFormatter dataFormatter = new DataFormatter();
                        rowValue = dataFormatter.formatCellValue(cell);
                    }
                    // For a String column, plain numbers are turned into their text, e.g. 7 gives
                    // "7" and 42.7 gives "42.7".
                    if (rowValue == null) {
                        rowValue = NumberToTextConverter.toText(numeric);
                    }
                } else {
                    rowValue = castNumeric(desiredType, numeric);
                }
                // Catches types castNumeric leaves as null, such as short or boolean, so the cell
                // still yields its number as text.
                if(rowValue == null){
                    rowValue = NumberToTextConverter.toText(numeric);
                }
            } else {
                if (DateUtil.isCellDateFormatted(cell)) {
                    DataFormatter dataFormatter = new DataFormatter();
                    rowValue = dataFormatter.formatCellValue(cell);
                } else {
                    rowValue = NumberToTextConverter.toText(numeric);
                }
            }
            
            return rowValue;
        }
        
        /**
         * A boolean column keeps the value; numeric column types get 1 for true and 0 for false;
         * any other requested type gets "true" or "false" as text. With no type the Boolean is
         * kept.
         */
        private Object convertFromBooleanValue(TypeDescriptor desiredType, Cell cell) {
            Object rowValue = null;
            boolean boolValue = cell.getBooleanCellValue();
            if (desiredType != null) {
                if (boolean.class.equals(desiredType.getType())) {
                    rowValue = boolValue;
                } else {
                    rowValue = castNumeric(desiredType, boolValue ? 1.0 : 0.0);
                }
                if (rowValue == null) {
                    rowValue = Boolean.toString(boolValue);
                }
            } else {
                rowValue = boolValue;
            }
            
            return rowValue;
        }

        /**
         * Casts drop the fraction toward zero, e.g. 2.9 gives int 2 and -1.7 gives -1;
         * out-of-range values follow Java's narrowing rules. Returns null for any unlisted type so
         * callers can fall back to text.
         */
        private Object castNumeric(TypeDescriptor desiredType, double doubleValue) {
            Object rowValue = null;
            if (byte.class.equals(desiredType.getType())) {
                rowValue = (byte) doubleValue;
            } else if (int.class.equals(desiredType.getType())) {
                rowValue = (int) doubleValue;
            } else if (float.class.equals(desiredType.getType())) {
                rowValue = (float) doubleValue;
            } else if (double.class.equals(desiredType.getType())) {
                rowValue = doubleValue;
            } else if (long.class.equals(desiredType.getType())) {
                rowValue = (long) doubleValue;
            }
            return rowValue;
        }

        public void close() {
        }

        // Collects the indices of non-empty rows and the widest cell range used by them
        private int[] getRowsWithData(Sheet sheet) {
            
            // Starting the bounds at their extremes lets the first kept row set both; if no row is
            // kept, the array is empty and hasNext is false from the start.
            _firstCellNum = Short.MAX_VALUE;
            _lastCellNum = 0;
            List<Integer> rowWithData = new ArrayList<>();

            for (int i = sheet.getFirstRowNum(); i <= sheet.getLastRowNum(); i++){
                Row row = _workbook.getSheetAt(0).getRow(i);
                if (row != null) {
                    short firstCellNum = row.getFirstCellNum();
                    short lastCellNum = row.getLastCellNum();
                    // POI reports -1 for both numbers on a row without cells, so this test drops
                    // such rows.
                    if (lastCellNum > firstCellNum) {
                        _firstCellNum = _firstCellNum > firstCellNum ? firstCellNum : _firstCellNum;
                        _lastCellNum = _lastCellNum < lastCellNum ? lastCellNum : _lastCellNum;
                        rowWithData.add(i);
                    }
                }
            }
            
            
            Integer[] rowWithDataInt = rowWithData.toArray(new Integer[rowWithData.size()]);
            return ArrayUtilities.toPrimitiveArray(rowWithDataInt);
        }

    }

}
