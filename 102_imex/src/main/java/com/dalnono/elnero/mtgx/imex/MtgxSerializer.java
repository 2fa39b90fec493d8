/*
 * Reads and writes graph archives as zip files. Loading opens the zip and rejects archive or graph
 * versions newer than the client supports. It then installs the archive's attachment paths,
 * restores cached images, and builds per-graph icon, entity and link registries from the archive.
 * With those in place it reads the graph either from a graphml entry or through the graph store
 * serializer, and finally applies the graph metadata. Saving goes the other way: it writes
 * attachments, the graph, metadata, the entity specs with their inherited types, their icons and
 * the image cache, reporting progress and checking for cancellation as it goes. Both directions
 * hold the AttachmentsPathRegistry lock for the whole operation and put the previous paths back in
 * a finally block.
 */
package com.dalnono.elnero.mtgx.imex;

import com.dalnono.entity.serializer.ElneroEntityEntry;
import com.dalnono.entity.serializer.ElneroEntityEntryFactory;
import com.dalnono.elnero.archive.mtz.GraphFileType;
import com.dalnono.elnero.archive.mtz.ElneroArchiveReader;
import com.dalnono.elnero.archive.mtz.ElneroArchiveWriter;
import com.dalnono.elnero.archive.mtz.MtzVersion;
import com.dalnono.elnero.archive.mtz.MtzVersionEntry;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.customicons.imex.CategorizedIcons;
import com.dalnono.elnero.customicons.imex.IconImporter;
import com.dalnono.elnero.customicons.imex.IconMetadata;
import com.dalnono.elnero.customicons.imex.IconMetadataEntry;
import com.dalnono.elnero.customicons.imex.IconRegistryIcon;
import com.dalnono.elnero.customicons.imex.IconRegistryIconEntry;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.graph.GraphViewManager;
import com.dalnono.elnero.graph.metadata.GraphMetadata;
import com.dalnono.elnero.graph.metadata.GraphMetadataManager;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphDataStoreReader;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.imgfactory.imex.ImageCacheFileEntry;
import com.dalnono.elnero.imgfactory.imex.ImageCacheFileEntryFactory;
import com.dalnono.elnero.imgfactory.imex.ImageCacheIndexEntry;
import com.dalnono.elnero.imgfactory.imex.ImageCacheIndexEntryFactory;
import com.dalnono.elnero.imgfactory.serialization.CachedImage;
import com.dalnono.elnero.imgfactory.serialization.ImageCacheIndex;
import com.dalnono.elnero.imgfactory.serialization.ImageCacheSerializer;
import com.dalnono.elnero.imgfactoryapi.GraphIconRegistry;
import com.dalnono.elnero.imgfactoryapi.IconRegistry;
import com.dalnono.elnero.imgfactoryapi.ImageCache;
import com.dalnono.elnero.imgfactoryapi.MemoryIconRegistry;
import com.dalnono.elnero.imgfactoryapi.RegistryIcon;
import com.dalnono.elnero.imgfactoryapi.VirtualIcon;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptorCollection;
import com.dalnono.elnero.typing.serializer.AttachmentsPathRegistry;
import com.dalnono.elnero.typing.types.Attachment;
import com.dalnono.elnero.typing.types.Attachments;
import com.dalnono.elnero.ui.graph.imex.GraphStoreSerializer;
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
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.awt.StatusDisplayer;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;
import org.openide.util.UserCancelException;

import dalrarel.A.A.D;
import dalrarel.A.J.SA;

/**
 * Keeps no state apart from the logger; every load or save builds its own readers, registries and
 * path maps.
 */
public class MtgxSerializer {

    private static final Logger LOG = Logger.getLogger(MtgxSerializer.class.getName());

