/*
 * Searches one zipped graph archive for the text and options in a FindInFilesInput, and returns
 * the matching entities and links with snippets, or null when nothing matches. Encrypted archives
 * first ask the callback for a password. GraphML archives get a quick line scan of the internal
 * GraphML entry, then a streaming parse whose handler providers add matches to the result as they
 * go. Other archive types are loaded into a temporary graph store and searched through its reader,
 * with matches fetched in parallel batches. The shared cancel flag is checked between stages, and
 * a non-empty result also gets its folder, file name and metadata.
 */
package com.dalnono.elnero.find.files.impl;

import com.dalnono.elnero.archive.mtz.GraphFileType;
import com.dalnono.elnero.archive.mtz.ElneroArchiveReader;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.find.files.FindInFileSearcher;
import com.dalnono.elnero.find.files.FindInFilesCallback;
import com.dalnono.elnero.find.files.FindInFilesInput;
import com.dalnono.elnero.find.files.FindInFilesResult;
import com.dalnono.elnero.graph.GraphLifeCycleManager;
import com.dalnono.elnero.graph.metadata.GraphMetadata;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.data.GraphDataStore;
import com.dalnono.elnero.graph.store.data.GraphDataStoreReader;
import com.dalnono.elnero.graph.store.data.GraphDataStoreWriter;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.data.SearchOptions;
import com.dalnono.elnero.graph.store.query.part.EntitiesDataQuery;
import com.dalnono.elnero.graph.store.query.part.LinksDataQuery;
import com.dalnono.elnero.mtgx.imex.FileStoreReader;
import com.dalnono.elnero.typing.serializer.AttachmentsPathRegistry;
import com.dalnono.elnero.ui.graph.imex.GraphStoreSerializer;
import com.dalnono.elnero.ui.graph.imex.ElneroEntityIO;
import com.dalnono.elnero.ui.graph.imex.ElneroLinkIO;
import com.dalnono.elnero.ui.graph.metadata.GraphMetadataEntry;
import com.dalnono.elnero.ui.graph.metadata.GraphMetadataImpl;
import com.dalnono.elnero.ui.graph.view2d.DefaultGraph2DViewAdapter;
import com.dalnono.elnero.util.ListMap;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.PasswordUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.inputstream.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;

import dalrarel.A.H.B.A_2;
import dalrarel.A.H.Q;
import dalrarel.A.J.SA;

public class DefaultFindInFileSearcher extends FindInFileSearcher
{

    /**
     * Fixed graph name used for every archive: it builds the internal GraphML entry name
     * "Graphs/Graph1.graphml", names the attachment paths to read and names the metadata entry.
     */
    private static final String GRAPH_NAME = "Graph1";
    /**
     * Maximum number of IDs per parallel fetch; for example, 25000 matched entities are fetched as
     * batches of 10000, 10000 and 5000.
     */
    private static final int BATCH_SIZE = 10000;

