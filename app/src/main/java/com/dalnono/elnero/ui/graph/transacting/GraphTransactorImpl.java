/*
 * Applies transaction batches to one graph's store and builds, for each applied transaction, the
 * transaction that undoes it. executeTransactions opens an update on the graph store and sends
 * each transaction, by operation, to the add path, the delete path or an update strategy. It
 * gathers the returned inverses into a batch, refreshes the view graphs and closes the update.
 * Each path reads the prior state before writing so that the inverse can restore it.
 * commitTransactions, expected on the same thread as the execution, gives both batches one number
 * from a per-transactor counter and notifies the registered listeners.
 */
package com.dalnono.elnero.ui.graph.transacting;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.EntityUpdate;
import com.dalnono.elnero.core.GraphEntity;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.GraphLink;
import com.dalnono.elnero.core.GraphPart;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.LinkUpdate;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.graph.store.structure.GraphStructureStore;
import com.dalnono.elnero.graph.store.structure.GraphStructureWriter;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.graph.wrapper.GraphStoreWriter;
import com.dalnono.elnero.merging.PartMergeStrategy;
import com.dalnono.elnero.ui.graph.transactions.GraphPositionAndPathHelper;
import com.dalnono.elnero.ui.graph.transactions.GraphTransaction;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionBatch;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionHelper;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactions;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Exceptions;

/**
 * Package-private, so code outside this package reaches it through GraphTransactorRegistry, which
 * creates one per graph and caches it; no field here is synchronized.
 */
class GraphTransactorImpl extends GraphTransactor {
    
    private static final Logger LOG = Logger.getLogger(GraphTransactorImpl.class.getName());
    /**
     * Thread that last ran executeTransactions; commitTransactions compares against it, and it
     * stays null until the first execution.
     */
    private Thread _thread = null;
    private final GraphID _graphID;
    private final List<GraphTransactorListener> _listeners = new ArrayList<>();
    /**
     * Last sequence number handed out or seen; raised by reserve, by unnumbered commits and by
     * commits carrying a higher number, never lowered.
     */
    private int _transactionNum = 0;
    
    public GraphTransactorImpl(GraphID graphID){        
        _graphID = graphID;
    }

    @Override
    public GraphID getGraphID() {
        return _graphID;
    }
    
    @Override
    public GraphTransactionBatch executeTransactions(GraphTransactionBatch batch) {
        // Recorded before any work so the commit step can check that it runs on this same thread.
        _thread = Thread.currentThread();
        
        GraphTransactionBatch inverseBatch = null;
        GraphStore graphStore = null;
        try{
            graphStore = GraphStoreRegistry.getDefault().forGraphID(_graphID);
            // All writes below, including those made in the strategies and helpers, fall between
            // this call and the endUpdate in the finally block, which runs even when a transaction
            // throws.
            graphStore.beginUpdate();
            
            // The inverse gets the inverse description and keeps the original batch's significance
            // flag.
            inverseBatch = new GraphTransactionBatch(batch.getDescription().createInverse(), batch.isSignificant());
            for (GraphTransaction transaction : batch.getTransactions()) {
                GraphTransaction inverseTransaction = null;
                // Each branch applies the transaction to the store and returns its undo; an
                // operation value not listed here leaves the inverse null, so that transaction is
                // neither applied nor undone.
                switch (transaction.getOperation()) {
                    case Add:
                        inverseTransaction = executeAdd(transaction);
                        break;
                    case Update:
                        inverseTransaction = executeUpdate(transaction);
                        break;
                    case Delete:
                        inverseTransaction = executeDelete(transaction);
                        break;
                    case AddProperties:
                        inverseTransaction = executeAddProperties(transaction);
                        break;
                    case DeleteProperties:
                        inverseTransaction = executeDeleteProperties(transaction);
                        break;
                }
                
                if(inverseTransaction != null){
                    inverseBatch.add(inverseTransaction);
                }
            }
            // Inverses were appended in execution order; reversing them lets a replay undo later
            // steps before the earlier ones.
            inverseBatch.reverse();
            
            // Reached only when every transaction succeeded, since any exception jumps straight to
            // the catch.
            GraphTransactionHelper.updateViewGraphs(_graphID);
        }catch(Exception ex){
            // Failures are logged with the batch and not rethrown. The caller gets null if the
            // failure came before the inverse batch existed, or else the unreversed inverses
            // collected so far, which doTransactions commits like a complete one.
            Logger.getLogger(GraphTransactorImpl.class.getName()).severe(batch.toString());
            Exceptions.printStackTrace(ex);
        }finally{
            if (graphStore != null) {
                // Guarded because the store lookup may have thrown before graphStore was set.
                graphStore.endUpdate(null);
            }
        }
        
        return inverseBatch;
    }
    
