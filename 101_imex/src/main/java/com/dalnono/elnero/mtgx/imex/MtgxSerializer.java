/*
 * Reads and writes Elnero graph archives, which are zip files holding a graph, its attachments,
 * entity specs, icons, cached entity images and metadata. The File overload of loadGraph checks
 * the archive's format and graph versions, maps attachment ids to archive paths, restores cached
 * images and icons, and builds graph-local entity, link and icon registries. It then reads the
 * graph as GraphML or through the graph store serializer, and reads its metadata last. save writes
 * the same kinds of entries through an ElneroArchiveWriter, reporting progress and honouring
 * cancellation. Both hold the AttachmentsPathRegistry lock for the whole call and restore the
 * previous path map in finally, so this archive's paths are only in effect during the call.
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
import com.dalnono.elnero.customicons.imex.IconRegistryIcon;
import com.dalnono.elnero.customicons.imex.IconRegistryIconEntry;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.entity.registry.EmbeddedIconExtractor;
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
import com.dalnono.elnero.imgfactoryapi.IconRegistry;
import com.dalnono.elnero.imgfactoryapi.ImageCache;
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

import y.base.Graph;
import y.view.Graph2D;

/**
 * Holds no state besides the logger, so one instance can serve any number of load and save calls;
 * they share state only through the global registries they touch.
 */
public class MtgxSerializer {
    private final static Logger LOG = Logger.getLogger(MtgxSerializer.class.getName());    

    public MtgxSerializer() {
    }

