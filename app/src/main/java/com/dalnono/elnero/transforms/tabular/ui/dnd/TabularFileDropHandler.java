/*
 * Drag-and-drop handler that turns dropped tabular files into transform sources. The accepted
 * extensions come from the registered importer factories. Each dropped file goes through
 * createTransformSource, and a file that fails is logged and skipped. Each source that is created
 * is added to the repository, and its details view is opened.
 */
package com.dalnono.elnero.transforms.tabular.ui.dnd;

import com.dalnono.elnero.graph.table.io.TabularGraphFileImporterFactory;
import com.dalnono.elnero.transforms.tabular.TabularTransformSourceRepository;
import com.dalnono.elnero.transforms.tabular.data.TabularTransformSource;
import com.dalnono.elnero.transforms.tabular.ui.TabularTransformSourceCreator;
import com.dalnono.elnero.transforms.tabular.ui.TabularTransformSourceDetailsDisplayer;
import com.dalnono.elnero.util.Args;
import com.dalnono.elnero.util.ui.dnd.FileDropHandler;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.openide.util.Exceptions;

public class TabularFileDropHandler extends FileDropHandler {
    /**
     * One entry per importer factory, in factory order, taken as each factory reports it. No case
     * conversion happens here.
     */
    public List<String> getLowercaseExtensions() {
        return Arrays.stream(TabularGraphFileImporterFactory.getAll())
            .map(factory -> factory.getExtension())
            .collect(Collectors.toList());
    }

    /**
     * The files are handled one at a time in list order, and a failure affects only its own file.
     * For example, if three files are dropped and the second throws, the first and third are each
     * added and shown.
     */
    public void handleDrop(List<File> validFiles) {
        Args.notNull(validFiles, "validFiles");

        TabularTransformSourceRepository repo = TabularTransformSourceRepository.getInstance();
        
        validFiles.stream()
           .map(this::createTransformSource)
           .filter(Optional::isPresent)
           .map(Optional::get)
           .forEach((txSource) -> {
                // The source is added to the repository before its details are shown, so the view
                // opens on a source that is already registered.
                repo.add(txSource);
                new TabularTransformSourceDetailsDisplayer().show(txSource);
            });
    }
    
    /**
     * Catches every Exception from the creator, prints it and returns an empty Optional, so the
     * stream in handleDrop can filter the failure out. A creator that returns null also ends up
     * empty.
     */
    private Optional<TabularTransformSource> createTransformSource(File file) {
        Args.notNull(file, "file");
        
        TabularTransformSource txSource = null;
        
        try {
            txSource = TabularTransformSourceCreator.getDefault().create(file);
        }
        catch(Exception ex) {
            Exceptions.printStackTrace(ex);
        }
        
        return Optional.ofNullable(txSource);
    }
}
