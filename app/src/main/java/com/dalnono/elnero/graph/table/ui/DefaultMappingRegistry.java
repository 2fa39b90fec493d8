/*
 * Keeps named tabular mappings in memory, each paired with the base name of the .tmapping file
 * that stores it, and writes every change through to one configuration folder. The map is loaded
 * lazily on first access, and files that fail to read are skipped. Lookups by name scan it
 * linearly. put replaces a same-named mapping and reuses its file, or saves a new file; remove
 * drops the entry and deletes its file. Successful changes fire added, updated or removed
 * notifications. refreshProperties rewrites column descriptors from the current type registries
 * and saves every mapping back.
 */
package com.dalnono.elnero.graph.table.ui;

import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.entity.api.ElneroLinkSpec;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.graph.table.MappingRegistry;
import com.dalnono.elnero.graph.table.PropertyToColumnMap;
import com.dalnono.elnero.graph.table.TabularGraph;
import com.dalnono.elnero.graph.table.TabularGraphEntity;
import com.dalnono.elnero.graph.table.TabularGraphLink;
import com.dalnono.elnero.graph.table.ui.serializer.MappingSerializer;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.descriptor.SpecRegistry;
import com.dalnono.elnero.typing.descriptor.TypeSpec;
import com.dalnono.elnero.util.FileUtilities;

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

public class DefaultMappingRegistry extends MappingRegistry {

    /**
     * Keys are mappings; values are file names without the .tmapping extension. It stays null
     * until the first getMappings call loads it.
     */
    private Map<TabularGraph, String> mappings;
    
    public DefaultMappingRegistry() {
    }

    public DefaultMappingRegistry(FileObject configRoot) {
        super(configRoot);
    }
    
    @Override
    public TabularGraph get(String mappingName) {
        TabularGraph foundMapping = null;
        for(Map.Entry entry : getMappings().entrySet()) {
            TabularGraph mapping = (TabularGraph) entry.getKey();
            if(mappingName.equals(mapping.getName())) {
                foundMapping = mapping;
                break;
            }
        }
        return foundMapping;
    }

    @Override
    public synchronized Set<TabularGraph> getAll() {
        // The view is read-only but live, so later put or remove calls show through it.
        return Collections.unmodifiableSet(getMappings().keySet());
    }
    
