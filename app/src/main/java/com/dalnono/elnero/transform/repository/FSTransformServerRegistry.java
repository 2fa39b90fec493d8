/*
 * Keeps transform servers on disk as one serialized .tas file each and mirrors them in a map from
 * server URL to a pair of info and backing file, loaded lazily on first use. Map access happens
 * under the shared TransformRepositoriesLock, and URL lookups go through getIgnoreCase, which also
 * rekeys an entry whose stored URL differs only in case. put writes dirty infos and fires added or
 * changed events once the lock is released. Removing a server, directly or because its seed URLs
 * vanished, deletes its file and can purge Remote transforms no server lists and strip them from
 * transform sets.
 */
package com.dalnono.elnero.transform.repository;

import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformRepositoriesLock;
import com.dalnono.elnero.transform.descriptor.TransformRepository;
import com.dalnono.elnero.transform.descriptor.TransformRepositoryRegistry;
import com.dalnono.elnero.transform.descriptor.TransformSeedRepository;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.transform.descriptor.TransformServerRegistry;
import com.dalnono.elnero.transform.descriptor.TransformSet;
import com.dalnono.elnero.transform.descriptor.TransformSetRepository;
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
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;

/**
 * Registry of transform servers, one ".tas" file per server under Elnero/Servers in the config
 * root. The cached map is keyed by server URL, and lookups match URLs ignoring case.
 */
public class FSTransformServerRegistry extends TransformServerRegistry{
    private static final Logger LOGGER = Logger.getLogger(FSTransformServerRegistry.class.getName());
    /**
     * Together these give the Elnero/Servers folder below the config root; only files with the tas
     * extension there are read back.
     */
    private static final String ELNERO_FOLDER = "Elnero";
    private static final String SEED_FOLDER = "Servers";
    private static final String EXTENSION = "tas";
    
    private final FileObject _configRoot;
    /**
     * Null until map() first fills it from disk; after that it is never reloaded, only edited in
     * place.
     */
    private Map<FastURL, TransformServerFile> _map;
    
    public FSTransformServerRegistry(){
        this(FileUtil.getConfigRoot());
    }
    
    public FSTransformServerRegistry(FileObject configRoot){
        super();
        _configRoot = configRoot;
    }

    /**
     * Returns false here; a subclass returning true keeps that server's seed URLs from being
     * pruned in removeMissingSeeds.
     */
    protected boolean isLocal(TransformServerFile transformServerInfo) {
        return false;
    }
    
    @Override
    public Set<TransformServerInfo> findServers(String transformName, boolean onlyIfEnabled) {
        ListSet<TransformServerInfo> servers = new ListSet<TransformServerInfo>();
        for (TransformServerInfo server : getAll()) {
            if(enabled(server, onlyIfEnabled) && server.getTransforms().contains(transformName)) {
                servers.add(server);
            }
        }
        return servers;
    }
    
