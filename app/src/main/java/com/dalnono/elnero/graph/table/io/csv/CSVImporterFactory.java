package com.dalnono.elnero.graph.table.io.csv;

import com.dalnono.elnero.graph.table.io.TabularGraphFileImporter;
import com.dalnono.elnero.graph.table.io.TabularGraphFileImporterFactory;

import java.io.File;

import javax.swing.ImageIcon;

import org.openide.util.ImageUtilities;

/**
 * Lists comma separated value files as an import source.
 */
public class CSVImporterFactory extends TabularGraphFileImporterFactory {

    /**
     * Loaded once for every factory. True lets a localized variant of the image be found.
     */
    private static final ImageIcon CSV_IMAGE_ICON = ImageUtilities.loadImageIcon("com/dalnono/elnero/graph/table/io/csv/resources/CsvSeed.png", true);

    @Override
    public String getFileType() {
        return "CSV";
    }

    @Override
    public String getExtension() {
        return "csv";
    }

    @Override
    public TabularGraphFileImporter create(File file) {
        // Each file gets its own importer.
        return new CSVImporter(file);
    }

    @Override
    public ImageIcon getImageIcon() {
        return CSV_IMAGE_ICON;
    }
}
