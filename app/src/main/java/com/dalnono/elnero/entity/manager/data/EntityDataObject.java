package com.dalnono.elnero.entity.manager.data;

import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.entity.api.EntitySpecSerializer;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;

import java.io.IOException;
import java.io.InputStream;

import org.openide.filesystems.FileChangeAdapter;
import org.openide.filesystems.FileChangeListener;
import org.openide.filesystems.FileEvent;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.MultiFileLoader;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;

/**
 * Data object for an entity spec file (*.entity) in the Elnero/Entities category folders. The
 * spec is read through the registered EntitySpecSerializer, kept in the lookup, and read again
 * when the file changes.
 */
public class EntityDataObject extends MultiDataObject implements EntitySpecCookie
{
    private ElneroEntitySpec _spec;
    /**
     * This is held in a field because the file only gets a weak wrapper of it. The listener lives
     * as long as this data object does.
     */
    private final FileChangeListener _fileListener = new FileChangeAdapter()
    {
        @Override
        public void fileChanged(FileEvent fe)
        {
            // Each change reads the whole file again. If the read fails, the spec becomes null and
            // leaves the lookup.
            loadEntitySpec();
        }
    };

    public EntityDataObject(FileObject pf, MultiFileLoader loader) throws DataObjectExistsException, IOException
    {
        super(pf, loader);
        // The spec is read before the listener is added, so the lookup holds it from the start.
        loadEntitySpec();
        // The weak wrapper means the file's listener list does not keep this data object alive.
        pf.addFileChangeListener(FileUtil.weakFileChangeListener(_fileListener, pf));
    }

    @Override
    protected Node createNodeDelegate()
    {
        return new EntityDataNode(this, getLookup());
    }

    @Override
    public Lookup getLookup()
    {
        return getCookieSet().getLookup();
    }

    /**
     * Null when the file cannot be read or parsed.
     */
    public ElneroEntitySpec getEntitySpec()
    {
        // This shares the lock with loadEntitySpec, which runs from file change events as well as
        // from the constructor.
        synchronized(this)
        {
            return _spec;
        }
    }

    private void loadEntitySpec()
    {
        ElneroEntitySpec spec = null;
        InputStream is = null;
        try
        {
            is = getPrimaryFile().getInputStream();
            spec = EntitySpecSerializer.getDefault().read(is);
        }
        catch(IOException | TypeInstantiationException ex)
        {
            // The file path is attached so the logged exception names the file that failed.
            Exceptions.attachMessage(ex, "Error while loading file " + getPrimaryFile().getPath());
            Exceptions.printStackTrace(ex);
        }
        finally
        {
            // is stays null when getInputStream throws, so there is then nothing to close.
            if(is != null)
            {
                try
                {
                    is.close();
                }
                catch(IOException ex)
                {
                    Exceptions.printStackTrace(ex);
                }
            }
        }
        // The field is set even when spec is null, so a failed reload drops the old spec instead
        // of keeping it.
        synchronized(this)
        {
            _spec = spec;
        }
        // Assigning with no instances clears the class from the cookie set, so lookup listeners
        // see the spec go away.
        if(spec != null)
            getCookieSet().assign(ElneroEntitySpec.class, spec);
        else
            getCookieSet().assign(ElneroEntitySpec.class);
    }
}
