/*
 * Stores TransformSeed objects as files and keeps a lazily built map of them keyed by URL. Reads
 * go through getSeeds, which parses every seed file the first time it is needed. Writes change the
 * map first and then the file, and the file is found by its stored url attribute. get and remove
 * compare URLs without regard to case, while the file lookup used by save is exact. Nested calls
 * such as update to add to save re-enter the same shared lock, which Java monitors allow.
 */
package com.dalnono.elnero.transform.repository;

import com.dalnono.elnero.transform.descriptor.TransformRepositoriesLock;
import com.dalnono.elnero.transform.descriptor.TransformSeed;
import com.dalnono.elnero.transform.descriptor.TransformSeedRepository;
import com.dalnono.elnero.transform.repository.serializer.TransformSeedSerializer;
import com.dalnono.elnero.util.FastURL;
import com.dalnono.elnero.util.FileUtilities;
import com.dalnono.elnero.util.StringUtilities;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;

/**
 * File-system backed seed store: each seed is a ".seed" file under Elnero/Seeds in the config
 * root, and the "url" attribute on the file is how it is matched back to a seed. The in-memory map
 * is loaded lazily and all access is guarded by TransformRepositoriesLock.LOCK.
 */
public class FSTransformSeedRepository extends TransformSeedRepository {
    private static final String ELNERO_FOLDER = "Elnero";
    private static final String SEED_FOLDER = "Seeds";
    private static final String EXTENSION = "seed";

    private static final String ATTR_DISPLAY_NAME = "displayName";
    private static final String ATTR_DESCRIPTION = "description";
    private static final String ATTR_URL = "url";
    private static final String ATTR_ENABLED = "enabled";
    
    private final FileObject _configRoot;
    /**
     * A null value means not loaded yet; getSeeds fills it from disk on demand, and update sets it
     * back to null to force a reload.
     */
    private Map<FastURL, TransformSeed> _seeds;
    
    public FSTransformSeedRepository() {
        this(FileUtil.getConfigRoot());
    }
    
    public FSTransformSeedRepository(FileObject configRoot) {
        _configRoot = configRoot;
    }

    /**
     * HashMap.put replaces an entry only when the keys are equal, so a URL that differs only in
     * case from an existing key becomes a second entry.
     */
    public void add(TransformSeed seed) {
        synchronized(TransformRepositoriesLock.LOCK){
            Map<FastURL, TransformSeed> seeds = getSeeds();
            seeds.put(seed.getUrl(), seed);
            save(seed);
        }
    }