    @Override
    public boolean exists(String transformName, boolean onlyIfEnabled) {
        for (TransformServerInfo server : getAll()) {
            if(enabled(server, onlyIfEnabled) && server.getTransforms().contains(transformName)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * With the filter off every server passes; otherwise only servers reporting isEnabled do.
     */
    private static boolean enabled(TransformServerInfo server, boolean onlyIfEnabled){
        if(!onlyIfEnabled){
            return true;
        }
        return server.isEnabled();
    }
    
    @Override
    public void put(TransformServerInfo server) {
        if(server.isDirty()){
            try {
                TransformServerFile existing;
                FileObject file = null;
                boolean contains = false;
                synchronized (TransformRepositoriesLock.LOCK) {
                    existing = getIgnoreCase(server.getUrl());
                    if(existing == null){
                        file = addServer(server);
                        contains = false;
                        existing = new TransformServerFile(server, file);
                    }
                    else{
                        file = existing.getFile();
                        updateServer(file, server);
                        contains = true;
                    }
                    
                    map().put(server.getUrl(), existing);
                    server.markClean();
                }

                // Events are fired outside the lock: changed when an entry already existed, added
                // otherwise.
                if(contains){
                    fireItemChanged(server);
                }
                else{
                    fireItemAdded(server);
                }
            } catch (IOException ex) {
                // I/O failures are only logged, so callers get no signal and no event is fired.
                Exceptions.printStackTrace(ex);
            } 
        }
    }

    /**
     * The base file name is the display name passed through replaceIllegalChars, and the Servers
     * folder is created on demand before createUniqueFile makes the file.
     */
    private FileObject addServer(TransformServerInfo server) throws IOException, XmlSerializationException{
        FileObject tasFolder = getOrCreateTasFolder();
        String fileName = FileUtilities.replaceIllegalChars(server.getDisplayName());
        FileObject file = FileUtilities.createUniqueFile(tasFolder, fileName, EXTENSION);
        updateServer(file, server);
        return file;
    }
    
    /**
     * Saves first, then registers the info: a new entry keyed by the exact URL when none matches
     * ignoring case, otherwise the matching entry takes the new info and keeps its file.
     */
    private void updateServer(FileObject file, TransformServerInfo server) throws IOException{
        save(file, server);
        TransformServerFile existing = getIgnoreCase(server.getUrl());
        if(existing == null){
            existing = new TransformServerFile(server, file);
            map().put(server.getUrl(), existing);
        }
        else {
            existing.setInfo(server);
        }
    }
    
    /**
     * The file's contents are replaced, and the info is marked clean only if the write finished
     * without an exception; the stream is closed either way.
     */
    protected void save(FileObject file, TransformServerInfo server) throws IOException{
        try(final OutputStream outputStream = file.getOutputStream()) {
            TransformServerInfoSerializer.write(server, outputStream);
            server.markClean();
        }
    }
    
    @Override
    public TransformServerInfo get(final FastURL key) {
        synchronized (TransformRepositoriesLock.LOCK) {
            TransformServerFile serverFile = getIgnoreCase(key);
            return serverFile == null ? null : serverFile.getInfo();
        }
    }

    @Override
    public TransformServerInfo getBySeedUrl(final String seedUrl) {
        synchronized (TransformRepositoriesLock.LOCK) {
            TransformServerFile serverFile = null;
            for (Map.Entry<FastURL, TransformServerFile> entry : map().entrySet()) {
                if(entry.getValue().getInfo().getSeedUrls().contains(seedUrl)) {
                    serverFile = entry.getValue();
                    break;
                }
            }
            return serverFile == null ? null : serverFile.getInfo();
        }
    }    

    @Override
    public Collection<TransformServerInfo> getAll() {
        synchronized (TransformRepositoriesLock.LOCK) {
            LinkedList<TransformServerInfo> servers = new LinkedList<TransformServerInfo>();
            for (TransformServerFile transformServerFile : map().values()) {
                servers.add(transformServerFile.getInfo());
            }
            return servers;
        }
    }

    @Override
    public boolean exists(FastURL key) {
        synchronized (TransformRepositoriesLock.LOCK) {
            return containsIgnoreCase(key);
        }
    }

    /**
     * Goes through getIgnoreCase, so even this check can rekey an entry; the nested synchronized
     * is reentrant.
     */
    private boolean containsIgnoreCase(FastURL key) {
        synchronized (TransformRepositoriesLock.LOCK) {
            return getIgnoreCase(key) != null;
        }
    }

    @Override
    public void remove(FastURL key) {
        synchronized (TransformRepositoriesLock.LOCK) {
            TransformServerFile info = getIgnoreCase(key);
            remove(info);
        }
    }

    private void remove(TransformServerFile info) {
        remove(info, true, true);
    }

    /**
     * Deletes the backing file, drops every map key equal to the URL ignoring case, then
     * optionally purges Remote transforms no remaining server lists and removes transforms missing
     * from Remote out of sets. If the delete throws, the map, the cleanup and the event are all
     * skipped.
     */
    private void remove(TransformServerFile info, boolean removeUnusedTransforms, boolean removeUnusedTransformsFromSets){
        if(info != null){
            try {
                info.getFile().delete();
                removeIgnoreCase(info.getInfo().getUrl());
                
                if(removeUnusedTransforms) {
                    removeRogueTransforms();
                }
                
                if(removeUnusedTransformsFromSets) {
                    removeMissingTransformsFromSets();
                }
                
                fireItemRemoved(info);
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }
    
    @Override
    public void removeSeedUrl(String seedUrl) {
        synchronized (TransformRepositoriesLock.LOCK) {
            List<FastURL> filesToRemove = new ArrayList<>();
            for (TransformServerInfo info : getAll()) {
                boolean removed = info.removeSeedUrl(seedUrl);
                if (removed && info.getSeedUrls().isEmpty()) {
                    filesToRemove.add(info.getUrl());
                }
                else if (removed) {
                    put(info);
                }
            }
            for (FastURL fastURL : filesToRemove) {
                remove(fastURL);
            }
        }
    }

    @Override
    public boolean removeMissingSeeds(Map<String, Boolean> grantedHubSeedUrlsIsFromCustomHubItemMap) {
        synchronized (TransformRepositoriesLock.LOCK) {
            List<String> seedUrlsInRepo = Stream.of(TransformSeedRepository.getDefault().getAll()).map(transformSeed -> transformSeed.getUrl().toString()).collect(Collectors.toList());
            List<TransformServerFile> infosToRemove = new ArrayList<>();
            for (TransformServerInfo serverInfo : getAll()) {
                List<String> seedUrlsToRemove = new ArrayList<>(serverInfo.getSeedUrls());
                // seedUrlsToRemove is a copy, so removeSeedUrl below doesn't change the list being
                // iterated.
                seedUrlsToRemove.removeIf(knownSeedUrlInServer -> seedUrlsInRepo.stream().anyMatch(seed -> seed.equalsIgnoreCase(knownSeedUrlInServer)));
                
                for(String seedUrlToRemove : seedUrlsToRemove) {
                   
                    TransformServerFile serverInfoFileToRemove = getIgnoreCase(serverInfo.getUrl());                    
                    // If this server is not a local server and
                    // if the granted hub item is not available anymore
                    if(!isLocal(serverInfoFileToRemove) && (seedUrlToRemove == null || !Boolean.TRUE.equals(grantedHubSeedUrlsIsFromCustomHubItemMap.get(seedUrlToRemove.toLowerCase())))) {
                        boolean removed = serverInfo.removeSeedUrl(seedUrlToRemove);
                        LOGGER.log(Level.INFO, "Removing transform seed URL from server since it is no longer associated with any transform seeds: transform seed URL = {0}", seedUrlToRemove);
                        // The contains check keeps a server from being queued twice.
                        if (removed
                                && serverInfo.getSeedUrls().isEmpty()
                                && !infosToRemove.contains(serverInfoFileToRemove)) {
                            infosToRemove.add(serverInfoFileToRemove);
                        }
                        else if (removed && !serverInfo.getSeedUrls().isEmpty()) {
                            put(serverInfo);
                        }
                    }
                }                
            }
            
            for (TransformServerFile infoToRemove : infosToRemove) {
                LOGGER.log(Level.INFO, "Removing server since it is no longer associated with any transform seeds: server URL = {0}", infoToRemove.getInfo().getUrl());
                remove(infoToRemove, false, false);
            }
                
            return !infosToRemove.isEmpty();
        }
    }

    @Override
    public void updateSeedUrl(String oldSeedUrl, String newSeedUrl) {
        synchronized (TransformRepositoriesLock.LOCK) {
            Collection<TransformServerInfo> allServers = getAll();
            List<String> seedUrls;

            for(TransformServerInfo server : allServers){
                seedUrls = server.getSeedUrls();
                if (seedUrls.contains(oldSeedUrl)) {
                    server.removeSeedUrl(oldSeedUrl);
                    server.addSeedUrl(newSeedUrl);
                }
                put(server);
            }
        }
    }
    
    /**
     * Will remove all the transforms that are not linked to any servers.
     */
    private void removeRogueTransforms(){
        // Names are gathered first and removed in a second pass; findServers is called with the
        // enabled filter off, so a transform served only by disabled servers is kept.
        TransformRepository repo = TransformRepositoryRegistry.getDefault().getRepository("Remote");
        List<String> rogueTransforms = new ArrayList<>();
        for(TransformDefinition def : repo.getAll()){
            String tName = def.getName();
            Set<TransformServerInfo> servers = findServers(tName, false);
            if (servers.isEmpty()) {
                rogueTransforms.add(tName);
            }
        }
        
        for(String t : rogueTransforms){
            repo.remove(t);
        }
    }

    private void removeMissingTransformsFromSets(){
        // Iterates copies of the sets and of each set's transforms, so removeTransform can change
        // a set mid-scan; only changed sets are put back, and empty sets are deleted at the end.
        List<String> transformNames = TransformRepositoryRegistry.getDefault().getRepository("Remote").getAll().stream().map(TransformDefinition::getName).collect(Collectors.toList());
        
        TransformSetRepository repo = TransformSetRepository.getDefault();
        Set<TransformSet> allSets = new HashSet<>(repo.allSets());
        for(TransformSet set : allSets){
            boolean changed = false;
            Set<String> setedTransforms = new HashSet<>(set.getAllTransforms());
            for(String setTransform : setedTransforms) {
                if (!transformNames.contains(setTransform)){
                    set.removeTransform(setTransform);
                    changed = true;
                }
            }
            if(changed){
                repo.put(set);
            }
        }
        repo.removeEmptySets();
    }
    
    private FileObject getOrCreateTasFolder()
            throws IOException {
        FileObject elneroFolder = getOrCreateElneroFolder();
        return FileUtilities.getOrCreate(elneroFolder, SEED_FOLDER);
    }    
    
    private FileObject getOrCreateElneroFolder() throws IOException {
        return FileUtilities.getOrCreate(_configRoot, ELNERO_FOLDER);
    }       
    
    /**
     * Unlike the getOrCreate helpers this creates nothing and returns null when Elnero is absent,
     * so loading never creates folders.
     */
    private FileObject getTasFolder(){
        FileObject elneroFolder = _configRoot.getFileObject(ELNERO_FOLDER);
        if(elneroFolder != null){
            return elneroFolder.getFileObject(SEED_FOLDER);
        }
        return null;
    }
    
    /**
     * Not synchronized itself; the shown callers reach it while holding TransformRepositoriesLock.
     */
    private Map<FastURL, TransformServerFile> map() {
        if (_map == null) {
            _map = load();
        }
        return _map;
    }
    
    /**
     * Keys are collected first and removed afterwards so the map isn't modified while iterated;
     * more than one key may differ only in case.
     */
    private void removeIgnoreCase(FastURL url){
        List<FastURL> keys = new ArrayList<FastURL>();
        for (Map.Entry<FastURL, TransformServerFile> entry : map().entrySet()) {
            FastURL key = entry.getKey();
            if(key.equalsIgnoreCase(url)){
                keys.add(key);
            }
        }
        
        for (FastURL fastURL : keys) {
            map().remove(fastURL);
        }
    }
    
    private TransformServerFile getIgnoreCase(FastURL url){
        FastURL actualUrl = null;
        TransformServerFile info = null;
        for (Map.Entry<FastURL, TransformServerFile> entry : map().entrySet()) {
            FastURL key = entry.getKey();
            if(key.equalsIgnoreCase(url)){
                actualUrl = key;
                info = entry.getValue();
            }
        }
        if(info != null && actualUrl != null && !actualUrl.equals(url)){
            //The stored url differs only in case
            //Replace with new
            remove(info, false, false);
            TransformServerInfo srv = info.getInfo();
            srv.setUrl(url);
            put(srv);
            TransformServerFile renamed = map().get(url);
            if(renamed != null){
                info = renamed;
            }
        }
        return info;        
    }
    
    /**
     * Reads only direct children with the tas extension; a file that fails to open or parse is
     * logged and skipped, and when two files carry the same URL the one enumerated later wins.
     */
    private Map<FastURL,TransformServerFile> load(){
        Map<FastURL,TransformServerFile> map = new HashMap<>();
        FileObject infoFolder = getTasFolder();
        if(infoFolder != null){
            Enumeration<? extends FileObject> data = infoFolder.getData(false);

            while(data.hasMoreElements()){
                FileObject fo = data.nextElement();
                if(EXTENSION.equals(fo.getExt())){
                    try {
                        TransformServerInfo info = load(fo);
                        // Infos fresh from disk are marked clean so put won't rewrite them until
                        // they change.
                        info.markClean();
                        map.put(info.getUrl(), new TransformServerFile(info, fo));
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
     * The stream is closed in finally, and a close failure is logged rather than thrown, so a
     * parsed result is still returned.
     */
    protected TransformServerInfo load(FileObject fo)
            throws FileNotFoundException, XmlSerializationException {
        InputStream inputStream = null;
        try {
            inputStream = fo.getInputStream();
            return serializer().read(inputStream);
        } finally {
            if (inputStream != null) {
                try { inputStream.close(); } catch (IOException ex) { Exceptions.printStackTrace(ex); }
            }
        }
    }
    
    private TransformServerInfoSerializer serializer(){
        // A new serializer is made for each read; writing uses the static write method instead.
        return new TransformServerInfoSerializer();
    }

    /**
     * Pairs a server info with its backing .tas file; the file stays null when built through the
     * one-argument constructor.
     */
    protected class TransformServerFile{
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
            this._info = info;
        }

        public FileObject getFile() {
            return _file;
        }

        public void setFile(FileObject file) {
            this._file = file;
        }
    }
}
