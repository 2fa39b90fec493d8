/*
 * Moves a graph store between its live form and archive entries: the data, structure and layout
 * stores each keep an entity index folder and a link index folder, and these are copied file by
 * file under Graphs/Graph1/, with a collection node cache entry alongside. Saving and backup both
 * hold the store with acquireStore, check that the three stores agree on entity and link counts,
 * repair them if not, and store attachments as paths only while the data is persisted. Repair
 * drops every entity or link that is not in all three stores. Loading clears each index folder,
 * unpacks into it, opens the store, turns paths back into IDs and then repairs.
 */
package com.dalnono.graph.store.serialize;

import com.dalnono.graph.store.pandora.PandoraGraphStore;
import com.dalnono.graph.store.pandora.data.PandoraGraphDataStore;
import com.dalnono.graph.store.pandora.layout.PandoraGraphLayoutStore;
import com.dalnono.graph.store.pandora.parts.PandoraPartsStore;
import com.dalnono.graph.store.pandora.structure.PandoraGraphStructureStore;
import com.dalnono.elnero.archive.mtz.ElneroArchiveReader;
import com.dalnono.elnero.archive.mtz.ElneroArchiveWriter;
import com.dalnono.elnero.archive.mtz.ElneroBackupWriter;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreFactory;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.GraphStoreStats;
import com.dalnono.elnero.graph.store.data.GraphDataStoreReader;
import com.dalnono.elnero.graph.store.data.GraphDataStoreWriter;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.layout.GraphLayoutReader;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.graph.store.views.collect.CollectionNodeEntry;
import com.dalnono.elnero.graph.wrapper.GraphStoreWriter;
import com.dalnono.elnero.typing.serializer.AttachmentsPathRegistry;
import com.dalnono.elnero.ui.graph.imex.GraphStoreSerializer;
import com.dalnono.elnero.util.FileUtilities;
import com.dalnono.elnero.util.NormalException;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.awt.StatusDisplayer;
import org.openide.util.Exceptions;

/**
 * Keeps no state of its own; each call works on the store that is registered or created for the
 * given GraphID.
 */
public class DefaultGraphStoreSerializer extends GraphStoreSerializer{
    private static final Logger LOG = Logger.getLogger(DefaultGraphStoreSerializer.class.getName());
    
    /**
     * GRAPH1_NAME is the name passed to readAll when loading, and ARCHIVE_PATH_GRAPH prefixes
     * every entry this class reads or writes.
     */
    public static final String GRAPH1_NAME = "Graph1";
    public static final String ARCHIVE_PATH_GRAPH = "Graphs/Graph1/";
    
    private static final String STORE_TYPE_DATA = "Data";
    private static final String STORE_TYPE_STRUCTURE = "Structure";
    private static final String STORE_TYPE_LAYOUT = "Layout";
    private static final String STORE_TYPE_COLLECTION = "Collection";
    
    /**
     * Resolves to Graphs/Graph1/Collection; save, backup and read all build their entry with this
     * path, so they stay in step.
     */
    private static final String COLLECTION_NODE_PATH = ARCHIVE_PATH_GRAPH + STORE_TYPE_COLLECTION;
    
