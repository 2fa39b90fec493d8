/*
 * Stores ToolboxItemSpec objects as files at
 * configRoot/folderName/<category>/<typeName>.<extension>, mirrored in a map keyed by lower-cased
 * type name. The map is built lazily by load() on first use and rebuilt by reloadEntities. add,
 * update and remove change the files first and the map second, all under _lock. Callers can take
 * the same lock through getLock to make a check followed by a change atomic. IOExceptions are
 * printed with Exceptions.printStackTrace rather than rethrown, so when a file step fails the map
 * keeps its old entry.
 */
package com.dalnono.elnero.entity.registry;

import com.dalnono.elnero.entity.api.EntitySpecSerializer;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.typing.descriptor.ToolboxItemSpec;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;
import com.dalnono.elnero.util.FileUtilities;
import com.dalnono.elnero.util.XmlSerializationException;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;

class FileSystemRegistry<T extends ToolboxItemSpec>
{
    private static final Logger LOG = Logger.getLogger(FileSystemRegistry.class.getName());

    private String _folderName;
    private String _extension;
    /**
     * Null until the first map() call. Every read or write of it happens while holding _lock.
     */
    private Map<String, T> _map;
    private final Object _lock = new Object();
    private final EntitySpecSerializer _serializer = EntitySpecSerializer.getDefault();
    private FileObject _configRoot;

    public FileSystemRegistry(String folderName, String extension)
    {
        this(FileUtil.getConfigRoot(), folderName, extension);
    }
    
    public FileSystemRegistry(FileObject configRoot, String folderName, String extension)
    {
        _folderName = folderName;
        _extension = extension;
        _configRoot = configRoot;
    }

    public Object getLock()
    {
        return _lock;
    }
    
    /**
     * Callers must hold _lock, because the lazy load is not otherwise guarded.
     */
    private Map<String, T> map()
    {
        if(_map == null)
        {
            _map = load();
        }
        return _map;
    }
    
    /**
     * Keys are lower-cased, so "Elnero.Person" and "elnero.person" are the same entry. A null
     * name stays null.
     */
    private String getKeyFromTypeName(String typeName){
        return typeName == null ? typeName : typeName.toLowerCase();
    }

    /**
     * Replaces the map with a fresh read of disk. Spec objects that callers obtained earlier are
     * not refreshed.
     */
    public void reloadEntities() {
        synchronized(_lock) {
            _map = load();
        }
    }
    
    public T get(String typeName){
       synchronized(_lock)
        {
            return map().get(getKeyFromTypeName(typeName));
        } 
    }
    
    public Collection<T> getAll()
    {
        synchronized(_lock)
        {
            // Returns a snapshot of the map's values, so later changes to the map do not affect it.
            return new ArrayList<T>(map().values());
        }
    }