    private synchronized Map<TabularGraph, String> getMappings() {
        // Loads only once; a missing folder or an IO error leaves an empty map that is kept, so
        // the folder is not scanned again.
        if(mappings == null) {
            mappings = load();
        }
        return mappings;
    }

    
    //<editor-fold defaultstate="collapsed" desc="Modifications">
    @Override
    public void put(TabularGraph mapping) {
        try {
            Map<TabularGraph, String> graphMappings = getMappings();
            // Matching is by name, so a renamed mapping counts as new and gets a new file.
            TabularGraph existingMapping = get(mapping.getName());
            if(existingMapping != null) {
                String filename = graphMappings.get(existingMapping);
                // The old key is removed before the new one is put, so the passed object, not the
                // earlier instance, becomes the key.
                graphMappings.remove(existingMapping);
                graphMappings.put(mapping, filename);
                update(mapping, filename);
                
                fireMappingUpdated();
            } else {
                String filename = save(mapping);
                graphMappings.put(mapping, filename);
                
                fireMappingAdded();
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    @Override
    public void remove(String mappingName) {
        Map<TabularGraph, String> graphMappings = getMappings();
        TabularGraph existingMapping = get(mappingName);
        if(existingMapping != null) {
            String filename = graphMappings.get(existingMapping);
            graphMappings.remove(existingMapping);
            // The in-memory entry is gone before the file is deleted; delete skips a file that no
            // longer exists.
            delete(filename);
            
            fireMappingRemoved();
        }
    }

    @Override
    public boolean contains(String mappingName) {
        return get(mappingName) != null;
    }

    @Override
    public void refreshProperties() {
        // A copy is iterated because saveAll calls put, which removes and re-adds keys in the live
        // map behind getAll's view.
        Set<TabularGraph> graphMappings = new HashSet<>(getAll());
        for (TabularGraph tabularGraph : graphMappings) {
            for (TabularGraphEntity tabularEntity : tabularGraph.getEntities()) {
                String specName = tabularEntity.getEntitySpecName();
                EntityRegistry registry = EntityRegistry.getDefault();
                TypeSpec spec = registry.get(specName);
                refreshProperties(registry, spec, tabularEntity);
            }
            for (TabularGraphLink tabularLink : tabularGraph.getLinks()) {
                LinkRegistry registry = LinkRegistry.getDefault();
                // Every link column is refreshed against the same manual link spec.
                ElneroLinkSpec spec = ElneroLinkSpec.getManualSpec();
                refreshProperties(registry, spec, tabularLink);
            }
        }
        
        // Each name already exists, so put rewrites each mapping's existing file and fires an
        // update.
        saveAll(graphMappings);
    }
    
    private void saveAll(Set<TabularGraph> mappings) {
        for (TabularGraph mapping : mappings) {
            put(mapping);
        }
    }

    /**
     * For each mapped column, looks up the property with the same name in the aggregated set
     * InheritanceHelper returns for the spec's type name, and stores a copy of it. Columns whose
     * property is not found keep their old descriptor. A null spec changes nothing.
     */
    private <T extends TypeSpec> void refreshProperties(SpecRegistry<T> registry, TypeSpec spec, PropertyToColumnMap map) {
        if(spec != null) {
            DisplayDescriptorCollection specProps = InheritanceHelper.getAggregatedProperties(registry, spec.getTypeName());
            for (int column : map.getColumns()) {
                PropertyDescriptor pd = map.getProperty(column);
                DisplayDescriptor specProp = specProps.get(pd.getName());
                if(specProp != null) {
                    map.put(column, new DisplayDescriptor(specProp));
                }
            }
        }
    }
    
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="Persistence">
    private Map<TabularGraph, String> load() {
        // Starts empty, so a missing folder or an IO error still yields a usable map.
        Map<TabularGraph, String> childMappings = new HashMap<>();
        try {
            FileObject folder = getFolder();
            if(folder != null) {
                childMappings = loadFromFolder(folder);
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        return childMappings;
    }

    private Map<TabularGraph, String> loadFromFolder(FileObject folder) throws IOException {
        Map<TabularGraph, String> childMappings = new HashMap<>();
        for (FileObject fileObject : folder.getChildren()) {
            // Only plain files with the tmapping extension are read. A file that fails to parse is
            // reported and skipped, so the rest still load.
            if (!fileObject.isFolder() && "tmapping".equals(fileObject.getExt())) {
                TabularGraph mapping = null;
                try {
                    mapping = load(fileObject);
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
                if(mapping != null) {
                    // Stored under the base name; update and delete add the .tmapping extension
                    // back.
                    childMappings.put(mapping, fileObject.getName());
                }
            }
        }
        return childMappings;
    }

    private TabularGraph load(FileObject fileObject) throws IOException {
        InputStream inputStream = null;
        TabularGraph mapping = null;
        // The stream is closed in finally even if reading throws; if the serializer returns null,
        // the caller skips the file.
        try {
            inputStream = fileObject.getInputStream();
            mapping = MappingSerializer.getDefault().read(inputStream);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return mapping;
    }

    private String save(TabularGraph mapping) throws IOException {
        String name = mapping.getName();
        // The base name starts from the lowercased mapping name, e.g. "My Map" becomes "my map"
        // before replaceIllegalChars. The base name of the file actually created is returned and
        // stored in the map.
        FileObject file = FileUtilities.createUniqueFile(getFolder(), getFileNameNoExt(name), "tmapping");
        save(mapping, file);
        return file.getName();
    }

    private void update(TabularGraph mapping, String filename) throws IOException {
        // Writes to the file recorded for this mapping, not to a name derived from its current
        // name.
        FileObject file = getFolder().getFileObject(filename + "." + "tmapping");
        save(mapping, file);
    }

    private void save(TabularGraph mapping, FileObject file) throws IOException {
        // try-with-resources flushes and closes the buffered stream even if writing fails.
        try(OutputStream outputStream = new BufferedOutputStream(file.getOutputStream())) {
            MappingSerializer.getDefault().write(mapping, outputStream);
        }
    }

    private void delete(String filename) {
        try {
            FileObject file = getFolder().getFileObject(filename + "." + "tmapping");
            if (file != null) {
                file.delete();
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    private FileObject getFolder() throws IOException {
        // All mapping files live in this one subfolder of _configRoot, the field inherited from
        // MappingRegistry.
        return FileUtilities.getOrCreate(_configRoot, "Elnero/TabularMappings/");
    }

    private static String getFileNameNoExt(String name) {
        return FileUtilities.replaceIllegalChars(name.toLowerCase());
    }
    //</editor-fold>

    
}
