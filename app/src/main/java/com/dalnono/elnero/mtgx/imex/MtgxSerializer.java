/*
 * Reads and writes Elnero graph archives: zip files holding one graph under a fixed name, plus its
 * attachments, entity specs, custom icons, image cache and metadata. Loading opens the zip and
 * checks the archive and graph versions. It then loads attachment paths, cached images, icons and
 * entity specs into graph-local registries before reading the graph, either as a graphml entry or
 * through the graph store serializer. Saving goes through one shared routine that writes
 * attachments, lets a caller-supplied worker write the graph, then writes metadata, the entity
 * specs and icons the graph uses, and the image cache. Both directions hold the
 * AttachmentsPathRegistry lock, replace its paths while working, and restore the previous paths in
 * a finally block.
 */
package com.dalnono.elnero.mtgx.imex;

import com.dalnono.entity.serializer.ElneroEntityEntry;
import com.dalnono.entity.serializer.ElneroEntityEntryFactory;
import com.dalnono.elnero.archive.mtz.Entry;
import com.dalnono.elnero.archive.mtz.EntryFactory;
import com.dalnono.elnero.archive.mtz.GraphFileType;
import com.dalnono.elnero.archive.mtz.ElneroArchiveReader;
import com.dalnono.elnero.archive.mtz.ElneroArchiveWriter;
import com.dalnono.elnero.archive.mtz.ElneroBackupWriter;
import com.dalnono.elnero.archive.mtz.ElneroWriter;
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

import net.lingala.zip4j.ZipFile;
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
 * Holds no per-instance state beyond constants; everything it shares lives in global singletons
 * such as AttachmentsPathRegistry, ImageCache and the default entity, link and icon registries.
 */
public class MtgxSerializer {
    private static final Logger LOG = Logger.getLogger(MtgxSerializer.class.getName());
    /**
     * Every archive holds one graph under this name, which appears in the graphml path
     * Graphs/Graph1.graphml, the attachment folder /Graph1 and the image cache index name, so load
     * and save must agree on it.
     */
    private static final String GRAPH_NAME = "Graph1";