    /**
     * The map key is computed after addEntity, because addEntity may rename the spec when it has
     * to create a new file.
     */
    public void add(T spec, String folder)
    {
        try
        {   
            synchronized(_lock)
            {
                addEntity(spec, folder);
                map().put(getKeyFromTypeName(spec.getTypeName()), spec);
            }
        }
        catch(IOException ex)
        {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * contains takes the same lock again, which works because Java monitors are reentrant. The
     * delete removes matching files from every category.
     */
    public void remove(String typeName)
    {
        synchronized(_lock)
        {
            if(contains(typeName))
            {
                try
                {
                    removeEntity(typeName);
                    map().remove(getKeyFromTypeName(typeName));
                }
                catch(IOException ex)
                {
                    Exceptions.printStackTrace(ex);
                }
            }
        }
    }

    public boolean contains(String typeName)
    {
        synchronized(_lock)
        {
            return map().containsKey(getKeyFromTypeName(typeName));
        }
    }
    
    /**
     * Returns true when the lower-cased name starts with the fixed prefix; load then deletes that
     * file instead of indexing it.
     */
    private boolean cleanupHook(String typeName){
        //remove redundant myspace entities
        if(getKeyFromTypeName(typeName).startsWith("elnero.affiliation.myspace_"))
        {
            LOG.log(Level.WARNING, "Redundant Myspace entity with prefix {0}. Deleting", new Object[]{typeName});
            return true;
        }
        return false;
    }
    
    /**
     * Scans exactly two levels: the category folders directly under the palette folder, and the
     * files directly inside each one. Nested subfolders and the recently-used folder are skipped.
     * Each spec's default category is set from its folder name. When two categories hold the same
     * lower-cased name, the one enumerated later overwrites the earlier. A file that fails to read
     * is printed and skipped, without stopping the scan.
     */
    private Map<String, T> load()
    {
        Map<String, T> map = new HashMap<String, T>();
        FileObject paletteFolder = _configRoot.getFileObject(_folderName);
        if(paletteFolder != null)
        {
            Enumeration<? extends FileObject> categoryFolders = paletteFolder.getFolders(false);
            while(categoryFolders.hasMoreElements())
            {
                FileObject categoryFolder = categoryFolders.nextElement();
                 if(!GeneralConstants.FAVOURITES_FOLDER_NAME.equals(categoryFolder.getName())){ //ignore recently used
                    for(FileObject entityFile : categoryFolder.getChildren())
                    {
                        if(!entityFile.isFolder())   
                        {
                            try
                            {
                                ToolboxItemSpec spec = loadEntity(entityFile);
                                spec.setDefaultCategory(categoryFolder.getName());
                                if(cleanupHook(spec.getTypeName())){
                                    entityFile.delete();
                                }else{
                                    map.put(getKeyFromTypeName(spec.getTypeName()), (T) spec);
                                }
                            }
                            catch(IOException | TypeInstantiationException ex)
                            {
                                Exceptions.printStackTrace(ex);
                            }
                        }
                    }
                 }
            }
        }
        return map;
    }

    /**
     * The stream is closed in finally. A failure to close is printed rather than thrown, so the
     * spec that was read is still returned.
     */
    private synchronized T loadEntity(FileObject entityFile) throws FileNotFoundException, TypeInstantiationException, IOException
    {
        InputStream is = null;
        try
        {
            is = entityFile.getInputStream();
            return (T)serializer().read(is);
        }
        finally
        {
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
    }

    /**
     * getOrCreate creates the palette and category folders when missing. An existing file with the
     * exact type name in that category is overwritten. Otherwise createFreeFileObjectData creates
     * the file, and the spec takes that file's name, which may differ from the requested one.
     */
    private synchronized void addEntity(T spec, String folder) throws IOException, XmlSerializationException
    {
        FileObject paletteFolder = FileUtilities.getOrCreate(_configRoot, _folderName);
        FileObject categoryFolder = FileUtilities.getOrCreate(paletteFolder, folder);
        String typeName = spec.getTypeName();
        FileObject entityFile = categoryFolder.getFileObject(typeName, _extension);
        if(entityFile == null)
        {
            entityFile = FileUtilities.createFreeFileObjectData(categoryFolder, typeName, _extension);
            spec.setTypeName(entityFile.getName());
        }
        write(entityFile, spec);
    }
    
    /**
     * Searches every depth for files named exactly spec.getTypeName(), case-sensitively. If a
     * match sits in a folder other than the spec's default category, all files with that name are
     * deleted and the spec is written into its category. Otherwise the file is rewritten in place.
     * If no file matches, nothing is written, but update still puts the spec in the map.
     */
    private void updateEntity(T spec) throws IOException, XmlSerializationException
    {
        FileObject paletteFolder = _configRoot.getFileObject(_folderName);
        if(paletteFolder != null)
        {
            Enumeration<? extends FileObject> children = paletteFolder.getChildren(true);
            while(children.hasMoreElements())    
            {
                FileObject child = children.nextElement();
                if(!child.isFolder() && child.getName().equals(spec.getTypeName())) {
                    if(!child.getParent().getName().equals(spec.getDefaultCategory())) {
                        // delete the file from the current category folder, add it to the new category folder
                        removeEntity(spec.getTypeName());
                        addEntity(spec, spec.getDefaultCategory());
                    } else {
                        write(child, spec);
                    }             
                }
            }
        }
    }
    
    /**
     * try-with-resources closes the stream even when the serializer throws. The cast means any
     * spec that is not an ElneroEntitySpec fails with ClassCastException.
     */
    private void write(FileObject file, T spec) throws IOException {
        try (OutputStream out = new BufferedOutputStream(file.getOutputStream())) {
            serializer().write((ElneroEntitySpec)spec, out);
        }
    }
    
    /**
     * Deletes every non-folder file at any depth whose name without extension equals typeName
     * exactly, whatever its category or extension.
     */
    private void removeEntity(String typeName) throws IOException
    {
        FileObject paletteFolder = _configRoot.getFileObject(_folderName);
        if(paletteFolder != null)
        {
            Enumeration<? extends FileObject> children = paletteFolder.getChildren(true);
            while(children.hasMoreElements())    
            {
                FileObject child = children.nextElement();
                if(!child.isFolder() && child.getName().equals(typeName))
                {
                    child.delete();                    
                }
            }
        }
    }
    
    private EntitySpecSerializer serializer()
    {
        return _serializer;
    }
    
    public void update(T spec){
        try
        {   
            synchronized(_lock)
            {
                updateEntity(spec);
                map().put(getKeyFromTypeName(spec.getTypeName()), spec);
            }
        }
        catch(IOException ex)
        {
            Exceptions.printStackTrace(ex);
        }
    }
    
    /**
     * Reads the disk on each call and uses neither the map nor the lock.
     */
    public String[] getFolders() {
       List<String> folders = new ArrayList<>();
       FileObject paletteFolder = _configRoot.getFileObject(_folderName);
       if (paletteFolder != null) {
           Enumeration<? extends FileObject> categoryFolders = paletteFolder.getFolders(false);
           while(categoryFolders.hasMoreElements()) {
               FileObject categoryFolder = categoryFolders.nextElement();
               folders.add(categoryFolder.getName());
           }
       }
       return folders.toArray(new String[folders.size()]);
    }

    
}