    /**
     * The caller's fileType is normally replaced by checking the archive for a GraphML entry; it
     * is only kept if that lookup throws. The password is applied only when the zip reports
     * encryption.
     */
    public void loadGraph(GraphID id, File file, String password, GraphFileType fileType) throws IOException {
        long start = System.currentTimeMillis();
        LOG.log(Level.INFO, "Opening graph {0}", new Object[]{file.getName()});
        // The lock is taken before the current paths are captured, so the snapshot restored in
        // finally is the one in effect when this call began.
        AttachmentsPathRegistry.lock();
        Map<Integer, String> oldPaths = AttachmentsPathRegistry.getPaths();

        try {
            // Fixed folder name for the graph and its attachments; it must match GRAPH_NAME in
            // save and the hard-coded "Graphs/Graph1.graphml" lookup further down.
            String graphName = "Graph1";

            ZipFile mtgxFile = null;
            try {
                mtgxFile = new ZipFile(file);
                // A file that is not a zip fails here with an IOException before any registry
                // state changes, apart from the lock that finally releases.
                if (!mtgxFile.isValidZipFile()) {
                    throw new IOException("Invalid Elnero graph file.");
                }
                if (mtgxFile.isEncrypted()) {
                    mtgxFile.setPassword(password);
                }
            } catch (ZipException ex) {
                // Zip errors are wrapped so callers only have to handle IOException.
                throw new IOException(ex);
            }

            ElneroArchiveReader reader = new ElneroArchiveReader(mtgxFile);
            // The version entry is read first, and two separate checks follow: one for the archive
            // format and one for the graph; a newer value of either aborts the load.
            MtzVersion version = reader.read(new MtzVersionEntry());

            if (!MtzVersion.isMtzVersionSupported(version)) {
                //Feedback to the user, this version of Elnero doesn't support this file format
                String mtzVersion = MtzVersion.getMtzVersion(version);
                String supported = MtzVersion.getMtzVersion(MtzVersion.getCurrent());
                String error = "The version of the file (" + mtzVersion + ") is newer than what is supported (" + supported + "). Please update your Elnero client and try again.";

                throw new IOException(error);
            }

            if (!MtzVersion.isGraphVersionSupported(version)) {
                //Feedback to the user
                String graphVersion = MtzVersion.getGraphVersion(version);
                String supported = MtzVersion.getGraphVersion(MtzVersion.getCurrent());
                String error = "The version of the graph (" + graphVersion + ") is newer than what is supported (" + supported + "). Please update your Elnero client and try again.";

                throw new IOException(error);
            }

            // Each id's subfolder is either graphName itself or graphName plus a separator and a
            // number; only the part after the separator is kept. For example, subfolder "Graph1/2"
            // with filename "a.png" gives path "2/a.png", while subfolder "Graph1" gives just
            // "a.png". This mirrors the numbered folders save uses for duplicate filenames.
            List<FileStoreID> ids = reader.readAll(new FileStoreFileEntryFactory(graphName), graphName);
            Map<Integer, String> paths = new HashMap<>();
            for (FileStoreID id1 : ids) {
                String subfolder = "";
                if (!graphName.equals(id1.getSubfolder())) {
                    subfolder = id1.getSubfolder().substring(graphName.length() + 1);
                    subfolder += "/";
                }
                String path = subfolder + id1.getFilename();

                LOG.log(Level.FINE, "Attachment: {0} -> {1}", new Object[]{id1.getId(), path});
                paths.put(id1.getId(), path);
            }
            // The map stays in effect while the graph is read below and is replaced by the old
            // paths in finally.
            AttachmentsPathRegistry.setPaths(paths);

            List<ImageCacheIndex> cacheIndexes = reader.readAll(new ImageCacheIndexEntryFactory(), graphName);
            List<CachedImage> images = reader.readAll(new ImageCacheFileEntryFactory(), graphName);
            // Cached images are merged into the global ImageCache, not into a graph-local one.
            updateImageCache(cacheIndexes, images);

            // Icons from the archive go into a fresh memory registry, which is combined with the
            // default registry to serve this graph.
            IconImporter ii = new IconImporter();
            CategorizedIcons icons = ii.readIcons(reader);
            final IconRegistry.Memory iconRegistry = new IconRegistry.Memory();
            ii.apply(iconRegistry, icons);
            IconRegistry graphIconRegistry = new IconRegistry.Composite(IconRegistry.getDefault(), iconRegistry);

            List<ElneroEntitySpec> specList = reader.readAll(new ElneroEntityEntryFactory(), graphName);
            ElneroEntitySpec[] specs = specList.toArray(new ElneroEntitySpec[specList.size()]);

            final EntityRegistry defaultReg = EntityRegistry.getDefault();
            List<ElneroEntitySpec> newSpecs = new ArrayList<>();
            // Specs whose type name the default registry lacks are held back for the import
            // question. For known types, only their embedded icons are extracted, and they go into
            // the archive's own icon registry.
            for (ElneroEntitySpec spec : specs) {
                if (!defaultReg.contains(spec.getTypeName())) {
                    newSpecs.add(spec);
                } else {
                    EmbeddedIconExtractor.extract(spec, iconRegistry);
                }
            }

            // The question is posted to the Swing event thread and not awaited, so loading
            // continues and may finish before the user answers. Yes extracts icons into the
            // default icon registry and adds the specs to the default entity registry under their
            // default category. No extracts icons only into this graph's memory registry.
            if (!newSpecs.isEmpty()) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        final NotifyDescriptor.Confirmation nd = new NotifyDescriptor.Confirmation(
                                "The graph contains unknown entities. Do you want to import them so that you can use them in other graphs as well?",
                                "New Entities",
                                NotifyDescriptor.YES_NO_OPTION);
                        if (NotifyDescriptor.YES_OPTION.equals(DialogDisplayer.getDefault().notify(nd))) {
                            for (ElneroEntitySpec spec : newSpecs) {
                                EmbeddedIconExtractor.extract(spec, IconRegistry.getDefault());
                                defaultReg.put(spec, spec.getDefaultCategory());
                            }
                        } else {
                            for (ElneroEntitySpec spec : newSpecs) {
                                EmbeddedIconExtractor.extract(spec, iconRegistry);
                            }
                        }
                    }
                });
            }

            // Every spec from the archive, known or not, goes into the local memory registry.
            // Writes through the proxy go to that local registry, so the default registry is not
            // changed by this graph.
            EntityRegistry localReg = new EntityRegistry.Memory(specs);
            EntityRegistry.Proxy entityRegistry = new EntityRegistry.Proxy(localReg, defaultReg);
            entityRegistry.setWriteDelegate(localReg);
            EntityFactory.Registry entityFactory = new EntityFactory.Registry(entityRegistry);
            // Link types get a fresh, empty memory registry combined with the default one.
            LinkRegistry.Composite linkReg = new LinkRegistry.Composite(new LinkRegistry.Memory(), LinkRegistry.getDefault());
            try {
                // The graph is GraphML only if the archive has this exact entry; otherwise it is
                // read as PANDORA. If the lookup throws, the stack trace is printed and the
                // caller's fileType decides.
                FileHeader fileHeader = mtgxFile.getFileHeader("Graphs/Graph1.graphml");
                fileType = fileHeader != null ? GraphFileType.GRAPHML : GraphFileType.PANDORA;
            } catch (ZipException ex) {
                Exceptions.printStackTrace(ex);
            }
            if (GraphFileType.GRAPHML.equals(fileType)) {
                // The GraphML entry receives the registries directly.
                readGraph(id, reader, graphName, entityFactory, entityRegistry, linkReg, graphIconRegistry);
            } else {
                // The store serializer gets only the reader and the id, so the registries are
                // associated with the id before it reads.
                EntityRegistry.associate(id, entityRegistry);
                LinkRegistry.associate(id, linkReg);
                IconRegistry.associate(id, graphIconRegistry);                            
                GraphStoreSerializer.getDefault().read(reader, id);
            }

            // Metadata is optional; when the entry is absent, the metadata manager is left
            // untouched.
            GraphMetadata metadata = reader.read(new GraphMetadataEntry(graphName));
            if (metadata != null) {
                GraphMetadataManager.getDefault().set(id, metadata);
            }
        } finally {
            // Runs on success and on every failure above, so the global path map never keeps this
            // archive's paths.
            AttachmentsPathRegistry.setPaths(oldPaths);
            AttachmentsPathRegistry.unlock();

            LOG.log(Level.INFO, "Done opening graph ({0}s)", ((System.currentTimeMillis() - start) / 1000.0));
            StatusDisplayer.getDefault().setStatusText(""); //NOI18N
        }
    }

    /**
     * A FileObject that is not backed by a local file is first copied to a temporary file. The
     * copy is deleted afterwards whether the load succeeds or fails, and the result of delete is
     * ignored.
     */
    public void loadGraph(GraphID id, FileObject fileObject, String password, GraphFileType fileType) throws IOException {
        File tempFile = null;
        try {
            File file = FileUtil.toFile(fileObject);
            if (file == null) {
                tempFile = createTempFile(fileObject);
                file = tempFile;
            }
            loadGraph(id, file, password, fileType);
        } finally {
            if (tempFile != null) {
                tempFile.delete();
            }
        }
    }

    /**
     * Reads "Graphs/<graphName>.graphml" from the archive, with the given registries and factory
     * attached to the entry before it is read.
     */
    public void readGraph(GraphID id, ElneroArchiveReader reader, String graphName, final EntityFactory entityFactory, EntityRegistry entityRegistry, LinkRegistry linkRegistry, IconRegistry iconRegistry) throws IOException {
        String path = "Graphs/" + graphName + "." + "graphml";
        ElneroGraphEntry entry = new ElneroGraphEntry(path, id);
        entry.setEntityFactory(entityFactory);
        entry.setEntityRegistry(entityRegistry);
        entry.setLinkRegistry(linkRegistry);
        entry.setIconRegistry(iconRegistry);
        reader.read(entry);
    }

    /**
     * The GraphML extension is used as the temp file prefix; a null suffix makes Java use ".tmp".
     * Both streams are closed in finally once the copy ends or fails.
     */
    private File createTempFile(FileObject fileObject) throws IOException {
        File tempGraphFile = null;
        FileOutputStream tempOut = null;
        InputStream in = null;
        try {
            tempGraphFile = File.createTempFile(GraphFileType.GRAPHML.getExtension(), null);
            tempOut = new FileOutputStream(tempGraphFile);
            in = fileObject.getInputStream();
            FileUtil.copy(in, tempOut);
        } finally {
            if (tempOut != null) {
                tempOut.close();
            }
            if (in != null) {
                in.close();
            }
        }

        return tempGraphFile;
    }

    /**
     * Pairs each index with each image by cache name, then looks up the image's id in that index
     * to find its URL. For example, index "Graph1" holding 0 -> urlA and an image with cache name
     * "Graph1" and id 0 adds that image under urlA. Null entries and ids missing from the index
     * are skipped. The work grows with indexes times images.
     */
    private void updateImageCache(List<ImageCacheIndex> cacheIndexes, List<CachedImage> images) {
        ImageCache cache = ImageCache.getDefault();
        for (ImageCacheIndex imageCacheIndex : cacheIndexes) {
            for (CachedImage ci : images) {
                if (imageCacheIndex != null && ci != null) {
                    if (imageCacheIndex.getName().equals(ci.getCacheName())) {
                        FastURL fURL = imageCacheIndex.get(ci.getId());
                        if (fURL != null) {
                            cache.addImage(fURL, ci.getImage());
                        }
                    }
                }
            }
        }
    }

    /**
     * The writer is closed in finally, even on failure or cancellation. Cancellation is only
     * checked when a handle is given, so cancelled must be non-null whenever handle is.
     */
    public void save(GraphID id, ElneroArchiveWriter writer, ProgressHandle handle, AtomicBoolean cancelled, GraphFileType fileType) throws IOException {
        long start = System.currentTimeMillis();
        LOG.fine("Save graph - start");
        AttachmentsPathRegistry.lock();
        Map<Integer, String> oldPaths = AttachmentsPathRegistry.getPaths();
        try {
            // Place we're putting the graph (and attachment files)
            String GRAPH_NAME = "Graph1";

            Graph2D graph = GraphViewManager.getDefault().getViewGraph(id);
            int step = 0;

            // Attachments are gathered first because their count sets the progress total below.
            Set<Attachments> attachmentSets = getAttachments(id);

            ImageCacheIndex indx = null;
            if (ImageCacheSerializer.isEnabled()) {
                indx = getImageCacheIndex(GRAPH_NAME, graph);
            }

            if (handle != null) {
                handle.progress("Preparing to save...");

                // Each attachment counts two units, plus one for the graph, one for entities and
                // one per cached image. For example, 3 attachments and 4 cached images give 6 + 1
                // + 1 + 4 = 12. The step += 2 per attachment below keeps to this count.
                int attCount = 0;
                for (Attachments atts : attachmentSets) {
                    attCount += atts.size() * 2;
                }

                int graphCount = 1;
                int entitiesCount = 1;
                int cacheCount = indx != null ? indx.size() : 0;

                handle.switchToDeterminate(attCount + graphCount + entitiesCount + cacheCount);
            }

            Map<Integer, String> paths = new HashMap<>();
            List<Set<String>> filenames = new ArrayList<>();
            // Identical filenames are spread over numbered levels: each name takes the first level
            // where it is still unused, and levels are added on demand. For example, three
            // attachments named "a.png" go to level 0 as "a.png", level 1 as "1/a.png" and level 2
            // as "2/a.png".
            for (Attachments atts : attachmentSets) {
                for (Attachment att : atts) {
                    int id1 = att.getId();
                    String filename = att.getFileName();
                    int subFolderNum = -1;
                    do {
                        subFolderNum++;
                        if (filenames.size() <= subFolderNum) {
                            filenames.add(new HashSet<String>());
                        }
                    } while (filenames.get(subFolderNum).contains(filename));
                    filenames.get(subFolderNum).add(filename);

                    String fsName = ""; //NOI18N
                    // Level 0 is stored directly under "/Graph1"; higher levels are stored under
                    // "/Graph1/<n>", which matches the relative path "<n>/filename" recorded in
                    // paths.
                    String rlName = "/" + GRAPH_NAME; //NOI18N
                    if (subFolderNum > 0) {
                        String folder = Integer.toString(subFolderNum);
                        rlName = rlName + "/" + folder; //NOI18N
                        fsName = folder + "/"; //NOI18N
                    }
                    String path = fsName + filename;

                    LOG.log(Level.FINE, "Attachment: {0} -> {1}", new Object[]{id1, path});
                    paths.put(id1, path);

                    FileStoreID data = new FileStoreID(id1, rlName, filename);

                    // Progress and cancellation are checked before the file is written, so a
                    // cancel stops before this attachment's entry.
                    updateProgress(handle, "Saving attachments - " + filename, step, cancelled);
                    step += 2;
                    writer.write(new FileStoreFileEntry(data));
                }
            }
            // The map must be in place before the graph entry is written below; finally restores
            // the old one.
            AttachmentsPathRegistry.setPaths(paths);

            updateProgress(handle, "Saving graph", step++, cancelled);
            // Unlike loading, the format here comes from the caller's fileType.
            if (GraphFileType.GRAPHML.equals(fileType)) {
                writer.write(new ElneroGraphEntry(id, GRAPH_NAME));
            } else {
                GraphStoreSerializer.getDefault().write(writer, id);
            }

            // The modified date is set on the metadata object held by the manager before it is
            // written.
            GraphMetadata metadata = DefaultGraphMetadataManager.getDefault().get(id);
            metadata.setModified(new Date());
            writer.write(new GraphMetadataEntry(metadata, GRAPH_NAME));

            updateProgress(handle, "Saving entities", step++, cancelled);

            // Types used in the graph are extended with every type they inherit from, so ancestor
            // specs are stored too; "elnero.Unknown" is dropped.
            EntityRegistry entityRegistry = EntityRegistry.forGraph(graph);
            Set<String> uniqueTypes = getUniqueEntityTypes(id);
            uniqueTypes = appendInheritedEntityTypes(entityRegistry, uniqueTypes);

            Set<ElneroEntitySpec> specs = new HashSet<>();
            for (String type : uniqueTypes) {
                // Types the graph's registry cannot resolve are silently left out of the archive.
                ElneroEntitySpec spec = entityRegistry.get(type);
                if (spec != null) {
                    specs.add(spec);
                }
            }

            for (ElneroEntitySpec spec : specs) {
                writer.write(new ElneroEntityEntry(spec));
            }

            // Both small and large icon names are collected; the set stores a name shared by
            // several specs only once.
            Set<String> iconNames = new HashSet<>();
            for (ElneroEntitySpec spec : specs) {
                String smallIconResource = spec.getSmallIconResource();
                if (smallIconResource != null) {
                    iconNames.add(smallIconResource);
                }
                String largeIconResource = spec.getLargeIconResource();
                if (largeIconResource != null) {
                    iconNames.add(largeIconResource);
                }
            }

            // Only icons the graph's registry knows are written, with one entry per stored size
            // under the icon's category.
            IconRegistry iconRegistry = IconRegistry.forGraphID(id);
            for (String iconName : iconNames) {
                if (iconRegistry.exists(iconName)) {
                    String category = iconRegistry.getCategory(iconName);
                    Map<IconSize, Image> images = iconRegistry.loadImages(iconName);
                    for (Map.Entry<IconSize, Image> entry : images.entrySet()) {
                        IconRegistryIcon icon = new IconRegistryIcon(category, iconName, entry.getKey(), entry.getValue());
                        writer.write(new IconRegistryIconEntry(icon));
                    }
                }
            }

            // The index entry is written before the images it refers to; with no enabled cache or
            // an empty index, nothing cache-related is written.
            if (indx != null && !indx.isEmpty()) {
                writer.write(new ImageCacheIndexEntry(indx));

                ImageCache cache = ImageCache.getDefault();
                for (Map.Entry<Integer, FastURL> entry : indx.entrySet()) {
                    String cacheName = indx.getName();
                    int cacheId = entry.getKey();

                    // Each image is fetched from the global cache by URL and stored under the
                    // index's name with the id assigned in getImageCacheIndex.
                    Image img = cache.getImage(id, entry.getValue(), null);
                    CachedImage cImg = new CachedImage(cacheName, cacheId, img);

                    updateProgress(handle, "Saving entity images - " + entry.getValue(), step++, cancelled);
                    writer.write(new ImageCacheFileEntry(cImg));
                }
            }
            // step now equals the total set at the start, so the bar ends full.
            updateProgress(handle, "Done", step, cancelled);
        }
        finally {
            // Paths are restored and the writer closed even on cancel or error; the timing log
            // below runs only on success.
            AttachmentsPathRegistry.setPaths(oldPaths);
            AttachmentsPathRegistry.unlock();

            writer.close();
        }
        LOG.log(Level.FINE, "Save graph - end ({0}s)", ((System.currentTimeMillis() - start) / 1000.0));
    }
    
    
    /**
     * UserCancelException is an IOException, so a cancel propagates out of save under its declared
     * exception. With no handle, the flag is never read.
     */
    private void updateProgress(ProgressHandle handle, String progressStr, int progress, AtomicBoolean cancelled) throws UserCancelException {
        if (handle != null) {
            handle.progress(progressStr, progress);

            if (cancelled.get()) {
                throw new UserCancelException("Cancelled");
            }
        }
    }

    /**
     * Returns the distinct entity type names recorded in the graph's data store.
     */
    private Set<String> getUniqueEntityTypes(GraphID graphID) throws GraphStoreException {
        GraphStore store = GraphStoreRegistry.getDefault().forGraphID(graphID);
        GraphDataStoreReader reader = store.getGraphDataStore().getDataStoreReader();
        return reader.getEntityTypes();
    }

    /**
     * Returns the given types together with all types they inherit from, without
     * "elnero.Unknown".
     */
    private Set<String> appendInheritedEntityTypes(EntityRegistry registry, Set<String> types) {
        // The set is new, so the caller's set is not modified. Adding the original types after the
        // inheritance lists keeps each type even if its list omits it, and the set merges
        // duplicates shared by several types.
        Set<String> newTypes = new HashSet<>();

        for (String type : types) {
            List<String> inheritancedTypes = InheritanceHelper.getInheritanceList(registry, type);
            newTypes.addAll(inheritancedTypes);
        }

        newTypes.addAll(types);
        newTypes.remove("elnero.Unknown");

        return newTypes;
    }
    
    /**
     * URLs are numbered from 0 in the set's iteration order, so ids only have meaning inside one
     * archive, where the images are written with the same ids.
     */
    private ImageCacheIndex getImageCacheIndex(String name, Graph graph) {
        ImageCacheIndex index = new ImageCacheIndex(name);
        Integer i = 0;
        for (FastURL fURL : getCachedImageUrls(graph)) {
            index.put(i++, fURL);
        }
        return index;
    }

    /**
     * Only entity images that are FastURLs and already present in the global cache are kept; other
     * image values are ignored, and the set merges URLs shared by several entities.
     */
    private Set<FastURL> getCachedImageUrls(Graph g) {
        ImageCache cache = ImageCache.getDefault();
        EntityRegistry reg = EntityRegistry.forGraph(g);
        
        Set<FastURL> fastUrls = new HashSet<>();
        Set<ElneroEntity> entities = GraphStoreHelper.getElneroEntities(g);
        for(ElneroEntity entity : entities) {
            Object image = InheritanceHelper.getImage(reg, entity);
            if (image instanceof FastURL) {
                if (cache.contains(image)) {
                    fastUrls.add((FastURL) image);
                }
            }
        }

        return fastUrls;
    }

    /**
     * Collects the Attachments values of entities and of links that have attachments, merged into
     * one set.
     */
    private Set<Attachments> getAttachments(GraphID graphID) {
        Set<Attachments> atts = new HashSet<>();
        Collection<ElneroEntity> entities = GraphStoreHelper.getElneroEntitiesWithAttachments(graphID);
        for (ElneroEntity entity : entities) {
            addAttachments(entity, atts);
        }
        Collection<ElneroLink> links = GraphStoreHelper.getElneroLinksWithAttachments(graphID);
        for (ElneroLink link : links) {
            addAttachments(link, atts);
        }
        return atts;
    }

    /**
     * A property counts only if it is declared with type Attachments and its value really is an
     * Attachments instance; null values fail the instanceof check and are skipped.
     */
    private void addAttachments(ElneroPart part, Set<Attachments> atts) {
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