    /**
     * Stores that are not a PandoraGraphStore are skipped and nothing is written for them. The
     * store is held with acquireStore for the whole save and released in finally, even when a step
     * throws.
     */
    public void write(ElneroArchiveWriter writer, GraphID graphID) throws GraphStoreException {
        GraphStoreStats.logStats(graphID);
        
        GraphStore store = GraphStoreRegistry.getDefault().forGraphID(graphID);
        if(store instanceof PandoraGraphStore){
            PandoraGraphStore pandoraStore = (PandoraGraphStore) store;
            PandoraGraphDataStore dataStore = (PandoraGraphDataStore) pandoraStore.getGraphDataStore();
            PandoraGraphStructureStore structureStore = (PandoraGraphStructureStore) pandoraStore.getGraphStructureStore();
            PandoraGraphLayoutStore layoutStore = (PandoraGraphLayoutStore) pandoraStore.getGraphLayoutStore();
            
            try{
                pandoraStore.acquireStore();

                // A count mismatch does not stop the save: the exception is printed, the stores
                // are repaired so the archive gets consistent counts, and saving carries on.
                try {
                    checkIntegrity(dataStore, structureStore, layoutStore);
                } catch (GraphStoreException ex) {
                    Exceptions.printStackTrace(ex);
                    repairIfInvalid(graphID, store);
                    GraphStoreStats.logStats(graphID);
                }

                writeCollectionNodeCache(writer, graphID);

                // Attachments are held as paths while the data is persisted; the finally block
                // turns them back into IDs after it reopens the store.
                updateAttachmentIDsToPaths(dataStore);
                
                LOG.info("Closing graph store and writing to file.");
                // The store is closed before its index folders are archived, so from this point
                // the finally block has to reopen it.
                pandoraStore.close(false);
                writeIndexFiles(writer, dataStore, STORE_TYPE_DATA);
                writeIndexFiles(writer, structureStore, STORE_TYPE_STRUCTURE);
                writeIndexFiles(writer, layoutStore, STORE_TYPE_LAYOUT);
            } finally { 
                // Reopening happens only when the store is closed, which is also the case when
                // archiving fails after close. Paths are then turned back into IDs so the live
                // store uses IDs again.
                if(!pandoraStore.isOpen()){
                    LOG.info("Re-opening graph store after save.");
                    pandoraStore.open();
                    updateAttachmentPathsToIDs(dataStore);
                    GraphStoreStats.logStats(graphID);
                }
                pandoraStore.releaseStore();
            }
        }
    }

    /**
     * Archives both index folders of one store. For storeType "Data", the entity folder goes under
     * Graphs/Graph1/DataEntities with the label "entity data index files", and the link folder
     * goes under Graphs/Graph1/DataLinks.
     */
    private void writeIndexFiles(ElneroArchiveWriter writer, PandoraPartsStore partStore, String storeType) throws GraphStoreException {
        String archivePathPrefix = ARCHIVE_PATH_GRAPH + storeType;
        String descriptionPostfix = storeType.toLowerCase() + " index files";
        writeIndexFiles(writer,
                "entity " + descriptionPostfix,
                partStore.getEntitiesPath(),
                archivePathPrefix + "Entities");
        writeIndexFiles(writer,
                "link " + descriptionPostfix,
                partStore.getLinksPath(),
                archivePathPrefix + "Links");
    }

    private void writeIndexFiles(ElneroArchiveWriter writer, String displayName, File indexDir, String archiveDir) throws GraphStoreException {
        try {
            // The write.lock file is removed first so it is not copied into the archive with the
            // index files.
            deleteLockFile(indexDir);
            IndexFileUtils.writeIndexFiles(writer, displayName, indexDir, archiveDir);
        } catch (IOException ex) {
            throw new GraphStoreException(ex);
        }
    }
    
    /**
     * Follows the same steps as write, but the three stores are committed in place and stay open
     * instead of being closed. Paths are turned back into IDs straight after the commits, and
     * repair stays inside the acquired section.
     */
    public void updateBackup(ElneroBackupWriter writer, GraphID graphID) throws GraphStoreException{
        GraphStore store = GraphStoreRegistry.getDefault().forGraphID(graphID);
        if(store instanceof PandoraGraphStore){
            PandoraGraphStore pandoraStore = (PandoraGraphStore) store;
            PandoraGraphDataStore dataStore = (PandoraGraphDataStore) pandoraStore.getGraphDataStore();
            PandoraGraphStructureStore structureStore = (PandoraGraphStructureStore) pandoraStore.getGraphStructureStore();
            PandoraGraphLayoutStore layoutStore = (PandoraGraphLayoutStore) pandoraStore.getGraphLayoutStore();
            
            try{
                pandoraStore.acquireStore();

                try {
                    checkIntegrity(pandoraStore);
                } catch (GraphStoreException ex) {
                    Exceptions.printStackTrace(ex);
                    repairIfInvalid(graphID, store);
                    GraphStoreStats.logStats(graphID);
                }

                backupCollectionNodeCache(writer, graphID);

                updateAttachmentIDsToPaths(dataStore);
                
                LOG.info("Commiting to graph store to update graph backup.");
                // Commits run in the order data, structure, layout, all while attachments are
                // stored as paths.
                dataStore.commit();
                structureStore.commit();
                layoutStore.commit();

                updateAttachmentPathsToIDs(dataStore);
            } finally {
                pandoraStore.releaseStore();
            }
        }
    }
    
