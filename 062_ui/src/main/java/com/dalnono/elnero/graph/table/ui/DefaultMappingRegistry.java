/*
 * Keeps tabular mappings in a set in memory and mirrors each one as a file with extension EXT in
 * the mappings folder under the config root. The set is loaded on the first getAll, and every
 * lookup scans it by name. put, remove and setAll change the set first, then write, rewrite or
 * delete files and fire the matching MappingRegistry event. A file is matched to a mapping by
 * loading it and comparing the name stored inside, not by file name, because save sanitizes the
 * name and makes it unique. refreshProperties rebuilds column descriptors from the current type
 * specs and writes the result back through setAll.
 */
package com.dalnono.elnero.graph.table.ui;

import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.entity.api.ElneroLinkSpec;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.graph.table.io.api.PropertyToColumnMap;
import com.dalnono.elnero.graph.table.io.api.TabularGraph;
import com.dalnono.elnero.graph.table.io.api.TabularGraphEntity;
import com.dalnono.elnero.graph.table.io.api.TabularGraphLink;
import com.dalnono.elnero.graph.table.ui.serializer.MappingSerializer;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.typing.descriptor.SpecRegistry;
import com.dalnono.elnero.typing.descriptor.TypeSpec;
import com.dalnono.elnero.util.FileUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.openide.filesystems.FileObject;
import org.openide.util.Exceptions;

public class DefaultMappingRegistry extends MappingRegistry {
    /**
     * Fixed at false, so debugLog prints nothing; set it to true to trace file additions and
     * removals to standard output.
     */
    private static final boolean DEBUG = false;
    
    /**
     * Null until the first getAll fills it from the folder; other methods go through getAll rather
     * than this field so that load always runs first.
     */
    private Set<TabularGraph> _mappings;
    
    public DefaultMappingRegistry(){
        super();
    }
    
    public DefaultMappingRegistry(FileObject root){
        super(root);
    }

    /**
     * Linear scan through getAll, so it may trigger the first load. It returns the first mapping
     * whose name equals the argument, or null. A null name throws NullPointerException at
     * name.equals.
     */
    @Override
    public TabularGraph get(String name) {
        TabularGraph existing = null;
        for(TabularGraph mapping : getAll()){
            if(name.equals(mapping.getName())){
                existing = mapping;
                break;
            }
        }
        return existing;
    }

    @Override
    public Set<TabularGraph> getAll(){
        if(_mappings == null){            
            _mappings = load();
        }
        return _mappings;
    }
    
