/*
 * Caches specs read from XML files laid out as configRoot/folderName/category/file, keyed by the
 * type name stored inside each file. The cache is loaded in one pass on first access, and every
 * public method works on it while holding _lock. add writes a file into the named category folder
 * before caching the spec. update rewrites, and remove deletes, every file whose base name equals
 * the type name anywhere under the folder. Disk failures are printed rather than thrown.
 */
package com.dalnono.elnero.entity.registry;

import com.dalnono.elnero.entity.api.EntitySpecSerializer;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.imgfactoryapi.IconRegistry;
import com.dalnono.elnero.typing.descriptor.ToolboxItemSpec;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;
import com.dalnono.elnero.util.FileUtilities;
import com.dalnono.elnero.util.XmlSerializationException;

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

import org.openide.filesystems.FileLock;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;

class FileSystemRegistry<T extends ToolboxItemSpec> {
    private String _folderName;
    private String _extension;
    private Map<String, T> _map;
    /**
     * Monitor for both the cache and the files; map() relies on every caller already holding it.
     */
    private final Object _lock = new String();
    private final EntitySpecSerializer _serializer = EntitySpecSerializer.getDefault();
    private FileObject _configRoot;    

    public FileSystemRegistry(String folderName, String extension) {
        this(FileUtil.getConfigRoot(), folderName, extension);
    }

    public FileSystemRegistry(FileObject configRoot, String folderName, String extension) {
        _folderName = folderName;
        _extension = extension;
        _configRoot = configRoot;
    }
    
    /**
     * Not synchronized itself; it is reached only from methods that hold _lock, so the first
     * caller loads the whole folder tree once.
     */
    private Map<String, T> map(){
        if(_map == null)
            _map = load();
        
        return _map;
    }
    
    public T get(String typeName){
        synchronized(_lock){
            return map().get(typeName);
        }
    }
    
    /**
     * Returns a snapshot of the map's values, so later changes to the map do not affect it.
     */
    public Collection<T> getAll(){        
        synchronized(_lock){
            return new ArrayList<T>(map().values());
        }        
    }
    