    /**
     * Builds a fresh store for graphID and fills all three stores' index folders and the
     * collection cache before the store is opened. Repair runs last, on the opened store, so an
     * archive whose counts disagree loads with the extra entities and links dropped.
     */
    public GraphStore read(ElneroArchiveReader reader, GraphID graphID) throws GraphStoreException{
        GraphStore graphStore = GraphStoreFactory.getDefault().create(graphID, false);
        PandoraGraphDataStore dataStore = (PandoraGraphDataStore) graphStore.getGraphDataStore();
        PandoraGraphStructureStore structureStore = (PandoraGraphStructureStore) graphStore.getGraphStructureStore();
        PandoraGraphLayoutStore layoutStore = (PandoraGraphLayoutStore) graphStore.getGraphLayoutStore();

        readIndexFiles(reader, dataStore, STORE_TYPE_DATA);
        readIndexFiles(reader, structureStore, STORE_TYPE_STRUCTURE);
        readIndexFiles(reader, layoutStore, STORE_TYPE_LAYOUT);
        readCollectionNodeCache(reader, graphID);
        
        graphStore.open();
        updateAttachmentPathsToIDs(dataStore);

        GraphStoreStats.logStats(graphID);
        repairIfInvalid(graphID, graphStore);
        return graphStore;
    }
    
    /**
     * Restores only the data store's index folders and then opens the store. Structure, layout and
     * the collection cache are not read, and no attachment conversion or repair is done.
     */
    public GraphStore readData(ElneroArchiveReader reader, GraphID graphID) throws GraphStoreException{
        GraphStore graphStore = GraphStoreFactory.getDefault().create(graphID, false);
        PandoraGraphDataStore dataStore = (PandoraGraphDataStore) graphStore.getGraphDataStore();

        readIndexFiles(reader, dataStore, STORE_TYPE_DATA);

        graphStore.open();
        return graphStore;
    }

    private void readIndexFiles(ElneroArchiveReader reader, PandoraPartsStore partStore, String storeType) throws GraphStoreException {
        String archivePathPrefix = ARCHIVE_PATH_GRAPH + storeType;
        String descriptionPostfix = storeType.toLowerCase() + " index files";
        readParts(reader,
                "entity " + descriptionPostfix,
                partStore.getEntitiesPath(),
                archivePathPrefix + "Entities");
        readParts(reader,
                "link " + descriptionPostfix,
                partStore.getLinksPath(),
                archivePathPrefix + "Links");
    }

    /**
     * Clears indexPath, then has the reader unpack every entry under archivePath into it through
     * IndexFileEntryFactory. Any IOException is wrapped in a GraphStoreException.
     */
    private void readParts(ElneroArchiveReader reader, String description, File indexPath, String archivePath) throws GraphStoreException{
        try {
            makeEmpty(indexPath);
            
            StatusDisplayer.getDefault().setStatusText("Loading " + description);
            reader.readAll(new IndexFileEntryFactory(archivePath, indexPath), GRAPH1_NAME);
        } catch (IOException ex) {
            throw new GraphStoreException(ex);
        }
    }

    /**
     * Deletes the folder's contents and then (re)creates the folder, so a load never mixes its
     * files with ones left by an earlier store and works when the folder does not exist yet.
     */
    private static void makeEmpty(File tempDir) {
        FileUtilities.deleteContents(tempDir);

        tempDir.mkdirs();
    }

    private void checkIntegrity(PandoraGraphStore pandoraStore) throws GraphStoreException{
        PandoraGraphDataStore dataStore = (PandoraGraphDataStore) pandoraStore.getGraphDataStore();
        PandoraGraphStructureStore structureStore = (PandoraGraphStructureStore) pandoraStore.getGraphStructureStore();
        PandoraGraphLayoutStore layoutStore = (PandoraGraphLayoutStore) pandoraStore.getGraphLayoutStore();
        checkIntegrity(dataStore, structureStore, layoutStore);
    }
    
