/*
 * Persists viewlets per view ID in the configuration file system and mirrors them in a lazily
 * loaded in-memory map. The first getAll call reads every view subfolder, deserializing each .mtvs
 * file through ViewletSerializer and applying its stored flags. setAll reconciles one view's
 * folder with a given set: it deletes files whose viewlet is absent, rewrites or re-attributes
 * files whose viewlet is present, and writes files for the rest. It then replaces the cached set
 * and notifies listeners. Files and viewlets are matched through Viewlet.equals.
 */
package com.dalnono.elnero.view.customization.ui;

import com.dalnono.elnero.util.FileUtilities;
import com.dalnono.elnero.view.customization.api.Viewlet;
import com.dalnono.elnero.view.customization.api.ViewletSerializer;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.openide.filesystems.FileObject;
import org.openide.util.Exceptions;
import org.openide.util.Utilities;

/**
 * Stores viewlets as .mtvs files in one subfolder per view ID under Elnero/Viewlets/. The file
 * attributes hold the read-only, toolbar, menu and icon flags.
 */
public class DefaultViewletRegistry extends ViewletRegistry {
    /**
     * When true, debugLog prints each remove, update and add decision made during setAll to
     * standard output.
     */
    private static final boolean DEBUG = false;
    private static final String VIEWLETS_FOLDER = "Elnero/Viewlets/";
    private static final String EXT = "mtvs";
    private static final String ATTR_READ_ONLY = "readonly";
    private static final String ATTR_IN_TOOLBAR = "inToolbar";
    private static final String ATTR_IN_MENU = "inMenu";
    private static final String ATTR_ICON = "icon";
    /**
     * Used for flag attributes that are missing or not stored as a Boolean.
     */
    private static final boolean BOOL_DEFAULT = false;
    
    /**
     * Keyed by view ID, which is the subfolder name. It stays null until the first getAll call and
     * is then reused and mutated in place.
     */
    private Map<String, Set<Viewlet>> _viewlets;
    /**
     * Listeners get one event per setAll call, with the view ID as the property name.
     */
    private final PropertyChangeSupport _changeSupport = new PropertyChangeSupport(this);
    
    public DefaultViewletRegistry() {
        // Only the no-argument constructor sets this system property; the constructor that takes a
        // config root leaves it unchanged.
        System.setProperty("polyglot.js.nashorn-compat", "true");
    }

    public DefaultViewletRegistry(FileObject configRoot) {
        super(configRoot);
    }
    
    @Override
    public Set<Viewlet> getAll(String viewID) {
        // The wrapper blocks changes by callers but still reflects later setAll calls, because it
        // wraps the cached set itself.
        Set<Viewlet> viewlets = getViewlets(viewID);
        return Collections.unmodifiableSet(viewlets);
    }
    
    @Override
    public Map<String, Set<Viewlet>> getAll() {
        // Disk is read only once, so changes made on disk outside setAll are not picked up
        // afterwards.
        if(_viewlets == null)
            _viewlets = load();
        return _viewlets;
    }
    
    /**
     * An unknown view ID gets a new empty set stored in the map, so this never returns null.
     */
    private Set<Viewlet> getViewlets(String viewID) {
        Set<Viewlet> viewlets = getAll().get(viewID);
        if(viewlets == null) {
            viewlets = new HashSet<>();
            getAll().put(viewID, viewlets);
        }
        return viewlets;
    }
    
    @Override
    public void setAll(String viewID, Set<Viewlet> viewlets) {
        // Disk work runs in a fixed order: deletions first, then updateModified, which returns the
        // viewlets it found no file for, then addNew writes those. Only after that is the cached
        // set replaced, so the cache matches the argument even if a file step failed and its
        // IOException was only printed.
        removeMissing(viewID, viewlets);
        Set<Viewlet> newViewlets = updateModified(viewID, viewlets);
        addNew(viewID, newViewlets);
        getViewlets(viewID).clear();
        getViewlets(viewID).addAll(viewlets);
        // With both old and new values null, PropertyChangeSupport always fires, so listeners are
        // notified even when nothing changed.
        _changeSupport.firePropertyChange(viewID, null, null);
    }
    
