/*
 * Reads the first sheet of a spreadsheet workbook and hands out its non-empty rows one at a time
 * as lists of Java values. open() loads the workbook from getFile() through WorkbookFactory and
 * wraps it in a RowIterator. The RowIterator scans the sheet once up front to record which rows
 * hold cells and the widest column span across them. Callers then loop on hasNext, read getRow and
 * call next; getRow converts each cell in that span, using an optional per-column TypeDescriptor
 * map to choose the target type.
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

public abstract class ExcelImporter extends TabularGraphFileImporter
{
    private Workbook _workbook = null;
    
    public ExcelImporter(){
        
    }

    @Override
    public TabularGraphIterator open() throws IOException {
        close();
        FileInputStream in = new FileInputStream(getFile());
        // The stream is closed in the finally block whether or not parsing succeeds, and format
        // errors are wrapped so callers only handle IOException.
        try {
            _workbook = WorkbookFactory.create(in);
        } catch (InvalidFormatException ex) {
            throw new IOException(ex);
        } finally {
            in.close();
        }
        return new RowIterator(_workbook);
    }

    @Override
    public void close() {
    }


    private static class RowIterator implements TabularGraphIterator
    {
        private Workbook _workbook;
        /**
         * Holds sheet row numbers in ascending order; _rowIndex indexes this array, not the sheet,
         * so rows without cells are skipped.
         */
        private int[] _rowsWithData;
        private int _rowIndex;
        /**
         * _firstCellNum and _lastCellNum hold the span shared by every data row, with the last
         * bound exclusive. For example, one row with cells in columns 2..4 (first 2, last 5) and
         * another in 0..1 (first 0, last 2) give a span of 0 to 5, so each getRow returns 5
         * values.
         */
        private short _firstCellNum;
        private short _lastCellNum;

        public RowIterator(Workbook workbook) throws FileNotFoundException{
            _workbook = workbook;
            // getRowsWithData also fills the span fields, so it has to run before any getRow call.
            _rowsWithData = getRowsWithData(_workbook.getSheetAt(0));
            _rowIndex = 0;
        }

        @Override
        public boolean hasNext() {
            return _rowIndex < _rowsWithData.length;
        }

        @Override
        public void next() {
            _rowIndex++;
        }

        @Override
        public ArrayList<Object> getRow(Map<Integer, TypeDescriptor> descriptors) throws IOException {
            ArrayList<Object> values = new ArrayList<Object>();
            Row row = _workbook.getSheetAt(0).getRow(_rowsWithData[_rowIndex]);
            int cellCount = _lastCellNum;
            for (int cn = _firstCellNum; cn < cellCount; cn++) {
                Object value = null;
                Cell cell = row.getCell(cn);
                if (cell != null) {
                    int cellType = cell.getCellType();
                    TypeDescriptor descriptor = null;
                    if (descriptors != null) {
                        descriptor = descriptors.get(cn);
                    }
                    // Formula cells are read by their cached result type, so the value is the last
                    // stored result and nothing is recomputed here.
                    if (cellType == Cell.CELL_TYPE_FORMULA) {
                        cellType = cell.getCachedFormulaResultType();
                    }

                    // Blank, error and any other cell types fall through and leave the value null.
                    switch (cellType) {
                        case Cell.CELL_TYPE_NUMERIC:
                            value = convertFromNumericValue(descriptor, cell);
                            break;
                        case Cell.CELL_TYPE_STRING:
                            value = cell.getStringCellValue();
                            break;
                        case Cell.CELL_TYPE_BOOLEAN:
                            value = convertFromBooleanValue(descriptor, cell);
                            break;
                    }
                }
                // A null is still added for missing cells so that list positions keep matching
                // column numbers.
                values.add(value);
            }
            return values;
        }

        /**
         * When a descriptor is given, it alone picks the type. If the type is neither Date nor one
         * that castNumeric handles, the result is the double's text, for example "3.0". Without a
         * descriptor, the cell's date formatting decides between Date and Double.
         */
        private Object convertFromNumericValue(TypeDescriptor descriptor, Cell cell){
            Object value = null;
            double doubleValue = cell.getNumericCellValue();
            if (descriptor != null) {
                if (Date.class.equals(descriptor.getType())) {
                    value = cell.getDateCellValue();
                }else{
                    value = castNumeric(descriptor, doubleValue);
                }
                if (value == null) {
                    value = Double.toString(doubleValue);
                }
            }else{
                if(HSSFDateUtil.isCellDateFormatted(cell)){
                    value = cell.getDateCellValue();
                }else{
                    value = doubleValue;
                }
            }
            return value;
        }

        /**
         * A boolean descriptor gives a Boolean, the numeric types handled by castNumeric get 1 or
         * 0, and any other type gets "true" or "false".
         */
        private Object convertFromBooleanValue(TypeDescriptor descriptor, Cell cell){
            Object value = null;
            boolean booleanValue = cell.getBooleanCellValue();
            if (descriptor != null) {
                if (boolean.class.equals(descriptor.getType())) {
                    value = booleanValue;
                }else{
                    value = castNumeric(descriptor, booleanValue ? 1 : 0);
                }
                if (value == null) {
                    value = Boolean.toString(booleanValue);
                }
            }else{
                value = booleanValue;
            }
            return value;
            
        }
        /**
         * Uses Java primitive narrowing casts, which drop the fraction, so 2.9 becomes 2 for int.
         * Types not listed here, such as short, return null, and the callers turn that into a
         * string.
         */
        private Object castNumeric(TypeDescriptor descriptor, double numericValue) {
            Number value = null;
            if (byte.class.equals(descriptor.getType())) {
                value = (byte) numericValue;
            } else if (int.class.equals(descriptor.getType())) {
                value = (int) numericValue;
            } else if (float.class.equals(descriptor.getType())) {
                value = (float) numericValue;
            } else if (double.class.equals(descriptor.getType())) {
                value = numericValue;
            } else if (long.class.equals(descriptor.getType())) {
                value = (long) numericValue;
            }
            return value;
        }

        private int[] getRowsWithData(Sheet sheet) {
            // Starting at Short.MAX_VALUE and 0 lets the first data row set both bounds. If the
            // sheet has no data rows, the array is empty and hasNext is false straight away.
            _firstCellNum = Short.MAX_VALUE;
            _lastCellNum = 0;
            List<Integer> rowsWithData = new ArrayList<Integer>();
            for (int rn = sheet.getFirstRowNum(); rn <= sheet.getLastRowNum(); rn++) {
                Row row = _workbook.getSheetAt(0).getRow(rn);
                if (row != null) {
                    short firstCellNum = row.getFirstCellNum();
                    short lastCellNum = row.getLastCellNum();
                    // Rows that exist but have no cells fail this test, so they stay out of both
                    // the span and the row list.
                    if (lastCellNum > firstCellNum) {
                        _firstCellNum = _firstCellNum > firstCellNum ? firstCellNum : _firstCellNum;
                        _lastCellNum = _lastCellNum < lastCellNum ? lastCellNum : _lastCellNum;
                        rowsWithData.add(rn);
                    }
                }
            }
            Integer[] rowsArray = rowsWithData.toArray(new Integer[rowsWithData.size()]);
            return ArrayUtilities.toPrimitiveArray(rowsArray);
        }
    }
}