    /**
     * Errors surface as IOException: a ZipException is wrapped, and an invalid zip or an
     * unsupported version each fail with their own message. The caller's file type e is replaced
     * by what the archive contains, unless checking for the graphml entry itself fails.
     */
    public void loadGraph(GraphID graphID, File mtgx, String password, GraphFileType e) throws IOException {
        long time = System.currentTimeMillis();
        LOG.log(Level.INFO, "Opening graph {0}", mtgx.getName());
        // The archive holds one graph under this fixed name; save uses the same name, and the
        // graphml lookup below spells out "Graph1" directly.
        String GRAPH_NAME = "Graph1";

        // The lock is taken before the current paths are captured, so no other load or save can
        // swap paths between the capture and the restore in finally.
        AttachmentsPathRegistry.lock();
        Map<Integer, String> oldPaths = AttachmentsPathRegistry.getPaths();
        try {
            ZipFile zipFile = null;
            try {
                zipFile = new ZipFile(mtgx);
                if (!zipFile.isValidZipFile()) {
                    throw new IOException("Invalid Elnero graph file.");
                }
                // The password is applied only to encrypted archives, so a null password is
                // harmless for plain ones.
                if (zipFile.isEncrypted()) {
                    zipFile.setPassword(password);
                }
            } catch (ZipException ex) {
                throw new IOException(ex);
            }

            ElneroArchiveReader reader = new ElneroArchiveReader(zipFile);

            // The archive format version is checked before the graph version; each message reports
            // both the file's value and the value the client currently supports.
            MtzVersion version = reader.read(new MtzVersionEntry());
            if (!MtzVersion.isMtzVersionSupported(version)) {
                String error = "The version of the file (" + MtzVersion.getMtzVersion(version) + ") is newer than what is supported ("
                        + MtzVersion.getMtzVersion(MtzVersion.getCurrent()) + "). Please update your Elnero client and try again.";
                throw new IOException(error);
            } else if (!MtzVersion.isGraphVersionSupported(version)) {
                String error = "The version of the graph (" + MtzVersion.getGraphVersion(version) + ") is newer than what is supported ("
                        + MtzVersion.getGraphVersion(MtzVersion.getCurrent()) + "). Please update your Elnero client and try again.";
                throw new IOException(error);
            }
            // Create a map of id->file that we need to open.
            HashMap<Integer, String> paths = FileStoreReader.readPaths(reader, GRAPH_NAME);
            // The paths go into the registry before any graph data is read, so attachments
            // resolved while reading the graph map their ids to entries in this archive.
            AttachmentsPathRegistry.setPaths(paths);

            List<ImageCacheIndex> indexes = reader.readAll(new ImageCacheIndexEntryFactory(), GRAPH_NAME);
            List<CachedImage> images = reader.readAll(new ImageCacheFileEntryFactory(), GRAPH_NAME);
            // Cached images are restored before the graph is read, so entity images keyed by URL
            // are already in the cache when entities appear.
            updateImageCache(indexes, images);

            //Statically import the icon registry
            IconImporter iconImporter = new IconImporter();
            // Icons stored in the archive are loaded into a fresh in-memory registry, which is
            // then wrapped as the graph's icon registry.
            CategorizedIcons icons = iconImporter.readIcons(reader);
            MemoryIconRegistry memoryRegistry = new MemoryIconRegistry();
            iconImporter.apply(memoryRegistry, icons, null);
            IconRegistry graphIconReg = new GraphIconRegistry(memoryRegistry);

            List<ElneroEntitySpec> list = reader.readAll(new ElneroEntityEntryFactory(), GRAPH_NAME);
            ElneroEntitySpec[] specs = list.toArray(new ElneroEntitySpec[list.size()]);
            EntityRegistry standardRegistry = EntityRegistry.getDefault();
            List<ElneroEntitySpec> newEntities = new ArrayList<>();
            for (ElneroEntitySpec spec : specs) {
                // Only specs whose type name the default registry lacks are offered for import;
                // known types are left out of the prompt.
                if (!standardRegistry.contains(spec.getTypeName())) {
                    newEntities.add(spec);
                }
            }
            if (!newEntities.isEmpty()) {
                // The question is posted to the event thread with invokeLater, so loading does not
                // wait for an answer. On yes, each new spec is put into the standard registry
                // under its default category; either way the graph itself uses the archive's specs
                // below.
                SwingUtilities.invokeLater(() -> {
                    NotifyDescriptor.Confirmation nd;
                    nd = new NotifyDescriptor.Confirmation("The graph contains unknown entities. Do you want to import them so that you can use them in other graphs as well?", "New Entities", NotifyDescriptor.YES_NO_OPTION);
                    if (NotifyDescriptor.YES_OPTION.equals(DialogDisplayer.getDefault().notify(nd))) {
                        for (ElneroEntitySpec spec : newEntities) {
                            standardRegistry.put(spec, spec.getDefaultCategory());
                        }
                    }
                });
            }

            // The memory registry holds every spec read from the archive, known types included,
            // and is combined with the standard registry. Writes are sent to the memory registry
            // through setWriteDelegate.
            EntityRegistry.Memory entityRegistry = new EntityRegistry.Memory(specs);
            //Decorate the standard registry
            EntityRegistry.Proxy graphEntityReg = new EntityRegistry.Proxy(entityRegistry, standardRegistry);

            graphEntityReg.setWriteDelegate(entityRegistry);
            EntityFactory.Registry graphEntityFac = new EntityFactory.Registry(graphEntityReg);
            // Links are looked up in a new empty memory registry combined with the default link
            // registry.
            LinkRegistry.Composite graphLinkReg = new LinkRegistry.Composite(new LinkRegistry.Memory(), LinkRegistry.getDefault());
            try {
                // The format is decided by whether "Graphs/Graph1.graphml" exists. If the lookup
                // throws, the stack trace is printed and e keeps the value the caller passed.
                FileHeader mainGraphHeader = zipFile.getFileHeader("Graphs/Graph1.graphml");
                if (mainGraphHeader != null) {
                    e = GraphFileType.GRAPHML;
                } else {
                    e = GraphFileType.PANDORA;
                }
            } catch (ZipException ex) {
                Exceptions.printStackTrace(ex);
            }

            // The graphml path hands the registries straight to the entry. The other path
            // associates them with graphID first, because the graph store read finds them by id.
            if (GraphFileType.GRAPHML.equals(e)) {
                readGraph(graphID, reader, GRAPH_NAME, graphEntityFac, graphEntityReg, graphLinkReg, graphIconReg);
            } else {
                //register these objects before loading the graph store, so that we can use it when the graph is created
                EntityRegistry.associate(graphID, graphEntityReg);
                LinkRegistry.associate(graphID, graphLinkReg);
                IconRegistry.associate(graphID, graphIconReg);

                GraphStoreSerializer.getDefault().read(reader, graphID);
            }

            //Apply the metadata
            GraphMetadata metadata = reader.read(new GraphMetadataEntry(GRAPH_NAME));
            // The metadata entry is optional; when it is absent, the metadata manager is not
            // touched for this graph.
            if (metadata != null) {
                GraphMetadataManager.getDefault().set(graphID, metadata);
            }
        } finally {
            // This runs after success and after any exception alike, so a failed load still
            // restores the previous paths, unlocks, logs the elapsed seconds and clears the status
            // text.
            AttachmentsPathRegistry.setPaths(oldPaths);
            AttachmentsPathRegistry.unlock();

            LOG.log(Level.INFO, "Done opening graph ({0}s)", (System.currentTimeMillis() - time) / 1000.0);
            StatusDisplayer.getDefault().setStatusText("");
        }
    }

