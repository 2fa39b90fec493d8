/*
 * Saves and restores one graph's collection view data (view entities and view links with their
 * collected members) as a binary stream. Each stream holds a version int, three settings values,
 * then an entity count with entries and a link count with entries; the write and read methods must
 * keep exactly the same field order. One instance per graph is kept in GraphUserData. Loading
 * fills the two maps read by the package getters and marks the serializer synced only when the
 * stored rule ratio equals the current one; a read failure clears those maps and the synced flag.
 */
package com.dalnono.elnero.graph.store.views.impl;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.GraphUserData;
import com.dalnono.elnero.graph.store.views.collect.CollectionSettings;
import com.dalnono.elnero.graph.store.views.impl.structures.EntityLinks;
import com.dalnono.elnero.graph.store.views.impl.structures.ViewEntity;
import com.dalnono.elnero.graph.store.views.impl.structures.ViewLink;
import com.dalnono.elnero.util.BulkStatusDisplayer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class handles the serialization and deserialization of the
 * InMemoryCollectionNodes.
 */
public class CollectionNodesSerializer {

    private static final Logger LOG = Logger.getLogger(CollectionNodesSerializer.class.getName());
    /**
     * Written first and compared first on load; any other value makes loadCache return without
     * reading further, so a layout change in the write or read methods needs a new value here.
     */
    private static final int VERSION = 2;

    private final GraphID _graphID;
    /**
     * Null until a load reaches loadEntities; each load replaces the map, and reset sets it back
     * to null.
     */
    private Map<EntityID, ViewEntity> _loadedViewEntities;
    private Map<LinkID, ViewLink> _loadedViewLinks;
    /**
     * Set true only after a full load whose rule ratio matched, and false on a read failure; a
     * version mismatch leaves it unchanged.
     */
    private boolean _synced = false;

    private CollectionNodesSerializer(GraphID graphID) {
        _graphID = graphID;
    }

    /**
     * Synchronized on the class so two callers for the same graph cannot both find no entry and
     * store two instances; the class name is the key in the graph's user data.
     */
    public synchronized static CollectionNodesSerializer getInstance(GraphID graphID) {
        GraphUserData graphData = GraphUserData.forGraph(graphID);
        String name = CollectionNodesSerializer.class.getName();

        CollectionNodesSerializer serializer = (CollectionNodesSerializer) graphData.get(name);
        if (serializer == null) {
            serializer = new CollectionNodesSerializer(graphID);
            graphData.put(name, serializer);
        }
        return serializer;
    }

    /**
     * Leaves the synced flag as it is; only the loaded maps are dropped.
     */
    public void reset() {
        this._loadedViewEntities = null;
        this._loadedViewLinks = null;
    }

    /**
     * The stream is neither flushed nor closed here; the caller owns it.
     */
    public void write(InMemoryCollectionNodes nodes, OutputStream to) throws IOException {
        writeCache(nodes.getViewEntities(), nodes.getViewLinks(), to);
    }

    /**
     * Read failures are caught and logged inside loadCache, so callers learn the outcome through
     * isSynced and the getters.
     */
    public void load(InputStream from) throws IOException {
        loadCache(from);
    }

    /**
     * Check if this serializer is in a synced state. This indicates that when
     * the InMemoryCollectionNode is loaded with untouched settings that it can
     * safely load the data cached in it by this serializer.
     *
     * @return True if it is in a fresh state, false if not.
     */
    public boolean isSynced() {
        return _synced;
    }

    public void setSynced(boolean synced) {
        this._synced = synced;
    }

    /**
     * Will return null if the serializer didn't get loaded with a stream.
     */
    Map<EntityID, ViewEntity> getLoadedViewEntities() {
        return this._loadedViewEntities;
    }

    /**
     * Will return null if the serializer didn't get loaded with a stream.
     */
    Map<LinkID, ViewLink> getLoadedViewLinks() {
        return this._loadedViewLinks;
    }

