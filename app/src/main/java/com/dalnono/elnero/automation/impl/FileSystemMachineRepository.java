/*
 * Keeps machines as files in a folder under the config root and serves them through an in-memory
 * map from descriptor to file. The map is filled on first use by reading every .machine file in
 * the folder, and add, update and remove write to disk, adjust the map and then notify listeners.
 * The add, update, remove and getAll methods are synchronized on the repository, and folders are
 * created only when a machine is added.
 */
package com.dalnono.elnero.automation.impl;

import com.dalnono.elnero.automation.MachineDescriptor;
import com.dalnono.elnero.automation.MachineRepository;
import com.dalnono.elnero.util.FileUtilities;
import com.dalnono.elnero.util.StringUtilities;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.openide.filesystems.FileLock;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

/**
 * Stores each machine as "<name>.machine" under Elnero/<machinesFolder> in the config root. The
 * script is the file content and the metadata is kept as file attributes.
 */
public class FileSystemMachineRepository extends MachineRepository {
    private static final String ELNERO_FOLDER = "Elnero";
    private static final String EXTENSION = "machine";

    private String _machinesFolder;
    /**
     * Cache of every loaded or added descriptor and its file, null until first use; lookups rely
     * on the descriptor's equals and hashCode.
     */
    private Map<MachineDescriptor, FileObject> _map;
    private FileObject _configRoot;

    public FileSystemMachineRepository() {
        this(FileUtil.getConfigRoot());
    }

    public FileSystemMachineRepository(FileObject configRoot) {
        this("Machines", configRoot);
    }

    public FileSystemMachineRepository(String machinesFolder) {
        this(machinesFolder, FileUtil.getConfigRoot());
    }
    
    public FileSystemMachineRepository(String machinesFolder, FileObject configRoot) {
        _machinesFolder = machinesFolder;
        _configRoot = configRoot;
    }

    @Override
    public synchronized Collection<? extends MachineDescriptor> getAll() throws IOException {
        // Returns the map's key set view, which reflects later adds and removes.
        return map().keySet();
    }

    private FileObject getOrCreateMachinesFolder() throws IOException{
        return FileUtilities.getOrCreate(getOrCreateElneroFolder(), _machinesFolder);
    }

    private FileObject getOrCreateElneroFolder() throws IOException{
        return FileUtilities.getOrCreate(_configRoot, ELNERO_FOLDER);
    }

    /**
     * Looks up without creating, so loading from a missing folder gives an empty map and leaves
     * the disk untouched.
     */
    private FileObject getMachinesFolder(){
        FileObject elneroFolder = _configRoot.getFileObject(ELNERO_FOLDER);
        if(elneroFolder != null){
            return elneroFolder.getFileObject(_machinesFolder);
        }
        return null;
    }
    
    /**
     * Loads once; after that the cache changes only through add, update and remove in this class.
     */
    private Map<MachineDescriptor, FileObject> map() throws IOException {
        if (_map == null) {
            _map = load();
        }
        return _map;
    }

    private Map<MachineDescriptor, FileObject> load() throws IOException {
        Map<MachineDescriptor, FileObject> map = new HashMap<>();
        FileObject machineFolder = getMachinesFolder();
        if(machineFolder != null){
            // Only direct, non-folder children are read; subfolders and files with other
            // extensions are skipped.
            Enumeration<? extends FileObject> children = machineFolder.getData(false);
            while(children.hasMoreElements()){
                FileObject fileObject = children.nextElement();
                if (EXTENSION.equals(fileObject.getExt())) {
                    MachineDescriptor info = load(fileObject);
                    map.put(info, fileObject);
                }
            }
        }
        return map;
    }
    
    /**
     * Missing attributes fall back to defaults: enabled true, read-only and favorite false, and no
     * hub items; the machine name is the file name without its extension.
     */
    protected MachineDescriptor load(FileObject file) throws IOException {
        String displayName = unescapeXml((String) file.getAttribute("displayName"));
        String descr = unescapeXml((String) file.getAttribute("description"));
        MachineDescriptor machine = new MachineDescriptor(file.getName(), displayName, descr);
        Boolean b = getAttribute(file, "enabled", true);
        machine.setEnabled(b);
        machine.setAuthor(unescapeXml((String) file.getAttribute("author")));
        machine.setData(readText(file));
        machine.setMimeType("text/plain");
        
        machine.setReadOnly(getAttribute(file, "readonly", false));
        machine.setFavorite(getAttribute(file, "favorite", false));
        
        String hubItemsStr = getAttribute(file, "hubItems", null);
        if(StringUtilities.isNullOrEmpty(hubItemsStr)){
            machine.setHubItems(Collections.emptySet());
        }else{
            // Splits the stored list on ';', dropping repeats but keeping first order, so "a;b;a"
            // gives [a, b].
            machine.setHubItems(new LinkedHashSet<>(Arrays.asList(hubItemsStr.split(";"))));
        }
        
        return machine;
    }