    /**
     * Uses the FileObject's backing file when there is one. When toFile returns null, the contents
     * are copied to a temp file, which is deleted in finally whether loading succeeds or throws.
     */
    public void loadGraph(GraphID graphID, FileObject mtgx, String password, GraphFileType e) throws IOException {
        File tempFile = null;
        try {
            File file = FileUtil.toFile(mtgx);
            if (file == null) {
                tempFile = createTempFile(mtgx);
                file = tempFile;
            }

            loadGraph(graphID, file, password, e);
        } finally {
            if (tempFile != null) {
                tempFile.delete();
            }
        }
    }

    /**
     * Builds the entry name "Graphs/<name>.graphml", gives the entry the four registries, and lets
     * reader.read deserialize the graph into graphID.
     */
    public void readGraph(GraphID graphID, ElneroArchiveReader reader, String GRAPH_NAME,
            EntityFactory graphEntityFac, EntityRegistry graphEntityReg, LinkRegistry graphLinkReg, IconRegistry graphIconReg) throws IOException {
        //read the graph
        String entry = "Graphs/" + GRAPH_NAME + "." + "graphml";
        ElneroGraphEntry entryObj = new ElneroGraphEntry(entry, graphID);
        entryObj.setEntityFactory(graphEntityFac);
        entryObj.setEntityRegistry(graphEntityReg);
        entryObj.setLinkRegistry(graphLinkReg);
        entryObj.setIconRegistry(graphIconReg);
        reader.read(entryObj);

    }

    /**
     * The prefix is the graphml extension and the suffix is null, so Java uses its default ".tmp"
     * suffix. Both streams are closed in finally, the output first.
     */
    private File createTempFile(FileObject fo) throws IOException {
        File tempFile = null;
        FileOutputStream tempOS = null;
        InputStream is = null;
        try {
            tempFile = File.createTempFile(GraphFileType.GRAPHML.getExtension(), null);
            tempOS = new FileOutputStream(tempFile);
            is = fo.getInputStream();
            FileUtil.copy(is, tempOS);
        } finally {
            if (tempOS != null) {
                tempOS.close();
            }
            if (is != null) {
                is.close();
            }
        }
        return tempFile;
    }

