/*
 * Reads and writes the graph archive format behind this data object, keeping the graph, its
 * attachments, entity specs and cached entity images under the "Graph1" folder of a zip file.
 * loadGraph opens the file (through a temporary copy when it has no disk path), supplies a
 * password when the zip is encrypted, and maps file-store ids to archive paths in the shared
 * AttachmentsPathRegistry. It then loads the stored images into the ImageCache, offers to import
 * entity specs the default registry lacks, and reads the graph through a registry that also knows
 * the stored specs. save writes attachments, the graph, the specs of every used and inherited
 * entity type, and the image cache, reporting progress and stopping on cancellation. Both paths
 * set the registry's paths before the graph entry is read or written, and reset them in finally.
 */
package com.dalnono.elnero.mtgx;

import com.dalnono.elnero.archive.mtz.FileStoreFileEntry;
import com.dalnono.elnero.archive.mtz.FileStoreID;
import com.dalnono.elnero.archive.mtz.ImageCacheFileEntry;
import com.dalnono.elnero.archive.mtz.ImageCacheIndexEntry;
import com.dalnono.elnero.archive.mtz.ElneroArchiveReader;
import com.dalnono.elnero.archive.mtz.ElneroArchiveWriter;
import com.dalnono.elnero.archive.mtz.ElneroEntityEntry;
import com.dalnono.elnero.archive.mtz.ElneroGraphEntry;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.graph.DataProviders;
import com.dalnono.elnero.graph.ElneroGraph;
import com.dalnono.elnero.graph.ElneroGraphManager;
import com.dalnono.elnero.imgfactory.ImageCache;
import com.dalnono.elnero.imgfactory.serialization.CachedImage;
import com.dalnono.elnero.imgfactory.serialization.ImageCacheIndex;
import com.dalnono.elnero.imgfactory.serialization.ImageCacheSerializer;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.serializer.AttachmentsPathRegistry;
import com.dalnono.elnero.typing.types.Attachment;
import com.dalnono.elnero.typing.types.Attachments;
import com.dalnono.elnero.ui.graph.data.GraphDataObject;
import com.dalnono.elnero.util.FastURL;

import java.awt.Image;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiFileLoader;
import org.openide.util.UserCancelException;

import dalrarel.A.A.D;

public class MtgxDataObject extends GraphDataObject {
    /**
     * Key used in loadGraph, next to the provider of specs read from the archive, and again in
     * save, where the result is cast to DataProviders.Singleton.
     */
    private static final String SPEC_PROVIDER = "elnero.copy.OriginalEntities";

    public MtgxDataObject(FileObject pf, MultiFileLoader loader) throws DataObjectExistsException, IOException {
        super(pf, loader);
    }

    @Override
    public String getDefaultExtension() {
        return "mtgx";
    }

    @Override
    public String getFileDescription() {
        return "Elnero graph files";
    }

