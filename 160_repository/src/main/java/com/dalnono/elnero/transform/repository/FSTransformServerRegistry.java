/*
 * Persists transform server descriptions as files and caches them in a map from server URL to each
 * description and its file. The map is loaded from the Servers folder on first use. put writes
 * dirty servers to a new or existing file. remove deletes the file, drops the entry and prunes
 * from the "Remote" repository any transform that no remaining server offers. Listeners are
 * notified after each change. The seed-URL helpers rewrite or drop servers in bulk through put and
 * remove. A lookup that matches only by ignoring case moves the server to the URL as requested.
 */
package com.dalnono.elnero.transform.repository;

import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformRepositoriesLock;
import com.dalnono.elnero.transform.descriptor.TransformRepository;
import com.dalnono.elnero.transform.descriptor.TransformRepositoryRegistry;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.transform.descriptor.TransformServerRegistry;
import com.dalnono.elnero.transform.repository.serializer.TransformServerInfoSerializer;
import com.dalnono.elnero.util.FastURL;
import com.dalnono.elnero.util.FileUtilities;
import com.dalnono.elnero.util.ListSet;
import com.dalnono.elnero.util.XmlSerializationException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;

/**
 * Each server is stored as a ".tas" file under Elnero/Servers, cached in a map keyed by URL;
 * lookups match URLs ignoring case.
 */
public class FSTransformServerRegistry extends TransformServerRegistry {
    private static final String ELNERO_FOLDER = "Elnero";
    private static final String SEED_FOLDER = "Servers";
    /**
     * Has no leading dot because it is compared with FileObject.getExt() when loading and passed
     * as the extension when creating files.
     */
    private static final String EXTENSION = "tas";
    
    /**
     * Filled once by map(); each key is the URL the server held when it was stored.
     */
    private Map<FastURL, TransformServerFile> _map;
    private final FileObject _configRoot;
    
    /**
     * Pairs a server's description with the file it is saved in. The single-argument constructor
     * leaves the file null.
     */
    protected class TransformServerFile {
        private TransformServerInfo _info;
        private FileObject _file;
        
        public TransformServerFile() {
        }
        
        public TransformServerFile(TransformServerInfo info) {
            this(info, null);
        }
        
        public TransformServerFile(TransformServerInfo info, FileObject file) {
            _info = info;
            _file = file;
        }

        public TransformServerInfo getInfo() {
            return _info;
        }

        public void setInfo(TransformServerInfo info) {
            _info = info;
        }

        public FileObject getFile() {
            return _file;
        }

        public void setFile(FileObject file) {
            _file = file;
        }
    }
    
    public FSTransformServerRegistry(){
        this(FileUtil.getConfigRoot());
    }
    
    public FSTransformServerRegistry(FileObject configRoot){
        _configRoot = configRoot;
    }
    
    /**
     * The result is a ListSet of every server whose transform list contains the name. When
     * aliveOnly is false, disabled servers are included too.
     */
    public Set<TransformServerInfo> findServers(String transformName, boolean aliveOnly) {
        ListSet<TransformServerInfo> set = new ListSet<>();
        Collection<TransformServerInfo> all = getAll();
        for (TransformServerInfo server : all) {
            if(enabled(server, aliveOnly)){
                if (server.getTransforms().contains(transformName)) {
                    set.add(server);
                }
            }
        }
        return set;
    }
    
