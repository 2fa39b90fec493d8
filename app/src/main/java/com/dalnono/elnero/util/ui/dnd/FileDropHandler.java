/*
 * Base for drop handlers that take dropped files by extension. Subclasses list the lowercase
 * extensions, without the dot, and receive the matching files. A drop is allowed if at least one
 * file matches, and only the matching files are passed on.
 */
package com.dalnono.elnero.util.ui.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public abstract class FileDropHandler implements ElneroDropHandler {
    public abstract List<String> getLowercaseExtensions();
    public abstract void handleDrop(List<File> dropFiles);
    
    @Override
    public boolean allowDrop(Transferable transferable) {
        return !getValidDropFiles(transferable).isEmpty();
    }

    @Override
    public boolean handleDrop(Transferable transferable) {
        handleDrop(getValidDropFiles(transferable));
        // Reports success even when no file matched and the list passed on is empty.
        return true;
    }
    
    protected boolean isValid(File dropFile){
        String filename = dropFile.getName().toLowerCase();
        // The check ignores case: with extensions [csv], Data.CSV matches, while notes.txt and
        // datacsv do not.
        return getLowercaseExtensions().stream().anyMatch(ext -> filename.endsWith("." + ext));
    }

    protected List<File> getValidDropFiles(Transferable transferable) {
        return getDropFiles(transferable).stream()
                .filter(this::isValid)
                .collect(Collectors.toList());
    }

    protected List<File> getDropFiles(Transferable transferable) {
        List files = null;
        try {
            if (transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                files = (List) transferable.getTransferData(DataFlavor.javaFileListFlavor);
            }
        } catch (UnsupportedFlavorException | IOException ex) {
            // ignore
        }

        // An unsupported flavor or a read error gives an empty list.
        return files != null ? files : Collections.EMPTY_LIST;
    }
}
