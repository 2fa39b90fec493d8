/*
 * Folds the position and path updates of an automatic layout into commands already on an undo
 * stack, instead of keeping them as a separate entry. merge takes a before/after layout pair from
 * a non-significant, indexed command. It scans the stack from just past the last entry with a
 * higher index and pours matching centers and paths into add or pin commands, removing them from
 * the pair as it goes; cleanup keeps the before and after sides aligned. Whatever is left is
 * written back into the incoming command and pushed, unless a recent layout command for the same
 * view absorbs it whole. Placeholder entries mark where each merge began, and a counter that
 * expires after two seconds decides how many earlier merges a new layout may reach across.
 */
package com.dalnono.elnero.layout.view.undo;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.EntityUpdate;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.LinkUpdate;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.graph.undo.Command;
import com.dalnono.elnero.graph.undo.IndexedCommand;
import com.dalnono.elnero.graph.undo.UndoRedoBatches;
import com.dalnono.elnero.graph.undo.UndoRedoCommandMerger;
import com.dalnono.elnero.ui.graph.transactions.GraphOperation;
import com.dalnono.elnero.ui.graph.transactions.GraphPositionAndPathHelper;
import com.dalnono.elnero.ui.graph.transactions.GraphTransaction;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionBatch;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionHelper;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactions;
import com.dalnono.elnero.util.SimilarStrings;

import java.awt.Point;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Merges the layout commands into the normal commands.
 *
 */
public class LayoutCommandMerger implements UndoRedoCommandMerger{
    private static final Logger LOG = Logger.getLogger(LayoutCommandMerger.class.getName());

    /**
     * Upper bound of _combinableLayouts. layoutMerged wraps the counter to 0 rather than passing
     * it, so a scan never passes more than five earlier placeholders.
     */
    private static final int MAX_LAYOUTS_TO_COMBINE = 5;
    private static final Point ORIGIN_POINT = new Point(0, 0);

    private static final List<Point> STRAIGHT_PATH = Arrays.asList(ORIGIN_POINT, ORIGIN_POINT);

    /**
     * Wall-clock time of the last merge. getCombinableLayouts compares against it to forget the
     * counter after two seconds.
     */
    private long _lastMergeTime = 0;
    /**
     * Number of merges in the current burst, from 0 to MAX_LAYOUTS_TO_COMBINE. When above zero it
     * allows folding into an earlier layout command, and it caps how many same-view placeholders
     * the scan may pass.
     */
    private int _combinableLayouts = 0;

    public LayoutCommandMerger() {
    }

