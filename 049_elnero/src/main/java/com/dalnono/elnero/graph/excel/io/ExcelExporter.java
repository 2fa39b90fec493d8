/*
 * Writes a list of entity pairs into one worksheet of a workbook that the subclass supplies
 * through createWorkbook, then saves the workbook to the file from getFile. Each pair becomes one
 * row, and progress is shown through the handle's display name.
 */
package com.dalnono.elnero.graph.excel.io;

import com.dalnono.elnero.graph.table.io.exp.TabularEntityPairExporter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.netbeans.api.progress.ProgressHandle;

public abstract class ExcelExporter extends TabularEntityPairExporter {
    public abstract Workbook createWorkbook();

    @Override
    public void export(List<EntityPair> entityPairs, ProgressHandle handle) throws IOException {
        Workbook workbook = createWorkbook();

        // writing sheet
        Sheet sheet = workbook.createSheet("Elnero");

        // one row per entity pair: source in the first column, target (if any) in the second
        Row row;
        int rowNum = 0;
        for (EntityPair entityPair : entityPairs) {
            // The pre-increment makes the first message read "1 of N", while the row index below
            // is rowNum - 1, so the rows start at 0.
            handle.setDisplayName("Writing rows..." + ++rowNum + " of " + entityPairs.size());
            row = sheet.createRow(rowNum - 1);

            Cell cell = row.createCell(0);
            cell.setCellValue(entityPair.getSource());
            String target = entityPair.getTarget();
            // A null target leaves the second cell uncreated rather than empty.
            if (target != null) {
                cell = row.createCell(1);
                cell.setCellValue(target);
            }
        }

        // writing the excel sheet created in memory to disk
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(getFile());
            workbook.write(fos);
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
    }

    protected String escapeValue(String text) {
        return text;
    }
}