    /**
     * Loads the cache from the input stream. The stream must start at the
     * version number, followed by the settings, the entities and the links.
     *
     * @param input The input stream to read the bytes from.
     */
    private void loadCache(InputStream input) {

        DataInputStream dis = new DataInputStream(input);
        try {
            // An empty stream makes readInt throw EOFException, which the handler below treats
            // like any other failed load.
            int version = dis.readInt();
            if (version != VERSION) {
                LOG.log(Level.FINE, "MTGL collection-node version mismatch, cannot load collection, will need to recollect");
                return;
            }

            // The settings are always consumed; entities and links are read only on a ratio match,
            // otherwise the maps keep whatever they held before.
            if (loadSettings(dis)) {
                this.loadEntities(dis);
                this.loadLinks(dis);
                this.setSynced(true);
            }
        } catch (IOException ex) {
            // After a failure partway through, the maps may hold some entries; clearing them
            // leaves empty maps, so the getters return empty rather than partial data.
            if (_loadedViewEntities != null) {
                _loadedViewEntities.clear();
            }
            if (_loadedViewLinks != null) {
                _loadedViewLinks.clear();
            }
            setSynced(false);
            LOG.log(Level.WARNING, "Failed to load collection node cache, will have to recalculate the collections");
        }
    }
    private boolean loadSettings(DataInputStream dis) throws IOException {
        // Read order must mirror saveSettings: boolean, int, double.
        boolean old_col_enable = dis.readBoolean();
        int old_col_limit = dis.readInt();
        double old_rule_ratio = dis.readDouble();
        
        // Checked before anything is applied, so a rejected limit never reaches
        // CollectionSettings; the IOException lands in loadCache's handler.
        if (old_col_limit < CollectionSettings.getDefault().getLowerLimitMinRequiredEntitiesPerNode()) {
            throw new IOException("Invalid collection size limit in collection node cache: " + old_col_limit);
        }
        
        // Enabled state and limit are applied to this graph even when the ratio differs; the ratio
        // takes no graph id and is only compared, never restored.
        CollectionSettings.getDefault().setEnabled(_graphID, old_col_enable);
        CollectionSettings.getDefault().setMinRequiredEntitiesPerNode(_graphID, old_col_limit);
        
        // Exact equality works because writeDouble and readDouble round-trip the value bit for
        // bit, so an unchanged ratio compares equal.
        if(old_rule_ratio == CollectionSettings.getDefault().getRuleRatio()){
            LOG.log(Level.FINE, "Can sync directly");
            return true;
        }
        else{
            LOG.log(Level.FINE, "Can NOT sync directly");
        }
        
        return false;
    }
    
    private void loadEntities(DataInputStream dis) throws IOException {
        int entityCount = readCount(dis);
        // The total is built into the format text up front, e.g. 500 entities gives "Loading
        // collections (%d/500)", leaving %d for the displayer.
        final BulkStatusDisplayer statusDisplayer = new BulkStatusDisplayer(
                "Loading collections (%d/" + entityCount + ")");

        // A fresh map per load, so entries from an earlier load never mix in.
        this._loadedViewEntities = new HashMap<>();
        for (int i = 0; i < entityCount; i++) {
            statusDisplayer.increment();
            readEntityEntry(dis);
        }
        statusDisplayer.clear();
    }

    private void readEntityEntry(DataInputStream dis) throws IOException {

        EntityID entityID;
        int typeLength;
        byte[] typeBytes;
        String type;
        int collectionLength;
        List<EntityID> collectionList;
        Set<EntityID> collection;
        Set<LinkID> allModelIncomingLinks;
        Set<LinkID> allModelOutgoingLinks;
        Set<LinkID> allViewIncomingLinks;
        Set<LinkID> allViewOutgoingLinks;

        // Entry layout, matching writeEntityEntry: long id, int byte length and UTF-8 type bytes,
        // int member count and member longs, then four link sets.
        entityID = EntityID.create(dis.readLong());

        // Read the type
        typeLength = readCount(dis);
        typeBytes = readBytes(dis, typeLength);
        type = new String(typeBytes, StandardCharsets.UTF_8);

        // Read the collection
        collectionLength = readCount(dis);
        collectionList = new LinkedList<>();
        for (int i = 0; i < collectionLength; i++) {
            EntityID collectionEntity = EntityID.create(dis.readLong());

            collectionList.add(collectionEntity);

        }
        // Duplicate ids in the stream collapse into one set element.
        collection = new HashSet<>(collectionList);

        // Read the entity links
        allModelIncomingLinks = readLinks(dis);
        allModelOutgoingLinks = readLinks(dis);
        allViewIncomingLinks = readLinks(dis);
        allViewOutgoingLinks = readLinks(dis);
        ViewEntity e = new ViewEntity(type, collection,
                new EntityLinks(allModelIncomingLinks, allModelOutgoingLinks, allViewIncomingLinks, allViewOutgoingLinks));

        this._loadedViewEntities.put(entityID, e);
    }

