/*
 * Finds importer factories registered in the default Lookup, orders them by file type description,
 * and uses the first one whose extension matches a file to build an importer. The helpers extend
 * that single-file choice to an Optional and to a list, and the list leaves out files that no
 * factory accepts.
 */
package com.dalnono.elnero.graph.table.io;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.ImageIcon;

import org.openide.util.Lookup;

/**
 * Creates TabularGraphFileImporters matching a file.
 * 
 * 
 */
public abstract class TabularGraphFileImporterFactory implements Comparable<TabularGraphFileImporterFactory> {
    public static TabularGraphFileImporterFactory[] getAll() {
        // The sort uses compareTo, so when several factories accept the same extension, get picks
        // the one whose description comes first, ignoring case.
        return Lookup.getDefault().lookupAll(TabularGraphFileImporterFactory.class).stream()
                .sorted()
                .toArray(TabularGraphFileImporterFactory[]::new);
    }
    
    public static Optional<TabularGraphFileImporterFactory> get(File file) {
        return Arrays.stream(getAll())
                .filter(factory -> factory.isCompatibleWith(file))
                .findFirst();
    }
    
    public static Optional<TabularGraphFileImporter> createImporter(File file) {
        return get(file).map(factory -> factory.create(file));
    }
    
    public static List<TabularGraphFileImporter> createImporters(List<File> files) {
        return files.stream()
                .map(file -> createImporter(file))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toList());
    }
    
    public abstract String getFileType();
    public abstract String getExtension();
    public abstract ImageIcon getImageIcon();
    public abstract TabularGraphFileImporter create(File file);
    
    public String getFileTypeDescription() {
        return getFileType() + " (*." + getExtension() + ")";
    }
    
    public boolean isCompatibleWith(File file) {
        // Only the file name is lower-cased, so getExtension must return lower case to match; for
        // example, data.CSV becomes data.csv and matches the extension csv.
        String filename = file.getName().toLowerCase();
        return filename.endsWith("." + getExtension());
    }

    @Override
    public int compareTo(TabularGraphFileImporterFactory other) {
        return getFileTypeDescription().compareToIgnoreCase(other.getFileTypeDescription());
    }
}
