/*
 * Reads and writes mtgx archives, always under the fixed graph name "Graph1". Loading reads
 * attachment ids, cached images, registry icons, entity specs, the graphml graph and optional
 * metadata, in that order. It builds in-memory icon, entity and link registries combined with the
 * defaults and associates them with the returned graph. Saving writes attachments, the graph,
 * metadata, the entity specs in use, their icons and cached images. Both directions lock
 * AttachmentsPathRegistry and install an attachment id-to-path map for their whole span; the
 * previous map is restored and the lock released in finally blocks.
 */
package com.dalnono.elnero.mtgx.imex;

import com.dalnono.entity.serializer.ElneroEntityEntry;
import com.dalnono.entity.serializer.ElneroEntityEntryFactory;
import com.dalnono.elnero.archive.mtz.ElneroArchiveReader;
import com.dalnono.elnero.archive.mtz.ElneroArchiveWriter;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.entity.registry.EmbeddedIconExtractor;
import com.dalnono.elnero.graph.ElneroGraph;
import com.dalnono.elnero.graph.ElneroGraphManager;
import com.dalnono.elnero.graph.metadata.GraphMetadata;
import com.dalnono.elnero.graph.metadata.GraphMetadataManager;
import com.dalnono.elnero.imgfactory.imex.ImageCacheFileEntry;
import com.dalnono.elnero.imgfactory.imex.ImageCacheFileEntryFactory;
import com.dalnono.elnero.imgfactory.imex.ImageCacheIndexEntry;
import com.dalnono.elnero.imgfactory.imex.ImageCacheIndexEntryFactory;
import com.dalnono.elnero.imgfactory.serialization.CachedImage;
import com.dalnono.elnero.imgfactory.serialization.ImageCacheIndex;
import com.dalnono.elnero.imgfactory.serialization.ImageCacheSerializer;
import com.dalnono.elnero.imgfactoryapi.IconRegistry;
import com.dalnono.elnero.imgfactoryapi.ImageCache;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.serializer.AttachmentsPathRegistry;
import com.dalnono.elnero.typing.types.Attachment;
import com.dalnono.elnero.typing.types.Attachments;
import com.dalnono.elnero.ui.graph.data.GraphDataUtils;
import com.dalnono.elnero.ui.graph.metadata.DefaultGraphMetadataManager;
import com.dalnono.elnero.ui.graph.metadata.GraphMetadataEntry;
import com.dalnono.elnero.util.FastURL;
import com.dalnono.elnero.util.IconSize;

import java.awt.Image;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.UserCancelException;

import dalrarel.A.A.D;
import dalrarel.A.I.QA;

/**
 * Support for serializing and deserializing mtgx files
 *
 */