    /**
     * Returns null when cancelled, when the user skips the password, or when nothing matches.
     * Throws IOException when the file has no local disk file, is not a zip, lacks the GraphML
     * entry, or the graph store fails.
     */
    @Override
    public FindInFilesResult find(FileObject file, FindInFilesInput input, FindInFilesCallback callback, AtomicBoolean cancelled) throws IOException
    {
        String fileName = FileUtil.getFileDisplayName(file);

        if (cancelled.get())
        {
            return null;
        }

        // A FileObject that is not backed by a disk file yields null here, and zip4j needs a real
        // File.
        File realFile = FileUtil.toFile(file);
        if (realFile == null)
        {
            throw new IOException("File not found: " + FileUtil.getFileDisplayName(file));
        }

        // Null means the user chose skip or skip-all at the password prompt, so this file is
        // quietly left out.
        ZipFile zipFile = getGraphZipFile(realFile, file, callback);
        if (zipFile == null)
        {
            return null;
        }

        GraphFileType graphType = GraphFileType.forFile(realFile);

        FindInFilesResult result = new FindInFilesResult();

        // The file type picks the search path: GraphML archives are parsed as a stream, and every
        // other type is loaded into a graph store.
        if (GraphFileType.GRAPHML.equals(graphType))
        {
            FileHeader fileHeader = getGraphFileHeader(zipFile);
            if (fileHeader == null)
            {
                throw new IOException("Invalid Elnero graph file. Unable to find internal GraphML: "
                        + fileName);
            }

            // This cheap text scan lets files that cannot match return before any parsing; it
            // returns true at once when the search text is empty.
            if (!contains(zipFile, fileHeader, input, fileName))
            {
                return null;
            }

            if (cancelled.get())
            {
                return null;
            }

            Q handler = new Q();
            A_2 inputHandler = handler.T();

            // Handler providers are registered only for the kinds the user asked for, and each one
            // adds its matches straight into result while the parse runs.
            if (input.isSearchEntities())
            {
                ElneroEntityIO entityIO = new ElneroEntityIO();
                EntityFactory factory = EntityFactory.getDefault();
                inputHandler.B(new FindEntityInputHandlerProvider(factory, entityIO, input, result, cancelled));
            }
            if (input.isSearchLinks())
            {
                ElneroLinkIO linkIO = new ElneroLinkIO();
                inputHandler.B(new FindLinkInputHandlerProvider(linkIO, input, result, cancelled));
            }

            handler.A(new EmptyNodeRealizerSerializer());
            handler.A(new EmptyEdgeRealizerSerializer());

            if (cancelled.get())
            {
                return null;
            }

            // A fresh stream is needed because the one read by contains was consumed and closed.
            ZipInputStream is = getGraphInputStream(zipFile, fileHeader);
            if (is != null)
            {
                try
                {
                    // No return value is used here, because matches reach result through the
                    // registered providers during this call.
                    handler.A(new SA(), is);
                }
                finally
                {
                    try
                    {
                        // Close failures are ignored, so the matches already gathered are kept.
                        is.close();
                    }
                    catch (IOException ex)
                    {
                    }
                }
            }
        }
        else
        {
            // this try will execute the finally and unlock the attachment path registry.
            AttachmentsPathRegistry.lock();
            // The current global paths are saved so the finally block can put them back, because
            // setPaths below replaces them with this archive's paths. The lock is held for the
            // whole block so that no other user sees the swapped paths.
            Map previousPathRegistryMap = AttachmentsPathRegistry.getPaths();
            try
            {
                // A new graph ID is linked to the default entity and link registries before the
                // store is read under that ID.
                GraphID graphID = GraphID.create();
                EntityRegistry entityReg = EntityRegistry.getDefault();
                EntityRegistry.associate(graphID, entityReg);
                LinkRegistry linkReg = LinkRegistry.getDefault();
                LinkRegistry.associate(graphID,linkReg);
                ElneroArchiveReader archive = new ElneroArchiveReader(zipFile);

                // The archive's attachment paths must be installed before readData, and they are
                // converted to IDs in the store just after.
                Map pathRegistryMap = FileStoreReader.readPaths(archive, GRAPH_NAME);
                AttachmentsPathRegistry.setPaths(pathRegistryMap);

                GraphStoreSerializer ser = GraphStoreSerializer.getDefault();

                GraphStore graphStore = ser.readData(archive, graphID);

                GraphDataStore dataStore = graphStore.getGraphDataStore();
                GraphDataStoreReader dataStoreReader = dataStore.getDataStoreReader();
                GraphDataStoreWriter dataStoreWriter = dataStore.getDataStoreWriter();
                // Path to ID mappings.
                dataStoreWriter.convertAttachmentPathsToIDs(AttachmentsPathRegistry.getPaths());

                // Combines the search text with the flags from getInputMap (type, display info,
                // notes, properties) into the store's search options.
                SearchOptions options = DefaultGraph2DViewAdapter.toSearchOptions(input.getText(),getInputMap(input));

                // A synchronized list is used because the parallel batches below add to it from
                // several threads at once.
                final List<FindInFilesResult.Part> resultPartList = Collections.synchronizedList(new ArrayList<FindInFilesResult.Part>());
                if (input.isSearchEntities())
                {
                    java.util.Set<EntityID> entitySet = dataStoreReader.searchEntities(options);
                    final List<EntityID> entity_list = new ArrayList<>(entitySet);

                    // The IDs found by searchEntities are split into sublists of at most
                    // BATCH_SIZE, and each batch is queried on its own in a parallel stream.
                    Stream stream = batches( entity_list , BATCH_SIZE ).parallel();

                    stream.forEach( (Consumer<List<EntityID>>)(List<EntityID> entityIDs) -> {

                        try
                        {
                            EntitiesDataQuery entityQuery = new EntitiesDataQuery();
                            // The sublist is copied into a set because the query takes a set of
                            // IDs.
                            entityQuery.setIDs(new HashSet( entityIDs));

                            dataStoreReader.getEntities(entityQuery).forEach( ( t, u ) -> {

                                // Each matched entity gets a snippet, and an empty or null snippet
                                // means the entity is not reported.
                                SnippetBuilder snippetBuilder = new SnippetBuilder(entityReg, input);
                                String snippet = snippetBuilder.buildSnippet(u);
                                if (!StringUtilities.isNullOrEmpty(snippet))
                                {
                                    FindInFilesResult.Part entityPart = new FindInFilesResult.Part();
                                    entityPart.setPart(u);
                                    entityPart.setMatchSnippet(snippet);
                                    resultPartList.add(entityPart);
                                }

                            });

                        }
                        catch (GraphStoreException ex)
                        {
                            // A failing batch is only logged, so the other batches still add their
                            // matches.
                            Exceptions.printStackTrace(ex);
                        }

                    });

                   
                }
                // Entity parts are added before link parts, and within each kind the order follows
                // whichever parallel batch finished first.
                result.getMatchedParts().addAll(resultPartList);

                final List<FindInFilesResult.Part> links_resultPartList = Collections.synchronizedList(new ArrayList<FindInFilesResult.Part>());

                if (input.isSearchLinks())
                {
                    java.util.Set<LinkID> linkSet = dataStoreReader.searchLinks(options);
                    final List<LinkID> link_list = new ArrayList<>(linkSet);

                    // Links follow the same batched, parallel fetch and snippet filter as
                    // entities, using the link registry.
                    Stream stream = batches(link_list, BATCH_SIZE).parallel();

                    stream.forEach((Consumer<List<LinkID>>) (List<LinkID> linkIDs) -> {
                        try
                        {
                            LinksDataQuery linkQuery = new LinksDataQuery();
                            linkQuery.setIDs(new HashSet(linkIDs));
                            dataStoreReader.getLinks(linkQuery).forEach((t, u) -> {
                                SnippetBuilder snippetBuilder = new SnippetBuilder(linkReg, input);
                                String snippet = snippetBuilder.buildSnippet(u);
                                if (!StringUtilities.isNullOrEmpty(snippet))
                                {
                                    FindInFilesResult.Part linkPart = new FindInFilesResult.Part();
                                    linkPart.setPart(u);
                                    linkPart.setMatchSnippet(snippet);
                                    links_resultPartList.add(linkPart);
                                }
                            });
                        }
                        catch (GraphStoreException ex)
                        {
                            // As with entities, a failed link batch is logged and skipped.
                            Exceptions.printStackTrace(ex);
                        }
                    });

                }
                result.getMatchedParts().addAll(links_resultPartList);
                
                // close the graph store we created for the search.
                graphStore.close(true);
                // notify that the graph created for the search is closed
                GraphLifeCycleManager.getDefault().fireGraphClosed(graphID);
            }
            catch (GraphStoreException ex)
            {
                throw new IOException(ex);
            }
            finally
            {
                // Restoring the saved paths before unlocking means the next holder of the lock
                // sees the registry as it was before this search.
                AttachmentsPathRegistry.setPaths(previousPathRegistryMap);
                // this unlock is called in the finally to make sure it never stays locked.
                AttachmentsPathRegistry.unlock();
            }
        }

        // Only a non-empty result is filled with its location, name and metadata and returned; an
        // empty one becomes null.
        if (!result.getMatchedParts().isEmpty())
        {
            FileObject parent = file.getParent();
            java.io.File parentDir = FileUtil.toFile(parent);
            String folderPath = parentDir.getAbsolutePath();
            result.setFolderPath(folderPath);
            result.setGraphName(file.getNameExt());
            // loadMetadata never returns null, and it falls back to empty metadata when the
            // archive has none.
            result.setGraphMetaData(loadMetadata(zipFile));
            return result;
        }

        return null;
    }

