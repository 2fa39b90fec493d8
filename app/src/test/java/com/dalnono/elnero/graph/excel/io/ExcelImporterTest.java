package com.dalnono.elnero.graph.excel.io;

import static org.junit.Assert.assertEquals;

import com.dalnono.elnero.graph.table.io.TabularGraphIterator;
import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.typing.TypeRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

/**
 * Cells of the first sheet read as the mapped column types: numbers as text when no type or text
 * is asked for, cut to int for an int column, booleans as 1 or 0 in a numeric column; rows without
 * cells are skipped and every row spans the widest column range.
 */
public class ExcelImporterTest {

    @Test
    public void cellsToColumnTypes() throws Exception {
        File file = File.createTempFile("cells", ".xlsx");
        try (XSSFWorkbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            Sheet sheet = workbook.createSheet();
            Row row = sheet.createRow(0);
            row.createCell(0).setCellValue(42.7);
            row.createCell(1).setCellValue(true);
            row.createCell(2).setCellValue("Ann");
            // A row created without cells is skipped, so only two rows come back.
            sheet.createRow(1);
            // Only column 1 is set here, yet the row is read across columns 0 to 2, the widest
            // range, with null where a cell is absent.
            sheet.createRow(2).createCell(1).setCellValue(7);
            workbook.write(out);
        }
        // With no types the cells come back as text: 42.7 unchanged and the boolean as "true".
        assertEquals("[[42.7, true, Ann], [null, 7, null]]", read(file, null).toString());

        TypeDescriptor intType = TypeRegistry.getDefault().getType(int.class);
        TypeDescriptor text = TypeRegistry.getDefault().getType(String.class);
        List<List<Object>> rows = read(file, Map.of(0, intType, 1, intType, 2, text));
        // The int column cuts 42.7 to 42 and turns the boolean true into 1; the text column keeps
        // its string.
        assertEquals("[[42, 1, Ann], [null, 7, null]]", rows.toString());
        // A Long would print the same "42", so the class is checked as well.
        assertEquals(Integer.class, rows.get(0).get(0).getClass());
    }

    /** The reader of re-imported tables gives each cell as the sheet shows it, numbers and booleans too. */
    @Test
    public void tableReaderShowsEveryCell() throws Exception {
        File file = File.createTempFile("table", ".xlsx");
        try (XSSFWorkbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            Row row = workbook.createSheet().createRow(0);
            row.createCell(0).setCellValue("Ann");
            row.createCell(1).setCellValue(42);
            row.createCell(2).setCellValue(true);
            workbook.write(out);
        }
        Iterator<List<String>> rows = new ExcelTableReader(file).rowIterator();
        assertEquals("[Ann, 42, TRUE]", rows.next().toString());
    }

    private static List<List<Object>> read(File file, Map<Integer, TypeDescriptor> types) throws Exception {
        List<List<Object>> rows = new ArrayList<>();
        try (TabularGraphIterator it = new XLSXImporterFactory().create(file).open()) {
            while (it.hasNext()) {
                // getRow reads the current row, so it comes before next() moves on.
                rows.add(it.getRow(types));
                it.next();
            }
        }
        return rows;
    }
}