    /**
     * Returns true when the command's layout was taken by the stack. The stack is then rebuilt in
     * place, and the command is pushed with reduced content or dropped because an earlier entry
     * absorbed it. A false result leaves both untouched.
     */
    @Override
    public boolean merge(Deque<IndexedCommand> undoStack, Command command, Integer index) {

        LOG.log(Level.FINE, "Merge command start: {0} (index={1})", new Object[]{command, index});

        boolean merged = false;

        // Null unless the command is a non-significant UndoRedoBatches with an index and both its
        // batches are single layout updates; every other command falls straight through as not
        // merged.
        LayoutInfoPair layoutInfoPair = getLayoutInfoToMerge(command, index);
        // Only one view is handled per call: the first key of the after-centers map, or of the
        // after-paths map when there are no centers.
        String view = layoutInfoPair != null ? getView(layoutInfoPair) : null;

        if(layoutInfoPair != null && view != null){
            if(LOG.isLoggable(Level.FINE)){
                String lip = layoutInfoPair.toString();
                LOG.log(Level.FINE, "Layout info: {0}", lip);
            }

            // Read before the stack is touched; this resets the counter to zero if the last merge
            // is more than two seconds old.
            int combinableLayouts = getCombinableLayouts();

            // The copy drives the scan while the original deque is emptied and refilled in the
            // same order, with new entries slotted in between.
            Deque<IndexedCommand> backupUndoStack = new ArrayDeque<>(undoStack);
            undoStack.clear();

            // Set once some entry has taken the rest of the layout; from then on every remaining
            // entry is copied back unchanged.
            boolean addRemainingCommands = false;

            int cmdNum = 0;
            int startMergeIndex = 0;
            //find the position just after the last command with a higher index
            for (IndexedCommand indexedCommand : backupUndoStack) {
                Integer cmdIndex = indexedCommand.getIndex();
                // Example: with entry indices 7, 3, 9, 2 and index 5, the last higher index is 9
                // at position 2, so scanning starts at position 3. Entries with a null index never
                // move the start.
                if(cmdIndex != null && cmdIndex > index){
                    startMergeIndex = cmdNum+1;
                }
                cmdNum++;
            }
            LOG.log(Level.FINE, "Start merge index: {0}", startMergeIndex);
            
            cmdNum = 0;
            // Counts only placeholders already on the stack from earlier merges for this view. The
            // one added by this call goes only into the new deque, so the scan never sees it.
            int placeHoldersFound = 0;
            //do the actual merge
            for (IndexedCommand indexedCommand : backupUndoStack) {
                Command cmd = indexedCommand.getCommand();
                if(!addRemainingCommands){
                    if(cmdNum>=startMergeIndex){
                        LOG.log(Level.FINE, "Trying to merge with: {0} {1}", new Object[]{cmdNum, cmd});
                        // The new placeholder goes in ahead of the first scanned entry and records
                        // where this merge began. When the start position equals the stack size,
                        // including an empty stack, no placeholder is added.
                        if(cmdNum == startMergeIndex){
                            LOG.fine("Adding merge placeholder");
                            undoStack.add(new IndexedCommand(new MergePlaceHolder(view)));
                        }
                        boolean isPlaceholder = isPlaceholder(cmd, view);
                        if(isPlaceholder){
                            placeHoldersFound++;
                            LOG.log(Level.FINE, "Placeholders found: {0}", placeHoldersFound);
                        }
                        
                        // Placeholders pass this test because isNonLayoutUpdates is false for
                        // anything that is not an UndoRedoBatches. Batches whose transactions
                        // carry no adds, deletes, pins or views are stepped over and the scan goes
                        // on.
                        if((isPlaceholder || isTransactionCommand(cmd)) && !isNonLayoutUpdates(cmd)){ //transaction command, try merge or update
                            // Within a burst of merges, a single-update command that already holds
                            // centers or paths for this view swallows the whole layout, and the
                            // incoming command is not pushed.
                            if(combinableLayouts > 0 && isLayoutMergeCandidate(view, cmd, layoutInfoPair)){
                                LOG.fine("Merge layouts and stop");
                                mergeLayouts(view, cmd, layoutInfoPair);
                                addRemainingCommands = true;
                            }else if(placeHoldersFound <= combinableLayouts && (isPlaceholder || isMergeCandidate(cmd))){
                                if(!isPlaceholder){
                                    LOG.fine("Merge layouts");
                                    merge(view, cmd, layoutInfoPair);
                                    // merge removes consumed entries from both sides of the pair,
                                    // so an empty pair means every center and path went into cmd.
                                    if(isEmpty(layoutInfoPair)){
                                        //all layout info merged
                                        LOG.fine("All layout info merged");
                                        addRemainingCommands = true;
                                    }else if(isPinBatch((UndoRedoBatches) cmd)){
                                        LOG.fine("Update command with the remaining layout info (2)");
                                        updateLayoutCommand(command, layoutInfoPair);
                                        undoStack.add(new IndexedCommand(command));
                                        addRemainingCommands = true;
                                    }
                                }
                            }else{
                                // Reached for an entry that is neither a merge target nor
                                // skippable, or once the reach is used up. The leftover layout is
                                // placed here, ahead of this entry.
                                LOG.fine("Update command with the remaining layout info");
                                updateLayoutCommand(command, layoutInfoPair);
                                undoStack.add(new IndexedCommand(command));
                                addRemainingCommands = true;
                            }
                        }else{
                            LOG.fine("Do nothing, add command and continue merging");
                        }
                    }
                }
                // Every scanned entry is kept; merging only rewrites its batches in place.
                undoStack.add(indexedCommand);
                cmdNum++;
            }
            // No entry took the rest of the layout (an empty stack, or only skipped entries), so
            // it becomes its own command below the scanned entries.
            if(!addRemainingCommands){
                updateLayoutCommand(command, layoutInfoPair);
                undoStack.add(new IndexedCommand(command));
            }

            merged = true;
            // Runs on every path through this branch, including when nothing was folded and the
            // command was only pushed.
            layoutMerged();
        }

        LOG.log(Level.FINE, "Merge command end: {0} ({1})", new Object[]{command, merged ? "merged" : "not merged"});
        return merged;
    }