    /**
     * Applies the same test as findServers but returns as soon as one server matches.
     */
    public boolean exists(String transformName, boolean aliveOnly) {
        Collection<TransformServerInfo> all = getAll();
        for (TransformServerInfo server : all) {
            if(enabled(server, aliveOnly)){
                if (server.getTransforms().contains(transformName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * With aliveOnly false every server passes; with true only servers whose isEnabled() returns
     * true pass.
     */
    private static boolean enabled(TransformServerInfo server, boolean aliveOnly) {
        boolean enabled = true;
        if(aliveOnly){
            enabled = server.isEnabled();
        }
        return enabled;
    }
    
    /**
     * Does nothing for servers that are not dirty, so a caller must leave the info dirty for a
     * write to happen. Files and the map change under the lock, but the added or changed event is
     * fired after the lock is released. An IOException is printed, and in that case no event is
     * fired.
     */
    public void put(TransformServerInfo server) {
        boolean add = false;
        if (server.isDirty()) {
            try {
                synchronized(TransformRepositoriesLock.LOCK) {
                    // getIgnoreCase may itself re-key an entry whose stored URL differs from this
                    // one only in case.
                    TransformServerFile bf = getIgnoreCase(server.getUrl());
                    if (bf != null && !bf.getFile().isValid()) {
                        bf = getIgnoreCase(server.getUrl());
                    }
                    // add is set only when no entry matched, even ignoring case; it decides
                    // between fireItemAdded and fireItemChanged.
                    if (bf == null) {
                        FileObject file = addServer(server);
                        bf = new TransformServerFile(server, file);
                        add = true;
                    } else {
                        updateServer(bf.getFile(), server);
                    }
                    // Stores the entry under the server's exact URL, replacing whatever
                    // updateServer left under that same key.
                    map().put(server.getUrl(), bf);
                    server.markClean();
                }
                if (add) {
                    fireItemAdded(server);
                } else {
                    fireItemChanged(server);
                }
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    /**
     * The file name comes from the display name after FileUtilities.replaceIllegalChars, not from
     * the URL. FileUtilities.createUniqueFile chooses the actual name inside the Servers folder.
     */
    private FileObject addServer(TransformServerInfo server) throws IOException, XmlSerializationException {
        FileObject folder = getOrCreateTasFolder();
        String name = FileUtilities.replaceIllegalChars(server.getDisplayName());
        FileObject file = FileUtilities.createUniqueFile(folder, name, EXTENSION);
        updateServer(file, server);
        return file;
    }

    /**
     * Writes the file first and then syncs the map. An entry found ignoring case keeps its key and
     * file and only has its info replaced.
     */
    private void updateServer(FileObject file, TransformServerInfo server) throws IOException {
        save(file, server);
        TransformServerFile bf = getIgnoreCase(server.getUrl());
        if (bf == null) {
            bf = new TransformServerFile(server, file);
            map().put(server.getUrl(), bf);
        } else {
            bf.setInfo(server);
        }
    }
    
    /**
     * The server is marked clean only after the serializer returns normally. The finally block
     * always closes the stream; if writing failed, any close failure is attached to the original
     * error as suppressed, so the write error is the one that propagates.
     */
    protected void save(FileObject file, TransformServerInfo server) throws IOException {
        Throwable t = null;
        OutputStream os = file.getOutputStream();
        try {
            TransformServerInfoSerializer.write(server, os);
            server.markClean();
        } catch (Throwable tr) {
            t = tr;
            // Rethrowing a caught Throwable compiles here because of Java's precise rethrow: only
            // IOException or unchecked exceptions can come from the try body.
            throw tr;
        } finally {
            if (os != null) {
                if (t != null) {
                    try {
                        os.close();
                    } catch (Throwable throwable) {
                        t.addSuppressed(throwable);
                    }
                } else {
                    os.close();
                }
            }
        }
    }

    /**
     * Returns null when no stored URL matches, even ignoring case.
     */
    public TransformServerInfo get(FastURL url) {
        synchronized (TransformRepositoriesLock.LOCK) {
            TransformServerFile bf = getIgnoreCase(url);
            return (bf == null) ? null : bf.getInfo();
        }
    }

    /**
     * Builds a new list on each call, so changes to the list do not touch the map; the info
     * objects in it are the cached instances themselves.
     */
    public Collection<TransformServerInfo> getAll() {
        synchronized (TransformRepositoriesLock.LOCK) {
            List<TransformServerInfo> list = new LinkedList<>();
            for (TransformServerFile bf : map().values()) {
                list.add(bf.getInfo());
            }
            return list;
        }
    }
    
    public boolean exists(FastURL url) {
        synchronized (TransformRepositoriesLock.LOCK) {
            return containsIgnoreCase(url);
        }
    }
    
    private boolean containsIgnoreCase(FastURL url) {
        synchronized (TransformRepositoriesLock.LOCK) {
            TransformServerFile file = getIgnoreCase(url);
            return (file != null);
        }
    }
    
    /**
     * Does nothing when no entry matches. Otherwise the Remote repository is pruned as well.
     */
    public void remove(FastURL url) {
        synchronized (TransformRepositoriesLock.LOCK) {
            TransformServerFile info = getIgnoreCase(url);
            remove(info);
        }
    }
    
    private void remove(TransformServerFile info) {
        remove(info, true);
    }

    /**
     * Steps run in order: delete the file, drop every entry that matches ignoring case, optionally
     * prune the Remote repository, then fire the removal with the wrapper object. Any IOException
     * is printed and skips the remaining steps. getIgnoreCase passes false so that moving a server
     * to a new URL keeps its transforms.
     */
    private void remove(TransformServerFile info, boolean removeRogueTransforms) {
        if (info != null) {
            try {
                info.getFile().delete();
                removeIgnoreCase(info.getInfo().getUrl());
                if (removeRogueTransforms) {
                    removeRogueTransforms();
                }
                fireItemRemoved(info);
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }
    
    /**
     * Servers that lose their last seed URL are collected and removed only after the loop ends.
     * Servers that still have other seed URLs are saved again through put.
     */
    public void removeSeedUrl(String prevUrl) {
        synchronized (TransformRepositoriesLock.LOCK) {
            List<FastURL> list = new ArrayList<>();
            Collection<TransformServerInfo> infos = getAll();
            for (TransformServerInfo info : infos) {
                boolean removed = info.removeSeedUrl(prevUrl);
                if (removed && info.getSeedUrls().isEmpty()) {
                    FastURL url = info.getUrl();
                    list.add(url);
                } else if (removed) {
                    put(info);
                }
            }
            for (FastURL url : list) {
                remove(url);
            }
        }
    }

    /**
     * put is called for every server, not only for those whose seed URLs changed; put writes only
     * the servers that report themselves dirty.
     */
    public void updateSeedUrl(String seedUrl, String newSeedUrl) {
        synchronized (TransformRepositoriesLock.LOCK) {
            Collection<TransformServerInfo> infos = getAll();
            for (TransformServerInfo info : infos) {
                List<String> seedUrls = info.getSeedUrls();
                if (seedUrls.contains(seedUrl)) {
                    info.removeSeedUrl(seedUrl);
                    info.addSeedUrl(newSeedUrl);
                }
                put(info);
            }
        }
    }
    
    /**
     * Collects the names of transforms in the Remote repository that no server lists, enabled or
     * not, and removes them in a second pass. For example, if Remote holds A and B and only one
     * server lists A, only B is removed.
     */
    private void removeRogueTransforms() {
        TransformRepository remoteRepository = TransformRepositoryRegistry.getDefault().getRepository("Remote");
        List<String> remove = new ArrayList<>();
        
        Set<TransformDefinition> all = remoteRepository.getAll();
        for (TransformDefinition transform : all) {
            String name = transform.getName();
            Set<TransformServerInfo> servers = findServers(name, false);
            if (servers.isEmpty()) {
                remove.add(name);
            }
        }
        
        for (String transformName : remove) {
            remoteRepository.remove(transformName);
        }
    }
    
    /**
     * Creates the Elnero and Servers folders when they are missing; used only when a file has to
     * be written.
     */
    private FileObject getOrCreateTasFolder() throws IOException {
        FileObject seedFolder = getOrCreateElneroFolder();
        return FileUtilities.getOrCreate(seedFolder, SEED_FOLDER);
    }
    
    private FileObject getOrCreateElneroFolder() throws IOException {
        return FileUtilities.getOrCreate(_configRoot, ELNERO_FOLDER);
    }
    
    /**
     * Never creates folders and returns null when either one is missing, so loading before any
     * server has been saved gives an empty map.
     */
    private FileObject getTasFolder() {
        FileObject seedFolder = _configRoot.getFileObject(ELNERO_FOLDER);
        if (seedFolder != null) {
            return seedFolder.getFileObject(SEED_FOLDER);
        }
        return null;
    }
    
    private Map<FastURL, TransformServerFile> map() {
        if (_map == null) {
            _map = load();
        }
        return _map;
    }

    /**
     * Matching keys are collected first and removed afterwards, because removing from a HashMap
     * while iterating its entry set throws ConcurrentModificationException.
     */
    private void removeIgnoreCase(FastURL key) {
        List<FastURL> toRemove = new ArrayList<>();
        for (Map.Entry<FastURL, TransformServerFile> entry : map().entrySet()) {
            FastURL k = entry.getKey();
            if(k.equalsIgnoreCase(key)){
                toRemove.add(k);
            }
        }
        for (FastURL fastURL : toRemove) {
            map().remove(fastURL);
        }
    }
    
    /**
     * Scans every entry, so if several keys match ignoring case, the last one iterated is
     * returned.
     */
    private TransformServerFile getIgnoreCase(FastURL key) {
        FastURL foundKey = null;
        TransformServerFile result = null;
        for (Map.Entry<FastURL, TransformServerFile> entry : map().entrySet()) {
            FastURL k = entry.getKey();
            if(k.equalsIgnoreCase(key)){
                foundKey = k;
                result = entry.getValue();
            }
        }
        //if the stored url differs in case, re-store the server under the requested url
        if(result != null){
            if(foundKey != null && !foundKey.equals(key)){
                remove(result, false);
                TransformServerInfo info = result.getInfo();
                info.setUrl(key);
                put(info);
            }
        }
        return result;
    }
    
    /**
     * getData(false) lists only direct files, not subfolders. Only files with the ".tas" extension
     * are read. A file that cannot be read or parsed is printed and skipped. If two files carry
     * the same URL, the one enumerated later replaces the earlier one.
     */
    private Map<FastURL, TransformServerFile> load() {
        Map<FastURL, TransformServerFile> map = new HashMap<>();
        FileObject folder = getTasFolder();
        if (folder != null) {
            Enumeration<? extends FileObject> data = folder.getData(false);
            while (data.hasMoreElements()) {
                FileObject file = data.nextElement();
                if (EXTENSION.equals(file.getExt())) {
                    try {
                        TransformServerInfo info = load(file);
                        info.markClean();
                        TransformServerFile p = new TransformServerFile(info, file);
                        map.put(info.getUrl(), p);
                    } catch (FileNotFoundException ex) {
                        Exceptions.printStackTrace(ex);
                    } catch (XmlSerializationException ex) {
                        Exceptions.printStackTrace(ex);
                    }
                }
            }
        }
        return map;
    }
    
    /**
     * The stream is always closed in the finally block. A failure to close is printed rather than
     * thrown, so it never replaces the read result or the read exception.
     */
    protected TransformServerInfo load(FileObject file) throws FileNotFoundException, XmlSerializationException {
        InputStream inputStream = null;
        try {
            inputStream = file.getInputStream();
            TransformServerInfoSerializer serializer = serializer();
            return serializer.read(inputStream);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }
    }

    /**
     * Returns a new serializer on every call; no serializer state is shared between loads.
     */
    private TransformServerInfoSerializer serializer() {
        return new TransformServerInfoSerializer();
    }
}
