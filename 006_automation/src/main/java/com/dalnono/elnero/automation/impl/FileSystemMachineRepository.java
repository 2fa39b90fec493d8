/*
 * Keeps machines in a lazily built cache that maps each descriptor to its backing file. The cache
 * is filled on first access from the ".machine" files directly inside the machines folder, and is
 * not reloaded after that. `add`, `update` and `remove` write through to the file and the cache,
 * then fire a repository event. Text attributes are XML-escaped on save and unescaped on load, and
 * hub items are stored as one ';'-joined string.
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
import org.apache.commons.lang.StringEscapeUtils;
import org.openide.filesystems.FileLock;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

/**
 * Stores each machine as a "<name>.machine" file under Elnero/<folder> in the config root, with
 * metadata in file attributes and the script text as the file content.
 */
public class FileSystemMachineRepository extends MachineRepository {

    private static final String ELNERO_FOLDER = "Elnero";
    private static final String EXTENSION = "machine";
    private String _machinesFolder;
    /**
     * Null until the first `map()` call, which loads it from disk.
     */
    private Map<MachineDescriptor, FileObject> _map;
    private FileObject _configRoot;

    public FileSystemMachineRepository() {
        // Without an explicit folder, machines go to "Machines" under the Elnero folder.
        this(FileUtil.getConfigRoot());
    }

    public FileSystemMachineRepository(FileObject configRoot) {
        this("Machines", configRoot);
    }

    public FileSystemMachineRepository(String folder) {
        this(folder, FileUtil.getConfigRoot());
    }

    public FileSystemMachineRepository(String folder, FileObject configRoot) {
        _machinesFolder = folder;
        _configRoot = configRoot;
    }

    @Override
    public synchronized Collection<? extends MachineDescriptor> getAll() throws IOException {
        // Returns the cache's key set view, so later adds and removes are visible through it.
        Collection<MachineDescriptor> machines = map().keySet();
        
        return machines;
    }

    /**
     * The creating lookups are used only by `add`. `getMachinesFolder` returns null rather than
     * creating folders, so a read never creates anything on disk.
     */
    private FileObject getOrCreateMachinesFolder() throws IOException {
        return FileUtilities.getOrCreate(getOrCreateElneroFolder(), _machinesFolder);
    }

    private FileObject getOrCreateElneroFolder() throws IOException {
        return FileUtilities.getOrCreate(_configRoot, ELNERO_FOLDER);
    }

    private FileObject getMachinesFolder() {
        FileObject f = _configRoot.getFileObject(ELNERO_FOLDER);
        if (f != null) {
            return f.getFileObject(_machinesFolder);
        }

        return null;
    }

    private Map<MachineDescriptor, FileObject> map() throws IOException {
        if (_map == null) {
            _map = load();
        }

        return _map;
    }

    private Map<MachineDescriptor, FileObject> load() throws IOException {
        Map<MachineDescriptor, FileObject> map = new HashMap<MachineDescriptor, FileObject>();

        FileObject folder = getMachinesFolder();
        if (folder != null) {
            // Passing false lists only the files directly in the folder, not those in subfolders.
            Enumeration<? extends FileObject> fileEnum = folder.getData(false);
            while (fileEnum.hasMoreElements()) {
                FileObject file = fileEnum.nextElement();

                String ext = file.getExt();
                if (EXTENSION.equals(ext)) {
                    // The descriptor built from the file becomes the cache key, and its name is
                    // the file name without the extension.
                    MachineDescriptor info = load(file);
                    map.put(info, file);
                }
            }
        }

        return map;
    }

    protected MachineDescriptor load(FileObject file) throws IOException {
        String displayName = StringEscapeUtils.unescapeXml((String) file.getAttribute("displayName"));
        String description = StringEscapeUtils.unescapeXml((String) file.getAttribute("description"));
        MachineDescriptor descriptor = new MachineDescriptor(file.getName(), displayName, description);
        // If the boolean attributes are missing, `enabled` defaults to true, and `readonly` and
        // `favorite` default to false.
        descriptor.setEnabled(getAttribute(file, "enabled", true));
        descriptor.setAuthor(StringEscapeUtils.unescapeXml((String) file.getAttribute("author")));
        descriptor.setData(readText(file));
        // The MIME type is always set to plain text, whatever the stored content is.
        descriptor.setMimeType("text/plain");
        descriptor.setReadOnly(getAttribute(file, "readonly", false));
        descriptor.setFavorite(getAttribute(file, "favorite", false));
        String hubItems = getAttribute(file, "hubItems", null);
        // Example: "alpha;beta" becomes the ordered set {alpha, beta}. A missing or empty
        // attribute gives an empty set.
        if(StringUtilities.isNullOrEmpty(hubItems)) {
            descriptor.setHubItems(Collections.<String>emptySet());
        } else {
            descriptor.setHubItems(new LinkedHashSet<>(Arrays.asList(hubItems.split(";"))));
        }

        return descriptor;
    }