public class MtgxSerializer {
    /**
     * Load a graph from a mtgx file
     * @param file The file
     * @param password The password used if the file is encrypted
     * @return The graph
     */
    public QA loadGraph(File file, String password) throws IOException {        
        // The current paths are saved only after locking. The finally block puts them back before
        // unlocking, so the map built below is installed only while the lock is held.
        AttachmentsPathRegistry.lock();
        Map<Integer, String> oldPaths = AttachmentsPathRegistry.getPaths();
        try{
            // The same fixed name is used by save. The reader uses it to pick this graph's
            // entries, so changing it on one side alone would make saved files unreadable.
            String graphName = "Graph1";

            ZipFile zipFile = null;
            try{
                zipFile = new ZipFile(file);
                // A file that zip4j cannot parse as a zip fails here with a clear IOException
                // rather than later inside the reader.
                if(!zipFile.isValidZipFile()){
                    throw new IOException("Invalid Elnero graph file.");
                }
                // The password is applied only when the archive is encrypted; for a plain archive
                // it is never used.
                if(zipFile.isEncrypted()){
                    zipFile.setPassword(password);
                }
            }
            catch(ZipException ze){
                // ZipException is wrapped so callers of loadGraph deal only with IOException.
                throw new IOException(ze);
            }
            ElneroArchiveReader reader = new ElneroArchiveReader(zipFile);
            
            // Rebuilds the id-to-path map that save produced from each stored entry's subfolder
            // and filename. The subfolder text after the graph name and one separator becomes a
            // prefix. Example: subfolder "Graph1/2" with file "a.txt" gives "2/a.txt"; subfolder
            // "Graph1" with the same file gives "a.txt".
            List<FileStoreID> fileStoreIDs = reader.readAll(new FileStoreFileEntryFactory(graphName), graphName);
            Map<Integer, String> paths = new HashMap<>();
            for(FileStoreID fileStoreID : fileStoreIDs){
                String prefix = "";
                if(!graphName.equals(fileStoreID.getSubfolder())){
                    String postfix = fileStoreID.getSubfolder().substring(graphName.length() + 1);
                    prefix = postfix + "/";
                }
                paths.put(fileStoreID.getId(), prefix + fileStoreID.getFilename());
            }
            // Installed before readGraph so the map is in place while the graph entry is read; the
            // finally block restores the earlier map.
            AttachmentsPathRegistry.setPaths(paths);

            List<ImageCacheIndex> imgCacheIndices = reader.readAll(new ImageCacheIndexEntryFactory(), graphName);
            List<CachedImage> cachedImages = reader.readAll(new ImageCacheFileEntryFactory(), graphName);
            // Each cached image is matched to its index by cache name and id, then added to the
            // default image cache under its URL.
            updateImageCache(imgCacheIndices, cachedImages);

            List<IconRegistryIcon> iconList = reader.readAll(new IconRegistryIconFactory(), graphName);
            // Icons are stored as one entry per size, so they are regrouped by category, then
            // name, then size before registration.
            Map<String, Map<String, Map<IconSize, Image>>> imageMap = new HashMap<>();
            for(IconRegistryIcon icon : iconList){
                String category = icon.getCategory();
                String name = icon.getName();
                Map<String, Map<IconSize, Image>> categoryMap = imageMap.get(category);
                if(categoryMap == null){
                    categoryMap = new HashMap<>();
                    imageMap.put(category, categoryMap);
                }

                Map<IconSize, Image> iconMap = categoryMap.get(name);
                if(iconMap == null){
                    iconMap = new EnumMap<>(IconSize.class);
                    categoryMap.put(name, iconMap);
                }

                iconMap.put(icon.getSize(), icon.getIcon());
            }

            IconRegistry.Memory iconRegMem = new IconRegistry.Memory();
            for(Map.Entry<String, Map<String, Map<IconSize, Image>>> categoryEntry : imageMap.entrySet()){
                String category = categoryEntry.getKey();
                Map<String, Map<IconSize, Image>> categoryMap = categoryEntry.getValue();
                for(Map.Entry<String, Map<IconSize, Image>> imageMapEntry : categoryMap.entrySet()){
                    String name = imageMapEntry.getKey();
                    Map<IconSize, Image> iconMap = imageMapEntry.getValue();

                    // A name is registered only when every IconSize value has an image. An icon
                    // missing any size is logged and left out of the in-memory registry.
                    if(iconMap.size() == IconSize.values().length){
                        iconRegMem.add(category, name, iconMap);
                    }
                    else{
                        Logger.getLogger(MtgxSerializer.class.getName()).log(Level.WARNING, "Missing sizes for icon: {0}", imageMapEntry.getKey());
                    }
                }
            }
            // Loaded icons go into a separate in-memory registry combined with the default one, so
            // this step leaves the default icon registry unchanged.
            IconRegistry.Composite iconRegistry = new IconRegistry.Composite(iconRegMem, IconRegistry.getDefault());

            List<ElneroEntitySpec> specList = reader.readAll(new ElneroEntityEntryFactory(), graphName);
            final ElneroEntitySpec[] specs = specList.toArray(new ElneroEntitySpec[specList.size()]);
            EntityRegistry defaultEntityRegistry = EntityRegistry.getDefault();
            final List<ElneroEntitySpec> newSpecs = new ArrayList<>();
            // Specs whose type the default registry already holds only add their embedded icons to
            // this graph's in-memory icon registry. Unknown types are collected for the prompt
            // below.
            for(ElneroEntitySpec spec : specs){
                if(!defaultEntityRegistry.contains(spec.getTypeName())){
                    newSpecs.add(spec);
                }
                else {
                    //Install the icons
                    EmbeddedIconExtractor.extract(spec, iconRegMem);
                }
            }
            if(!newSpecs.isEmpty()){
                // The prompt runs later on the Swing event thread, so loading does not wait for
                // the answer and returns the graph with its own entity registry either way. Yes
                // installs the unknown specs and their icons into the default registries. No keeps
                // their icons only in this graph's in-memory icon registry.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        NotifyDescriptor.Confirmation confirm = new NotifyDescriptor.Confirmation(
                                "The graph contains unknown entities. Do you want to import them so that you can use them in other graphs as well?", "New Entities", NotifyDescriptor.YES_NO_OPTION);
                        Object result = DialogDisplayer.getDefault().notify(confirm);
                        if(NotifyDescriptor.YES_OPTION.equals(result)){
                            for (ElneroEntitySpec spec : newSpecs) {
                                //Install the icons
                                EmbeddedIconExtractor.extract(spec, IconRegistry.getDefault());
                                //Install the entity
                                defaultEntityRegistry.put(spec, spec.getDefaultCategory());
                            }
                        }
                        else{
                            for (ElneroEntitySpec spec : newSpecs) {
                                //Install the icons
                                EmbeddedIconExtractor.extract(spec, iconRegMem);
                            }
                        }
                    }
                });
            }
            
            // Every spec from the file, known or not, backs the graph's proxy registry together
            // with the default registry. setWriteDelegate names the memory registry as the write
            // target.
            EntityRegistry.Memory memEntityRegistry = new EntityRegistry.Memory(specs);
            EntityRegistry.Proxy entityRegistry = new EntityRegistry.Proxy(new EntityRegistry[]{
                memEntityRegistry,
                defaultEntityRegistry
            });
            entityRegistry.setWriteDelegate(memEntityRegistry);

            // The entity factory built on the proxy registry is what resolves entity types while
            // the graph is read. The registries are associated with the graph only after it
            // exists.
            QA graph = readGraph(reader, graphName, new EntityFactory.Registry(entityRegistry));
            EntityRegistry.associate(graph, entityRegistry);
            LinkRegistry.associate(graph, new LinkRegistry.Composite(new LinkRegistry.Memory(), LinkRegistry.getDefault()));
            IconRegistry.associate(graph, iconRegistry);
            try{
                GraphMetadataEntry metadataEntry = new GraphMetadataEntry(graphName);
                GraphMetadata metadata = reader.read(metadataEntry);
                GraphMetadataManager.getDefault().set(graph, metadata);
            } 
            catch(IOException ex){
                //Graphs without readable metadata are still loaded
            }

            return graph;
        } finally{
            AttachmentsPathRegistry.setPaths(oldPaths);
            AttachmentsPathRegistry.unlock();
        }
    }
    
    /**
     * FileUtil.toFile returns null for a file object that is not on local disk. Its content is
     * then copied to a temporary file, because the loader opens a java.io.File. The copy is
     * deleted in finally whether loading succeeds or throws.
     */
    public D loadGraph(FileObject fo, String password) throws IOException{
        File tmpFile = null;
        try{
            File file = FileUtil.toFile(fo);
            if(file == null){
                tmpFile = createTempFile(fo);
                file = tmpFile;
            }

            return loadGraph(file, password);
        }
        finally{
            if (tmpFile != null) {
                tmpFile.delete();
            }
        }
    }

    /**
     * Reads the graphml entry at Graphs/<graphName>.graphml, e.g. Graphs/Graph1.graphml. The given
     * entity factory is attached so entity types resolve against the caller's registry.
     */
    public QA readGraph(ElneroArchiveReader reader, String graphName, EntityFactory entityFactory) throws IOException{
        String fileName = "Graphs/" + graphName + "." + "graphml";
        ElneroGraphEntry graphEntry = new ElneroGraphEntry(fileName);

        QA graph;
        if(graphEntry != null){
            graphEntry.setEntityFactory(entityFactory);
            graph = reader.read(graphEntry);
        }
        else{
            graph = null;
        }

        return graph;
    }
    
    /**
     * Copies the file object's content into a new temporary file with prefix mtgx and the default
     * suffix. Both streams are closed in finally, and the caller owns and deletes the file.
     */
    private File createTempFile(FileObject fo) throws IOException {
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            File tmpFile = File.createTempFile("mtgx", null);
            fos = new FileOutputStream(tmpFile);
            is = fo.getInputStream();
            FileUtil.copy(is, fos);
            return tmpFile;
        } finally {
            if(fos != null){
                fos.close();
            }
            if(is != null){
                is.close();
            }
        }
    }
    
    /**
     * Every index is compared with every cached image by cache name. A match looks up the image's
     * id in that index to find the URL it was cached under. Null entries and ids with no URL are
     * skipped. Example: an image named Graph1 with id 3 is added under the URL that the Graph1
     * index maps to 3.
     */
    private void updateImageCache(List<ImageCacheIndex> indexList, List<CachedImage> cachedImages){
        ImageCache imageCache = ImageCache.getDefault();

        for (ImageCacheIndex indices : indexList) {
            for (CachedImage img : cachedImages) {
                if(indices != null && img != null && indices.getName().equals(img.getCacheName())){
                    FastURL url = indices.get(img.getId());
                    if (url != null) {
                        imageCache.addImage(url, img.getImage());
                    }
                }
            }
        }
    }

    /**
     * Writes the graph's parts in a fixed order, reporting progress and checking for cancellation
     * before each attachment, the graph, the entities and each cached image. Cancellation ends the
     * save with UserCancelException. The path map is restored, the lock released and the writer
     * closed in finally, even on failure or cancellation.
     */
    public void save(D graph, ElneroArchiveWriter writer, ProgressHandle handle, AtomicBoolean cancelled) throws IOException {
        AttachmentsPathRegistry.lock();
        Map<Integer, String> oldPaths = AttachmentsPathRegistry.getPaths();
        try{
            int progress = 0;
            String graphName = "Graph1";
            Set<Attachments> allAttachments = getAttachments(graph);
            ImageCacheIndex cacheIndex = null;
            // The cache index is built before the progress total is set, because its size is part
            // of that total.
            if(ImageCacheSerializer.isEnabled()){
                cacheIndex = getImageCacheIndex(graphName, graph);
            }

            if(handle != null){
                handle.progress("Preparing to save...");

                int numAttachments = 0;
                for(Attachments attachments : allAttachments){
                    // Each attachment counts as two units, matching the step of 2 below. The graph
                    // and entity steps add one unit each, and each cached image adds one. Example:
                    // three attachments and four cached URLs give 6 + 1 + 1 + 4 = 12.
                    numAttachments += attachments.size() * 2;
                }

                handle.switchToDeterminate(numAttachments + 1 + 1 + (cacheIndex != null ? cacheIndex.size() : 0));
            }

            Map<Integer, String> paths = new HashMap<>();
            List<Set<String>> allFileNames = new ArrayList<>();
            for(Attachments attachments : allAttachments){
                for(Attachment attachment : attachments){
                    int id = attachment.getId();
                    String filename = attachment.getFileName();

                    // Picks the first numbered bucket whose set lacks this filename, adding
                    // buckets as needed, so duplicate filenames land in separate subfolders.
                    // Example: the first a.txt goes to bucket 0 (subfolder /Graph1, path a.txt),
                    // the second to bucket 1 (/Graph1/1, path 1/a.txt) and a third to bucket 2.
                    int index = -1;
                    do{
                        index++;
                        if(allFileNames.size() <= index){
                            allFileNames.add(new HashSet<String>());
                        }
                    } while(allFileNames.get(index).contains(filename));
                    allFileNames.get(index).add(filename);

                    String prefix = "";
                    String subfolder = "/" + graphName;
                    if(index > 0){
                        String postfix = Integer.toString(index);
                        subfolder = subfolder + "/" + postfix;
                        prefix = postfix + "/";
                    }
                    // The id-to-path map follows the same bucket choice, and loadGraph rebuilds it
                    // from the stored subfolder and filename.
                    paths.put(id, prefix + filename);

                    FileStoreID fileStoreID = new FileStoreID(id, subfolder, filename);

                    updateProgress(handle, "Saving attachments - " + filename, progress, cancelled);
                    progress += 2;
                    FileStoreFileEntry entry = new FileStoreFileEntry(fileStoreID);
                    writer.write(entry);
                }
            }
            // The graphml writer resolves attachment ids through these paths, so they must be set
            // before the graph entry is written; the previous paths are restored in finally.
            AttachmentsPathRegistry.setPaths(paths);

            // The post-increment reports the current count, then advances it by one for this step.
            updateProgress(handle, "Saving graph", progress++, cancelled);
            writer.write(new ElneroGraphEntry(graph, graphName));
            
            
            // Metadata is taken from the model graph when GraphDataUtils finds one, otherwise from
            // the graph itself. Its modified date is set to the time of saving before it is
            // written.
            D graphDataObject = GraphDataUtils.getModelGraph(graph);
            if (graphDataObject == null) {
                graphDataObject = graph;
            }
            GraphMetadata metadata = DefaultGraphMetadataManager.getDefault().get(graphDataObject);
            metadata.setModified(new Date());
            GraphMetadataEntry entry = new GraphMetadataEntry(metadata, graphName);
            writer.write(entry);

            updateProgress(handle, "Saving entities", progress++, cancelled);
            EntityRegistry entityRegistry = EntityRegistry.forGraph(graph);
            // The entity types in use are widened with every type they inherit from, so the
            // archive holds each spec needed to rebuild them. Types with no spec in the graph's
            // registry are skipped.
            Set<String> uniqueEntityTypes = getUniqueEntityTypes(graph);
            uniqueEntityTypes = appendInheritedEntityTypes(entityRegistry, uniqueEntityTypes);
            Set<ElneroEntitySpec> specs = new HashSet<>();
            for(String typeName : uniqueEntityTypes){
                ElneroEntitySpec spec = entityRegistry.get(typeName);
                if(spec != null){
                    specs.add(spec);
                }
            }
            for(ElneroEntitySpec entitySpec : specs){
                ElneroEntityEntry entityEntry = new ElneroEntityEntry(entitySpec);
                writer.write(entityEntry);
            }
            
            // Only icons referenced by the saved specs are written, and the set removes
            // duplicates. Each stored size gets its own entry so loadGraph can regroup them;
            // resources the graph's icon registry does not know are skipped.
            Set<String> resources = new HashSet<>();
            for(ElneroEntitySpec spec : specs){
                String resource = spec.getSmallIconResource();
                if(resource != null){
                    resources.add(resource);
                }
                resource = spec.getLargeIconResource();
                if(resource != null){
                    resources.add(resource);
                }
            }
            
            IconRegistry iconRegistry = IconRegistry.forGraph(graph);
            for(String resource : resources){
                if(iconRegistry.exists(resource)){
                    String category = iconRegistry.getCategory(resource);
                    Map<IconSize, Image> imageMap = iconRegistry.loadImages(resource);
                    for(Map.Entry<IconSize, Image> imageMapEntry : imageMap.entrySet()){
                        IconRegistryIcon icon = new IconRegistryIcon(category, resource, imageMapEntry.getKey(), imageMapEntry.getValue());
                        IconRegistryIconEntry iconRegistryEntry = new IconRegistryIconEntry(icon);
                        writer.write(iconRegistryEntry);
                    }
                }
            }

            // Cached images are written only when an index was built and is not empty. Each image
            // carries the index name and its id, which is what updateImageCache matches on during
            // loading.
            if(cacheIndex != null && !cacheIndex.isEmpty()){
                ImageCacheIndexEntry indexEntry = new ImageCacheIndexEntry(cacheIndex);
                writer.write(indexEntry);

                ImageCache imageCache = ImageCache.getDefault();
                for (Map.Entry<Integer, FastURL> entry : cacheIndex.entrySet()) {
                    String cacheName = cacheIndex.getName();
                    int id = entry.getKey();
                    Image img = imageCache.getImage(graph, entry.getValue(), null);
                    CachedImage cachedImage = new CachedImage(cacheName, id, img);
                    updateProgress(handle, "Saving entity images - " + entry.getValue(), progress++, cancelled);
                    ImageCacheFileEntry cacheFileEntry = new ImageCacheFileEntry(cachedImage);
                    writer.write(cacheFileEntry);
                }
            }

            updateProgress(handle, "Done", progress, cancelled);
        } finally{
            AttachmentsPathRegistry.setPaths(oldPaths);
            AttachmentsPathRegistry.unlock();
            writer.close();
        }
    }

    /**
     * Cancellation is checked only when a progress handle is given; without one, save runs to the
     * end whatever the flag holds.
     */
    private void updateProgress(ProgressHandle handle, String message, int progress, AtomicBoolean cancelled) throws UserCancelException {
        if (handle != null) {
            handle.progress(message, progress);
            if (cancelled.get()) {
                throw new UserCancelException("Cancelled");
            }
        }
    }
    
    private Set<String> getUniqueEntityTypes(D graph){
        Set<String> entityTypes = new TreeSet<>(); //Ordered
        ElneroGraph m = ElneroGraphManager.get(graph);
        for(ElneroEntity e : m.entities()){
            entityTypes.add(e.getTypeName());
        }
        return entityTypes;
    }
    
    /**
     * Returns a new set with the given types plus every type each one inherits from, as listed by
     * InheritanceHelper for this registry.
     */
    private Set<String> appendInheritedEntityTypes(EntityRegistry entityRegistry, Set<String> types){
        Set<String> inherited = new HashSet<>();
        for(String type : types){
            List<String> inheritedTypes = InheritanceHelper.getInheritanceList(entityRegistry, type);
            inherited.addAll(inheritedTypes);
        }
        inherited.addAll(types);
        inherited.remove("elnero.Unknown"); //The spec for the Unknown type is not serialized
        return inherited;
    }

    /**
     * Numbers the cached image URLs from 0 in set iteration order; each number pairs a URL with
     * the CachedImage written for it. Example: two URLs become ids 0 and 1 in the index named
     * Graph1.
     */
    private ImageCacheIndex getImageCacheIndex(String graphName, D graph){
        ImageCacheIndex indices = new ImageCacheIndex(graphName);
        Set<FastURL> urls = getCachedImageUrls(graph);

        Integer index = 0;
        for (FastURL url : urls) {
            indices.put(index++, url);
        }

        return indices;
    }

    /**
     * An entity counts only when its resolved image is a FastURL already held by the default image
     * cache. Entities sharing a URL add it once.
     */
    private Set<FastURL> getCachedImageUrls(D graph) {
        ImageCache imageCache = ImageCache.getDefault();
        ElneroGraph m = ElneroGraphManager.get(graph);
        EntityRegistry registry = EntityRegistry.forGraph(graph);

        Set<FastURL> urls = new HashSet<>();
        for (ElneroEntity entity : m.entities()) {
            Object obj = InheritanceHelper.getImage(registry, entity);
            if (obj instanceof FastURL) {
                FastURL url = (FastURL) obj;
                if (imageCache.contains(url)) {
                    urls.add(url);
                }
            }
        }

        return urls;
    }
    
    /**
     * Collects the Attachments values of every entity and link into one set, so values that are
     * equal count once.
     */
    private Set<Attachments> getAttachments(D graph) {
        ElneroGraph m = ElneroGraphManager.get(graph);

        Set<Attachments> allProps = new HashSet<>();
        for (ElneroEntity e : m.entities()) {
            addAttachments(e, allProps);
        }
        for (ElneroLink l : m.links()) {
            addAttachments(l, allProps);
        }

        return allProps;
    }

    /**
     * A property counts only when it is declared as Attachments and its current value really is an
     * Attachments instance, so null values are skipped.
     */
    private void addAttachments(ElneroPart part, Set<Attachments> allProps) {
        List<PropertyDescriptor> props = part.getProperties();
        for (PropertyDescriptor prop : props) {
            if (Attachments.class.equals(prop.getType())) {
                Object val = part.getValue(prop);

                if (val instanceof Attachments) {
                    allProps.add((Attachments) val);
                }
            }
        }
    }
}