    /**
     * The password is applied only when the zip reports encryption. The graphFileType argument is
     * replaced by what the archive actually contains, unless probing for the graphml header
     * throws.
     */
    public void loadGraph(GraphID graphID, File file, String password, GraphFileType graphFileType) throws IOException {
        long start = System.currentTimeMillis();
        LOG.log(Level.INFO, "Opening graph {0}", file.getName());
        // The lock and the saved oldPaths bracket the whole load: the finally block restores
        // oldPaths and unlocks even when a version check or a read throws.
        AttachmentsPathRegistry.lock();
        Map<Integer, String> oldPaths = AttachmentsPathRegistry.getPaths();
        try {
            ZipFile archive = null;
            try
            {
                archive = new ZipFile(file);
                
                // Input that is not a zip becomes an IOException here, before any entry is read.
                if(!archive.isValidZipFile())
                {
                    throw new IOException("Invalid Elnero graph file.");
                }
                
                if(archive.isEncrypted())
                {
                    archive.setPassword(password.toCharArray());
                }
            }
            catch(ZipException ex)
            {
                // ZipException is wrapped so that callers only see IOException.
                throw new IOException(ex);
            }
        
            ElneroArchiveReader reader = new ElneroArchiveReader(archive);
            
            // The archive format version is checked before the graph version; if either is newer
            // than MtzVersion.getCurrent(), the load stops with a message naming both the found
            // and the supported version.
            MtzVersion mtzVersion = reader.read(new MtzVersionEntry());
            if(!MtzVersion.isMtzVersionSupported(mtzVersion))
            {
                String error = "The version of the file (" + MtzVersion.getMtzVersion(mtzVersion) + ") is newer " +
                               "than what is supported (" + MtzVersion.getMtzVersion(MtzVersion.getCurrent()) + "). " +
                               "Please update your Elnero client and try again.";
                
                throw new IOException(error);
            }
            
            if(!MtzVersion.isGraphVersionSupported(mtzVersion))
            {
                String error = "The version of the graph (" + MtzVersion.getGraphVersion(mtzVersion) + ") is newer " +
                               "than what is supported (" + MtzVersion.getGraphVersion(MtzVersion.getCurrent()) + "). " +
                               "Please update your Elnero client and try again.";
                
                throw new IOException(error);
            }
            
            // The archive's attachment id to path map replaces the registry's paths for the rest
            // of the load, until the finally block puts the caller's paths back.
            HashMap<Integer, String> paths = FileStoreReader.readPaths(reader, GRAPH_NAME);
            AttachmentsPathRegistry.setPaths(paths);
            
            // Index and image lists are read separately and matched by cache name and id in
            // updateImageCache, which fills the global ImageCache before the graph is read.
            List<ImageCacheIndex> index = reader.readAll(new ImageCacheIndexEntryFactory(), GRAPH_NAME);
            List<CachedImage> files = reader.readAll(new ImageCacheFileEntryFactory(), GRAPH_NAME);
            updateImageCache(index, files);
            
            // Icons from the archive go into a fresh in-memory registry rather than the global
            // one, and the graph sees them through the GraphIconRegistry wrapper.
            IconImporter iconImporter = new IconImporter();
            CategorizedIcons readIcons = iconImporter.readIcons(reader);
            MemoryIconRegistry localIconRegistry = new MemoryIconRegistry();
            iconImporter.apply(localIconRegistry, readIcons, null);
            GraphIconRegistry graphIconRegistry = new GraphIconRegistry(localIconRegistry);
            
            // Entity specs carried in the archive; those whose type name the global registry lacks
            // are collected as unknown.
            List<ElneroEntitySpec> mesl = reader.readAll(new ElneroEntityEntryFactory(), GRAPH_NAME);
            ElneroEntitySpec[] mes = mesl.toArray(new ElneroEntitySpec[mesl.size()]);
            
            final EntityRegistry defaultReg = EntityRegistry.getDefault();
            final List<ElneroEntitySpec> unknownSpecs = new ArrayList<>();
            for(ElneroEntitySpec entitySpec : mes)
            {
                if(!defaultReg.contains(entitySpec.getTypeName()))
                {
                    unknownSpecs.add(entitySpec);
                }
            }
            // The import prompt is queued on the Swing event thread and does not block the load.
            // Whatever the user answers, the graph still gets every archive spec through localReg
            // below; only a yes copies the unknown ones into the global registry, each under its
            // default category.
            if(!unknownSpecs.isEmpty())
            {
                //add to registry if user says so
                SwingUtilities.invokeLater(() -> {
                    NotifyDescriptor.Confirmation nd = new NotifyDescriptor.Confirmation(
                            "The graph contains unknown entities. Do you want to import them so that you can use them in other graphs as well?",
                            "New Entities",
                            NotifyDescriptor.YES_NO_OPTION);
                    if(NotifyDescriptor.YES_OPTION.equals(DialogDisplayer.getDefault().notify(nd)))
                    {
                        for(ElneroEntitySpec entitySpec : unknownSpecs)
                        {
                            defaultReg.put(entitySpec, entitySpec.getDefaultCategory());
                        }
                    }
                });
            }
            
            // Lookups go through a proxy over the archive's specs and the global registry, and
            // setting the write delegate to localReg sends writes to the archive-local registry.
            EntityRegistry localReg = new EntityRegistry.Memory(mes);
            EntityRegistry eproxy = new EntityRegistry.Proxy(localReg, defaultReg);
            ((EntityRegistry.Proxy)eproxy).setWriteDelegate(localReg);
            EntityFactory entityFactory = new EntityFactory.Registry(eproxy);
            
            // Links get the same split: an empty local registry composed with the global default.
            LinkRegistry localRegistry = new LinkRegistry.Memory();
            LinkRegistry lreg = new LinkRegistry.Composite(localRegistry, LinkRegistry.getDefault());
            //the file type is determined by whether the archive contains a graphml file
            try
            {
                // If Graphs/Graph1.graphml is present, GRAPHML is chosen; if it is absent, PANDORA
                // is chosen. A ZipException is only printed, and the type passed in by the caller
                // is kept.
                FileHeader graphmlHeader = archive.getFileHeader(String.format("Graphs/%s.graphml", GRAPH_NAME));
                graphFileType = graphmlHeader != null ? GraphFileType.GRAPHML : GraphFileType.PANDORA;
            }catch(ZipException ex)
            {
                Exceptions.printStackTrace(ex);
            }

            // GRAPHML hands the registries to the graph entry directly. The other branch first
            // associates them with graphID, because GraphStoreSerializer receives only the reader
            // and the ID.
            if(GraphFileType.GRAPHML.equals(graphFileType))
            {
                readGraph(graphID, reader, GRAPH_NAME, entityFactory, eproxy, lreg, graphIconRegistry);
            }
            else
            {
                EntityRegistry.associate(graphID, eproxy);
                LinkRegistry.associate(graphID, lreg);
                IconRegistry.associate(graphID, graphIconRegistry);                
                
                GraphStoreSerializer.getDefault().read(reader, graphID);
            }
            
            // Metadata is optional: a null result leaves the graph's metadata manager untouched.
            GraphMetadata metadata = reader.read(new GraphMetadataEntry(GRAPH_NAME));
            if(metadata != null)
            {
                GraphMetadataManager.getDefault().set(graphID, metadata);
            }
        }
        finally
        {
            // Restores the paths captured before loading and releases the lock. It then logs
            // elapsed seconds (1530 ms logs 1.53) and clears the status bar text.
            AttachmentsPathRegistry.setPaths(oldPaths);
            AttachmentsPathRegistry.unlock();
            LOG.log(Level.INFO, "Done opening graph ({0}s)", (System.currentTimeMillis() - start) / 1e3);
            StatusDisplayer.getDefault().setStatusText("");
        }
    }