    @Override
    protected D loadGraph() throws IOException {
        ElneroArchiveReader reader = null;
        ZipFile zipFile = null;
        File zip = null;
        // The registry is locked before the current paths are captured, so the finally block can
        // restore exactly what was there and unlock.
        AttachmentsPathRegistry.lock();
        Map<Integer, String> oldPaths = AttachmentsPathRegistry.getPaths();
        File tempFile = null;
        try {
            // Must match the folder name used by save, or no entries would be found.
            String subFolder = "Graph1";
            FileObject fileObject = getPrimaryFile();
            zip = FileUtil.toFile(fileObject);
            // FileUtil.toFile gives null when the FileObject is not backed by a java.io.File; the
            // content is then copied to a temporary file that ZipFile can open, and deleted in
            // finally.
            if (zip == null) {
                tempFile = createTempFile(fileObject);
                zip = tempFile;
            }

            String password = null;
            try {
                zipFile = new ZipFile(zip);
                if (!zipFile.isValidZipFile()) {
                    throw new IOException("Invalid Elnero graph file.");
                }
                // The password from getPassword is set before any entry is read, since every
                // readAll below goes through this ZipFile.
                if (zipFile.isEncrypted()) {
                    password = getPassword();
                    zipFile.setPassword(password);
                }
            } catch (ZipException ex) {
                // Wrapping ZipException keeps the method's contract to IOException only.
                throw new IOException(ex);
            }

            reader = new ElneroArchiveReader(zipFile);

            List<FileStoreID> fileStoreIDs = reader.readAll(FileStoreFileEntry.class, subFolder);
            Map<Integer, String> newPaths = new HashMap<>();
            for (FileStoreID fileStoreID : fileStoreIDs) {
                String relDir = "";
                // Files stored directly in "Graph1" keep their bare name; a nested folder keeps
                // the part after "Graph1/", e.g. subfolder "Graph1/2" with "a.txt" maps to
                // "2/a.txt", the same relative path save records for a second file of that name.
                if (!subFolder.equals(fileStoreID.getSubfolder())) {
                    String nested = fileStoreID.getSubfolder().substring(subFolder.length() + 1);
                    relDir = nested + "/";
                }
                newPaths.put(fileStoreID.getId(), relDir + fileStoreID.getFilename());
            }
            // Installed before readGraph runs and replaced by oldPaths in finally, so the mapping
            // is visible only during this load.
            AttachmentsPathRegistry.setPaths(newPaths);

            List<ImageCacheIndex> indices = reader.readAll(ImageCacheIndexEntry.class, subFolder);
            List<CachedImage> images = reader.readAll(ImageCacheFileEntry.class, subFolder);
            updateImageCache(indices, images);

            //Offer to import the entities used in the graph, if they don't exist already
            List<ElneroEntitySpec> specsList = reader.readAll(ElneroEntityEntry.class, subFolder);
            final ElneroEntitySpec[] entities = specsList.toArray(new ElneroEntitySpec[specsList.size()]);
            final EntityRegistry defaultEntityRegistry = EntityRegistry.getDefault();
            final List<ElneroEntitySpec> newSpecs = new ArrayList<>();
            // Only types the default registry does not already contain are offered for import;
            // known types keep the installed spec.
            for (ElneroEntitySpec spec : entities) {
                if (!defaultEntityRegistry.contains(spec.getTypeName())) {
                    newSpecs.add(spec);
                }
            }
            if (!newSpecs.isEmpty()) {
                // The question is asked later on the event thread, so loading returns without
                // waiting; specs are added to the default registry only if the user answers Yes.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        NotifyDescriptor.Confirmation d = new NotifyDescriptor.Confirmation(
                                "The graph contains unknown entities. Do you want to import them so that you can use them in other graphs as well?",
                                "New Entities",
                                NotifyDescriptor.YES_NO_OPTION);
                        Object response = DialogDisplayer.getDefault().notify(d);
                        if (NotifyDescriptor.YES_OPTION.equals(response)) {
                            for (ElneroEntitySpec spec : newSpecs) {
                                defaultEntityRegistry.put(spec, spec.getDefaultCategory());
                            }
                        }
                    }
                });
            }

            // Holds every spec found in the archive, known or not, so save can write them back
            // even when they were never imported.
            DataProviders.Singleton copyProvider = new DataProviders.Singleton(entities);

            EntityRegistry.Memory memoryRegistry = new EntityRegistry.Memory(entities);
            // The default registry is listed before the in-memory one, so an installed spec with
            // the same type name comes first; save lists them the other way round.
            EntityRegistry.Proxy proxy = new EntityRegistry.Proxy(new EntityRegistry[]{defaultEntityRegistry, memoryRegistry});

            D graph = reader.readGraph(subFolder, new EntityFactory.Registry(proxy));
            EntityRegistry.associate(graph, proxy);
            graph.A(SPEC_PROVIDER, copyProvider);

            return graph;
        } finally {
            if (tempFile != null) {
                // Safe to delete here because the graph has been read fully by this point.
                tempFile.delete();
            }
            AttachmentsPathRegistry.setPaths(oldPaths);
            AttachmentsPathRegistry.unlock();
        }
    }

    /**
     * Copies the stream into a new temp file and closes both streams in finally, whether or not
     * the copy succeeds.
     */
    private File createTempFile(FileObject fileObject) throws IOException {
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            File f = File.createTempFile("mtgx", null);
            fos = new FileOutputStream(f);
            is = fileObject.getInputStream();
            FileUtil.copy(is, fos);
            return f;
        } finally {
            if (fos != null) {
                fos.close();
            }
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * Writes the archive as a stream, with no zip parameters.
     */
    public void saveGraph(D graph, OutputStream outputStream, ProgressHandle ph, AtomicBoolean cancel) throws IOException {
        ElneroArchiveWriter writer = new ElneroArchiveWriter(outputStream);
        save(graph, writer, ph, cancel);
    }

    /**
     * Writes into an existing ZipFile with the given parameters; both overloads share save.
     */
    public void saveGraph(D graph, ZipFile zipFile, ZipParameters params, ProgressHandle ph, AtomicBoolean cancel) throws IOException {
        ElneroArchiveWriter writer = new ElneroArchiveWriter(zipFile, params);
        save(graph, writer, ph, cancel);
    }

    /**
     * Entries are written in a fixed order: file-store entries, graph, entity specs, then the
     * image index and images; the writer is closed in finally even on cancel or error.
     */
    protected void save(D graph, ElneroArchiveWriter writer, ProgressHandle ph, AtomicBoolean cancel) throws IOException {
        try {
            String subFolder1 = "Graph1";
            int progress = 0;

            Set<Attachments> attachments = getAttachments(graph);
            ImageCacheIndex index = null;
            if (ImageCacheSerializer.isEnabled()) {
                index = getImageCacheIndex(subFolder1, graph);
            }

            if (ph != null) {
                ph.progress("Preparing to save...");
                int attachmentTicks = 0;
                for (Attachments files : attachments) {
                    attachmentTicks += files.size() * 2;
                }
                // Each attachment counts two ticks, the graph and the specs one each, plus one per
                // cached image; e.g. attachment sets of 3 and 1 files and 5 images give 8 + 2 + 5
                // = 15, which is where "Done" lands.
                int total = attachmentTicks + 1 + 1 + (index != null ? index.size() : 0);
                ph.switchToDeterminate(total);
            }

            Map<Integer, String> paths = new HashMap<>();
            // Attachments with the same file name are spread over numbered subfolders
            List<Set<String>> attachmentSubfolderNames = new ArrayList<>();
            for (Attachments files : attachments) {
                for (Attachment fileAttachment : files) {
                    int id = fileAttachment.getId();
                    
                    String filename = fileAttachment.getFileName();
                    // Finds the first slot whose name set lacks this file name; three files named
                    // "a.txt" go to slots 0, 1 and 2 and are recorded as "a.txt", "1/a.txt" and
                    // "2/a.txt".
                    int i = -1;
                    do {
                        i++;
                        if (attachmentSubfolderNames.size() <= i) {
                            attachmentSubfolderNames.add(new HashSet<String>());
                        }
                    } while (attachmentSubfolderNames.get(i).contains(filename));
                    attachmentSubfolderNames.get(i).add(filename);

                    String parentFolder = "";
                    // Slot 0 writes straight into the graph folder; slot i writes into the
                    // numbered subfolder i below it.
                    String subFolder2 = "/" + subFolder1;
                    if (i > 0) {
                        String folderName = Integer.toString(i);
                        subFolder2 += "/" + folderName;
                        parentFolder = folderName + "/";
                    }
                    
                    paths.put(id, parentFolder + filename);
                    FileStoreID fileStoreID = new FileStoreID(id, subFolder2, filename);
                    // Cancellation is checked before each write, and the UserCancelException it
                    // throws still reaches the finally that closes the writer.
                    updateProgress(ph, "Saving attachments - " + filename, progress, cancel);
                    progress += 2;

                    writer.write(new FileStoreFileEntry(fileStoreID));
                }
            }
            // Set after every attachment has a path and before the graph entry is written, and
            // reset to null in finally.
            AttachmentsPathRegistry.setPaths(paths);

            updateProgress(ph, "Saving graph", progress++, cancel);
            writer.write(new ElneroGraphEntry(graph, subFolder1));

            updateProgress(ph, "Saving entities", progress++, cancel);
            EntityRegistry defaultRegistry = EntityRegistry.getDefault();
            // Null when the graph was not loaded through loadGraph, in which case specs come from
            // the default registry alone.
            DataProviders.Singleton copyProvider = (DataProviders.Singleton) graph.G(SPEC_PROVIDER);
            if (copyProvider != null) {
                EntityRegistry.Memory memoryRegistry = new EntityRegistry.Memory((ElneroEntitySpec[]) copyProvider.get());
                // The archive's own specs are listed first here, so types read from the file are
                // written back even if never imported.
                defaultRegistry = new EntityRegistry.Proxy(new EntityRegistry[]{memoryRegistry, defaultRegistry});
            }
            // Type names are collected once per type and then widened with their ancestors; types
            // without a spec in the registry are skipped rather than failing.
            Set<String> uniqueTypes = getUniqueEntityTypes(graph);
            Set<String> allTypes = appendInheritedEntityTypes(defaultRegistry, uniqueTypes);
            for (String entityName : allTypes) {
                ElneroEntitySpec spec = defaultRegistry.get(entityName);
                if (spec != null) {
                    writer.write(new ElneroEntityEntry(spec));
                }
            }

            // Written only when the serializer is enabled and at least one entity image was found
            // in the cache.
            if (index != null && !index.isEmpty()) {
                writer.write(new ImageCacheIndexEntry(index));

                ImageCache imageCache = ImageCache.getDefault();
                for (Map.Entry<Integer, FastURL> integerFastURLEntry : index.entrySet()) {
                    // All images share the index name, which loadGraph later matches against each
                    // CachedImage's cache name.
                    String cacheName = index.getName();
                    int id = integerFastURLEntry.getKey();
                    Image image = imageCache.getImage(integerFastURLEntry.getValue(), null);
                    CachedImage cachedImage = new CachedImage(cacheName, id, image);
                    updateProgress(ph, "Saving entity images - " + integerFastURLEntry.getValue(), progress++, cancel);
                    writer.write(new ImageCacheFileEntry(cachedImage));
                }
            }

            updateProgress(ph, "Done", progress, cancel);
        } finally {
            AttachmentsPathRegistry.setPaths(null);
            writer.close();
        }
    }

    /**
     * Cancellation is checked only when a progress handle is given, so cancel may go unused
     * without one.
     */
    private void updateProgress(ProgressHandle ph, String text, int progress, AtomicBoolean cancel) throws UserCancelException {
        if (ph != null) {
            ph.progress(text, progress);
            if (cancel.get()) {
                throw new UserCancelException("Cancelled");
            }
        }
    }

    /**
     * A TreeSet keeps each type name once, however many entities share it.
     */
    private Set<String> getUniqueEntityTypes(D graph) {
        Set<String> types = new TreeSet<>();
        ElneroGraph elneroGraph = ElneroGraphManager.get(graph);
        Iterable<? extends ElneroEntity> entities = elneroGraph.entities();
        for (ElneroEntity entity : entities) {
            String typeName = entity.getTypeName();
            types.add(typeName);
        }
        return types;
    }

    /**
     * Each type adds its inheritance list from the registry, then the types themselves are added
     * in case a list leaves them out.
     */
    private Set<String> appendInheritedEntityTypes(EntityRegistry registry, Set<String> entityTypes) {
        Set<String> allTypes = new HashSet<>();
        for (String type : entityTypes) {
            Collection<String> inheritanceList = InheritanceHelper.getInheritanceList(registry, type);
            allTypes.addAll(inheritanceList);
        }
        allTypes.addAll(entityTypes);
        // The fallback type "elnero.Unknown" is never written as a spec, even when it is reached
        // through inheritance.
        allTypes.remove("elnero.Unknown");
        return allTypes;
    }

    /**
     * Ids run from 0 in the iteration order of a HashSet, so they are unique per save but not
     * stable from one save to the next.
     */
    private ImageCacheIndex getImageCacheIndex(String subFolder, D graph) {
        ImageCacheIndex index = new ImageCacheIndex(subFolder);
        Integer i = 0;
        for (FastURL fastURL : getCachedImageUrls(graph)) {
            index.put(i++, fastURL);
        }
        return index;
    }

    /**
     * Only images that are a FastURL and already held in the ImageCache are collected; other image
     * values are not saved.
     */
    private Set<FastURL> getCachedImageUrls(D graph) {
        ImageCache imageCache = ImageCache.getDefault();
        ElneroGraph elneroGraph = ElneroGraphManager.get(graph);
        EntityRegistry registry = EntityRegistry.forGraph(graph);

        Set<FastURL> urls = new HashSet<>();

        Iterable<? extends ElneroEntity> entities = elneroGraph.entities();
        for (ElneroEntity elneroEntity : entities) {
            Object image = InheritanceHelper.getImage(registry, elneroEntity);
            if (image instanceof FastURL && imageCache.contains(image)) {
                urls.add((FastURL) image);
            }
        }
        return urls;
    }

    /**
     * Each image is matched to an index by cache name and then to a URL by its id; null entries
     * and ids missing from the index are skipped.
     */
    private void updateImageCache(List<ImageCacheIndex> indices, List<CachedImage> images) {
        ImageCache imageCache = ImageCache.getDefault();

        for (ImageCacheIndex imageCacheIndex : indices) {
            for (CachedImage cachedImage : images) {
                if (imageCacheIndex != null && cachedImage != null && imageCacheIndex.getName().equals(cachedImage.getCacheName())) {
                    FastURL fastURL = imageCacheIndex.get(cachedImage.getId());
                    if (fastURL != null) {
                        imageCache.addImage(fastURL, cachedImage.getImage());
                    }
                }
            }
        }
    }

    /**
     * Collects from both entities and links; the Set stores an Attachments object once even when
     * it is found more than once.
     */
    private Set<Attachments> getAttachments(D graph) {
        ElneroGraph elneroGraph = ElneroGraphManager.get(graph);
        Set<Attachments> attachments = new HashSet<>();
        for (ElneroEntity part : elneroGraph.entities()) {
            addAttachments(part, attachments);
        }
        for (ElneroLink part : elneroGraph.links()) {
            addAttachments(part, attachments);
        }
        return attachments;
    }

    private void addAttachments(ElneroPart part, Set<Attachments> attachments) {
        Iterable<PropertyDescriptor> props = part.getProperties();
        for (PropertyDescriptor propertyDescriptor : props) {
            Class<?> type = propertyDescriptor.getType();
            // The declared type must be exactly Attachments, and the value must also be an
            // Attachments instance before it is collected.
            if (Attachments.class.equals(type)) {
                Object value = part.getValue(propertyDescriptor);
                if (value instanceof Attachments) {
                    attachments.add((Attachments) value);
                }
            }
        }
    }
}