    private void checkIntegrity(PandoraGraphDataStore dataStore, PandoraGraphStructureStore structureStore, PandoraGraphLayoutStore layoutStore) throws GraphStoreException {
        checkIntegrity(dataStore.getDataStoreReader(), structureStore.getStructureReader(), layoutStore.getLayoutReader());
    }

    /**
     * Compares counts only, so stores with equal counts but different IDs pass. Entities are
     * checked first, and on a mismatch link counts are never reached; the message lists all three
     * counts, for example data=5;structure=4;layout=5.
     */
    private void checkIntegrity(GraphDataStoreReader dataStoreReader, GraphStructureReader structureReader, GraphLayoutReader layoutReader) throws GraphStoreException {
        int entityCountData = dataStoreReader.getEntityCount();
        int entityCountStructure = structureReader.getEntityCount();
        int entityCountLayout = layoutReader.getEntityCount();
        
        if(entityCountData != entityCountStructure || entityCountData != entityCountLayout){
            StringBuilder sb = new StringBuilder();
            sb.append("data=").append(Integer.toString(entityCountData)).append(";");
            sb.append("structure=").append(Integer.toString(entityCountStructure)).append(";");
            sb.append("layout=").append(Integer.toString(entityCountLayout));
            throw new GraphStoreException("Integrity check: Graph Store entity counts different: " + sb);
        }
        
        int linkCountData = dataStoreReader.getLinkCount();
        int linkCountStructure = structureReader.getLinkCount();
        int linkCountLayout = layoutReader.getLinkCount();
        
        if(linkCountData != linkCountStructure || linkCountData != linkCountLayout){
            StringBuilder sb = new StringBuilder();
            sb.append("data=").append(Integer.toString(linkCountData)).append(";");
            sb.append("structure=").append(Integer.toString(linkCountStructure)).append(";");
            sb.append("layout=").append(Integer.toString(linkCountLayout));
            throw new GraphStoreException("Integrity check: Graph Store link counts different: " + sb);
        }
    }
    
    /**
     * An IOException from the archive writer is rethrown as a GraphStoreException, which write
     * does not catch, so the save stops here.
     */
    private void writeCollectionNodeCache(ElneroArchiveWriter writer, GraphID graphID) throws GraphStoreException{
        CollectionNodeEntry collectionNodeEntry = new CollectionNodeEntry(graphID, COLLECTION_NODE_PATH);
        try {
            writer.write(collectionNodeEntry);
        } catch (IOException ex) {
            throw new GraphStoreException(ex);
        }
    }
    
    private void backupCollectionNodeCache(ElneroBackupWriter writer, GraphID graphID) throws GraphStoreException {
        CollectionNodeEntry collectionNodeEntry = new CollectionNodeEntry(graphID, COLLECTION_NODE_PATH);
        try {
            writer.write(collectionNodeEntry);
        } catch (IOException ex) {
            throw new GraphStoreException(ex);
        }
    }

    /**
     * The cache for graphID is read from the same Collection path that write and updateBackup use.
     */
    private void readCollectionNodeCache(ElneroArchiveReader reader, GraphID graphID) throws GraphStoreException {
        CollectionNodeEntry collectionNodeEntry = new CollectionNodeEntry(graphID, COLLECTION_NODE_PATH);
        try {
            reader.read(collectionNodeEntry);
        } catch (IOException ex) {
            throw new GraphStoreException(ex);
        }
    }
    
    /**
     * Any exception from the existence check or the delete is logged and swallowed, so a lock file
     * that cannot be removed does not stop the save.
     */
    private void deleteLockFile(File indexDir){
        File lockFile = new File(indexDir, "write.lock");
        try{
            if(lockFile.exists())
                lockFile.delete();
        }catch(Exception e){
            NormalException.logStackTrace(e);
        }
    }

    /**
     * Passes the registry's current path set to the data writer. updateAttachmentPathsToIDs uses
     * the same set to undo this after a save, backup or load.
     */
    private void updateAttachmentIDsToPaths(PandoraGraphDataStore dataStore) throws GraphStoreException{
        GraphDataStoreWriter dataWriter = dataStore.getDataStoreWriter();

        //Update attachment IDs to paths
        dataWriter.convertAttachmentIDsToPaths(AttachmentsPathRegistry.getPaths());
    }
    