    /**
     * Divides a list into consecutive batches of at most the given length.
     */
    public static <T> Stream<List<T>> batches(List<T> source, int length)
    {
        // How the bounds work: with size 25000 and length 10000, fullChunks is (25000-1)/10000 =
        // 2, so n runs from 0 to 2, giving [0,10000), [10000,20000) and [20000,25000). With size
        // 10000, fullChunks is 0, giving one batch [0,10000). Each batch is a subList view of
        // source.
        int size = source.size();
        if (size <= 0)
            return Stream.empty();
        int fullChunks = (size - 1) / length;
        return IntStream.range(0, fullChunks + 1).mapToObj(
                n -> source.subList(n * length, n == fullChunks ? size : (n + 1) * length));
    }

    /**
     * Builds the flag map passed to toSearchOptions; the "type" entry wraps the requested entity
     * type name, which may be null or empty.
     */
    private ListMap<String, Object> getInputMap(FindInFilesInput input)
    {
        ListMap<String, Object> inputMap = new ListMap<>();
        ElneroEntitySpec type = new ElneroEntitySpec();
        type.setTypeName(input.getEntityType());
        inputMap.put("type", type);
        inputMap.put("displayInfo",input.isSearchDisplayInfo());
        inputMap.put("notes",input.isSearchNotes());
        inputMap.put("allProperties",input.isSearchProperties());
        return inputMap;
    }