    /**
     * Compares every index with every cached image, so the cost is indexes times images. Example:
     * an index named "Graph1" mapping 0 to urlA, and an image with cache name "Graph1" and id 0,
     * adds that image under urlA; an id the index lacks is skipped.
     */
    private void updateImageCache(List<ImageCacheIndex> indexes, List<CachedImage> images) {
        ImageCache cache = ImageCache.getDefault();
        for (ImageCacheIndex index : indexes) {
            for (CachedImage image : images) {
                if (index != null && image != null && index.getName().equals(image.getCacheName())) {
                    FastURL fastURL = index.get(image.getId());
                    if (fastURL != null) {
                        cache.addImage(fastURL, image.getImage());
                    }
                }
            }
        }
    }

    /**
     * The writer is always closed in finally, even on cancel or error, so it cannot be reused
     * after this call. A UserCancelException thrown by updateProgress leaves a partly written
     * archive.
     */
    public void save(GraphID graphID, ElneroArchiveWriter graphWriter,
            ProgressHandle ph, AtomicBoolean cancel, GraphFileType fileType
    ) throws IOException {
        long time = System.currentTimeMillis();
        LOG.fine("Save graph - start");
        String GRAPH_NAME = "Graph1";

        AttachmentsPathRegistry.lock();
        Map<Integer, String> oldPaths = AttachmentsPathRegistry.getPaths();
        try {
            SA graph = GraphViewManager.getDefault().getViewGraph(graphID);
            int progress = 0;

            //find the attachments
            Set<Attachments> attachmentSets = getAttachments(graphID);
            ImageCacheIndex imageCacheIndex = null;
            if (ImageCacheSerializer.isEnabled()) {
                imageCacheIndex = getImageCacheIndex(GRAPH_NAME, graph);
            }
            if (ph != null) {
                ph.progress("Preparing to save...");

                // Each attachment counts as two units, and the graph, the entities and each cached
                // image as one each. Example: attachment sets of sizes 3 and 1 plus 5 cached
                // images give 8+1+1+5 = 15.
                int attCount = 0;
                for (Attachments atts : attachmentSets) {
                    attCount += atts.size() * 2;
                }
                int graphCount = 1;
                int entitiesCount = 1;
                int cacheCount = imageCacheIndex != null ? imageCacheIndex.size() : 0;

                ph.switchToDeterminate(attCount + graphCount + entitiesCount + cacheCount);
            }

            HashMap<Integer, String> paths = new HashMap<>();
            // Entry i holds the file names already used in subfolder i. The do-while picks the
            // first subfolder whose set does not yet contain the name, adding empty sets as
            // needed.
            List<Set<String>> filenames = new ArrayList<>();
            for (Attachments atts : attachmentSets) {
                for (Attachment att : atts) {
                    int id = att.getId();
                    String filename = att.getFileName();

                    int subFolderNum = -1;
                    do {
                        subFolderNum++;

                        if (filenames.size() <= subFolderNum) {
                            filenames.add(new HashSet<String>());
                        }
                    } while (filenames.get(subFolderNum).contains(filename));

                    // Example: three attachments all named "a.png" get the paths "a.png",
                    // "1/a.png" and "2/a.png", with entry subfolders "/Graph1", "/Graph1/1" and
                    // "/Graph1/2".
                    filenames.get(subFolderNum).add(filename);

                    // attSubfolder is relative and is stored in the path map; entrySubfolder
                    // places the file inside the archive. Subfolder 0 adds no numeric part to
                    // either.
                    String attSubfolder = "";
                    String entrySubfolder = "/" + GRAPH_NAME;
                    if (subFolderNum > 0) {
                        String numStr = Integer.toString(subFolderNum);
                        entrySubfolder += "/" + numStr;
                        attSubfolder = numStr + "/";
                    }

                    String path = attSubfolder + filename;
                    LOG.log(Level.FINE, "Attachment: {0} -> {1}", new Object[]{id, path});

                    paths.put(id, path);
                    FileStoreID data = new FileStoreID(id, entrySubfolder, filename);
                    // Progress is reported, and cancellation checked, before each attachment is
                    // written; the counter steps by two to match the sizing above.
                    updateProgress(ph, "Saving attachments - " + filename, progress, cancel);
                    progress += 2;
                    graphWriter.write(new FileStoreFileEntry(data));
                }
            }
            // The new paths are installed before the graph is written, so attachment values
            // serialize as paths inside this archive rather than the old ones.
            AttachmentsPathRegistry.setPaths(paths);

            updateProgress(ph, "Saving graph", progress++, cancel);

            // GRAPHML writes a graphml entry; any other type goes through the graph store
            // serializer. Loading tells the two apart by whether the graphml entry is present.
            if (GraphFileType.GRAPHML.equals(fileType)) {
                graphWriter.write(new ElneroGraphEntry(graphID, GRAPH_NAME));
            } else {
                GraphStoreSerializer.getDefault().write(graphWriter, graphID);
            }

            // The metadata is written under the same graph name that loading reads it from.
            GraphMetadata metadata = DefaultGraphMetadataManager.getDefault().get(graphID);
            metadata.setModified(new Date()); //The modified date should always be updated               
            graphWriter.write(new GraphMetadataEntry(metadata, GRAPH_NAME));

            updateProgress(ph, "Saving entities", progress++, cancel);
            EntityRegistry entityRegistry = EntityRegistry.forGraph(graph);

            // The saved specs cover every type in the graph and every type it inherits from, so
            // the archive can be read without the standard registry. "elnero.Unknown" is never
            // written.
            Set<String> uniqueEntityTypes = getUniqueEntityTypes(graphID);
            // The set comes back from appendInheritedEntityTypes, which returns a new set and does
            // not change the one it was given.
            uniqueEntityTypes = appendInheritedEntityTypes(entityRegistry, uniqueEntityTypes);

            //Copy all the specs
            Set<ElneroEntitySpec> specs = new HashSet<>();
            for (String type : uniqueEntityTypes) {
                // Types without a spec in the graph's registry are skipped, so they are not
                // written.
                ElneroEntitySpec spec = (ElneroEntitySpec) entityRegistry.get(type);
                if (spec != null) {
                    specs.add(spec);
                }
            }

            //Write ElneroEntitySpecs (even for standard entities)
            for (ElneroEntitySpec spec : specs) {
                graphWriter.write(new ElneroEntityEntry(spec));
            }

            Set<String> uniqueIconNames = new HashSet<>();
            // Both small and large icon names of every saved spec are collected; the set merges
            // names that several specs share.
            for (ElneroEntitySpec spec : specs) {
                String smallIconResource = spec.getSmallIconResource();
                if (smallIconResource != null) {
                    uniqueIconNames.add(smallIconResource);
                }
                String largeIconResource = spec.getLargeIconResource();
                if (largeIconResource != null) {
                    uniqueIconNames.add(largeIconResource);
                }
            }

            IconRegistry iconRegistry = IconRegistry.forGraphID(graphID);
            for (String iconName : uniqueIconNames) {
                // Names that do not parse as a virtual icon, or that are not found in the graph's
                // icon registry, are skipped without error.
                RegistryIcon registryIcon = VirtualIcon.parse(iconName)
                        .flatMap(iconRegistry::findRegistryIcon)
                        .orElse(null);
                if (registryIcon != null) {
                    String category = registryIcon.getCategory();
                    String name = registryIcon.getName();

                    // One icon entry is written per size that loadImages returns, followed by a
                    // single metadata entry for the icon.
                    Map<IconSize, Image> m = iconRegistry.loadImages(registryIcon);
                    for (Map.Entry<IconSize, Image> s : m.entrySet()) {
                        IconRegistryIcon icon = new IconRegistryIcon(category, name, s.getKey(), s.getValue());
                        graphWriter.write(new IconRegistryIconEntry(icon));
                    }

                    //Write the metadata
                    IconMetadata iconMetadata = new IconMetadata(registryIcon);
                    IconMetadataEntry entry = new IconMetadataEntry(iconMetadata);
                    graphWriter.write(entry);
                }
            }

            // The cache is written only when enabled and non-empty. The index goes first, then one
            // file entry per index key; loading pairs them again by name and id.
            if (imageCacheIndex != null && !imageCacheIndex.isEmpty()) {
                //Write the image cache
                graphWriter.write(new ImageCacheIndexEntry(imageCacheIndex));

                ImageCache cache = ImageCache.getDefault();
                for (Map.Entry<Integer, FastURL> entry : imageCacheIndex.entrySet()) {
                    String name = imageCacheIndex.getName();

                    int index = entry.getKey();
                    FastURL url = entry.getValue();
                    // The image is fetched from the cache by its URL for this graph and stored
                    // together with its index number.
                    Image image = cache.getImage(graphID, url, null);
                    CachedImage data = new CachedImage(name, index, image);

                    updateProgress(ph, "Saving entity images - " + url, progress++, cancel);
                    graphWriter.write(new ImageCacheFileEntry(data));
                }
            }

            // The last step reports the final count without increasing it.
            updateProgress(ph, "Done", progress, cancel);
        } finally {
            AttachmentsPathRegistry.setPaths(oldPaths);
            AttachmentsPathRegistry.unlock();
            graphWriter.close();
        }

        LOG.log(Level.FINE, "Save graph - end ({0}s)", (System.currentTimeMillis() - time) / 1000.0);
    }