    private void save(FileObject file, MachineDescriptor machine) throws IOException {
        try (OutputStream out = new BufferedOutputStream(file.getOutputStream())) {
            file.setAttribute("enabled", machine.isEnabled());
            // The content is written as UTF-8, matching `readText`.
            IOUtils.write((String) machine.getData(), out, "UTF-8");
            file.setAttribute("displayName", StringEscapeUtils.escapeXml(machine.getDisplayName()));
            file.setAttribute("description", StringEscapeUtils.escapeXml(machine.getDescription()));
            file.setAttribute("author", StringEscapeUtils.escapeXml(machine.getAuthor()));
            file.setAttribute("readonly", machine.isReadOnly());
            file.setAttribute("favorite", machine.isFavorite());
            // Example: {alpha, beta} is stored as "alpha;beta". An empty set is stored as "",
            // which `load` reads back as an empty set.
            file.setAttribute("hubItems", machine.getHubItems().stream().map(Object::toString).collect(Collectors.joining(";")));
            String name = machine.getName();

            if (hasIllegalCharacters(name)) {
                throw new IOException(name + " contains illegal characters.");
            }

            // The file is renamed when the descriptor name differs from the file name; if no lock
            // is obtained the rename is skipped without error. The stream holds the file's lock
            // until it is closed, so it is closed first.
            out.close();
            // Example: a descriptor renamed from "old" turns old.machine into <newname>.machine,
            // keeping the extension.
            if (!file.getName().equals(name)) {
                try (FileLock lock = file.lock()) {
                    if (lock != null) {
                        file.rename(lock, name, EXTENSION);
                    }
                }
            }
        }
    }

    private String readText(FileObject file) throws IOException {
        String text = "";
        InputStream is = null;
        try {
            is = file.getInputStream();
            StringWriter writer = new StringWriter();
            // The text is decoded as UTF-8, matching the encoding used in `save`.
            IOUtils.copy(is, writer, "UTF-8");
            text = writer.toString();
        } finally {
            if (is != null) {
                is.close();
            }
        }
        
        return text;
    }    
    

    /**
     * The attribute must be a String or absent; null means absent.
     */
    private String getAttribute(FileObject file, String name, String defaultValue) {
        String s = (String) file.getAttribute(name);
        if (s == null) {
            return defaultValue;
        } else {
            return s;
        }
    }

    private boolean getAttribute(FileObject file, String name, boolean defaultValue) {
        Boolean b = (Boolean) file.getAttribute(name);
        if (b == null) {
            return defaultValue;
        } else {
            return b;
        }
    }

    @Override
    public synchronized void add(MachineDescriptor descriptor) throws IOException {
        FileObject folder = getOrCreateMachinesFolder();

        String name = descriptor.getName();
        if (hasIllegalCharacters(name)) {
            throw new IOException(name + " contains illegal characters.");
        }

        // The file name is the machine name plus ".machine", so `load` later recovers the same
        // name.
        FileObject file = folder.createData(String.format("%s.%s", name, EXTENSION));
        save(file, descriptor);
        // The cache is updated and the event fired only after `save` succeeds. If an exception is
        // thrown, the descriptor is not cached.
        map().put(descriptor, file);
        fireItemAdded(descriptor);
    }

    @Override
    public synchronized void update(MachineDescriptor descriptor) throws IOException {
        // The lookup uses the descriptor itself as the map key, so the descriptor has to match a
        // key already in the cache.
        FileObject file = map().get(descriptor);
        if (file == null) {
            throw new IOException(String.format("Descriptor '%s' not in cache.", descriptor.getName()));
        }

        save(file, descriptor);
        fireItemChanged(descriptor);
    }

    private static String replaceIllegalChars(String filename) {
        return filename.replaceAll("[^A-Za-z0-9._ ]", "_");
    }

    @Override
    public synchronized void remove(MachineDescriptor descriptor) throws IOException {
        FileObject file = map().get(descriptor);
        // A descriptor that is not in the cache is ignored: nothing is deleted and no event is
        // fired.
        if (file != null) {
            file.delete();
            map().remove(descriptor);
            fireItemRemoved(descriptor);
        }
    }

    @Override
    public MachineDescriptor get(String id) throws IOException {
        // Scans the cache linearly by name and returns the first match, or null if none matches.
        for(MachineDescriptor desc : map().keySet()) {
            if(desc.getName().equals(id))
                return desc;
        }
        return null;
    }

    private boolean hasIllegalCharacters(String name) {
        // Allowed characters are letters, digits, '.', '_', space and '-'. Example: "my-machine 1"
        // passes, while "a/b" fails.
        return name.matches(".*[^A-Za-z0-9._ -].*");
    }
}
