/*
 * Maps each subfolder of Elnero/TransformRepositories under a config root to an
 * FSTransformRepository named after that folder. The map is built lazily once; getRepository later
 * adds folders that appeared afterwards, and getOrCreateRepository creates the folder when none
 * exists. Searches and removal across repositories walk the map's values, and every public method
 * holds TransformRepositoriesLock.LOCK, which repositories() relies on since it does not lock
 * itself.
 */
package com.dalnono.elnero.transform.repository;

import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformFilter;
import com.dalnono.elnero.transform.descriptor.TransformRepositoriesLock;
import com.dalnono.elnero.transform.descriptor.TransformRepositoryRegistry;
import com.dalnono.elnero.util.ListMap;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

/**
 * Folder structure:
 * 
 * Elnero
 * -> TransformRepositories
 *    -> one folder per repository
 *
 */
public class FSTransformRepositoryRegistry extends TransformRepositoryRegistry {
    private static final Logger LOG = Logger.getLogger(FSTransformRepositoryRegistry.class.getName());
    /**
     * Null until repositories() first runs; afterwards it is only added to, never rebuilt.
     */
    private Map<String, FSTransformRepository> _repositories;
    private final FileObject _configRoot;
    
    /**
     * Defaults to the platform's config root; the other constructor lets any FileObject act as the
     * root.
     */
    public FSTransformRepositoryRegistry(){
        this(FileUtil.getConfigRoot());
    }
    
    public FSTransformRepositoryRegistry(FileObject configRoot){
        _configRoot = configRoot;
    }

    /**
     * Returns the first match in the map's iteration order, so a name present in several
     * repositories resolves to only one of them.
     */
    public TransformDefinition findTransform(String uniqueName) {
        synchronized (TransformRepositoriesLock.LOCK) {
            for(FSTransformRepository repo : repositories().values()){
                TransformDefinition def = repo.get(uniqueName);
                if(def != null)
                    return def;
            }
            return null;
        }
    }

    public Set<TransformDefinition> find(TransformFilter filter) {
        synchronized (TransformRepositoriesLock.LOCK) {
            Set<TransformDefinition> set = new HashSet<>();
            for(FSTransformRepository repo : repositories().values()){
                repo.find(filter, set);
            }
            return set;
        }
    }

    /**
     * Has no lock of its own and depends on each caller holding the shared lock. An IOException
     * from getRoot is swallowed, leaving the map empty or partly filled, and because it is no
     * longer null it is never rebuilt. The FINEST log dumps the current stack starting at index 1,
     * which skips the getStackTrace frame.
     */
    private Map<String, FSTransformRepository> repositories(){
        if(_repositories == null){
            try {
                _repositories = new ListMap();
                for(FileObject fo : getRoot().getChildren()){
                    if(fo.isFolder()){
                        _repositories.put(fo.getName(), new FSTransformRepository(fo.getName(), fo));
                        if (LOG.isLoggable(Level.FINEST)) {
                            File file = FileUtil.toFile(fo);
                            LOG.log(Level.FINEST, "repositories(): fo.getName() = {0}", fo.getName());
                            LOG.log(Level.FINEST, "repositories(): fo.getPath() = {0}", fo.getPath());
                            LOG.log(Level.FINEST, "repositories(): file.getAbsoluteFile() = {0}", file == null ? file : file.getAbsoluteFile());
                            LOG.log(Level.FINEST, "Printing stack trace: repositories() for \"{0}\"", fo.getName());
                            StackTraceElement[] elements = Thread.currentThread().getStackTrace();
                            for (int i = 1; i < elements.length; i++) {
                                StackTraceElement s = elements[i];
                                LOG.log(Level.FINEST, "\tat " + s.getClassName() + "." + s.getMethodName() + "(" + s.getFileName() + ":" + s.getLineNumber() + ")");
                            }

                        }
                    }
                }
            } catch (IOException e) {
            }
        }
        return _repositories;
    }

    @Override
    public FSTransformRepository getRepository(String name) {
        synchronized (TransformRepositoriesLock.LOCK) {
            FSTransformRepository repo = repositories().get(name);
            if (LOG.isLoggable(Level.FINEST)) {
                LOG.log(Level.FINEST, "getRepository({0}): repository == null = {1}", new Object[]{name, repo == null});
                LOG.log(Level.FINEST, "Printing stack trace: getRepository({0})", name);
                StackTraceElement[] elements = Thread.currentThread().getStackTrace();
                for (int i = 1; i < elements.length; i++) {
                    StackTraceElement s = elements[i];
                    LOG.log(Level.FINEST, "\tat " + s.getClassName() + "." + s.getMethodName() + "(" + s.getFileName() + ":" + s.getLineNumber() + ")");
                }
            }
            // A repository folder created after the map was built is found here and cached, so
            // later calls skip the disk lookup.
            if (repo == null) {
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
        synchronized (TransformRepositoriesLock.LOCK) {
            FSTransformRepository repo = getRepository(name);
            // When no folder exists, a new one is created under the root and registered, so later
            // getRepository calls return the same instance.
            if(repo == null){
                repo = createRepository(name);
                repositories().put(name, repo);
            }
            return repo;
        }
    }
    
    private FSTransformRepository createRepository(String name) throws IOException {
        synchronized (TransformRepositoriesLock.LOCK) {
            FileObject fo = getRoot().createFolder(name);
            return new FSTransformRepository(name, fo);
        }
    }
    
    /**
     * Any IOException while ensuring the root folders exist turns into null, which getRepository
     * treats as "no such repository".
     */
    private FileObject findRepository(String name){
        synchronized (TransformRepositoriesLock.LOCK) {
            try {
                return getRoot().getFileObject(name);
            } catch (IOException ex) {
                return null;
            }
        }
    }
    
    /**
     * Creates the Elnero/TransformRepositories folders under the config root when they are
     * missing, so even a read can write to disk.
     */
    private FileObject getRoot() throws IOException{
        synchronized (TransformRepositoriesLock.LOCK) {
            FileObject elneroFolder = _configRoot.getFileObject("Elnero");
            if (elneroFolder == null) {
                elneroFolder = _configRoot.createFolder("Elnero");
            }
            FileObject repositoriesFolder = elneroFolder.getFileObject("TransformRepositories");
            if (repositoriesFolder == null) {
                repositoriesFolder = elneroFolder.createFolder("TransformRepositories");
            }
            return repositoriesFolder;
        }
    }
    
    /**
     * Every repository is asked, without stopping at the first hit, so a name present in several
     * repositories is removed from all of them. The result is true if any of them deleted a
     * transform file.
     */
    public boolean removeTransform(String name) {
        synchronized (TransformRepositoriesLock.LOCK) {
            boolean found = false;
            for(FSTransformRepository repo : repositories().values()){
                if(repo.remove(name)){
                    found = true;
                }
            }
            return found;
        }
    }
}
