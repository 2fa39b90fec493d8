/*
 * Specialises a file-system registry of transform server descriptions so that one particular file,
 * matched by name and extension, stands for the local server. Loading that file yields a single
 * shared LocalTransformServerInfo whose transform list is read live from the "Local" repository.
 * Saving it passes a SaveProxy copy whose transform list is empty, so the parent's save sees no
 * transforms for it. Every other file goes through the parent's load and save unchanged.
 */
package com.dalnono.elnero.transform.repository;

import com.dalnono.elnero.transform.descriptor.ProtocolVersion;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformRepositoryRegistry;
import com.dalnono.elnero.transform.descriptor.TransformServerAuthentication;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.util.XmlSerializationException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.openide.filesystems.FileObject;
import org.openide.util.Exceptions;

public class LocalAwareServerRegistry extends FSTransformServerRegistry
{
    /**
     * Compared with FileObject.getNameExt(), so the full name including extension must match:
     * elnero.LocalTAS.tas matches, while elnero.LocalTAS.xml does not.
     */
    private static String LOCAL = "elnero.LocalTAS.tas";
    /**
     * Static, so the first local server loaded is shared by every instance of this registry for
     * the life of the class.
     */
    private static TransformServerInfo _localTas;

    @Override
    protected TransformServerInfo load(FileObject file) throws FileNotFoundException, XmlSerializationException
    {
        // The parent still loads and parses the file on every call, but after the first time its
        // result is discarded in favour of the cached object.
        if(LOCAL.equals(file.getNameExt()))
            return localTas(super.load(file));
        return super.load(file);
    }

    @Override
    protected void save(FileObject file, TransformServerInfo tas) throws IOException
    {
        if(LOCAL.equals(file.getNameExt()))
            super.save(file, new SaveProxy(tas));
        else
            super.save(file, tas);
   }

    /**
     * Creates the shared object from the first loaded value only; later arguments are ignored, so
     * changes to the file after the first load are not reflected.
     */
    private synchronized TransformServerInfo localTas(TransformServerInfo loaded)
    {
        if(_localTas == null)
        {
            _localTas = new LocalTransformServerInfo(loaded);
        }
        return _localTas;
    }

    /**
     * Copies only URL, display name, enabled flag and description from the loaded value;
     * authentication, last sync, default repository and transforms are answered by the overrides
     * below, not from the file.
     */
    private static class LocalTransformServerInfo extends TransformServerInfo
    {
        public LocalTransformServerInfo(TransformServerInfo copy)
        {
            super(copy.getUrl(), copy.getDisplayName());
            setEnabled(copy.isEnabled());
            setDescription(copy.getDescription());
        }

        @Override
        public TransformServerAuthentication getAuthentication()
        {
            return TransformServerAuthentication.None;
        }

        @Override
        public Date getLastSync()
        {
            // A new Date on each call, so the local server always reports having just
            // synchronised.
            return new Date();
        }

        @Override
        public ProtocolVersion getProtocolVersion()
        {
            return super.getProtocolVersion();
        }

        public String getDefaultRepository()
        {
            return "Local";
        }

        /**
         * Rebuilt on every call from the names in the "Local" repository, which
         * getOrCreateRepository creates if absent; the HashSet collapses definitions sharing a
         * name. On an IOException the error is logged and the names gathered so far, possibly
         * none, are returned.
         */
        @Override
        public Set<String> getTransforms()
        {
            Set<String> transforms = new HashSet<String>();
            try
            {
                for (TransformDefinition td : TransformRepositoryRegistry.getDefault().getOrCreateRepository("Local").getAll())
                {
                    transforms.add(td.getName()); 
                }
            }
            catch (IOException ex)
            {
                Exceptions.printStackTrace(ex);
            }
            return transforms;
        }
        
    }

    /**
     * Used only when saving the local file: it keeps the copied fields but reports no transforms,
     * since those come from the repository at read time.
     */
    private static class SaveProxy extends LocalTransformServerInfo
    {
        public SaveProxy(TransformServerInfo info)
        {
            super(info);
        }
        
        @Override
        public Set<String> getTransforms()
        {
            return Collections.emptySet();
        }
    }
}