    /**
     * FileUtil.toFile returns null when the file object is not backed by a local file. In that
     * case the content is copied to a temporary file, which the finally block deletes whether
     * loading succeeds or fails.
     */
    public void loadGraph(GraphID graphID, FileObject fileObject, String password, GraphFileType graphFileType) throws IOException {
        File tempFile = null;
        try
        {
            File localFile = FileUtil.toFile(fileObject);
            
            if(localFile == null)
            {
                tempFile = createTempFile(fileObject);
                localFile = tempFile;
            }
            
            loadGraph(graphID, localFile, password, graphFileType);
        }
        finally
        {
            if(tempFile != null)
            {
                tempFile.delete();
            }
        }
    }

    /**
     * Reads Graphs/<name>.graphml through an ElneroGraphEntry configured with the given factory
     * and registries; loadGraph calls it with GRAPH_NAME.
     */
    public void readGraph(GraphID graphID, ElneroArchiveReader reader, String name, EntityFactory entityFactory, EntityRegistry entityRegistry, LinkRegistry linkRegistry, IconRegistry iconRegistry) throws IOException {
        String fileName = "Graphs/" + name + "." + "graphml";
        ElneroGraphEntry elneroGraphEntry = new ElneroGraphEntry(fileName, graphID);
        elneroGraphEntry.setEntityFactory(entityFactory);
        elneroGraphEntry.setEntityRegistry(entityRegistry);
        elneroGraphEntry.setLinkRegistry(linkRegistry);
        elneroGraphEntry.setIconRegistry(iconRegistry);
        reader.read(elneroGraphEntry);
    }

    /**
     * Copies the file object's content into a new temp file whose prefix is the graphml extension;
     * with a null suffix, File.createTempFile uses .tmp. Both streams are closed in the finally
     * block, output first.
     */
    private File createTempFile(FileObject fileObject) throws IOException {
        File localFile = null;
        FileOutputStream os = null;
        InputStream is = null;
        try{
            localFile = File.createTempFile(GraphFileType.GRAPHML.getExtension(), null);
            os = new FileOutputStream(localFile);
            is = fileObject.getInputStream();
            FileUtil.copy(is, os);
        }finally{
            if(os != null){
                os.close();
            }
            if(is != null){
                is.close();
            }
        }
        return localFile;
    }

    /**
     * Compares every index with every cached image, so the cost is index count times image count.
     * A pair matches when the index name equals the image's cache name; the image's id is then
     * looked up in that index to get the URL key. Null entries and ids without a URL are skipped,
     * so image id 3 of cache Graph1 is added only if index Graph1 maps 3.
     */
    private void updateImageCache(List<ImageCacheIndex> indexFiles, List<CachedImage> imageFiles) {
        ImageCache cache = ImageCache.getDefault();
        for(ImageCacheIndex index : indexFiles)
        {
            for(CachedImage cachedImage : imageFiles)
            {
                if(index != null && cachedImage != null && index.getName().equals(cachedImage.getCacheName()))
                {
                    FastURL key = index.get(cachedImage.getId());
                    if(key != null)
                    {
                        cache.addImage(key, cachedImage.getImage());
                    }
                }
            }
        }
    }

    /**
     * The worker lambda writes the graph as a graphml entry for GRAPHML and through
     * GraphStoreSerializer for any other type. It runs after attachments are written and their
     * paths installed.
     */
    public void save(GraphID graphID, ElneroArchiveWriter writer, ProgressHandle handle, AtomicBoolean cancelled, GraphFileType type) throws IOException {
        persistGraphToWriter(graphID, writer, handle, cancelled, () -> {
            if(GraphFileType.GRAPHML.equals(type)){
                writer.write(new ElneroGraphEntry(graphID, GRAPH_NAME));
            }
            else
                GraphStoreSerializer.getDefault().write(writer, graphID);
        });
    }