    private void updateAttachmentPathsToIDs(PandoraGraphDataStore dataStore) throws GraphStoreException{
        GraphDataStoreWriter dataWriter = dataStore.getDataStoreWriter();

        //Update attachment paths back to IDs
        dataWriter.convertAttachmentPathsToIDs(AttachmentsPathRegistry.getPaths());
    }

    /**
     * Works by removal: first for entities and then for links, it finds IDs that are in some
     * stores but not in all of them and removes those through GraphStoreWriter for graphID. It
     * does nothing when the counts already match.
     */
    private void repairIfInvalid(GraphID graphID, GraphStore graphStore) throws GraphStoreException{
        GraphDataStoreReader dataStoreReader = graphStore.getGraphDataStore().getDataStoreReader();
        GraphStructureReader structureReader = graphStore.getGraphStructureStore().getStructureReader();
        GraphLayoutReader layoutReader = graphStore.getGraphLayoutStore().getLayoutReader();

        int entityCountData = dataStoreReader.getEntityCount();
        int entityCountStructure = structureReader.getEntityCount();
        int entityCountLayout = layoutReader.getEntityCount();

        if (entityCountData != entityCountStructure || entityCountData != entityCountLayout) {
            // The entity ID sets are copied into TreeSets so the warning logs list them sorted.
            // With data {1,2,3}, structure {1,2} and layout {1,2,3}, the union is {1,2,3}, the
            // common set is {1,2}, and {3} is removed.
            Set entityIDsData = new TreeSet<>(dataStoreReader.getEntityIDs());
            Set entityIDsStructure = new TreeSet<>(structureReader.getEntities());
            Set entityIDsLayout = new TreeSet<>(layoutReader.getAllCenters().keySet());

            Set allEntities = new HashSet<>();

            allEntities.addAll(entityIDsData);
            allEntities.addAll(entityIDsStructure);
            allEntities.addAll(entityIDsLayout);

            Set commonEntities = new HashSet<>(allEntities);
            commonEntities.retainAll(entityIDsData);
            commonEntities.retainAll(entityIDsStructure);
            commonEntities.retainAll(entityIDsLayout);

            // allEntities becomes the result and is changed in place; it is not used again
            // afterwards.
            Set missingEntities = allEntities;
            missingEntities.removeAll(commonEntities);

            LOG.log(Level.WARNING, "Data entity IDs:\n{0}", entityIDsData);
            LOG.log(Level.WARNING, "Structure entity IDs:\n{0}", entityIDsStructure);
            LOG.log(Level.WARNING, "Layout entity IDs:\n{0}", entityIDsLayout);

            LOG.log(Level.WARNING, "Removing {0} entities not in all the graph stores:\n{1}", new Object[]{missingEntities.size(), missingEntities});
            GraphStoreWriter.removeEntities(graphID, missingEntities);
        }

        // Link counts are read after any entity removal, so they reflect that removal.
        int linkCountData = dataStoreReader.getLinkCount();
        int linkCountStructure = structureReader.getLinkCount();
        int linkCountLayout = layoutReader.getLinkCount();

        if (linkCountData != linkCountStructure || linkCountData != linkCountLayout) {
            // Unlike the entity sets, the link sets are used as returned; only the new HashSets
            // built from them are changed.
            Set linkIDsData = dataStoreReader.getLinkIDs();
            Set linkIDsStructure = structureReader.getLinks();
            Set linkIDsLayout = layoutReader.getAllPaths().keySet();

            Set allLinks = new HashSet<>();
            allLinks.addAll(linkIDsData);
            allLinks.addAll(linkIDsStructure);
            allLinks.addAll(linkIDsLayout);

            Set commonLinks = new HashSet<>(allLinks);
            commonLinks.retainAll(linkIDsData);
            commonLinks.retainAll(linkIDsStructure);
            commonLinks.retainAll(linkIDsLayout);

            Set missingLinks = allLinks;
            missingLinks.removeAll(commonLinks);

            LOG.log(Level.SEVERE, "Removing {0} links not in all the graph stores.", missingLinks.size());
            GraphStoreWriter.removeLinks(graphID, missingLinks);
        }
    }
}