    /**
     * Cancellation is checked only when a progress handle is present, so a save started with a
     * null handle runs to the end. A cancel raises UserCancelException, which leaves save through
     * its finally block.
     */
    private void updateProgress(ProgressHandle ph, String progressStr, int progress, AtomicBoolean cancel) throws UserCancelException {
        if (ph != null) {
            ph.progress(progressStr, progress);
            if (cancel.get()) {
                throw new UserCancelException("Cancelled");
            }
        }
    }

    /**
     * The set of entity types comes from the data store reader of the graph's store; a store
     * failure surfaces as GraphStoreException.
     */
    private Set<String> getUniqueEntityTypes(GraphID graphID) throws GraphStoreException {
        GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
        GraphDataStoreReader dataReader = graphStore.getGraphDataStore().getDataStoreReader();
        return dataReader.getEntityTypes();
    }

    /**
     * Returns the union of the given types and each type's inheritance list, with "elnero.Unknown"
     * removed. Example: a type whose list holds one parent type yields both type names.
     */
    private Set<String> appendInheritedEntityTypes(EntityRegistry entityRegistry, Set<String> entityTypes) {
        Set<String> newTypes = new HashSet<>();
        for (String type : entityTypes) {
            List<String> inheritancedTypes = InheritanceHelper.getInheritanceList(entityRegistry, type);
            newTypes.addAll(inheritancedTypes);
        }

        newTypes.addAll(entityTypes);
        newTypes.remove("elnero.Unknown");
        return newTypes;

    }

