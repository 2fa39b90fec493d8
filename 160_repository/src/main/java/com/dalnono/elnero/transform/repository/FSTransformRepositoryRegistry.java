/*
 * Locates transform definitions across folder-backed repositories found under the given config
 * root. The name-to-repository map is built on first use from the subfolders of the root folder.
 * Lookups, searches and removals walk that map while holding the shared
 * TransformRepositoriesLock.LOCK. getRepository also checks the disk for repositories added after
 * the first scan, and getOrCreateRepository creates the folder when no child of that name exists.
 */
package com.dalnono.elnero.transform.repository;

import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformFilter;
import com.dalnono.elnero.transform.descriptor.TransformRepositoriesLock;
import com.dalnono.elnero.transform.descriptor.TransformRepositoryRegistry;
import com.dalnono.elnero.util.ListMap;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

/**
 * Each subfolder of Elnero/TransformRepositories in the config root is one repository, named
 * after the folder.
 */
public class FSTransformRepositoryRegistry extends TransformRepositoryRegistry {
    
    /**
     * Stays null until repositories() first runs, then keeps its contents; each public method that
     * reaches it holds TransformRepositoriesLock.LOCK.
     */
    private Map<String, FSTransformRepository> _repositories;
    private final FileObject _configRoot;
    
    /**
     * Uses the platform configuration filesystem root; the other constructor lets a caller supply
     * a different root folder.
     */
    public FSTransformRepositoryRegistry(){
        this(FileUtil.getConfigRoot());
    }
    
    public FSTransformRepositoryRegistry(FileObject configRoot){
        _configRoot = configRoot;
    }
    
    /**
     * Returns the first match in the map's iteration order, so if two repositories hold the same
     * unique name, the one iterated first wins; returns null when none has it.
     */
    public TransformDefinition findTransform(String uniqueName) {
        synchronized(TransformRepositoriesLock.LOCK) {
            for(FSTransformRepository repo : repositories().values()){
                TransformDefinition td = repo.get(uniqueName);
                if(td != null){
                    return td;
                }
            }
            return null;
        }
    }
    
    /**
     * Every repository adds its matches to one shared HashSet, so definitions that are equal to
     * each other end up as a single entry.
     */
    public Set<TransformDefinition> find(TransformFilter filter){
        synchronized(TransformRepositoriesLock.LOCK) {
            Set<TransformDefinition> result = new HashSet<>();
            for(FSTransformRepository repo : repositories().values()){
                repo.find(filter, result);
            }
            return result;
        }
    }
    
    /**
     * Has no lock of its own and relies on its callers holding it. Only direct child folders
     * become repositories; plain files are skipped. If the root cannot be obtained, the map stays
     * empty and is not rescanned later, because the field is no longer null.
     */
    private Map<String, FSTransformRepository> repositories() {
        if(_repositories == null){
            try {
                _repositories = new ListMap<>();
                
                FileObject rootFolder = getRoot();
                FileObject[] folders = rootFolder.getChildren();
                for (FileObject fo : folders) {
                    if(fo.isFolder()){
                        FSTransformRepository repo = new FSTransformRepository(fo.getName(), fo);
                        _repositories.put(fo.getName(), repo);
                    }
                }
            } catch (IOException ex) {
            }
        }
        return _repositories;
    }

    @Override
    public FSTransformRepository getRepository(String name) {
        synchronized(TransformRepositoriesLock.LOCK) {
            // The disk fallback picks up repositories created after the first scan and caches each
            // one, so later calls are served from the map.
            FSTransformRepository repo = repositories().get(name);
            if(repo == null){
                FileObject fo = findRepository(name);
                if(fo != null){
                    repo = new FSTransformRepository(name, fo);
                    repositories().put(name, repo);
                }
            }
            return repo;
        }
    }

    @Override
    public FSTransformRepository getOrCreateRepository(String name) throws IOException {
        synchronized(TransformRepositoriesLock.LOCK) {
            // getRepository has already checked both the map and the disk, so a folder is created
            // only when neither has the name. The nested synchronized blocks on the same lock are
            // allowed because Java monitors are reentrant.
            FSTransformRepository repo = getRepository(name);
            if(repo == null){
                repo = createRepository(name);
                repositories().put(name, repo);
            }
            return repo;
        }
    }
    
    private FSTransformRepository createRepository(String name) throws IOException {
        synchronized(TransformRepositoriesLock.LOCK) {
            FileObject rootFolder = getRoot();
            // FileObject.createFolder throws IOException if the folder cannot be made, and that
            // exception reaches the caller of getOrCreateRepository.
            FileObject fo = rootFolder.createFolder(name);
            
            return new FSTransformRepository(name, fo);
        }
    }

    /**
     * Returns null both when the root has no child of that name and when the root folder could not
     * be obtained.
     */
    private FileObject findRepository(String name) {
        synchronized(TransformRepositoriesLock.LOCK) {
            try {
                FileObject rootFolder = getRoot();
                return rootFolder.getFileObject(name);
            } catch (IOException ex) {
                return null;
            }
        }
    }

    /**
     * Creates the Elnero and TransformRepositories folders on first need, so callers get a folder
     * or an IOException.
     */
    private FileObject getRoot() throws IOException {
        synchronized(TransformRepositoriesLock.LOCK) {
            FileObject root = _configRoot.getFileObject("Elnero");
            if (root == null) {
                root = _configRoot.createFolder("Elnero");
            }
            FileObject tr = root.getFileObject("TransformRepositories");
            if (tr == null) {
                tr = root.createFolder("TransformRepositories");
            }
            return tr;
        }
    }
    
    /**
     * Asks every repository and does not stop at the first hit, so a name held by several
     * repositories is removed from all of them; returns true if any of them reported a removal.
     */
    public boolean removeTransform(String uniqueName){
        synchronized(TransformRepositoriesLock.LOCK) {
            boolean removed = false;
            for(FSTransformRepository repo : repositories().values()){
                if(repo.remove(uniqueName)){
                    removed = true;
                }
            }
            
            return removed;
        }
    }
}
