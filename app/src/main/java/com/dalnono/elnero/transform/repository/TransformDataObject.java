/*
 * Represents a transform on disk as a NetBeans multi-file data object: the primary file holds the
 * transform descriptor, and an optional secondary entry holds its settings. Both are read once, on
 * the first request for the definition, and combined into one PolymorphicTransformDefinition that
 * then answers the definition, descriptor and settings cookie calls. The node delegate is a leaf
 * whose lookup is this object's cookie set. Read failures are logged rather than thrown, yielding
 * a null descriptor or default settings.
 */
package com.dalnono.elnero.transform.repository;

import com.dalnono.elnero.transform.descriptor.PolymorphicTransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformSettings;
import com.dalnono.elnero.transform.repository.serializer.TransformDescriptorSerializer;
import com.dalnono.elnero.transform.repository.serializer.TransformSettingsSerializer;
import com.dalnono.elnero.util.XmlSerializationException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.openide.filesystems.FileObject;
import org.openide.loaders.DataNode;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.FileEntry;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.MultiFileLoader;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;

public class TransformDataObject extends MultiDataObject implements TransformDefinitionCookie, TransformDescriptorCookie, TransformSettingsCookie
{
    /**
     * Built lazily by getTransformDefinition and never reset, so later edits to either file are
     * not seen through this object.
     */
    private TransformDefinition _definition;
    private FileEntry _settingsEntry;

    public TransformDataObject(FileObject pf, FileObject sf, MultiFileLoader loader) throws DataObjectExistsException, IOException
    {
        super(pf, loader);
        // A separate settings file is registered as a secondary entry only when it differs from
        // the primary; when both are the same file the field stays null until setSettingsFileEntry
        // is called.
        if(!pf.equals(sf))
            _settingsEntry = (FileEntry) registerEntry(sf);
    }
    
    FileEntry getSettingsEntry()
    {
        return _settingsEntry;
    }

    /**
     * Lets same-package code swap the settings entry; the swap only affects the loaded settings if
     * it happens before the first getTransformDefinition call.
     */
    void setSettingsFileEntry(FileEntry fe)
    {
        _settingsEntry = fe;
    }

    @Override
    protected Node createNodeDelegate()
    {
        // Children.LEAF gives the node no children, and passing getLookup() exposes the cookie set
        // through the node.
        return new DataNode(this, Children.LEAF, getLookup());
    }

    @Override
    public Lookup getLookup()
    {
        return getCookieSet().getLookup();
    }
    
    /**
     * Returns the same cached definition object as getTransformDefinition and
     * getTransformSettings.
     */
    @Override
    public TransformDescriptor getTransformDescriptor()
    {
        return getTransformDefinition();
    }

    /**
     * Parses the primary file with the descriptor serializer; on a missing file or a serialization
     * error the trace is logged and null is returned, which is then handed to the definition as
     * its descriptor.
     */
    private TransformDescriptor loadTransformDescriptor()
    {
        FileObject pf = getPrimaryFile();

        InputStream is = null;
        try
        {
            is = pf.getInputStream();
            
            TransformDescriptorSerializer serializer = new TransformDescriptorSerializer();
            return serializer.read(is);
        }
        catch (XmlSerializationException ex)
        {
            Exceptions.printStackTrace(ex);
        }
        catch (FileNotFoundException ex)
        {
            Exceptions.printStackTrace(ex);
        }
        finally
        {
            // The stream is null when getInputStream itself failed, so only an opened stream is
            // closed; a close failure is logged without changing the returned value.
            if(is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException ex)
                {
                    Exceptions.printStackTrace(ex);
                }
            }
        }
        return null;
    }
    
    @Override
    public TransformDefinition getTransformDefinition()
    {
        if(_definition == null)
        {
            // The descriptor is loaded before the settings, and both loads happen at most once per
            // object because the result is cached.
            _definition = new PolymorphicTransformDefinition(loadTransformDescriptor(), loadTransformSettings());
        }
        return _definition;
    }
    
    @Override
    public TransformSettings getTransformSettings()
    {
        return getTransformDefinition();
    }

    private TransformSettings loadTransformSettings()
    {
        // Requires the settings entry to have been set, either by the constructor or by
        // setSettingsFileEntry.
        FileObject sf = _settingsEntry.getFile();

        // Only a file whose extension is exactly transformsettings is parsed; a settings entry
        // named foo.xml, for example, skips straight to the default settings below.
        if(sf != null && "transformsettings".equals(sf.getExt()))
        {
            InputStream is = null;
            try
            {
                is = sf.getInputStream();
                TransformSettingsSerializer serializer = new TransformSettingsSerializer();
                return serializer.read(is);
            }
            catch (IOException ex)
            {
                // The file path is attached to the exception before logging so the trace shows
                // which settings file failed.
                Exceptions.attachMessage(ex, "Error while loading file " + sf.getPath());
                Exceptions.printStackTrace(ex);
            }
            finally
            {
                if(is != null)
                {
                    try
                    {
                        is.close();
                    }
                    catch (IOException ex)
                    {
                        Exceptions.printStackTrace(ex);
                    }
                }
            }
        }
        
        // Reached when the file is absent, has another extension or threw an IOException, so these
        // cases yield a fresh ListMapTransformSettings rather than null.
        return new ListMapTransformSettings();
    }
}