    /**
     * Fills those transactions of cmd that need layout with matching centers and paths, removing
     * each used entry from the pair. An Add batch gets only the after layout, in its do batch. A
     * pin batch gets the after layout in its do batch and the before layout in its undo batch.
     * Rebuilt batches keep their description and significance.
     */
    private void merge(String view, Command cmd, LayoutInfoPair layoutInfoPair) {
        UndoRedoBatches batches = (UndoRedoBatches) cmd;
        if(isSpecificOperationBatch(batches, GraphOperation.Add)){
            GraphTransactionBatch doBatch = batches.getDoBatch();
            List<GraphTransaction> transactions = doBatch.getTransactions();
            List<GraphTransaction> mergedTransactions = new ArrayList<>(transactions.size());
            for (GraphTransaction t : transactions) {
                if(isNeedingLayout(t)){
                    LOG.log(Level.FINE, "Transaction before: {0}", t);
                    t = createMergedTransaction(view, t, layoutInfoPair.After);
                    LOG.log(Level.FINE, "Transaction after: {0}", t);
                }
                mergedTransactions.add(t);
            }
            // The batch is rebuilt rather than edited: it starts empty, is filled by addAll, and
            // is then swapped into cmd.
            GraphTransactionBatch mergedBatch = new GraphTransactionBatch(doBatch.getDescription(), doBatch.isSignificant(), new GraphTransaction[0]);
            mergedBatch.addAll(mergedTransactions);
            batches.setDoBatch(mergedBatch);
        }else if(isPinBatch(batches)){
            GraphTransactionBatch doBatch = batches.getDoBatch();
            List<GraphTransaction> doTransactions = doBatch.getTransactions();
            List<GraphTransaction> mergedDoTransactions = new ArrayList<>(doTransactions.size());
            for (GraphTransaction t : doTransactions) {
                if(isNeedingLayout(t)){
                    LOG.log(Level.FINE, "Transaction before: {0}", t);
                    t = createMergedTransaction(view, t, layoutInfoPair.After);
                    LOG.log(Level.FINE, "Transaction after: {0}", t);
                }
                mergedDoTransactions.add(t);
            }
            GraphTransactionBatch mergedDoBatch = new GraphTransactionBatch(doBatch.getDescription(), 
                    doBatch.isSignificant(), new GraphTransaction[0]);
            mergedDoBatch.addAll(mergedDoTransactions);
            batches.setDoBatch(mergedDoBatch);

            GraphTransactionBatch undoBatch = batches.getUndoBatch();
            List<GraphTransaction> undoTransactions = undoBatch.getTransactions();
            List<GraphTransaction> mergedUndoTransactions = new ArrayList<>(undoTransactions.size());
            for (GraphTransaction t : undoTransactions) {
                if(isNeedingLayout(t)){
                    LOG.log(Level.FINE, "Transaction before: {0}", t);
                    t = createMergedTransaction(view, t, layoutInfoPair.Before);
                    LOG.log(Level.FINE, "Transaction after: {0}", t);
                }
                mergedUndoTransactions.add(t);
            }
            GraphTransactionBatch mergedUndoBatch = new GraphTransactionBatch(undoBatch.getDescription(), 
                    undoBatch.isSignificant(), new GraphTransaction[0]);
            mergedUndoBatch.addAll(mergedUndoTransactions);
            batches.setUndoBatch(mergedUndoBatch);
        }
        // Runs whichever branch matched, so the two sides of the pair are aligned after every
        // call.
        cleanup(view, layoutInfoPair);
    }

    /**
     * True when any do-batch transaction has the given operation; the undo batch is not examined.
     */
    private boolean isSpecificOperationBatch(UndoRedoBatches batches, GraphOperation operation) {
        List<GraphTransaction> transactions = batches.getDoBatch().getTransactions();
        for (GraphTransaction transaction : transactions) {
            if(operation.equals(transaction.getOperation())){
                return true;
            }
        }
        return false;
    }
    