    /**
     * Creates an inverse delete transaction.
     */
    protected GraphTransaction executeAdd(GraphTransaction transaction){
        Collection<ElneroEntity> entities = getEntities(transaction);
        Collection<ElneroLink> links = getLinks(transaction);
        
        // clone the entities and links for our graph store.
        List<ElneroEntity> entityClones = new ArrayList<>(entities.size());
        for (ElneroEntity entity : entities) {
            entityClones.add(entity.createClone());
        }
        
        // add the entities
        GraphStoreWriter.addEntities(_graphID, entityClones);
        
        // add the links
        for (ElneroLink link : links) {
            // Entities were added first, so both endpoints this transaction names for the link are
            // already in the store when the link is written.
            EntityID sourceID = transaction.getSourceID(link.getID());
            EntityID targetID = transaction.getTargetID(link.getID());
            GraphStoreWriter.addLink(_graphID, link.createClone(), new LinkEntityIDs(sourceID, targetID));
        }
        
        // set the positions of the entities
        GraphPositionAndPathHelper.setAllCenters(_graphID, transaction);
        // Runs after all parts are added, so each centre and path refers to a part that is already
        // stored.
        GraphPositionAndPathHelper.setAllPaths(_graphID, transaction);
        
        // Keep pinned states
        Map<EntityID, Boolean> pinned = transaction.getPinned();
        // Pinned states are written exactly as given, with no comparison to the current state; a
        // store error is printed and the add still completes.
        if(pinned != null){
            try {
                GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(_graphID);
                GraphStructureStore structureStore = graphStore.getGraphStructureStore();
                GraphStructureWriter structureWriter = structureStore.getStructureWriter();
                structureWriter.setPinned(pinned);
            } catch (GraphStoreException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        
        // The undo deletes exactly the entity and link IDs that this transaction listed.
        return GraphTransactions.deleteEntitiesAndLinks(transaction.getEntityIDs(), transaction.getLinkIDs());
    }
    
    /**
     * Resolves each listed ID to the transaction's own entity object, one entry per ID; getLinks
     * does the same for links.
     */
    private List<ElneroEntity> getEntities(GraphTransaction transaction){
        Set<EntityID> entityIDs = transaction.getEntityIDs();
        List<ElneroEntity> entities = new ArrayList<>(entityIDs.size());
        for(EntityID entityID : entityIDs){
            entities.add(transaction.getEntity(entityID));
        }
        
        return entities;
    }
    
    private List<ElneroLink> getLinks(GraphTransaction transaction){
        Set<LinkID> linkIDs = transaction.getLinkIDs();
        List<ElneroLink> links = new ArrayList<>(linkIDs.size());
        for(LinkID linkID : linkIDs){
            links.add(transaction.getLink(linkID));
        }
        
        return links;
    }
    
    /**
     * Creates an inverse add transaction, and then deletes the entities and links.
     */
    protected GraphTransaction executeDelete(GraphTransaction transaction){
        // All that the inverse needs (the entities, their connecting links with endpoints, the
        // centres and the pinned states) is read from the store before the remove call, because
        // afterwards it is gone.
        Set<EntityID> entityIDs = transaction.getEntityIDs();
        Set<LinkID> linkIDs = transaction.getLinkIDs();

        // create the add transaction
        Set<ElneroEntity> entities = GraphTransactionHelper.getGraphEntities(_graphID, entityIDs, true);
        
        // Links to restore with their endpoints: the given links plus every link touching the given entities.
        Map<ElneroLink, LinkEntityIDs> connections = GraphStoreHelper.getConnectionLinks(_graphID, entityIDs, linkIDs);

        // Centres are fetched for the IDs of the entities actually returned, while pinned states
        // use the requested IDs.
        Map<String, Map<EntityID, Point>> centers = GraphPositionAndPathHelper.getAllCenters(_graphID, GraphStoreHelper.getIds(entities));
        Map<EntityID, Boolean> pinned = GraphStoreHelper.isPinned(_graphID, entityIDs);
        
        GraphTransaction inverseTransaction = GraphTransactions.addEntitiesAndLinks(entities, connections, centers, pinned, false);
        
        // remove the entities and links
        GraphStoreWriter.remove(_graphID, entityIDs, linkIDs);

        return inverseTransaction;
    }
    
    /**
     * Each update-type transaction gets a fresh strategy; the strategies have no fields and read
     * _graphID from this transactor.
     */
    protected GraphTransaction executeUpdate(GraphTransaction transaction){
        UpdateStrategy s = new UpdateStrategy();
        return s.execute(transaction);
    }
    
    protected GraphTransaction executeAddProperties(GraphTransaction transaction){
        AddPropertiesStrategy s = new AddPropertiesStrategy();
        return s.execute(transaction);
    }
    
    protected GraphTransaction executeDeleteProperties(GraphTransaction transaction){
        DeletePropertiesStrategy s = new DeletePropertiesStrategy();
        return s.execute(transaction);
    }

    @Override
    public void commitTransactions(GraphTransactionBatch batch, GraphTransactionBatch inverseBatch) {
        if (LOG.isLoggable(Level.FINE)) {
            LOG.fine("--==<commitTransactions>==-- ");
            LOG.log(Level.FINE, "batch = {0}", batch);
            LOG.log(Level.FINE, "inverseBatch = {0}", inverseBatch);
        }
        Thread thread = Thread.currentThread();
        // A thread mismatch is only logged as a warning; the commit still goes ahead.
        if(_thread != null && !_thread.equals(thread)){
            String msg = "Transactions must be executed and commited in the same thread. {0} & {1}";
            Object[] params = new Object[] {_thread, thread};
            Logger.getLogger(GraphTransactorImpl.class.getName()).log(Level.WARNING, msg, params);
        }

        // Sequence numbers are set on these new batch objects rather than on the arguments, and
        // listeners receive these objects.
        batch = new GraphTransactionBatch(batch);
        inverseBatch = new GraphTransactionBatch(inverseBatch);
        // An unnumbered batch takes the next counter value, a higher number raises the counter to
        // it, and a lower or equal number is kept and leaves the counter alone. With the counter
        // at 5, an unnumbered batch becomes 6. A batch numbered 9 sets the counter to 9, so the
        // next unnumbered batch gets 10. A batch numbered 3 stays 3.
        Integer sequenceNumber = batch.getSequenceNumber();
        if(sequenceNumber == null)
        {
            batch.setSequenceNumber(++_transactionNum);
        }
        else if (sequenceNumber > _transactionNum)
        {
            _transactionNum = sequenceNumber;
        }
        // The inverse always shares the forward batch's number, so listeners can pair the two.
        inverseBatch.setSequenceNumber(batch.getSequenceNumber());
        fireTransactionDone(batch, inverseBatch);
    }
    
    @Override
    public int reserve()
    {
        // Hands out a number ahead of time for a caller to set on a batch. A later commit of that
        // batch does not advance the counter again, because its number is not greater: if reserve
        // returns 7, committing batch 7 leaves the counter at 7.
        return ++_transactionNum;
    }

    @Override
    public void addGraphTransactorListener(GraphTransactorListener l) {
        // There is no duplicate check: adding a listener twice makes it notified twice, and one
        // remove call drops only one of those entries.
        _listeners.add(l);
    }

    @Override
    public void removeGraphTransactorListener(GraphTransactorListener l) {
        _listeners.remove(l);
    }
    
    /**
     * Called once per commit, on the committing thread, in registration order.
     */
    protected void fireTransactionDone(GraphTransactionBatch batch, GraphTransactionBatch inverseBatch){
        for(GraphTransactorListener l : _listeners){
            l.transactionsDone(batch, inverseBatch);
        }
    }
    
    /**
     * Merges with AddProperties; its undo is a delete-properties update built by comparing the
     * entity after the change with its state before.
     */
    private class AddPropertiesStrategy extends UpdateStrategy{
        @Override
        protected PartMergeStrategy getPartMergeStrategy(){
            return PartMergeStrategy.AddProperties;
        }

        @Override
        protected EntityUpdate createInverseEntityUpdate(ElneroEntity before, ElneroEntity after){
            ElneroEntity inverseEntity = GraphTransactionHelper.createDeletePropertiesUpdate(after, before);
            // When the helper returns null, the undo falls back to an EntityUpdate that restores
            // the whole before state; any non-null result must be an EntityUpdate or the cast
            // throws.
            return inverseEntity == null ? new EntityUpdate(before) : (EntityUpdate) inverseEntity;
        }

        @Override
        protected LinkUpdate createInverseLinkUpdate(ElneroLink before, ElneroLink after){
            ElneroLink inverseLink = GraphTransactionHelper.createDeletePropertiesUpdate(after, before);
            return inverseLink == null ? new LinkUpdate(before) : (LinkUpdate) inverseLink;
        }

        @Override
        protected GraphTransaction createInverseTransaction(Collection<EntityUpdate> inverseEntityUpdates, Collection<LinkUpdate> inverseLinkUpdates, Map<String, Map<EntityID, Point>> inverseCenters, Map<String, Map<LinkID, List<Point>>> inversePaths, Map<EntityID, Boolean> pinned){
            // Only the property updates go into the undo; the centres, paths and pinned maps
            // passed in are not used.
            return GraphTransactions.deleteProperties(inverseEntityUpdates, inverseLinkUpdates);
        }
    }

    /**
     * Mirror of AddPropertiesStrategy: merges with DeleteProperties, undoes with an add-properties
     * update and uses the same fallback to a full before-state update.
     */
    private class DeletePropertiesStrategy extends UpdateStrategy{
        @Override
        protected PartMergeStrategy getPartMergeStrategy(){
            return PartMergeStrategy.DeleteProperties;
        }

        @Override
        protected EntityUpdate createInverseEntityUpdate(ElneroEntity before, ElneroEntity after){
            ElneroEntity inverseEntity = GraphTransactionHelper.createAddPropertiesUpdate(after, before);
            return inverseEntity == null ? new EntityUpdate(before) : (EntityUpdate) inverseEntity;
        }

        @Override
        protected LinkUpdate createInverseLinkUpdate(ElneroLink before, ElneroLink after){
            ElneroLink inverseLink = GraphTransactionHelper.createAddPropertiesUpdate(after, before);
            return inverseLink == null ? new LinkUpdate(before) : (LinkUpdate) inverseLink;
        }

        @Override
        protected GraphTransaction createInverseTransaction(Collection<EntityUpdate> inverseEntityUpdates, Collection<LinkUpdate> inverseLinkUpdates, Map<String, Map<EntityID, Point>> inverseCenters, Map<String, Map<LinkID, List<Point>>> inversePaths, Map<EntityID, Boolean> pinned){
            // As in AddPropertiesStrategy, the centre, path and pinned changes are left out of
            // this undo.
            return GraphTransactions.addProperties(inverseEntityUpdates, inverseLinkUpdates);
        }
    }
    
    /**
     * Template for the three update-like operations: subclasses change the merge strategy and how
     * each undo is built, while execute and the store writes are shared.
     */
    private class UpdateStrategy{
        protected PartMergeStrategy getPartMergeStrategy(){
            return PartMergeStrategy.Update;
        }
        
        protected EntityUpdate createInverseEntityUpdate(ElneroEntity before, ElneroEntity after){
            return GraphTransactionHelper.createEntityUpdate(after, before);
        }
        
        protected LinkUpdate createInverseLinkUpdate(ElneroLink before, ElneroLink after){
            return GraphTransactionHelper.createLinkUpdate(after, before);
        }
        
        protected GraphTransaction createInverseTransaction(Collection<EntityUpdate> inverseEntityUpdates, Collection<LinkUpdate> inverseLinkUpdates, Map<String, Map<EntityID, Point>> inverseCenters, Map<String, Map<LinkID, List<Point>>> inversePaths, Map<EntityID, Boolean> inversePinned){
            return GraphTransactions.updateAll(inverseEntityUpdates, inverseLinkUpdates, inverseCenters, inversePaths, inversePinned);
        }
        
        /**
         * Applies the entities, then the links, then the centres, paths and pinned states; each
         * step writes to the store and returns the prior values, which become the undo.
         */
        public GraphTransaction execute(GraphTransaction transaction){
            Set<EntityUpdate> inverseEntityUpdates = updateEntities(transaction);
            Set<LinkUpdate> inverseLinkUpdates = updateLinks(transaction);

            Map<String, Map<EntityID, Point>> inverseCenters = updateEntityPositions(transaction);
            Map<String, Map<LinkID, List<Point>>> inversePaths = updateLinkPaths(transaction);
            Map<EntityID, Boolean> inversePinned = updatePinned(transaction);

            return createInverseTransaction(inverseEntityUpdates, inverseLinkUpdates, inverseCenters, inversePaths, inversePinned);
        }

        private Set<EntityUpdate> updateEntities(GraphTransaction transaction) throws IllegalStateException {
            Collection<EntityID> entityUpdateIDs = transaction.getEntityIDs();
            Set<EntityUpdate> inverseEntityUpdates = new HashSet<>(entityUpdateIDs.size());

            // Works on the entities now in the store for the requested IDs and merges the
            // transaction's version of each into it.
            Set<ElneroEntity> entities = GraphStoreHelper.getElneroEntities(_graphID, entityUpdateIDs);
            for (ElneroEntity entity : entities) {
                EntityID entityUpdateID = entity.getID();
                GraphEntity graphEntity = new GraphEntity(_graphID, entityUpdateID);

                // The clone keeps the pre-merge state for both the no-change check and the undo.
                ElneroEntity before = entity.createClone();
                
                ElneroEntity merged = (ElneroEntity) getPartMergeStrategy().merge(entity, transaction.getEntity(entityUpdateID));
                // A merge that changes nothing skips the write and adds no undo, so no-op updates
                // leave no trace in the inverse.
                if (!merged.isCopy(before)) {
                    try {
                        GraphStoreHelper.getDataStoreWriter((GraphPart) graphEntity).updateEntity(merged);
                    } catch (GraphStoreException ex) {
                        // A failed write is only printed; the undo below is still recorded.
                        Exceptions.printStackTrace(ex);
                    }

                    EntityUpdate inverseEntityUpdate = createInverseEntityUpdate(before, entity);
                    // Caught by executeTransactions, which then returns the inverses gathered so
                    // far.
                    if(inverseEntityUpdate == null){
                        throw new IllegalStateException("Inverse entity could not be created!");
                    }

                    inverseEntityUpdates.add(inverseEntityUpdate);
                }
            }

            return inverseEntityUpdates;
        }

        private Set<LinkUpdate> updateLinks(GraphTransaction transaction) throws IllegalStateException {
            Collection<LinkID> linkUpdateIDs = transaction.getLinkIDs();
            Set<LinkUpdate> inverseLinkUpdates = new HashSet<>(linkUpdateIDs.size());

            Map<LinkID, ElneroLink> links = GraphStoreHelper.getLinks(_graphID, linkUpdateIDs);
            for (Map.Entry<LinkID, ElneroLink> entry : links.entrySet()) {
                LinkID linkUpdateID = entry.getKey();
                ElneroLink link = entry.getValue();

                GraphLink graphLink = new GraphLink(_graphID, linkUpdateID);
                // The store may map a requested link ID to no link; this ends the update with an
                // exception, which executeTransactions catches.
                if (link == null) {
                    throw new IllegalStateException("Link not found with id " + linkUpdateID);
                }

                ElneroLink before = link.createClone();
                ElneroLink merged = (ElneroLink) getPartMergeStrategy().merge((ElneroPart) link, (ElneroPart) transaction.getLink(linkUpdateID));
                if (!merged.isCopy(before)) {
                    try {
                        GraphStoreHelper.getDataStoreWriter((GraphPart) graphLink).updateLink(merged);
                    } catch (GraphStoreException ex) {
                        Exceptions.printStackTrace(ex);
                    }

                    LinkUpdate inverseLinkUpdate = createInverseLinkUpdate(before, link);
                    if (inverseLinkUpdate == null) {
                        throw new IllegalStateException("Inverse link could not be created!");
                    }

                    inverseLinkUpdates.add(inverseLinkUpdate);
                }
            }

            return inverseLinkUpdates;
        }

        private Map<String, Map<EntityID, Point>> updateEntityPositions(GraphTransaction transaction) {
            return GraphPositionAndPathHelper.setAllCenters(_graphID, transaction);
        }

        private Map<String, Map<LinkID, List<Point>>> updateLinkPaths(GraphTransaction transaction) {
            return GraphPositionAndPathHelper.setAllPaths(_graphID, transaction);
        }
        
        /**
         * Returns null, and writes nothing, when the transaction carries no pin map.
         */
        private Map<EntityID, Boolean> updatePinned(GraphTransaction transaction){
            Map<EntityID, Boolean> inversePinned = null;
            Map<EntityID, Boolean> pinned = transaction.getPinned();
            if(pinned != null){
                
                inversePinned = new HashMap<>(pinned.size());
                try {
                    GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(_graphID);
                    GraphStructureWriter structureWriter = graphStore.getGraphStructureStore().getStructureWriter();
                    GraphStructureReader structureReader = graphStore.getGraphStructureStore().getStructureReader();
                    
                    // Only real changes are written and recorded. Stored {A=false, B=true} with
                    // request {A=true, B=true, C=null} writes {A=true} and returns {A=false},
                    // since B is unchanged and C's null is ignored.
                    Map<EntityID, Boolean> oldPinned = structureReader.getPinned(pinned.keySet());
                    Map<EntityID, Boolean> pinUpdates = new HashMap<>(pinned.size());
                    for (Map.Entry<EntityID, Boolean> entry : pinned.entrySet()) {
                        EntityID entityID = entry.getKey();
                        Boolean oldPinState = oldPinned.get(entityID);
                        Boolean newPinState = entry.getValue();
                        
                        // Each requested entity with a non-null new state needs a stored state.
                        // Otherwise oldPinState is null and equals throws, which is not a
                        // GraphStoreException and so reaches executeTransactions.
                        if(newPinState != null && !oldPinState.equals(newPinState)){
                            pinUpdates.put(entityID, newPinState);
                            inversePinned.put(entityID, oldPinState);
                        }
                    }
                    
                    structureWriter.setPinned(pinUpdates);
                } catch (GraphStoreException ex) {
                    // A store error is printed, and whatever inversePinned holds at that point is
                    // returned.
                    Exceptions.printStackTrace(ex);
                }
            }
            
            return inversePinned;
        }
    }
}