    /**
     * Numbers are assigned from 0 in the iteration order of a HashSet, so they can differ between
     * saves; they only have to agree within one archive, where index and images are written
     * together.
     */
    private ImageCacheIndex getImageCacheIndex(String graphName, D graph) {
        ImageCacheIndex index = new ImageCacheIndex(graphName);
        Integer num = 0;
        for (FastURL uri : getCachedImageUrls(graph)) {
            index.put(num++, uri);
        }
        return index;
    }

    /**
     * Only image keys that are FastURLs and that the cache currently holds are collected; entities
     * sharing one image add its URL once.
     */
    private Set<FastURL> getCachedImageUrls(D graph) {
        ImageCache cache = ImageCache.getDefault();
        EntityRegistry registry = EntityRegistry.forGraph(graph);
        Set<FastURL> urls = new HashSet<>();
        Set<ElneroEntity> entities = GraphStoreHelper.getElneroEntities(graph);
        for (ElneroEntity e : entities) {
            Object image = InheritanceHelper.getImageKey(registry, e).orElse(null);
            if (image instanceof FastURL && cache.contains(image)) {
                urls.add((FastURL) image);
            }
        }
        return urls;
    }

    /**
     * Collects Attachments values from entities and from links that carry attachments. Values that
     * are equal collapse into one entry of the set.
     */
    private static Set<Attachments> getAttachments(GraphID graphID) {
        Set<Attachments> atts = new HashSet<>();
        Collection<ElneroEntity> entities = GraphStoreHelper.getElneroEntitiesWithAttachments(graphID);
        for (ElneroEntity e : entities) {
            addAttachments(e, atts);
        }
        Collection<ElneroLink> links = GraphStoreHelper.getElneroLinksWithAttachments(graphID);
        for (ElneroLink l : links) {
            addAttachments(l, atts);
        }

        return atts;
    }

    /**
     * A property counts only if its declared type is Attachments and its current value is an
     * Attachments instance, so null values are skipped.
     */
    private static void addAttachments(ElneroPart part, Set<Attachments> atts) {
        PropertyDescriptorCollection properties = part.getProperties();
        for (PropertyDescriptor pd : properties) {
            if (Attachments.class.equals(pd.getType())) {
                Object value = part.getValue(pd);
                if (value instanceof Attachments) {
                    atts.add((Attachments) value);
                }
            }
        }
    }

}
