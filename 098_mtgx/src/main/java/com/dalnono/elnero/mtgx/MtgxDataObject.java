/*
 * Connects the mtgx file type to the graph data object. Loading passes the primary file and its
 * password to MtgxSerializer. Each save overload wraps its target in an ElneroArchiveWriter and
 * ends in the single protected save method; the target is either a plain OutputStream or a zip4j
 * ZipFile with its ZipParameters.
 */
package com.dalnono.elnero.mtgx;

import com.dalnono.elnero.archive.mtz.ElneroArchiveWriter;
import com.dalnono.elnero.mtgx.imex.MtgxSerializer;
import com.dalnono.elnero.ui.graph.data.GraphDataObject;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiFileLoader;

import dalrarel.A.A.D;

public class MtgxDataObject extends GraphDataObject {
    public MtgxDataObject(FileObject pf, MultiFileLoader loader) throws DataObjectExistsException, IOException {
        super(pf, loader);
    }

    @Override
    public String getDefaultExtension() {
        return "mtgx";
    }

    @Override
    public String getFileDescription() {
        return "Elnero graph files";
    }
    
    @Override
    protected D loadGraphImpl() throws IOException{
        return new MtgxSerializer().loadGraph(getPrimaryFile(), getPassword());        
    }

    @Override
    public void saveGraph(D graph, OutputStream out, ProgressHandle handle, AtomicBoolean cancelled) throws IOException {
        ElneroArchiveWriter writer = new ElneroArchiveWriter(out);
        save(graph, writer, handle, cancelled);
    }
    
    @Override
    public void saveGraph(D graph, ZipFile out, ZipParameters parameters, ProgressHandle handle, AtomicBoolean cancelled) throws IOException {
        ElneroArchiveWriter writer = new ElneroArchiveWriter(out, parameters);
        save(graph, writer, handle, cancelled);
    }
 
    /**
     * Both saveGraph overloads end here, so overriding this one method changes what is written to
     * either kind of target. The serializer closes the writer in its finally block, so the writer
     * must not be used after this call.
     */
    protected void save(D graph, ElneroArchiveWriter writer, ProgressHandle handle, AtomicBoolean cancelled) throws IOException {
        new MtgxSerializer().save(graph, writer, handle, cancelled);
    }
}