    /**
     * Backup variant of the same flow: GraphStoreSerializer.updateBackup writes the graph, and the
     * fresh false flag means progress updates never cancel it.
     */
    public void updateBackup(GraphID graphID, ElneroBackupWriter writer, ProgressHandle handle) throws IOException {
        persistGraphToWriter(graphID, writer, handle, new AtomicBoolean(false),()->
                GraphStoreSerializer.getDefault().updateBackup(writer, graphID));
    }

    /**
     * Attachments are written and their new paths installed before the graph worker runs;
     * metadata, entity specs, icons and the image cache follow. The finally block closes the
     * writer on every path, including cancellation, and restores the caller's attachment paths.
     */
    private void persistGraphToWriter(GraphID graphID, ElneroWriter writer, ProgressHandle handle, AtomicBoolean cancelled, GraphStorePersistWorker graphStorePersistWorker) throws IOException
    {
        long start = System.currentTimeMillis();
        LOG.fine("Save graph - start");

        AttachmentsPathRegistry.lock();
        Map<Integer, String> oldPaths = AttachmentsPathRegistry.getPaths();
        try
        {
            SA dv = GraphViewManager.getDefault().getViewGraph(graphID);

            // Running progress position; with a handle and no cancellation it ends at F + I.
            int P = 0;

            //precalculate number of files and number of images to report progress
            //total number of files to save (for attachments)
            int F = 0;
            //total number of images to save
            int I = 0;

            Set<Attachments> attachments = getAttachments(graphID);
            ImageCacheIndex cacheIndex = null;
            if (ImageCacheSerializer.isEnabled())
                cacheIndex = getImageCacheIndex(GRAPH_NAME, dv);
            // Work units are two per attachment, one for the graph, one for entity specs and one
            // per cached image. For example, 3 attachments and 4 images give F = 3*2 + 2 = 8 and I
            // = 4, a total of 12; P then reaches 6 + 1 + 1 + 4 = 12.
            if (handle != null) {
                handle.progress("Preparing to save...");
                for (Attachments attList : attachments)
                    F += attList.size() * 2;
                F++;//for the graph store
                F++;//for the entities
                if (cacheIndex != null)
                    I = cacheIndex.size();
                handle.switchToDeterminate(F + I);
            }

            // New map from attachment id to archive-relative path, built as files are written and
            // installed before the graph is written.
            HashMap<Integer, String> paths = new HashMap<>();

            // Entry i holds the file names already placed in sub-folder i; index 0 is the graph
            // folder itself.
            List<Set<String>> fileSets = new ArrayList<>();

            for (Attachments attList : attachments)
            {
                for (Attachment prop : attList)
                {
                    int id = prop.getId();
                    String dest = prop.getFileName();
                    String filesPath = "/" + GRAPH_NAME;
                    // Picks the lowest sub-folder whose set lacks this name, growing fileSets as
                    // needed. Three attachments all named a.txt land in sub 0, 1 and 2, giving
                    // paths a.txt, 1/a.txt and 2/a.txt in folders /Graph1, /Graph1/1 and
                    // /Graph1/2.
                    int sub = -1;
                    // find first sub folder where filename is not used
                    do
                    {
                        sub++;
                        if (fileSets.size() <= sub)
                            fileSets.add(new HashSet<>());
                    }
                    while (fileSets.get(sub).contains(dest));
                    fileSets.get(sub).add(dest);


                    String filePath = "";
                    // Sub-folder 0 adds no prefix, so the first file with a given name keeps its
                    // bare name in both the path map and the store folder.
                    if (sub > 0) {
                        String subStr = Integer.toString(sub);
                        filesPath += "/" + subStr;
                        filePath = subStr + "/";
                    }

                    filePath += dest;

                    LOG.log(Level.FINE, "Attachment: {0} -> {1}", new Object[]{id, filePath});
                    paths.put(id, filePath);

                    // The store ID carries the attachment id, the folder chosen above and the bare
                    // file name.
                    FileStoreID storeID = new FileStoreID(id, filesPath, dest);
                    // Progress is reported before the write and advanced by two, matching the two
                    // units counted per attachment.
                    updateProgress(handle, "Saving attachments - " + dest, P, cancelled);
                    P += 2;
                    writer.write(new FileStoreFileEntry(storeID));
                }
            }
            // Installed only after every attachment has its path, and before the graph worker
            // runs.
            AttachmentsPathRegistry.setPaths(paths);

            //write graph file
            updateProgress(handle, "Saving graph", P++, cancelled);
            // Runs the caller's graph write; an IOException here aborts the save, and the finally
            // block still closes the writer.
            graphStorePersistWorker.persist();

            //write metadata
            GraphMetadata metadata = DefaultGraphMetadataManager.getDefault().get(graphID);
            // Stamps the current time as the modification date before writing the metadata entry.
            metadata.setModified(new Date());
            writer.write(new GraphMetadataEntry(metadata, GRAPH_NAME));

            //write entity spec
            updateProgress(handle, "Saving entities", P++, cancelled);
            EntityRegistry reg = EntityRegistry.forGraph(dv);
            // Entity types come from the graph data store and are widened with their inheritance
            // lists so that ancestor specs are saved too; names the registry cannot resolve are
            // skipped.
            Set<String> uniqueEntityTypes = getUniqueEntityTypes(graphID);
            uniqueEntityTypes = appendInheritedEntityTypes(reg, uniqueEntityTypes);


            //get the entities
            Set<ElneroEntitySpec> specs = new HashSet<>();
            for (String typeName : uniqueEntityTypes)
            {
                ElneroEntitySpec spec = reg.get(typeName);
                if (spec != null)
                {
                    specs.add(spec);
                }
            }

            //persist the entities
            for (ElneroEntitySpec spec : specs)
            {
                writer.write(new ElneroEntityEntry(spec));
            }


            //persist the custom icons
            Set<String> uniqueIconNames = new HashSet<>();
            for (ElneroEntitySpec spec : specs)
            {
                String smallIconResource = spec.getSmallIconResource();
                if (smallIconResource != null)
                {
                    uniqueIconNames.add(smallIconResource);
                }

                String largeIconResource = spec.getLargeIconResource();
                if (largeIconResource != null)
                {
                    uniqueIconNames.add(largeIconResource);
                }

            }

            IconRegistry iconRegistry = IconRegistry.forGraphID(graphID);
            for (String iconResourceName : uniqueIconNames)
            {
                // Names that do not parse as a virtual icon, or that the graph's icon registry
                // does not know, give null and are skipped. A known icon is written once per
                // loaded size, followed by one metadata entry.
                RegistryIcon ri = VirtualIcon.parse(iconResourceName)
                        .flatMap(iconRegistry::findRegistryIcon)
                        .orElse(null);
                if (ri != null)
                {
                    String category = ri.getCategory();
                    String name = ri.getName();
                    Map<IconSize, Image> map = iconRegistry.loadImages(ri);
                    for (Map.Entry<IconSize, Image> e : map.entrySet())
                    {
                        IconRegistryIcon icon = new IconRegistryIcon(category, name, e.getKey(), e.getValue());
                        writer.write(new IconRegistryIconEntry(icon));
                    }

                    IconMetadata iconMetadata = new IconMetadata(ri);
                    IconMetadataEntry e = new IconMetadataEntry(iconMetadata);
                    writer.write(e);
                }
            }

            // The cache is written only when caching is enabled and at least one cached URL was
            // found. The index goes first, then one image per index entry under the same numeric
            // id, which is how loading pairs them by cache name and id.
            if (cacheIndex != null && !cacheIndex.isEmpty())
            {
                //persist the image caches
                writer.write(new ImageCacheIndexEntry(cacheIndex));

                ImageCache cache = ImageCache.getDefault();
                for (Map.Entry<Integer, FastURL> entry : cacheIndex.entrySet())
                {
                    Image img;
                    String cacheName = cacheIndex.getName();
                    Integer id = entry.getKey();
                    // The image is fetched from the global cache by graph and URL; each URL counts
                    // one progress unit.
                    img = cache.getImage(graphID, entry.getValue(), null);
                    CachedImage cFile = new CachedImage(cacheName, id, img);
                    updateProgress(handle, "Saving entity images - " + entry.getValue(), P++, cancelled);
                    writer.write(new ImageCacheFileEntry(cFile));
                }
            }
            
            // Final report at P, which equals the determinate total when the counts above matched
            // the work done.
            updateProgress(handle, "Done", P, cancelled);
        }
        finally
        {
            AttachmentsPathRegistry.setPaths(oldPaths);
            AttachmentsPathRegistry.unlock();
            writer.close();
        }
        
        LOG.log(Level.FINE, "Save graph - end ({0}s)", (System.currentTimeMillis() - start) / 1e3);
    }

