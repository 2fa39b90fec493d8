/*
 * Accepts dropped files with the mtz extension and passes one of them to ConfigFileImporter, which
 * opens the import wizard for it.
 */
package com.dalnono.elnero.importexport.dnd;

import com.dalnono.elnero.importexport.option.ConfigFileImporter;
import com.dalnono.elnero.util.ui.dnd.FileDropHandler;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class ConfigFileDropHandler extends FileDropHandler {
    @Override
    public List<String> getLowercaseExtensions() {
        return Collections.singletonList("mtz");
    }

    @Override
    public void handleDrop(List<File> validFiles) {
        // Only the first valid file is imported and any others are ignored. An empty list does
        // nothing.
        if(validFiles.size() >= 1) {
            ConfigFileImporter importer = new ConfigFileImporter();
            importer.importFile(validFiles.get(0));
        }
    }
}