    public void add(T spec, String category){
        try {
            synchronized(_lock){
                // The file is written before the map entry, so if writing throws, put is skipped
                // and the cache does not list a spec that is missing from disk.
                addEntity(spec, category);
                map().put(spec.getTypeName(), spec);
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        } 
    }
    
    public void remove(String typeName) {
        synchronized (_lock) {
            // contains takes the same monitor again, which Java allows because intrinsic locks are
            // reentrant.
            if (contains(typeName)) {
                try {
                    // Deletion comes first; if it throws, the map keeps the entry.
                    removeEntity(typeName);
                    map().remove(typeName);
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }
    }
    
    public boolean contains(String typeName){
        synchronized(_lock){
            return map().containsKey(typeName);
        }
    }

    private Map<String, T> load() {
        Map<String, T> map = new HashMap();
        
        // Only files exactly one level inside a category folder are read; files placed directly in
        // the registry folder and anything in deeper subfolders are ignored.
        FileObject typesFO = _configRoot.getFileObject(_folderName);
        if(typesFO != null) {
            Enumeration<? extends FileObject> folders = typesFO.getFolders(false);
            while (folders.hasMoreElements()) {
                FileObject folder = folders.nextElement();
                for (FileObject fo : folder.getChildren()) {
                    if (!fo.isFolder()) {
                        try {
                            T spec = loadEntity(fo);
                            // The category always comes from the parent folder, for example
                            // "Weapons" for Entities/Weapons/Sword.entity. Two files with the same
                            // type name leave only the one read last, in enumeration order.
                            spec.setDefaultCategory(folder.getName());
                            map.put(spec.getTypeName(), spec);

                            // When extract returns true for an entity spec, the spec is written
                            // back through updateEntity, which finds the file by base name rather
                            // than by the file just read.
                            if (spec instanceof ElneroEntitySpec && EmbeddedIconExtractor.extract((ElneroEntitySpec)spec, IconRegistry.getDefault())) {
                                updateEntity(spec);
                            }
                        } catch (IOException ex) {
                            Exceptions.printStackTrace(ex);
                        } catch (TypeInstantiationException ex) {
                            Exceptions.printStackTrace(ex);
                        }
                    }
                }
            }                    
        }
        return map;
    }

    private T loadEntity(FileObject fo) throws FileNotFoundException, XmlSerializationException, TypeInstantiationException, IOException {
        InputStream is = null;
        FileLock lock = null;
        try {
            // Read-only files are read without taking a lock.
            if(fo.canWrite()){
                lock = fo.lock();
            }
            is = fo.getInputStream();
            // Unchecked cast: whatever the serializer returns is treated as a T.
            return (T)serializer().read(is);
        } finally {
            // The lock is released before the stream is closed, and a failure on close is printed
            // rather than thrown.
            if (lock != null) {
                lock.releaseLock();
            }
            if(is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }
    }

    private void addEntity(T spec, String category) throws IOException, XmlSerializationException {
        // Uses FileUtilities.getOrCreate under _configRoot, so writes go to the same root as reads.
        FileObject typesFO = FileUtilities.getOrCreate(_configRoot, _folderName);
        FileObject catFO = FileUtilities.getOrCreate(typesFO, category);
        // An existing file with the same name is reused, so adding over it overwrites it instead
        // of failing in createData.
        FileObject typeFO = catFO.getFileObject(spec.getTypeName(), _extension);
        if(typeFO == null)
            typeFO = catFO.createData(spec.getTypeName(), _extension);
        FileLock lock = null;
        OutputStream os = null;
        try {
            lock = typeFO.lock();
            os = typeFO.getOutputStream(lock);
            serializer().write((ElneroEntitySpec)spec, os);
        } finally {
            // The stream is closed while the lock is still held, so the write is complete before
            // other code can lock the file.
            if (os != null) {
                os.close();
            }
            if (lock != null) {
                lock.releaseLock();
            }
        }
    }

    private void updateEntity(T spec) throws IOException, XmlSerializationException {
        FileObject typesFO = _configRoot.getFileObject(_folderName);
        if (typesFO != null) {
            // getChildren(true) walks recursively, so every file with this base name is
            // overwritten, in any category and with any extension.
            Enumeration<? extends FileObject> children = typesFO.getChildren(true);
            while (children.hasMoreElements()) {
                FileObject child = children.nextElement();
                if (!child.isFolder()) {
                    String name = child.getName();
                    if(name.equals(spec.getTypeName())){
                        FileLock lock = null;
                        OutputStream os = null;
                        try {
                            lock = child.lock();
                            os = child.getOutputStream(lock);
                            serializer().write((ElneroEntitySpec) spec, os);
                        } finally {
                            if (os != null) {
                                os.close();
                            }
                            if (lock != null) {
                                lock.releaseLock();
                            }
                        }
                    }
                }
            }
        }
    }    
    
    /**
     * Deletes every file whose base name equals typeName, in any category, with the same recursive
     * walk as updateEntity.
     */
    private void removeEntity(String typeName) throws IOException{
        FileObject typesFO = _configRoot.getFileObject(_folderName);
        if(typesFO != null) {
            Enumeration<? extends FileObject> children = typesFO.getChildren(true);
            while(children.hasMoreElements()){               
                FileObject child = children.nextElement();
                if(!child.isFolder()){
                    String name = child.getName();
                    if(name.equals(typeName)){
                        FileLock lock = null;
                        try {
                            lock = child.lock();
                            child.delete(lock);
                        } finally {
                            if(lock != null){
                               lock.releaseLock();
                            }
                        }
                    }
                }
            }
        }     
    }
    
    private EntitySpecSerializer serializer(){
        return _serializer;
    }
    
    /**
     * If no file's base name matches the type name, nothing is written, but the map entry is still
     * replaced.
     */
    public void update(T spec){
        try {
            synchronized(_lock){
                updateEntity(spec);
                map().put(spec.getTypeName(), spec);
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        } 
    }
    
    /**
     * Returns an empty array when the registry folder is absent, and lists category folders even
     * when they are empty.
     */
    public String[] getFolders() {
        List<String> ret = new ArrayList<String>();
        FileObject typesFO = _configRoot.getFileObject(_folderName);
        if(typesFO != null) {
            Enumeration<? extends FileObject> children = typesFO.getFolders(false);
            while(children.hasMoreElements()){               
                FileObject folder = children.nextElement();
                ret.add(folder.getName());
            }
        }    
        return ret.toArray(new String[ret.size()]);
    }
}