    private boolean contains(ZipFile zipFile, FileHeader fileHeader, FindInFilesInput input, String fileName) throws IOException
    {
        // Empty text counts as matching, so every file goes on to the full parse.
        if (StringUtilities.isNullOrEmpty(input.getText()))
        {
            return true;
        }

        String text = input.getText();
        // For a case-insensitive plain search both the text and each line are lowered, so "Foo"
        // matches "food". Regex searches leave the case handling to input.matches.
        if (!input.isRegex() && !input.isCaseSensitive())
        {
            text = text.toLowerCase();
        }

        ZipInputStream is = getGraphInputStream(zipFile, fileHeader);
        if (is == null)
        {
            throw new IOException("Invalid Elnero graph file. Unable to get GraphML input stream: "
                    + fileName);
        }
        BufferedReader bufferedReader = null;
        try
        {
            // The entry is read as UTF-8, one line at a time, so a match that spans a line break
            // is not found here.
            InputStreamReader streamReader = new InputStreamReader(is, "UTF-8");
            bufferedReader = new BufferedReader(streamReader);

            String line;

            while ((line = bufferedReader.readLine()) != null)
            {
                if (input.isRegex())
                {
                    if (input.matches(line))
                    {
                        System.out.println("Match line: "+line);
                        return true;
                    }
                }
                else
                {
                    if (!input.isCaseSensitive())
                    {
                        line = line.toLowerCase();
                    }
                    if (line.contains(text))
                    {
                        return true;
                    }
                }
            }
        }
        finally
        {
            try
            {
                // Closing the reader also closes the stream under it, and the stream is closed
                // directly only if the reader was never created.
                if (bufferedReader != null)
                {
                    bufferedReader.close();
                }
                else if (is != null)
                {
                    is.close();
                }
            }
            catch (IOException ex)
            {
            }
        }

        return false;
    }

