/*
 * Opens graph files dropped onto the application. The accepted extensions come from every
 * GraphFileType, and each dropped file is resolved to a NetBeans DataObject whose OpenCookie opens
 * it.
 */
package com.dalnono.elnero.mtgx.dnd;

import com.dalnono.elnero.archive.mtz.GraphFileType;
import com.dalnono.elnero.util.ui.dnd.FileDropHandler;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.openide.cookies.OpenCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.util.Exceptions;

public class GraphFileDropHandler extends FileDropHandler{

    @Override
    public List<String> getLowercaseExtensions() {
        // Gives one extension per GraphFileType value, in enum order, as each type reports it.
        return Arrays.stream(GraphFileType.values()).map(f -> f.getExtension()).collect(Collectors.toList());
    }

    @Override
    public void handleDrop(List<File> validFiles) {
        validFiles.forEach(this::openGraph);
    }
    
    private void openGraph(File file) {
        // Exceptions are caught per file, so one file that fails to resolve or open is logged
        // while the rest of the drop is still processed.
        try {
            FileObject fo = FileUtil.toFileObject(file);
            DataObject dao = DataObject.find(fo);
            if (dao != null) {
                OpenCookie open = dao.getLookup().lookup(OpenCookie.class);
                open.open();
            }
        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
        }
    }
}