    /**
     * An IOException is printed and swallowed, so the map can hold a seed whose file was never
     * written.
     */
    private void save(TransformSeed seed){
        synchronized (TransformRepositoriesLock.LOCK) {
            try {
                // An existing file is overwritten in place; otherwise a new file is named from the
                // display name with illegal characters replaced, and createUniqueFile keeps it
                // distinct within the folder.
                FileObject fo = getFile(seed.getUrl());
                if(fo != null){
                    update(fo, seed);
                }
                else{
                    FileObject folder = getOrCreateSeedFolder();
                    fo = FileUtilities.createUniqueFile(folder, FileUtilities.replaceIllegalChars(seed.getDisplayName()), EXTENSION);
                    update(fo, seed);
                }
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    private FileObject getOrCreateSeedFolder() throws IOException{
        return FileUtilities.getOrCreate(getOrCreateElneroFolder(), SEED_FOLDER);
    }

    private FileObject getOrCreateElneroFolder() throws IOException {
        return FileUtilities.getOrCreate(_configRoot, ELNERO_FOLDER);
    }

    /**
     * The url attribute set here is what getFile, remove and createSeed match on later, so every
     * written file needs it.
     */
    private static void update(FileObject fo, TransformSeed seed) throws IOException {
        TransformSeedSerializer serializer = TransformSeedSerializer.getDefault();
        try (OutputStream os = new BufferedOutputStream(fo.getOutputStream())) {
            serializer.write(seed, os, false);
            fo.setAttribute("url", seed.getUrl().toString());
        }
    }
    
    /**
     * Replaces the whole store. After the files are deleted and the map is dropped, the first add
     * reloads from a folder with no seed files, which gives an empty map that the loop then fills.
     * If the input holds two seeds with the same URL, the second one overwrites the first one's
     * file.
     */
    public void update(Iterable<TransformSeed> seeds) {
        synchronized (TransformRepositoriesLock.LOCK) {
            deleteSeedFiles();
            _seeds = null;
            for (TransformSeed seed : seeds) {
                add(seed);
            }
        }
    }

    /**
     * Only plain ".seed" files are deleted; a failed delete is printed and the loop goes on to the
     * next file.
     */
    private void deleteSeedFiles(){
        FileObject[] seedFiles = getSeedFiles();
            for (FileObject seedFile : seedFiles) {
                try {
                    seedFile.delete();
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
    }
    
    private void deleteSeedFolder(){
        FileObject folder = getSeedFolder();
        if(folder != null){
            try {
                folder.delete();
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    /**
     * Every file whose attribute matches without regard to case is deleted. A file with no
     * attribute gives null, and equalsIgnoreCase returns false for it. The map is touched only
     * when it is loaded; otherwise the next load reads the files that remain.
     */
    public void remove(FastURL url) {
        synchronized (TransformRepositoriesLock.LOCK) {
            for (FileObject fo : getSeedFiles()) {
                if (url.toString().equalsIgnoreCase((String)fo.getAttribute(ATTR_URL))) {
                    try {
                        fo.delete();
                        if (_seeds != null) {
                            removeIgnoreCase(url);
                        }
                    } catch (Exception ex) {
                        Exceptions.printStackTrace(ex);
                    }
                }
            }
        }
    }
    
    /**
     * The keys are collected first because removing from the map while iterating its entrySet
     * would throw ConcurrentModificationException.
     */
    private void removeIgnoreCase(FastURL url){
        List<FastURL> toRemove = new ArrayList<FastURL>();
        for (Map.Entry<FastURL, TransformSeed> entry : _seeds.entrySet()){
            FastURL key = entry.getKey();
            if(key.equalsIgnoreCase(url)){
                toRemove.add(key);
            }
        }
        for (FastURL fastURL : toRemove){
            _seeds.remove(fastURL);
        }
    }

    public void updateUrl(String oldUrl, String newUrl){
        synchronized (TransformRepositoriesLock.LOCK) {
            FastURL oldFastUrl = new FastURL(oldUrl);
            TransformSeed seed = get(oldFastUrl);
            if (seed == null) {
                throw new IllegalArgumentException("Transform Seed does not exist with URL: " + oldUrl);
            }

            FastURL url = new FastURL(newUrl);
            // Enabled is read before the rebuild because the constructor below does not take it,
            // and it is restored with setEnabled afterwards.
            boolean enabled = seed.isEnabled();

            seed = new TransformSeed(
                    url,
                    seed.getDisplayName(),
                    seed.getDescription(),
                    seed.getGlobalTxProperties(),
                    seed.getGlobalTxSettings()
            );
            seed.setEnabled(enabled);

            // The entry and file for the old URL are removed before the new URL is added.
            remove(oldFastUrl);
            add(seed);
        }
    }

    /**
     * Returns null when either folder is missing and never creates one, so read paths leave the
     * file system unchanged.
     */
    private FileObject getSeedFolder(){
        FileObject elneroFolder = _configRoot.getFileObject(ELNERO_FOLDER);
        if(elneroFolder != null)
            return elneroFolder.getFileObject(SEED_FOLDER);
        else
            return null;
    }
    
    /**
     * Scans only the direct children and keeps files with the extension "seed"; a missing folder
     * yields an empty array.
     */
    private FileObject[] getSeedFiles(){
        ArrayList<FileObject> seedFileList = new ArrayList<FileObject>();
        FileObject folder = getSeedFolder();
        if(folder != null){
            for (Enumeration<? extends FileObject> files =  folder.getChildren(false); files.hasMoreElements();) {
                FileObject seedFile = files.nextElement();
                if (!seedFile.isFolder() && EXTENSION.equals(seedFile.getExt())) {
                    seedFileList.add(seedFile);
                }
            }
        }
        
        return seedFileList.toArray(new FileObject[seedFileList.size()]);
    }
    
    @Override
    public TransformSeed[] getAll(){
        synchronized (TransformRepositoriesLock.LOCK) {
            Map<FastURL, TransformSeed> seedsMap = getSeeds();
            Collection<TransformSeed> seeds = seedsMap.values();

            // The order follows HashMap iteration and is unspecified.
            return seeds.toArray(new TransformSeed[0]);
        }
    }

    /**
     * Handles two file forms. A non-empty file is parsed by the serializer, and any read failure
     * is printed and yields null. An empty file is built from its attributes and needs a non-empty
     * url attribute, or it yields null. load skips null results.
     */
    private static TransformSeed createSeed(FileObject file) throws MalformedURLException{
        TransformSeed seed = null;
        long size = file.getSize();
        if (size > 0) {
            TransformSeedSerializer serializer = TransformSeedSerializer.getDefault();
            InputStream is = null;
            try {
                is = file.getInputStream();
                seed = serializer.read(is);
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        } else {
            String displayName = (String)file.getAttribute(ATTR_DISPLAY_NAME);
            String urlString = (String)file.getAttribute(ATTR_URL);
            if(!StringUtilities.isNullOrEmpty(urlString)){
                seed = new TransformSeed(new FastURL(urlString), displayName);
                seed.setDescription((String)file.getAttribute(ATTR_DESCRIPTION));
                
                Object enabledAttr = file.getAttribute(ATTR_ENABLED);
                // A missing enabled attribute means enabled, so an empty file with only a url
                // attribute loads as an enabled seed.
                seed.setEnabled(enabledAttr == null ? true : (Boolean)enabledAttr);
            }
        }

        return seed;
    }
    
    public TransformSeed get(FastURL url){
        synchronized (TransformRepositoriesLock.LOCK) {
            return getIgnoreCase(url);
        }
    }
    
    private TransformSeed getIgnoreCase(FastURL url){
        FastURL foundUrl = null;
        TransformSeed seed = null;
        for (Map.Entry<FastURL, TransformSeed> entry : getSeeds().entrySet()){
            FastURL key = entry.getKey();
            if(key.equalsIgnoreCase(url)){
                foundUrl = key;
                seed = entry.getValue();
            }
        }
        
        if(seed != null && foundUrl != null && !foundUrl.equals(url)){
            seed.setUrl(url);
            save(seed);
        }
        
        return seed;
    }
    
    /**
     * Exact, case-sensitive match that returns the first file found; a file with no attribute
     * gives null, and equals returns false for it.
     */
    private FileObject getFile(FastURL url){
        for (FileObject fo : getSeedFiles()) {
            Object fileURL = fo.getAttribute(ATTR_URL);
            if (url.toString().equals(fileURL)) {
                return fo;
            }
        }
        
        return null;
    }

    /**
     * A null or empty array leaves the store unchanged rather than clearing it; otherwise the
     * files are deleted here and again inside update.
     */
    public void set(TransformSeed[] seeds) throws IOException{
        synchronized (TransformRepositoriesLock.LOCK) {
            if (seeds != null && seeds.length != 0) {
                deleteSeedFiles();
                update(Arrays.asList(seeds));
            }
        }
    }
    
    /**
     * Filters the loaded map by isEnabled; the order follows HashMap iteration.
     */
    public TransformSeed[] getEnabled(){
        synchronized (TransformRepositoriesLock.LOCK) {
            TransformSeed[] seeds;
            ArrayList<TransformSeed> enabledSeeds = new ArrayList<TransformSeed>();
            for (Map.Entry<FastURL, TransformSeed> entry : getSeeds().entrySet()) {
                TransformSeed seed = entry.getValue();
                if (seed.isEnabled()) {
                    enabledSeeds.add(seed);
                }
            }
            seeds = enabledSeeds.toArray(new TransformSeed[enabledSeeds.size()]);
            return seeds;
        }

    }

    /**
     * The check and the load run under the lock, so two threads cannot both start a load.
     */
    private Map<FastURL, TransformSeed> getSeeds() {
        synchronized (TransformRepositoriesLock.LOCK) {
            if (_seeds == null) {
                load();
            }
            return _seeds;
        }
    }
    
    /**
     * Seeds that cannot be read are left out. When two files hold the same URL, the one read later
     * replaces the earlier entry.
     */
    private void load(){
        synchronized (TransformRepositoriesLock.LOCK) {
            _seeds = new HashMap<FastURL, TransformSeed>();
            for (FileObject fo : getSeedFiles()) {
                try {
                    TransformSeed seed = createSeed(fo);
                    if (seed != null) {
                        _seeds.put(seed.getUrl(), seed);

                    }
                } catch (MalformedURLException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }
    }
}