    /**
     * Used for all four link sets of an entity; a count of 0 yields an empty set.
     */
    Set<LinkID> readLinks(DataInputStream dis) throws IOException {
        List<LinkID> linkList;
        int linkLength;
        Set<LinkID> allIncomingLinks;
        linkLength = readCount(dis);
        linkList = new LinkedList<>();
        for (int i = 0; i < linkLength; i++) {
            LinkID link = LinkID.create(dis.readLong());
            linkList.add(link);
        }

        allIncomingLinks = new HashSet<>(linkList);
        return allIncomingLinks;
    }

    private void loadLinks(DataInputStream dis) throws IOException {
        // Read view links
        int linkCount = readCount(dis);

        this._loadedViewLinks = new HashMap<>();
        for (int i = 0; i < linkCount; i++) {
            readLinkEntry(dis);
        }
    }

    /**
     * A negative count is rejected as corrupt instead of silently skipping a loop and misaligning
     * later reads; bytes FF FF FF FF read as -1 and throw here.
     */
    private static int readCount(DataInputStream dis) throws IOException {
        int count = dis.readInt();
        if (count < 0) {
            throw new IOException("Invalid count in collection node cache: " + count);
        }
        return count;
    }

    /**
     * Reads in chunks of at most 8192 bytes so a corrupted huge length does not allocate that many
     * bytes up front; the output grows only as data arrives. If each read fills its request,
     * length 20000 takes 8192, 8192, then 3616 bytes, and length 0 returns an empty array.
     */
    private static byte[] readBytes(DataInputStream dis, int length) throws IOException {
        byte[] buffer = new byte[8192];
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, buffer.length));
        int remaining = length;
        while (remaining > 0) {
            // read may return fewer bytes than asked; the loop repeats until remaining reaches
            // zero, and -1 means the stream ended early.
            int n = dis.read(buffer, 0, Math.min(remaining, buffer.length));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(buffer, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    private void readLinkEntry(DataInputStream dis) throws IOException {

        LinkID linkID;
        LinkEntityIDs entityID;
        int collectionLength;
        List<LinkID> collectionList;
        Set<LinkID> collection;

        // Entry layout, matching writeLinkEntry: link id, source id, target id, member count,
        // member ids.
        linkID = LinkID.create(dis.readLong());

        // Arguments are evaluated left to right, so the source id is read before the target id, as
        // they were written.
        entityID = new LinkEntityIDs(EntityID.create(dis.readLong()), EntityID.create(dis.readLong()));

        // Read the collection
        collectionLength = readCount(dis);
        collectionList = new LinkedList<>();
        for (int i = 0; i < collectionLength; i++) {
            LinkID collectionLink = LinkID.create(dis.readLong());

            collectionList.add(collectionLink);

        }

        collection = new HashSet<>(collectionList);

        ViewLink l = new ViewLink(entityID, collection);

        this._loadedViewLinks.put(linkID, l);
    }

    /**
     * Saves the version, the collection settings and the view data.
     */
    private void writeCache(Map<EntityID, ViewEntity> viewEntities, Map<LinkID, ViewLink> viewLinks, OutputStream to) throws IOException {
        // DataOutputStream writes ints, longs and doubles big-endian, the same order
        // DataInputStream reads them back.
        DataOutputStream dos = new DataOutputStream(to);
        dos.writeInt(VERSION);
        // Settings go before the data so a load can decide whether to read the data at all.
        saveSettings(dos);
        saveEntities(viewEntities, dos);
        saveLinks(viewLinks, dos);
    }
    
    private void saveSettings(DataOutputStream dos) throws IOException {
        dos.writeBoolean(CollectionSettings.getDefault().isEnabled(_graphID));
        dos.writeInt(CollectionSettings.getDefault().getMinRequiredEntitiesPerNode(_graphID));
        dos.writeDouble(CollectionSettings.getDefault().getRuleRatio());
    }    
    
    private void saveEntities(Map<EntityID, ViewEntity> viewEntities, DataOutputStream dos) throws IOException {
        // write viewEntities
        dos.writeInt(viewEntities.size());
        // Map iteration order does not matter; each entry carries its own id.
        for (Map.Entry<EntityID, ViewEntity> entry : viewEntities.entrySet()) {
            writeEntityEntry(dos, entry.getKey(), entry.getValue());
        }   
    }

    private void writeEntityEntry(DataOutputStream dos, EntityID entityID, ViewEntity ve) throws IOException {

        // Write the entity id
        dos.writeLong(entityID.getValue());

        // Write the type
        byte[] typeBytes = ve.getType().getBytes(StandardCharsets.UTF_8);
        // The length counts UTF-8 bytes, not characters: "é" is one character but two bytes.
        dos.writeInt(typeBytes.length);
        dos.write(typeBytes);

        // Write the collection
        Set<EntityID> collection = ve.getCollection();
        // The count precedes the ids because readEntityEntry needs it to know how many longs to
        // read.
        dos.writeInt(collection.size());
        for (EntityID entity : collection) {
            dos.writeLong(entity.getValue());
            
        }

        // Write the entity links
        EntityLinks entityLinks = ve.getAllLinks();
        Set<LinkID> allModelIncomingLinks = entityLinks.getModelIncomingLinks();
        Set<LinkID> allModelOutgoingLinks = entityLinks.getModelOutgoingLinks();
        Set<LinkID> allViewIncomingLinks = entityLinks.getViewIncomingLinks();
        Set<LinkID> allViewOutgoingLinks = entityLinks.getViewOutgoingLinks();

        // These four calls must stay in the same order as the four readLinks calls in
        // readEntityEntry, or the sets are swapped on load.
        writeEntityLinks(dos, allModelIncomingLinks);
        writeEntityLinks(dos, allModelOutgoingLinks);
        writeEntityLinks(dos, allViewIncomingLinks);
        writeEntityLinks(dos, allViewOutgoingLinks);

    }

    /**
     * Serves all four link sets despite the parameter name: an int size followed by one long per
     * link.
     */
    private void writeEntityLinks(DataOutputStream dos, Set<LinkID> allModelIncomingLinks) throws IOException {
        dos.writeInt(allModelIncomingLinks.size());
        for (LinkID link : allModelIncomingLinks) {
            dos.writeLong(link.getValue());
        }

    }

    private void saveLinks(Map<LinkID, ViewLink> viewLinks, DataOutputStream dos) throws IOException {

        // Count first so loadLinks knows how many entries follow.
        dos.writeInt(viewLinks.size());
        for (Map.Entry<LinkID, ViewLink> entry : viewLinks.entrySet()) {
            writeLinkEntry(dos, entry.getKey(), entry.getValue());

        }
    }

    private void writeLinkEntry(DataOutputStream dos, LinkID linkID, ViewLink vl) throws IOException {
        LinkEntityIDs entityID = vl.getEntities();

        // Get the link collection
        Set<LinkID> collection = vl.getCollection();

        // Write the link id
        dos.writeLong(linkID.getValue());

        // Write the source and target entity ids
        dos.writeLong(entityID.getSourceID().getValue());
        // Target after source, matching the read order in readLinkEntry.
        dos.writeLong(entityID.getTargetID().getValue());

        // Write the collection
        dos.writeInt(collection.size());
        // Members are written after their count, one long per link id.
        for (LinkID link : collection) {
            dos.writeLong(link.getValue());
        }

    }

}