    /**
     * True when any Update transaction in the do batch has a non-empty pinned map.
     */
    private boolean isPinBatch(UndoRedoBatches batches) {
        List<GraphTransaction> transactions = batches.getDoBatch().getTransactions();
        for (GraphTransaction transaction : transactions) {
            if(GraphOperation.Update.equals(transaction.getOperation())){    
                Map<?, ?> pinned = transaction.getPinned();
                if(pinned != null && !pinned.isEmpty()){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The entity ids include the pinned keys, so a pinned entity receives its layout center even
     * if the transaction does not list it as an entity. The center and path maps from the helper
     * are written into and passed to the rebuilt transaction. Operation, entities, links, link
     * entities, pins and the needs-layout flag are carried over from t.
     */
    private GraphTransaction createMergedTransaction(String view, GraphTransaction t, LayoutInfo layout) {
        Set<EntityID> entityIDs = new HashSet<>(t.getEntityIDs());
        if(t.getPinned() != null){
            entityIDs.addAll(t.getPinned().keySet());
        }
        Set<LinkID> linkIDs = t.getLinkIDs();
        
        Map linkEntities = GraphTransactionHelper.getLinkEntities(t);
        
        Map<String, Map<EntityID, Point>> tCenters = GraphPositionAndPathHelper.getCenters(t);
        Map<String, Map<LinkID, List<Point>>> tPaths = GraphPositionAndPathHelper.getPaths(t);
        
        // Both calls remove what they apply from the per-view maps held by the pair. Later
        // candidates and the leftover command therefore see only what is still unassigned.
        mergeCenters(view, entityIDs, tCenters, layout.Centers.get(view));
        mergePaths(view, linkIDs, tPaths, layout.Paths.get(view));
        
        return GraphTransactions.create(
                t.getOperation(), 
                getEntities(t), 
                getLinks(t), 
                tCenters, 
                tPaths, 
                linkEntities, 
                t.getPinned(), 
                t.needsLayout());
    }
    
    /**
     * Collects the entity object for each listed id; ids that are only pinned are not included.
     */
    private List<ElneroEntity> getEntities(GraphTransaction transaction){
        Set<EntityID> entityIDs = transaction.getEntityIDs();
        List<ElneroEntity> entities = new ArrayList<>(entityIDs.size());
        for (EntityID entityID : entityIDs) {
            entities.add(transaction.getEntity(entityID));
        }
        return entities;
    }
    
    private List<ElneroLink> getLinks(GraphTransaction transaction){
        Set<LinkID> linkIDs = transaction.getLinkIDs();
        List<ElneroLink> links = new ArrayList<>(linkIDs.size());
        for (LinkID linkID : linkIDs) {
            links.add(transaction.getLink(linkID));
        }
        return links;
    }

    /**
     * Used when cmd is already a single-update layout command. Its do transaction takes the new
     * after layout and overwrites existing values. Its undo transaction takes the new before
     * layout only for ids it lacks, so undo still returns to the state before the earliest merged
     * layout. Both rebuilt batches are marked significant.
     */
    private void mergeLayouts(String view, Command cmd, LayoutInfoPair layoutInfoPair) {
        if(cmd instanceof UndoRedoBatches){
            UndoRedoBatches batches = (UndoRedoBatches) cmd;
            GraphTransactionBatch doBatch = batches.getDoBatch();
            List<GraphTransaction> doTransactions = doBatch.getTransactions();
            // isLayoutMergeCandidate has already checked that each batch holds exactly one
            // transaction.
            GraphTransaction doTransaction = doTransactions.get(0); //assume only 1
            doTransaction = mergeLayouts(view, doTransaction, layoutInfoPair.After, true);
            batches.setDoBatch(new GraphTransactionBatch(doBatch.getDescription(), true, new GraphTransaction[]{doTransaction}));

            GraphTransactionBatch undoBatch = batches.getUndoBatch();
            List<GraphTransaction> undoTransactions = undoBatch.getTransactions();
            GraphTransaction undoTransaction = undoTransactions.get(0); //assume only 1
            undoTransaction = mergeLayouts(view, undoTransaction, layoutInfoPair.Before, false);
            batches.setUndoBatch(new GraphTransactionBatch(undoBatch.getDescription(), true, new GraphTransaction[]{undoTransaction}));
        }
    }

    /**
     * Example: t has A at (0,0), and layout has A at (5,5) and B at (7,7). With replace true the
     * result holds A (5,5) and B (7,7); with replace false it keeps A (0,0) and adds B (7,7). Ids
     * new to t also get an EntityUpdate or LinkUpdate. The result is always an Update with no link
     * entities, needs-layout false and t's pins.
     */
    private GraphTransaction mergeLayouts(String view, GraphTransaction t, LayoutInfo layout, boolean replace) {
        Set<ElneroEntity> entities = new HashSet<>(getEntities(t));
        Map<String, Map<EntityID, Point>> tCentersByView = GraphPositionAndPathHelper.getCenters(t);
        // A missing map for the view is created and attached, so the puts below land in the map
        // the result is built from.
        Map<EntityID, Point> tCenters = tCentersByView.get(view);
        if(tCenters == null){
            tCenters = new HashMap<>();
            tCentersByView.put(view, tCenters);
        }
        Map<EntityID, Point> centers = layout.Centers.get(view);
        if(centers != null){
            for (Map.Entry<EntityID, Point> entry : centers.entrySet()) {
                EntityID id = entry.getKey();
                boolean exist = tCenters.containsKey(id);
                if(replace || !exist){
                    tCenters.put(id, entry.getValue());
                    if(!exist){
                        entities.add(new EntityUpdate(id));
                    }
                }
            }
        }
        
        Set<ElneroLink> links = new HashSet<>(getLinks(t));
        Map<String, Map<LinkID, List<Point>>> tPathsByView = GraphPositionAndPathHelper.getPaths(t);
        Map<LinkID, List<Point>> tPaths = tPathsByView.get(view);
        if(tPaths == null){
            tPaths = new HashMap<>();
            tPathsByView.put(view, tPaths);
        }
        Map<LinkID, List<Point>> paths = layout.Paths.get(view);
        if(paths != null){
            for (Map.Entry<LinkID, List<Point>> entry : paths.entrySet()) {
                LinkID id = entry.getKey();
                boolean exist = tPaths.containsKey(id);
                if(replace || !exist){
                    tPaths.put(id, entry.getValue());
                    if(!exist){
                        links.add(new LinkUpdate(id));
                    }
                }
            }
        }
        
        return GraphTransactions.create(
                GraphOperation.Update, 
                entities, 
                links, 
                tCentersByView, 
                tPathsByView, 
                Collections.EMPTY_MAP, 
                t.getPinned(), 
                false);
    }

    /**
     * Both sides must yield layout info; a command with layout only in its do batch is not merged.
     */
    private LayoutInfoPair getLayoutInfoToMerge(Command command, Integer index) {
        LayoutInfoPair layoutPair = null;
        if(!command.isSignificant() && index != null && command instanceof UndoRedoBatches){
            UndoRedoBatches batches = (UndoRedoBatches) command;
            LayoutInfo layoutAfter = getLayoutInfo(batches.getDoBatch());
            if(layoutAfter != null){
                LayoutInfo layoutBefore = getLayoutInfo(batches.getUndoBatch());
                if(layoutBefore != null){
                    layoutPair = new LayoutInfoPair();
                    layoutPair.Before = layoutBefore;
                    layoutPair.After = layoutAfter;
                }
            }
        }
        return layoutPair;
    }

    /**
     * Returns null unless the batch holds exactly one Update transaction that touches at least one
     * view and has at least one center or path.
     */
    private LayoutInfo getLayoutInfo(GraphTransactionBatch batch) {
        LayoutInfo layoutInfo = null;

        List<GraphTransaction> transactions = batch.getTransactions();
        if(transactions.size() == 1){
            GraphTransaction transaction = transactions.get(0);
            if(GraphOperation.Update.equals(transaction.getOperation()) && transaction.getViews().size()>0){
                Map<String, Map<EntityID, Point>> centers = GraphPositionAndPathHelper.getCenters(transaction);
                Map<String, Map<LinkID, List<Point>>> paths = GraphPositionAndPathHelper.getPaths(transaction);
                if(!centers.isEmpty() || !paths.isEmpty()){
                    layoutInfo = new LayoutInfo();
                    layoutInfo.Centers = centers;
                    layoutInfo.Paths = paths;
                }
            }
        }

        return layoutInfo;
    }

    /**
     * True only for an UndoRedoBatches whose do and undo transactions all lack adds, deletes, pins
     * and views. Both batches being empty also counts as true, so such a command is skipped by the
     * scan.
     */
    private boolean isNonLayoutUpdates(Command cmd) {
        if(cmd instanceof UndoRedoBatches){
            UndoRedoBatches batches = (UndoRedoBatches) cmd;
            GraphTransactionBatch doBatch = batches.getDoBatch();
            List<GraphTransaction> doTransactions = doBatch.getTransactions();
            for (GraphTransaction t : doTransactions) {
                if(!isNonLayoutUpdateTransaction(t)){
                    return false;
                }
            }
            
            GraphTransactionBatch undoBatch = batches.getUndoBatch();
            List<GraphTransaction> undoTransactions = undoBatch.getTransactions();
            for (GraphTransaction t : undoTransactions) {
                if(!isNonLayoutUpdateTransaction(t)){
                    return false;
                }
            }
            
            return true;
        }
        return false;
    }

    private boolean isNonLayoutUpdateTransaction(GraphTransaction t) {
        return  !GraphOperation.Add.equals(t.getOperation()) &&
                !GraphOperation.Delete.equals(t.getOperation()) &&
                (t.getPinned() == null || t.getPinned().isEmpty()) &&
                t.getViews().isEmpty();
    }

    private boolean isPlaceholder(Command cmd, String view) {
        if(cmd instanceof MergePlaceHolder){
            MergePlaceHolder mergePlaceHolder = (MergePlaceHolder) cmd;
            // View names are compared without regard to case.
            return view.toLowerCase().equals(mergePlaceHolder.getView().toLowerCase());
        }
        return false;
    }

    private boolean isTransactionCommand(Command cmd) {
        return cmd instanceof UndoRedoBatches;
    }

    /**
     * True for a command with exactly one Update in each batch whose do transaction has a center
     * or path in this view for one of its entities or links.
     */
    private boolean isLayoutMergeCandidate(String view, Command cmd, LayoutInfoPair layoutInfoPair) {
        if(cmd instanceof UndoRedoBatches){
            UndoRedoBatches batches = (UndoRedoBatches) cmd;
            GraphTransactionBatch doBatch = batches.getDoBatch();
            List<GraphTransaction> doTransactions = doBatch.getTransactions();
            GraphTransactionBatch undoBatch = batches.getUndoBatch();
            List<GraphTransaction> undoTransactions = undoBatch.getTransactions();
            if(doTransactions.size() == 1 && undoTransactions.size() == 1){
                GraphTransaction  doTransaction = doTransactions.get(0);
                GraphTransaction  undoTransaction = undoTransactions.get(0);
                if(GraphOperation.Update.equals(doTransaction.getOperation()) &&
                        GraphOperation.Update.equals(undoTransaction.getOperation())){
                    return isLayoutTransaction(view, doTransaction);
                }
            }
        }
        return false;
    }

    private boolean isLayoutTransaction(String view, GraphTransaction transaction) {
        Collection<EntityID> entityIDs = transaction.getEntityIDs();
        for (EntityID entityID : entityIDs) {
            if(transaction.getCenter(view, entityID) != null){
                return true;
            }
        }
        Collection<LinkID> linkIDs = transaction.getLinkIDs();
        for (LinkID linkID : linkIDs) {
            if(transaction.getPath(view, linkID) != null){
                return true;
            }
        }
        return false;
    }
    
    /**
     * True when any do transaction needs layout; merge then treats cmd as an Add batch or as a pin
     * batch.
     */
    private boolean isMergeCandidate(Command cmd){
        if(cmd instanceof UndoRedoBatches){            
            UndoRedoBatches batches = (UndoRedoBatches) cmd;
            GraphTransactionBatch doBatch = batches.getDoBatch();
            List<GraphTransaction> transactions = doBatch.getTransactions();
            for (GraphTransaction transaction : transactions) {
                if(isNeedingLayout(transaction)){
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Updates with pins always qualify, Adds only when flagged as needing layout, and a Delete
     * never does.
     */
    private boolean isNeedingLayout(GraphTransaction transaction){
        if(GraphOperation.Update.equals(transaction.getOperation())){
            Map<?, ?> pinned = transaction.getPinned();
            if(pinned != null && !pinned.isEmpty()){
                return true;
            }
        }
        return GraphOperation.Add.equals(transaction.getOperation()) && transaction.needsLayout();
    }

    /**
     * Moves the center of each listed entity from centers into oldCenters under view, overwriting
     * what the transaction held. Ids with no center in the layout are untouched.
     */
    private void mergeCenters(String view, Collection<EntityID> entityIDs, Map<String, Map<EntityID, Point>> oldCenters,
                              Map<EntityID, Point> centers) {
        if(centers != null){
            for (EntityID entityID : entityIDs) {
                Point center = centers.get(entityID);
                if(center != null){
                    updateCenter(oldCenters, view, entityID, center);
                    centers.remove(entityID);
                }
            }
        }
    }

    /**
     * Intersects the key sets of the before and after maps for the view, so an id consumed on one
     * side is dropped from the other too. Example: both sides hold A, B, C, and an Add batch
     * consumes A and B from after only. After is left with {C}, and retainAll trims before to {C}.
     * Other views are untouched.
     */
    private void cleanup(String view, LayoutInfoPair layoutInfoPair) {
        Map<EntityID, Point> beforeCenters = layoutInfoPair.Before.Centers.get(view);
        Map<EntityID, Point> afterCenters = layoutInfoPair.After.Centers.get(view);
        
        if(beforeCenters != null && afterCenters != null){
            afterCenters.keySet().retainAll(beforeCenters.keySet());
            beforeCenters.keySet().retainAll(afterCenters.keySet());
            
            // Removing the emptied view from both sides is what lets isEmpty report true.
            if(afterCenters.isEmpty()){
                layoutInfoPair.After.Centers.remove(view);
                layoutInfoPair.Before.Centers.remove(view);
            }
        }

        Map<LinkID, List<Point>> beforePaths = layoutInfoPair.Before.Paths.get(view);
        Map<LinkID, List<Point>> afterPaths = layoutInfoPair.After.Paths.get(view);

        if(beforePaths != null && afterPaths != null){
            afterPaths.keySet().retainAll(beforePaths.keySet());
            beforePaths.keySet().retainAll(afterPaths.keySet());
            
            if(afterPaths.isEmpty()){
                layoutInfoPair.After.Paths.remove(view);
                layoutInfoPair.Before.Paths.remove(view);
            }
        }
    }

    private void updateCenter(Map<String, Map<EntityID, Point>> oldCenters, String view, EntityID id, Point center) {
        Map<EntityID, Point> centers = oldCenters.get(view);
        if(centers == null){
            centers = new HashMap<>();
            oldCenters.put(view, centers);
        }
        centers.put(id, center);
    }

    /**
     * Same as mergeCenters for link paths: each listed link found in paths is written into
     * oldPaths under view and removed from paths.
     */
    private void mergePaths(String view, Collection<LinkID> linkIDs, Map<String, Map<LinkID, List<Point>>> oldPaths, Map<LinkID, List<Point>> paths) {
        if(paths != null){
            for (LinkID linkID : linkIDs) {
                List<Point> path = paths.get(linkID);
                if(path != null){
                    updatePath(oldPaths, view, linkID, path);
                    paths.remove(linkID);
                }
            }
        }
    }

    private void updatePath(Map<String, Map<LinkID, List<Point>>> oldPaths, String view, LinkID id, List<Point> path) {
        Map<LinkID, List<Point>> paths = oldPaths.get(view);
        if(paths == null){
            paths = new HashMap<>();
            oldPaths.put(view, paths);
        }
        // The merged path is the path that was laid out for the link.
        paths.put(id, path);
    }

    /**
     * Rewrites the incoming command: its undo batch restores only the remaining before layout and
     * its do batch applies the remaining after layout, each as one Update transaction. Both
     * batches share one significance flag.
     */
    private void updateLayoutCommand(Command command, LayoutInfoPair layoutInfoPair) {
        UndoRedoBatches batches = (UndoRedoBatches) command;
        GraphTransactionBatch doBatch = batches.getDoBatch();
        GraphTransactionBatch undoBatch = batches.getUndoBatch();
        boolean significant = isSignificant(layoutInfoPair);
        batches.setUndoBatch(createBatch(undoBatch.getDescription(), layoutInfoPair.Before, significant));
        batches.setDoBatch(createBatch(doBatch.getDescription(), layoutInfoPair.After, significant));
    }

    /**
     * The entities and links are bare update records for every id present in any view, with no
     * pins, no link entities and needs-layout false.
     */
    private GraphTransactionBatch createBatch(SimilarStrings description, LayoutInfo layoutInfo, boolean significant) {
        Collection<ElneroEntity> entities = createEntityUpdates(layoutInfo.Centers);
        Collection<ElneroLink> links = createLinkUpdates(layoutInfo.Paths);
        GraphTransaction transaction = GraphTransactions.create(
                GraphOperation.Update, 
                entities, 
                links, 
                layoutInfo.Centers, 
                layoutInfo.Paths, 
                Collections.EMPTY_MAP,
                null,
                false);
        return new GraphTransactionBatch(description, significant, new GraphTransaction[]{transaction});
    }

    /**
     * A center counts only when it moves by 10 or more on x or y; paths are compared only by point
     * count. Example: (100,100) to (109,95) is not significant, but (100,100) to (110,100) is, and
     * so is a two-point path becoming three points. Each after value is looked up by the view and
     * key from the before side.
     */
    private boolean isSignificant(LayoutInfoPair layoutInfoPair) {
        for (Map.Entry<String, Map<EntityID, Point>> viewEntry : layoutInfoPair.Before.Centers.entrySet()) {
            String view = viewEntry.getKey();
            for (Map.Entry<EntityID, Point> entry : viewEntry.getValue().entrySet()) {
                Point centerBefore = entry.getValue();
                Point centerAfter = layoutInfoPair.After.Centers.get(view).get(entry.getKey());
                // When both deltas are under 10 the empty block runs and the loop moves on.
                if(Math.abs(centerAfter.x - centerBefore.x) < 10 &&
                        Math.abs(centerAfter.y - centerBefore.y) < 10){
                    
                }else{
                    return true;
                }
            }
        }
        for (Map.Entry<String, Map<LinkID, List<Point>>> viewEntry : layoutInfoPair.Before.Paths.entrySet()){
            String view = viewEntry.getKey();
            for (Map.Entry<LinkID, List<Point>> entry : viewEntry.getValue().entrySet()){
                List<Point> pathBefore = entry.getValue();
                List<Point> pathAfter = layoutInfoPair.After.Paths.get(view).get(entry.getKey());
                if(pathBefore.size() != pathAfter.size()){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The set merges an id that appears in several views into a single update.
     */
    private Collection<ElneroEntity> createEntityUpdates(Map<String, Map<EntityID, Point>> centers) {
        Set<EntityID> guids = new HashSet<>();
        for (Map.Entry<String, Map<EntityID, Point>> entry : centers.entrySet()) {
            guids.addAll(entry.getValue().keySet());
        }
        
        List<ElneroEntity> entityUpdates = new ArrayList<>();
        for (EntityID guid : guids) {
            entityUpdates.add(new EntityUpdate(guid));
        }
        return entityUpdates;
    }

    private Collection<ElneroLink> createLinkUpdates(Map<String, Map<LinkID, List<Point>>> paths) {
        Set<LinkID> guids = new HashSet<>();
        for (Map.Entry<String, Map<LinkID, List<Point>>> entry : paths.entrySet()) {
            guids.addAll(entry.getValue().keySet());
        }
        
        List<ElneroLink> linkUpdates = new ArrayList<>();
        for (LinkID guid : guids) {
            linkUpdates.add(new LinkUpdate(guid));
        }
        return linkUpdates;
    }

    /**
     * True only when no view entry remains in any of the four maps.
     */
    private boolean isEmpty(LayoutInfoPair layoutInfoPair) {
        return  layoutInfoPair.Before.Centers.isEmpty() &&
                layoutInfoPair.Before.Paths.isEmpty() &&
                layoutInfoPair.After.Centers.isEmpty() &&
                layoutInfoPair.After.Paths.isEmpty();
    }

    /**
     * Returns the first key in the map's iteration order. With several views, only this one is
     * merged into earlier commands.
     */
    private String getView(LayoutInfoPair layoutInfoPair) {
        if(!layoutInfoPair.After.Centers.isEmpty()){
            return layoutInfoPair.After.Centers.keySet().iterator().next();
        }
        if(!layoutInfoPair.After.Paths.isEmpty()){
            return layoutInfoPair.After.Paths.keySet().iterator().next();
        }
        return null;
    }

    /**
     * Counts merges within a burst: 0, 1, ... 5, and the next merge wraps the count to 0, which
     * disables folding into layout commands for the following call. It also stamps the time of
     * this merge.
     */
    private void layoutMerged() {
        if(_combinableLayouts < MAX_LAYOUTS_TO_COMBINE){
            _combinableLayouts++;
        }else{
            _combinableLayouts = 0;
        }
        _lastMergeTime = System.currentTimeMillis();
    }

    /**
     * Resets the count once more than 2000 ms have passed since the last merge. A lone layout
     * therefore has no reach: it cannot fold into an earlier layout command, and it stops at the
     * first same-view placeholder.
     */
    private int getCombinableLayouts() {
        long currentTimeMillis = System.currentTimeMillis();
        if(currentTimeMillis - _lastMergeTime > 2000){
            _combinableLayouts = 0;
        }
        return _combinableLayouts;
    }

    /**
     * The layout positions of one batch, keyed by view name: entity centers and link point lists.
     * The maps are changed in place during a merge.
     */
    private class LayoutInfo {
        public Map<String, Map<EntityID, Point>> Centers;
        public Map<String, Map<LinkID, List<Point>>> Paths;

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            
            sb.append("   Centers:\n");
            for (Map.Entry<String, Map<EntityID, Point>> viewEntry : Centers.entrySet()) {
                sb.append("    ").append(viewEntry.getKey()).append("\n");
                for (Map.Entry<EntityID, Point> entry : viewEntry.getValue().entrySet()) {
                    sb.append("    ").append(entry.getKey()).append(":");
                    sb.append(entry.getValue()).append("\n");
                }
            }
            sb.append("   Paths:\n");
            for (Map.Entry<String, Map<LinkID, List<Point>>> viewEntry : Paths.entrySet()) {
                sb.append("    ").append(viewEntry.getKey()).append("\n");
                for (Map.Entry<LinkID, List<Point>> entry : viewEntry.getValue().entrySet()) {
                    sb.append("    ").append(entry.getKey()).append(":");
                    sb.append(entry.getValue()).append("\n");
                }
            }
            
            return sb.toString();
        }
    }

    /**
     * The undo-side (Before) and do-side (After) layouts of the incoming command; merging consumes
     * entries from both.
     */
    private class LayoutInfoPair {
        public LayoutInfo Before, After;

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("LayoutInfoPair:\n");
            sb.append("  Before:\n").append(Before);
            sb.append("  After:\n").append(After);
            return sb.toString();
        }
        
        
    }
    
    /**
     * A no-op, non-significant stack entry that marks where a layout merge for a view began. Later
     * merges count these to limit how far back they reach.
     */
    private static class MergePlaceHolder extends Command{
        private final String _view;

        public MergePlaceHolder(String view) {
            _view = view;
        }

        public String getView() {
            return _view;
        }
        
        /**
         * Undoing or redoing a placeholder changes nothing.
         */
        @Override
        public void execute() {
        }

        @Override
        public void undo() {
        }

        @Override
        public String getDescription() {
            return "Layout merge placeholder (" + _view + ")";
        }

        @Override
        public boolean isSignificant() {
            return false;
        }
    }
}
