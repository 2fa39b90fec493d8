package com.dalnono.elnero.graph.excel.io;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Writes the tabular graph export as an Excel 2007 and later workbook.
 */
public class XLSXExporter extends ExcelExporter {

    @Override
    public Workbook createWorkbook() {
        // A new, empty XSSF workbook on each call; XSSF writes the .xlsx format that getExtension
        // names.
        return new XSSFWorkbook();
    }

    @Override
    public String getFileType() {
        return "Excel File (2007-)";
    }

    @Override
    public String getExtension() {
        return "xlsx";
    }
}