    /**
     * Opens the archive as a zip and, when it is encrypted, loops until the password is valid or
     * the user skips. Each round asks the callback for a password, passing the lock to wait on and
     * whether this is the first request, and then reads back its answer.
     */
    private ZipFile getGraphZipFile(File file, FileObject dobj, FindInFilesCallback callback) throws IOException
    {
        ZipFile zipFile = null;
        try
        {
            zipFile = new ZipFile(file);
            // A file that is not a valid zip is reported as an IOException rather than returned as
            // null.
            if (!zipFile.isValidZipFile())
            {
                throw new IOException("Invalid Elnero graph file. Not a zip file: "
                        + FileUtil.getFileDisplayName(dobj));
            }

            if (zipFile.isEncrypted())
            {
                Object lock = new Object();
                synchronized (lock)
                {
                    setPassword(zipFile, callback.getPassword());
                    boolean isFirst = true;
                    while (!callback.isSkipAll() && !callback.isSkip() && !PasswordUtil.isPasswordValid(zipFile))
                    {
                        callback.requestPassword(dobj, lock, isFirst);
                        try
                        {
                            // The wait ends when the callback notifies this lock. An interrupt is
                            // ignored, and the loop just rechecks the password and skip flags.
                            lock.wait();
                        }
                        catch (InterruptedException ex)
                        {
                        }
                        setPassword(zipFile, callback.getPassword());
                        isFirst = false;
                    }

                    // Skip and skip-all both give null, and the caller then treats the file as
                    // having no results.
                    if (callback.isSkip() || callback.isSkipAll())
                    {
                        return null;
                    }
                }
            }
        }
        catch (ZipException ex)
        {
            throw new IOException(ex);
        }

        return zipFile;
    }

    private void setPassword(ZipFile zipFile, String password)
    {
        // An empty or null password is set as null, which clears any password on the zip.
        zipFile.setPassword(StringUtilities.isNullOrEmpty(password) ? null : password.toCharArray());
    }

    private FileHeader getGraphFileHeader(ZipFile zipFile) throws IOException
    {
        FileHeader fileHeader = null;
        try
        {
            String name = "Graphs/" + GRAPH_NAME + ".graphml";
            // zip4j returns null when no entry has this name, and find turns that into an
            // IOException.
            fileHeader = zipFile.getFileHeader(name);
            return fileHeader;
        }
        catch (ZipException ex)
        {
            throw new IOException(ex);
        }
    }

    private ZipInputStream getGraphInputStream(ZipFile zipFile, FileHeader fileHeader) throws IOException
    {
        ZipInputStream is = null;
        try
        {
            is = zipFile.getInputStream(fileHeader);
            return is;
        }
        catch (ZipException ex)
        {
            throw new IOException(ex);
        }
    }

    /**
     * Reads the graph metadata entry if it is present and readable, and otherwise returns a new
     * empty GraphMetadataImpl, so the result is never null.
     */
    private GraphMetadata loadMetadata(ZipFile zipFile) throws IOException
    {
        GraphMetadata metaData = null;
        try
        {
            GraphMetadataEntry entry = new GraphMetadataEntry(GRAPH_NAME);
            FileHeader fileHeader = zipFile.getFileHeader(entry.getName());
            if (fileHeader != null)
            {
                ZipInputStream inputStream = zipFile.getInputStream(fileHeader);
                if (inputStream != null)
                {
                    try
                    {
                        metaData = entry.read(inputStream);
                    }
                    finally
                    {
                        try
                        {
                            inputStream.close();
                        }
                        catch (IOException ex)
                        {
                        }
                    }
                }
            }
        }
        catch (ZipException ex)
        {
            throw new IOException(ex);
        }

        if (metaData == null)
        {
            metaData = new GraphMetadataImpl();
        }
        return metaData;
    }
}