    private void save(FileObject file, MachineDescriptor descr) throws IOException {
        try(OutputStream os = new BufferedOutputStream(file.getOutputStream())){
            file.setAttribute("enabled", descr.isEnabled());
            IOUtils.write((String) descr.getData(), os, "UTF-8");
            // Text attributes are stored XML-escaped and unescaped again in load.
            file.setAttribute("displayName", escapeXml(descr.getDisplayName()));
            file.setAttribute("description", escapeXml(descr.getDescription()));
            file.setAttribute("author", escapeXml(descr.getAuthor()));
            file.setAttribute("readonly", descr.isReadOnly());
            file.setAttribute("favorite", descr.isFavorite());
            // Joins hub items with ';' to match the split in load; an empty set is stored as an
            // empty string, which load turns back into an empty set.
            file.setAttribute("hubItems", descr.getHubItems().stream().map(Object::toString).collect(Collectors.joining(";")));
            String targetName = descr.getName();
            if(hasIllegalCharacters(targetName)){
                throw new IOException(targetName +" contains illegal characters.");
            }

            // If the descriptor was renamed, the file is renamed to match. It is skipped without
            // error if no lock is obtained. The stream holds the file's lock until it is closed,
            // so it is closed first.
            os.close();
            if (!file.getName().equals(targetName)) {
                try (FileLock lock = file.lock()) {
                    if (lock != null) {
                        file.rename(lock, targetName, EXTENSION);
                    }
                }
            }
        }
    }

    private String readText(FileObject file) throws IOException {
        InputStream is = null;
        try {
            is = file.getInputStream();
            StringWriter writer = new StringWriter();
            IOUtils.copy(is, writer, "UTF-8");
            return writer.toString();
        } finally {
            // Closes the stream even when reading fails.
            if (is != null) {
                is.close();
            }
        }
    }

    private String getAttribute(FileObject file, String attrName, String def) {
        String s = (String) file.getAttribute(attrName);
        return (s != null) ? s : def;
    }
    
    /**
     * A present attribute must be a Boolean, else the cast throws; an absent attribute gives the
     * default.
     */
    private boolean getAttribute(FileObject file, String attrName, boolean def) {
        Boolean b = (Boolean) file.getAttribute(attrName);
        return (b != null) ? b : def;
    }
    
    @Override
    public synchronized void add(MachineDescriptor descr) throws IOException {
        // Creates the Elnero and machines folders on the first add if they are missing.
        FileObject mf = getOrCreateMachinesFolder();
        String targetName = descr.getName();
        // Rejects bad names before any file is created, so the folder gets no stray file.
        if(hasIllegalCharacters(targetName)){
            throw new IOException(targetName +" contains illegal characters.");
        }
        FileObject file = mf.createData(String.format("%s.%s", targetName, EXTENSION));
        save(file, descr);
        // Cached and announced only after saving succeeds; an exception from save leaves the map
        // and listeners unchanged.
        map().put(descr, file);
        fireItemAdded(descr);
    }

    @Override
    public synchronized void update(MachineDescriptor descr) throws IOException {
        // Finds the file by descriptor equality, so the descriptor must be one the repository
        // already holds.
        FileObject file = map().get(descr);
        if(file == null){
            throw new IOException(String.format("Descriptor '%s' not in cache.", descr.getName()));
        }
        save(file, descr);
        fireItemChanged(descr);
    }
    
    public static String escapeXml(String text){
        // Escapes for XML 1.1 and then passes the result through a StringUtilities conversion
        // before storage.
        text = org.apache.commons.text.StringEscapeUtils.escapeXml11(text);
        text = StringUtilities.lang3EscapeHtml4ToLang2EscapeHtml(text);
        return text;
    }
    
    public static String unescapeXml(String text){
        return org.apache.commons.text.StringEscapeUtils.unescapeXml(text);
    }
    
    private static String replaceIllegalChars(String filename){
        return filename.replaceAll("[^A-Za-z0-9._ ]", "_");
    }

    @Override
    public synchronized void remove(MachineDescriptor descr) throws IOException {
        FileObject file = map().get(descr);
        if (file != null) {
            // Deletes the file first, so a failed delete throws before the cache or listeners
            // change.
            file.delete();
            map().remove(descr);
            fireItemRemoved(descr);
        }
    }

    @Override
    public MachineDescriptor get(String name) throws IOException {
        // Scans the cache linearly and returns the first descriptor with the exact name, or null
        // when none matches.
        for (MachineDescriptor descr : map().keySet()) {
            if (descr.getName().equals(name)) {
                return descr;
            }
        }
        return null;
    }

    private boolean hasIllegalCharacters(String name) {
        // Allows only letters, digits, dot, underscore, space and hyphen; "robot-1.v2" passes,
        // "a/b" fails, and an empty name passes because it has no character to reject.
        if(name.matches(".*[^A-Za-z0-9._ -].*")){
            return true;
        }
        return false;
    }
}