    @Override
    public void addListener(PropertyChangeListener listener) {
        _changeSupport.addPropertyChangeListener(listener);
    }
    
    @Override
    public void removeListener(PropertyChangeListener listener) {
        _changeSupport.removePropertyChangeListener(listener);
    }
    
    private Map<String, Set<Viewlet>> load() {
        Map<String, Set<Viewlet>>  viewletsPerView = new HashMap<>();
        try {
            FileObject folder = getFolder();
            if(folder != null) {
                for(FileObject folderObject : folder.getChildren()) {
                    // Only direct subfolders count; loose files under the viewlets folder are
                    // ignored.
                    if(folderObject.isFolder()) {
                        Set<Viewlet> viewlets = load(folderObject);
                        viewletsPerView.put(folderObject.getName(), viewlets);
                    } 
                }
            }
        } catch (IOException ex) {
            // The views read so far are still returned, and getAll caches this partial, possibly
            // empty, map.
            Exceptions.printStackTrace(ex);
        }
        
        return viewletsPerView;
    }
    
    private Set<Viewlet> load(FileObject folder) {
        Set<Viewlet> viewlets = new HashSet<>();
        try {
            for(FileObject fileObject : folder.getChildren()) {
                // Nested folders and files with other extensions are skipped.
                if(!fileObject.isFolder() && EXT.equals(fileObject.getExt())) {
                    Viewlet viewlet = load(folder.getName(), fileObject);
                    if(viewlet != null) {
                        // The flags are applied after deserializing, from the file's attributes. A
                        // missing or non-Boolean attribute gives false, and a non-String icon
                        // gives null.
                        viewlet.setReadOnly(getBoolAttr(fileObject, ATTR_READ_ONLY, BOOL_DEFAULT));
                        viewlet.setInToolbar(getBoolAttr(fileObject, ATTR_IN_TOOLBAR, BOOL_DEFAULT));
                        viewlet.setInMenu(getBoolAttr(fileObject, ATTR_IN_MENU, BOOL_DEFAULT));
                        viewlet.setIcon(getStrAttr(fileObject, ATTR_ICON));
                        viewlets.add(viewlet);
                    }
                }
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        return viewlets;
    }
    
    private String getStrAttr(FileObject fileObject, String attr) {
        String value = null;
        Object obj = fileObject.getAttribute(attr);
        if(obj instanceof String) {
            value = (String) obj;
        }
        return value;
    }
    
    private boolean getBoolAttr(FileObject fileObject, String attr, boolean def) {
        boolean value = def;
        Object obj = fileObject.getAttribute(attr);
        if(obj instanceof Boolean) {
            value = (Boolean) obj;
        }
        return value;
    }

    /**
     * The stream is closed even when read throws, and the IOException is passed on to the caller.
     */
    private Viewlet load(String viewID, FileObject fileObject) throws IOException {
        InputStream inputStream = null;
        Viewlet viewlet = null;
        try {
            inputStream = fileObject.getInputStream();
            viewlet = ViewletSerializer.getDefault().read(viewID, inputStream);
        } finally {
            if(inputStream != null)
                inputStream.close();
        }
        return viewlet;
    }
    
    private void removeMissing(String viewID, Set<Viewlet> viewlets) {
        try {
            FileObject folder = getFolder(viewID);
            for (FileObject fileObject : folder.getChildren()) {
                if(EXT.equals(fileObject.getExt())) {
                    Viewlet saved = load(viewID, fileObject);
                    // A file is kept only if an equal viewlet is in the new set. For example, with
                    // files for A and B and a new set {A}, B's file is deleted.
                    if(!viewlets.contains(saved)) {
                        debugLog("Remove: " + fileObject);
                        fileObject.delete();
                    }
                }
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    private Set<Viewlet> updateModified(String viewID, Set<Viewlet> viewlets) {
        // Starts as a copy of the argument and drops each viewlet that matches an existing file,
        // so what remains has no file yet. For example, with argument {A, C} and a folder holding
        // A.mtvs, A is handled here and {C} is returned.
        Set<Viewlet> newViewlets = new HashSet(viewlets);
        try {
            FileObject folder = getFolder(viewID);
            for (FileObject fileObject : folder.getChildren()) {
                if(EXT.equals(fileObject.getExt())) {
                    Viewlet saved = load(viewID, fileObject);
                    for (Viewlet viewlet : viewlets) {
                        if(saved.equals(viewlet)) {
                            // The file content is rewritten only when hasSimilarBindings reports a
                            // difference.
                            if(isBindingsModified(saved, viewlet)) {
                                debugLog("Update: "+fileObject);
                                update(viewID, viewlet, fileObject);
                            } else {
                                debugLog("Is up to date: " + fileObject);                                
                            }
                            // Attributes are synced whether or not the content was rewritten, so a
                            // change to only the toolbar, menu or icon still reaches disk.
                            updateAttributes(fileObject, viewlet);
                            newViewlets.remove(viewlet);
                        }
                    }
                }
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        return newViewlets;
    }

    private boolean isBindingsModified(Viewlet oldC, Viewlet newC) {
        return !oldC.hasSimilarBindings(newC);
    }

    /**
     * The read-only attribute is never written here; it is only read during load.
     */
    private void updateAttributes(FileObject fileObject, Viewlet viewlet) throws IOException {
        updateAttribute(fileObject, ATTR_IN_TOOLBAR, viewlet.isInToolbar());
        updateAttribute(fileObject, ATTR_IN_MENU, viewlet.isInMenu());
        updateAttribute(fileObject, ATTR_ICON, viewlet.getIcon());
    }

    private void updateAttribute(FileObject fileObject, String attr, Object newValue) throws IOException {
        Object oldValue = fileObject.getAttribute(attr);
        // Utilities.compareObjects treats two nulls as equal, so an attribute is written only when
        // its value changes, including a change to null.
        if(!Utilities.compareObjects(oldValue, newValue)) {
            fileObject.setAttribute(attr, newValue);
        }
    }

    private void addNew(String viewID, Set<Viewlet> viewlets) {
        try {
            FileObject folder = getFolder(viewID);
            for(Viewlet viewlet : viewlets) {
                save(viewID, viewlet, folder);
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    private void save(String viewID, Viewlet viewlet, FileObject folder) throws IOException {
        String name = viewlet.getName();
        // The viewlet name has illegal characters replaced before it is passed to createUniqueFile
        // in the view folder.
        FileObject file = FileUtilities.createUniqueFile(folder, FileUtilities.replaceIllegalChars(name), EXT);
        OutputStream outputStream = null;
        try {
            debugLog("Add new: " + file);
            outputStream = new BufferedOutputStream(file.getOutputStream());
            ViewletSerializer.getDefault().write(viewID, viewlet, outputStream);
            // Attributes are set while the stream is still open, and the finally block closes it
            // even if writing fails.
            updateAttributes(file, viewlet);
        } finally {
            if(outputStream != null)
                outputStream.close();
        }
    }

    private void update(String viewID, Viewlet viewlet, FileObject file) throws IOException {
        // Overwrites only the file content; the caller handles attributes.
        try (OutputStream outputStream = new BufferedOutputStream(file.getOutputStream())) {
            ViewletSerializer.getDefault().write(viewID, viewlet, outputStream);
        }
    }
    
    private void debugLog(String text) {
        if(DEBUG) System.out.println(text);
    }
    
    private FileObject getFolder() throws IOException {
        return FileUtilities.getOrCreate(_configRoot, VIEWLETS_FOLDER);
    }
    
    /**
     * _configRoot comes from the superclass, and the view folder path is the base path followed
     * directly by the view ID.
     */
    private FileObject getFolder(String viewID) throws IOException {
        return FileUtilities.getOrCreate(_configRoot, VIEWLETS_FOLDER + viewID);
    }
}
