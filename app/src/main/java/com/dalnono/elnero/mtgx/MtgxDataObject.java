/*
 * Links a graph file to its in-memory graph. Loading passes the primary file, its password and its
 * file type to a new MtgxSerializer. Saving wraps either a plain output stream or a zip4j ZipFile
 * in an ElneroArchiveWriter built for the file type's MTZ version. Both save paths then go through
 * save, so a subclass can change how the writer is filled.
 */
package com.dalnono.elnero.mtgx;

import com.dalnono.elnero.archive.mtz.GraphFileType;
import com.dalnono.elnero.archive.mtz.ElneroArchiveWriter;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.mtgx.imex.MtgxSerializer;
import com.dalnono.elnero.ui.graph.data.GraphDataObject;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiFileLoader;

public class MtgxDataObject extends GraphDataObject {
    
    public MtgxDataObject(FileObject pf, MultiFileLoader loader) throws DataObjectExistsException, IOException {
        super(pf, loader);
    }

    @Override
    protected void loadGraphImpl(GraphID graphID) throws IOException {
        MtgxSerializer serializer = new MtgxSerializer();
        serializer.loadGraph(graphID, getPrimaryFile(), getPassword(), getFileType());
    }
    
    public void saveGraph(GraphID graphID, OutputStream stream, ProgressHandle progress, AtomicBoolean canceled, GraphFileType type) throws IOException {
        ElneroArchiveWriter writer = new ElneroArchiveWriter(type.getMtzVersion(), stream);
        save(graphID, writer, progress, canceled, type);
    }

    /**
     * In this overload the caller's ZipParameters, handed to the writer along with the ZipFile,
     * govern how entries are stored instead of a raw stream.
     */
    public void saveGraph(GraphID graphID, ZipFile zipFile, ZipParameters params, ProgressHandle progress, AtomicBoolean canceled, GraphFileType type) throws IOException {
        ElneroArchiveWriter writer = new ElneroArchiveWriter(type.getMtzVersion(), zipFile, params);
        save(graphID, writer, progress, canceled, type);
        
    }
    
    /**
     * Both saveGraph overloads end here, and the progress handle and cancel flag go unchanged to
     * the serializer.
     */
    protected void save(GraphID graphID, ElneroArchiveWriter writer, ProgressHandle progress, AtomicBoolean canceled, GraphFileType type) throws IOException {
        new MtgxSerializer().save(graphID, writer, progress, canceled, type);
    }
}