    /**
     * Cancellation is checked only when a progress handle exists, so a save without a handle is
     * never cancelled here. When the flag is set, the UserCancelException (an IOException) aborts
     * the save between writes.
     */
    private void updateProgress(ProgressHandle handle, String progressStr, int progress, AtomicBoolean cancelled) throws UserCancelException {
        if(handle != null){
            handle.progress(progressStr, progress);
            if(cancelled.get()){
                throw new UserCancelException("Cancelled");
            }
        }
    }

    /**
     * Returns the entity type names present in the graph's data store.
     */
    private Set<String> getUniqueEntityTypes(GraphID graphID) throws GraphStoreException {
        GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
        GraphDataStoreReader dataReader = graphStore.getGraphDataStore().getDataStoreReader();
        return dataReader.getEntityTypes();
    }

    /**
     * Adds each type's inheritance list from the registry, keeps the original types and drops
     * elnero.Unknown. For example, {A} where A's list is [B, C] gives {A, B, C}.
     */
    private Set<String> appendInheritedEntityTypes(EntityRegistry reg, Set<String> uniqueEntityTypes) {
        Set<String> newTypes = new HashSet<>();
        for(String typeName : uniqueEntityTypes)
        {
            List<String> inheritancedTypes = InheritanceHelper.getInheritanceList(reg, typeName);
            newTypes.addAll(inheritancedTypes);
        }
        newTypes.addAll(uniqueEntityTypes);
        newTypes.remove("elnero.Unknown");
        
        return newTypes;
    }

