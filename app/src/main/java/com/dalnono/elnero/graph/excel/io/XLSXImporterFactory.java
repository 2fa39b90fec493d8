/*
 * Registers the .xlsx format for tabular import, giving its label, extension and icon; create
 * returns the same ExcelImporter used for .xls, since WorkbookFactory tells the two formats apart
 * from the file's content.
 */
package com.dalnono.elnero.graph.excel.io;

import com.dalnono.elnero.graph.table.io.TabularGraphFileImporter;
import com.dalnono.elnero.graph.table.io.TabularGraphFileImporterFactory;

import java.io.File;

import javax.swing.ImageIcon;

import org.openide.util.ImageUtilities;

public class XLSXImporterFactory extends TabularGraphFileImporterFactory {

    /**
     * Loaded once at class initialisation and returned on every call.
     */
    private static final ImageIcon XLSX_IMAGE_ICON = ImageUtilities.loadImageIcon("com/dalnono/elnero/graph/excel/io/resources/XlsxSeed.png", true);

    @Override
    public String getFileType() {
        return "Excel File (2007-)";
    }

    @Override
    public String getExtension() {
        return "xlsx";
    }

    @Override
    public TabularGraphFileImporter create(File file) {
        return new ExcelImporter(file);
    }

    @Override
    public ImageIcon getImageIcon() {
        return XLSX_IMAGE_ICON;
    }

}