    /**
     * An IOException is printed rather than thrown, and the set has already been changed by then,
     * so after a failed write the set can hold a mapping that the folder does not.
     */
    @Override
    public void put(TabularGraph mapping) {
        try{
            TabularGraph existing = this.get(mapping.getName());
            if(existing != null){
                // The old instance is removed before adding, because HashSet.add keeps an element
                // that is already present and equal; without this step an equal old object could
                // stay in place of the new one.
                getAll().remove(existing);
                getAll().add(mapping);         
                // Update resolves the file by the name stored inside it, so a file saved under a
                // uniquified name is still found.
                update(mapping, getFolder());
            }
            else {                
                getAll().add(mapping);            
                save(mapping, getFolder());
            }            
        }catch(IOException ex){
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * Does nothing for an unknown name; otherwise it drops the mapping from the set and deletes
     * the first file whose stored name matches.
     */
    @Override
    public void remove(String name) {
        TabularGraph mapping = get(name);
        if(mapping != null){
            getAll().remove(mapping);
            delete(name);
        }
    }
    
    @Override
    public boolean contains(String name){
        return this.get(name) != null;
    }
    
    /**
     * The three passes must run in this order: deleteExisting lists the folder after deleteMissing
     * has run, so it only sees the surviving files. For example, with files {A, B} and argument
     * {B, C}: A's file is deleted, B has an equal file and is left alone, and C is saved as a new
     * file.
     */
    @Override
    public void setAll(Set<TabularGraph> mappings) {
        getAll().clear();
        getAll().addAll(mappings);
        
        deleteMissing(mappings);
        Set<TabularGraph> newMappings = deleteExisting(mappings);
        addNew(newMappings);
    }
    
    @Override
    public void refreshProperties() {
        // A copy is required: setAll clears the cached set before adding its argument, so passing
        // the cache itself would leave the registry empty.
        Set<TabularGraph> mappings = new HashSet<TabularGraph>(getAll());
        for (TabularGraph mapping : mappings) {
            for(TabularGraphEntity entity : mapping.getEntities()){
                String entityType = entity.getEntitySpecName();
                // Entity types are resolved by name in EntityRegistry; an unknown name gives a
                // null spec, and the helper then leaves that entity's columns unchanged.
                SpecRegistry registry = EntityRegistry.getDefault();
                refreshProperties(registry, registry.get(entityType), entity);
            }
            for(TabularGraphLink link : mapping.getLinks()){
                // Every link is refreshed against the manual link spec, whatever kind of link it
                // is.
                refreshProperties(LinkRegistry.getDefault(), ElneroLinkSpec.getManualSpec(), link);
            }
        }
        this.setAll(mappings);
    }
    
    /**
     * For each mapped column, it looks up the property by name among the type's aggregated
     * descriptors, inherited ones included, and stores a new DisplayDescriptor built from the
     * current one. A column whose property name no longer exists keeps its old descriptor.
     */
    private void refreshProperties(SpecRegistry registry, TypeSpec type, PropertyToColumnMap map) {
        if(type != null){
            DisplayDescriptorCollection displayDescriptors = InheritanceHelper.getAggregatedProperties(registry, type.getTypeName());
            for(int col : map.getColumns()){
                DisplayDescriptor prop = displayDescriptors.get(map.getProperty(col).getName());
                if(prop != null){
                    map.put(col, new DisplayDescriptor(prop));
                }
            }
        }
    }

    /**
     * Returns an empty set when there is no folder. The try wraps the whole loop, so an
     * IOException on one file stops the scan and returns the mappings read up to that point.
     */
    private Set<TabularGraph> load() {
        Set<TabularGraph> mappings = new HashSet<TabularGraph>();

        try {
            FileObject folder = getFolder();
            if (folder != null) {
                for (FileObject fo : folder.getChildren()) {
                    if (!fo.isFolder()) {
                        if (EXT.equals(fo.getExt())) {
                            TabularGraph mapping = load(fo);
                            if (mapping != null) {
                                mappings.add(mapping);
                            }
                        }
                    }
                }
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        return mappings;
    }
    
    /**
     * The stream is closed in the finally block even when MappingSerializer.read throws, and the
     * exception then propagates to the caller.
     */
    private TabularGraph load(FileObject mappingFile) throws IOException {
        InputStream is = null;
        TabularGraph mapping = null;
        try {
            is = mappingFile.getInputStream();
            return MappingSerializer.getDefault().read(is);
        }
        finally{
            if(is != null){
                is.close();
            }
        }
    }
    
    /**
     * A single try covers the loop, so the first failed save skips the remaining mappings.
     */
    private void addNew(Set<TabularGraph> newMappings) {
        try {
            FileObject folder = getFolder();
            for (TabularGraph m : newMappings) {
                save(m, folder);
            }
        }
        catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }
    
    private void save(TabularGraph mapping, FileObject folder) throws IOException {
        // The date is stamped before writing, so it is part of the serialized file.
        mapping.setSavedDate(new Date());
        // The file name comes from the mapping name with illegal characters replaced and is made
        // unique within the folder, so two saves never overwrite each other.
        FileObject mappingFile = FileUtilities.createUniqueFile(folder, FileUtilities.replaceIllegalChars(mapping.getName()), EXT);
        OutputStream os = null;
        try {
            debugLog("Add new: " + mappingFile);
            os = mappingFile.getOutputStream();
            MappingSerializer.getDefault().write(mapping, os);
            fireMappingAdded();
        }
        finally{
            if(os != null){
                os.close();
            }
        }
    }

    /**
     * Finds the file by loading each candidate and comparing stored names; this reads every file
     * until a match is found. With no match it falls back to save, which creates a new file and
     * fires the added event instead of the updated one.
     */
    private void update(TabularGraph mapping, FileObject folder) throws IOException {
        mapping.setSavedDate(new Date());
        String name = mapping.getName();
        FileObject mappingFile = null;
        for (FileObject fo : folder.getChildren()) {
            if (!fo.isFolder() && EXT.equals(fo.getExt())) {
                TabularGraph fileMapping = load(fo);
                if (fileMapping != null && name.equals(fileMapping.getName())) {
                    mappingFile = fo;
                    break;
                }
            }
        }
        if (mappingFile == null) {
            save(mapping, folder);
            return;
        }
        OutputStream os = null;
        try {
            os = mappingFile.getOutputStream();
            MappingSerializer.getDefault().write(mapping, os);
            fireMappingUpdated();
        }
        finally{
            if(os != null){
                os.close();
            }
        }
    }

    /**
     * Deletes only the first file whose stored name matches, fires one removed event and stops.
     */
    private void delete(String name) {
        try {
            FileObject folder = getFolder();
            for (FileObject fo : folder.getChildren()) {
                if (!fo.isFolder()) {
                    if (EXT.equals(fo.getExt())) {
                        TabularGraph mapping = load(fo);
                        if (mapping != null && name.equals(mapping.getName())) {
                            debugLog("Remove: " + fo);
                            fo.delete();
                            fireMappingRemoved();
                            return;
                        }
                    }
                }
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    private void delete(TabularGraph mapping) {
        delete(mapping.getName());
    }

    /**
     * Membership is tested with the set's contains, which relies on TabularGraph equality; one
     * removed event fires for each deleted file.
     */
    private void deleteMissing(Set<TabularGraph> mappings) {
        try {
            FileObject folder = getFolder();
            for (FileObject fo : folder.getChildren()) {
                if (!fo.isFolder()) {
                    if (EXT.equals(fo.getExt())) {
                        TabularGraph mapping = load(fo);
                        if (!mappings.contains(mapping)) {
                            debugLog("Remove: " + fo);
                            fo.delete();
                            fireMappingRemoved();
                        }
                    }
                }
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * Deletes no files; it returns a copy of the argument without the mappings that equal a
     * mapping loaded from some file, which leaves the ones that still need to be written.
     */
    private Set<TabularGraph> deleteExisting(Set<TabularGraph> mappings) {        
        Set<TabularGraph> newMappings = new HashSet<TabularGraph>(mappings);
        try {
            FileObject folder = getFolder();
            for (FileObject fo : folder.getChildren()) {
                if (!fo.isFolder()) {
                    if (EXT.equals(fo.getExt())) {
                        TabularGraph fileMapping = load(fo);
                        for (TabularGraph passedInMapping : mappings) {
                            if (fileMapping.equals(passedInMapping)) {
                                newMappings.remove(passedInMapping);
                            }
                        }
                    }
                }
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        return newMappings;
    }

    /**
     * Resolves MAPPINGS_FOLDER under _configRoot through FileUtilities.getOrCreate on every call;
     * the folder is not cached.
     */
    private FileObject getFolder() throws IOException {
        return FileUtilities.getOrCreate(_configRoot, MAPPINGS_FOLDER);
    }

    private void debugLog(String message) {
        if (DEBUG) {
            System.out.println("DefaultMappingRegistry: " + message);
        }
    }
}
