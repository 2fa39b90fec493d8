/*
 * Registers the legacy .xls format with the tabular import code: it supplies the label, extension
 * and icon shown for the format, and create hands any chosen file to ExcelImporter.
 */
package com.dalnono.elnero.graph.excel.io;

import com.dalnono.elnero.graph.table.io.TabularGraphFileImporter;
import com.dalnono.elnero.graph.table.io.TabularGraphFileImporterFactory;

import java.io.File;

import javax.swing.ImageIcon;

import org.openide.util.ImageUtilities;

public class XLSImporterFactory extends TabularGraphFileImporterFactory {

    /**
     * Loaded once when the class initialises and shared by every call.
     */
    private static final ImageIcon XLS_IMAGE_ICON = ImageUtilities.loadImageIcon("com/dalnono/elnero/graph/excel/io/resources/XlsSeed.png", true);

    @Override
    public String getFileType() {
        return "Excel File (97-2003)";
    }

    @Override
    public String getExtension() {
        return "xls";
    }

    @Override
    public TabularGraphFileImporter create(File file) {
        return new ExcelImporter(file);
    }

    @Override
    public ImageIcon getImageIcon() {
        return XLS_IMAGE_ICON;
    }

}
