/*
 * Writes a table of strings into a new spreadsheet file, one sheet row per table row and one text
 * cell per value. Subclasses choose the workbook format in createWorkbook; write fills a single
 * sheet, then saves the whole workbook to the file in one step.
 */
package com.dalnono.elnero.graph.excel.io;

import com.dalnono.elnero.graph.table.io.exp.TabularGraphFileExporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.netbeans.api.progress.ProgressHandle;

public abstract class ExcelExporter extends TabularGraphFileExporter {

    /**
     * Called on every write, so each export starts from an empty workbook.
     */
    public abstract Workbook createWorkbook();
    
    @Override
    protected void write(File file, List<List<String>> table, ProgressHandle monitor) throws IOException {
        Workbook workbook = createWorkbook();
        Sheet sheet = workbook.createSheet("Elnero");
        int rowCount = 0;
        int totalCount = table.size();
        for (List<String> rowData : table) {
            monitor.setDisplayName("Writing rows..." + (rowCount + 1) + " of " + totalCount);
            Row row = sheet.createRow(rowCount++);
            int colCount = 0;
            for (String data : rowData) {
                Cell cell = row.createCell(colCount++);
                // Every value is stored as a text cell, so numbers stay text in the sheet.
                cell.setCellValue(data);
            }
        }
        try (FileOutputStream fos = new FileOutputStream(file)) {
            workbook.write(fos);
        }
    }
    
    
}