    /**
     * Numbers the cached URLs 0, 1, 2 and so on in the set's iteration order; ids only need to be
     * unique within this index, since images are written under the same ids.
     */
    private ImageCacheIndex getImageCacheIndex(String graphName, D dv) {
        ImageCacheIndex cacheIndex = new ImageCacheIndex(graphName);
        
        Integer id = 0;
        for(FastURL url : getCachedImageUrls(dv))
        {
            cacheIndex.put(id++, url);
        }
        
        return cacheIndex;
    }
    
    /**
     * Keeps an entity's image key, resolved with inheritance, only when it is a FastURL already
     * held by the global cache; other key types and uncached URLs are left out.
     */
    private Set<FastURL> getCachedImageUrls(D dv) {
        ImageCache cache = ImageCache.getDefault();
        EntityRegistry er = EntityRegistry.forGraph(dv);
        Set<FastURL> toCache = new HashSet<>();
        
        Set<ElneroEntity> entities = GraphStoreHelper.getElneroEntities(dv);
        for(ElneroEntity entity : entities)
        {
            Object imageKey = InheritanceHelper.getImageKey(er, entity).orElse(null);
            if(imageKey instanceof FastURL && cache.contains(imageKey))
            {
                toCache.add((FastURL)imageKey);
            }
        }
        
        return toCache;
    }

    /**
     * Gathers Attachments values from entities and links that have attachments; the set drops
     * equal duplicates.
     */
    private static Set<Attachments> getAttachments(GraphID graphID) {
        Set<Attachments> atts = new HashSet<>();
        Collection<ElneroEntity> entites = GraphStoreHelper.getElneroEntitiesWithAttachments(graphID);
        for(ElneroEntity entity : entites)
        {
            addAttachments(entity, atts);
        }
        
        Collection<ElneroLink> links = GraphStoreHelper.getElneroLinksWithAttachments(graphID);
        for(ElneroLink link : links)
        {
            addAttachments(link, atts);
        }
        
        return atts;
    }

    /**
     * Adds only values of properties declared with type Attachments that hold an Attachments
     * instance; null or other values are ignored.
     */
    private static void addAttachments(ElneroPart part, Set<Attachments> atts) {
        PropertyDescriptorCollection properties = part.getProperties();
        for(PropertyDescriptor pd : properties)
        {
            if(Attachments.class.equals(pd.getType()))
            {
                Object value = part.getValue(pd);
                if(value instanceof Attachments)
                {
                    atts.add((Attachments)value);
                }
            }
        }
    }
    
    
    /**
     * Graph-writing step plugged into persistGraphToWriter, so save and updateBackup share the
     * surrounding attachment, metadata, entity, icon and cache writes.
     */
    @FunctionalInterface
    public interface GraphStorePersistWorker {
        void persist() throws  IOException;
    }
}
