/*
 * Merges the selected entities of the top graph into one primary entity that the user picks in a
 * dialog, which also asks whether similar links should be combined. After OK, actionPerformed
 * reads the chosen entity and flag back from the dialog descriptor and folds the other entities'
 * parts into a clone of the primary. It then rewires every link that touches the selection so that
 * a removed endpoint becomes the primary. With link merging on, a rewired link that matches a link
 * running the same way is folded into that link instead of being added, whether that link is
 * already in the graph or is queued for addition. Deletions, additions and updates go to the
 * graph's transactor as one batch, after which only the primary is selected.
 */
package com.dalnono.elnero.ui.graph.nodes;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphDataStoreReader;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.query.part.EntitiesDataQuery;
import com.dalnono.elnero.graph.store.query.part.LinksDataQuery;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.matching.MatchingRule;
import com.dalnono.elnero.merging.PartMergeStrategy;
import com.dalnono.elnero.ui.graph.GraphUser;
import com.dalnono.elnero.ui.graph.ModifiedHelper;
import com.dalnono.elnero.ui.graph.actions.TopGraphEntitySelectionAction;
import com.dalnono.elnero.ui.graph.transacting.GraphTransactorRegistry;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionBatch;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionHelper;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactions;
import com.dalnono.elnero.util.SimilarStrings;
import com.dalnono.elnero.util.ui.dialog.EditDialogDescriptor;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.awt.StatusDisplayer;
import org.openide.util.Exceptions;
import org.openide.util.NbPreferences;

public class MergeAction extends TopGraphEntitySelectionAction {
    /**
     * Preference key that remembers the link-merging checkbox between runs; it reads as true while
     * nothing has been stored.
     */
    private static final String PREF_MERGE_LINKS = "mergeActionMergeSimilarLinks";
    
    public MergeAction() {
        putValue("position", 400);
    }

    @Override
    protected void actionPerformed() {
        GraphID graphID = getTopGraphID();
        if(graphID == null) {
            return;
        }
        String user = GraphUser.getUser(graphID);
        
        Set<EntityID> modelEntityIDs = getSelectedModelEntities();
        MergeEntitiesController controller = new MergeEntitiesController(graphID, modelEntityIDs);
        EditDialogDescriptor dd = new EditDialogDescriptor("Select Primary Entity", controller);
        boolean mergeLinks = NbPreferences.forModule(MergeAction.class).getBoolean(PREF_MERGE_LINKS, true);
        // The property name matches MergeEntitiesController.PROP_MERGE_LINKS, so readSettings
        // copies the stored preference into the checkbox before the dialog shows.
        dd.putProperty("mergeSimilarLinks", mergeLinks);
        if(NotifyDescriptor.OK_OPTION.equals(DialogDisplayer.getDefault().notify(dd))) {
            try {
                ElneroEntity primaryEntity = (ElneroEntity) dd.getProperty(MergeEntitiesController.PROP_PRIMARY_ENTITY);
                // The checkbox state written by storeSettings is saved back, so the next merge
                // starts with the same choice.
                mergeLinks = (Boolean) dd.getProperty(MergeEntitiesController.PROP_MERGE_LINKS);
                NbPreferences.forModule(MergeAction.class).putBoolean(PREF_MERGE_LINKS, mergeLinks);
                
                GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
                GraphDataStoreReader dataReader = graphStore.getGraphDataStore().getDataStoreReader();
                GraphStructureReader structureReader = graphStore.getGraphStructureStore().getStructureReader();
                
                EntitiesDataQuery query = new EntitiesDataQuery();
                query.setIDs(modelEntityIDs);
                Collection<ElneroEntity> modelEntities = dataReader.getEntities(query).values();
                // Drops the primary from the loaded entities, leaving only those to delete;
                // selecting A, B and C with B as primary leaves A and C, so count below is 3.
                modelEntities.remove(primaryEntity);
                
                int count = modelEntities.size() + 1;
                // The before clone stays untouched as the key and baseline of the entity update,
                // while the after clone gathers the merged parts; comparing the two decides
                // whether the modified stamp is set.
                ElneroEntity primaryEntityBefore = primaryEntity.createClone();
                ElneroEntity primaryEntityAfter = primaryEntity.createClone();
                
                Set<EntityID> modelEntitiesToRemove = GraphStoreHelper.getIds(modelEntities);
                
                // Every link touching any selected entity, the primary's own links included,
                // starts out marked for deletion; matched links are taken out of this set in the
                // loop below.
                Set<LinkID> modelLinksToRemove = structureReader.getLinks(modelEntityIDs);
                Map<ElneroLink, LinkEntityIDs> linksToAdd = new HashMap<>();
                Map<ElneroLink, ElneroLink> linksToModify = new HashMap<>();
                
                for (ElneroEntity entity : modelEntities) {
                    // Each removed entity's parts are folded into the primary's after clone; with
                    // PreferOriginal the first argument's values win on conflict, as the link
                    // comment below also states.
                    PartMergeStrategy.PreferOriginal.merge(primaryEntityAfter, entity);
                }
                
                Iterator<LinkID> itr = modelLinksToRemove.iterator();
                while (itr.hasNext()) {
                    LinkID linkID = itr.next();
                
                    ElneroLink link = dataReader.getLink(linkID);
                    
                    EntityID sourceID = structureReader.getSource(linkID);
                    EntityID targetID = structureReader.getTarget(linkID);
                    
                    // Endpoints on a removed entity are redirected to the primary: with B as
                    // primary and A removed, a link A->X becomes B->X, and a link A->C with C also
                    // removed becomes B->B, which is neither added nor kept.
                    if(modelEntitiesToRemove.contains(sourceID)){
                        sourceID = primaryEntity.getID();
                    }
                    
                    if(modelEntitiesToRemove.contains(targetID)){
                        targetID = primaryEntity.getID();
                    }

                    if(!sourceID.equals(targetID)){ //Assume sources equal to targets are part of the entity group
                        ElneroLink matchLink = null;
                        if(mergeLinks){
                            // The graph is searched first, then the links already queued for
                            // addition, so like links from two removed entities to the same
                            // neighbour end up as one link when the rule matches them.
                            matchLink = getMatchedLink(graphStore, sourceID, targetID, link);
                            if(matchLink == null) {
                                matchLink = getMatchedLink(linksToAdd, sourceID, targetID, link);
                            }
                            
                            if(matchLink != null){
                                ElneroLink linkToModifyAfter = null;
                                // If an earlier link already matched this one, its stored key and
                                // accumulated after state are reused, so merges stack: links A->X
                                // and C->X that both match B->X end up in a single after link.
                                for (Map.Entry<ElneroLink, ElneroLink> entry : linksToModify.entrySet()) {
                                    ElneroLink linkToModifyBefore = entry.getKey();
                                    if(linkToModifyBefore.equals(matchLink)) {
                                        matchLink = linkToModifyBefore;
                                        linkToModifyAfter = entry.getValue();
                                        break;
                                    }
                                }
                                
                                if(linkToModifyAfter == null) {
                                    linkToModifyAfter = matchLink.createClone();
                                }
                                
                                // Keep destination link properties in case of conflict
                                PartMergeStrategy.PreferOriginal.merge(linkToModifyAfter, link);
                                
                                // A fresh clone of the matched link, taken before this merge,
                                // serves as the before key of the update and as the baseline for
                                // the modified check.
                                ElneroLink matchLinkClone = matchLink.createClone();
                                if(!linkToModifyAfter.isCopy(matchLinkClone)) {
                                    ModifiedHelper.updateModified(user, linkToModifyAfter);
                                }
                                linksToModify.put(matchLinkClone, linkToModifyAfter);
                                
                                // Removing through the iterator drops this link from
                                // modelLinksToRemove without breaking the iteration; its
                                // properties now live in the matched link's update, and it is not
                                // queued for addition.
                                itr.remove();
                            }
                        }
                        
                        // Reached when link merging is off or nothing matched, so the link is
                        // queued for addition with its rewritten endpoints.
                        if(matchLink == null){
                            linksToAdd.put(link.createCopy(), new LinkEntityIDs(sourceID, targetID));
                        }
                    }
                }
                
                if(!primaryEntityAfter.isCopy(primaryEntityBefore)) {
                    ModifiedHelper.updateModified(user, primaryEntityAfter);
                }
                
                // The primary's update goes into the batch even when nothing changed; the before
                // clone identifies which entity it applies to.
                Map<ElneroEntity, ElneroEntity> entityToModify = Collections.singletonMap(primaryEntityBefore, primaryEntityAfter);
                
                // The count goes straight into the format text, so with two removed entities both
                // forms carry 3.
                SimilarStrings description = new SimilarStrings("%s " + count + " entities", "Merge", "Unmerge");
                GraphTransactionBatch batch = new GraphTransactionBatch(description, true);
                // The batch lists deletions first, then additions, then the entity and link
                // updates, and is handed to the graph's transactor as one unit.
                batch.add(GraphTransactions.deleteEntitiesAndLinks(modelEntitiesToRemove, modelLinksToRemove));
                if(!linksToAdd.isEmpty()){
                    batch.add(GraphTransactions.addEntitiesAndLinks(Collections.<ElneroEntity>emptySet(), linksToAdd, Collections.emptyMap(), false, false));
                }
                batch.addAll(GraphTransactionHelper.createUpdateTransactions(entityToModify, linksToModify));
                
                GraphTransactorRegistry.getDefault().get(graphID).doTransactions(batch);
                
                GraphSelection.forGraph(graphID).setSelectedModelEntities(Collections.singleton(primaryEntity.getID()));
                
                StatusDisplayer.getDefault().setStatusText(count + " entities merged");
            } catch (GraphStoreException ex) {
                // A store failure is only printed; when it is thrown before doTransactions, no
                // batch is submitted.
                Exceptions.printStackTrace(ex);
            } 
        }
    }
    
    /**
     * Returns the first link from sourceID to targetID in the graph that the default matching rule
     * pairs with link, or null when none does.
     */
    private ElneroLink getMatchedLink(GraphStore graphStore, EntityID sourceID, EntityID targetID, ElneroLink link) throws GraphStoreException {
        ElneroLink matchLink = null;
        Collection<ElneroLink> possibleMatchLinks = getBetweenLinks(graphStore, sourceID, targetID);
        for(ElneroLink possibleMatchLink : possibleMatchLinks){
            if(isMatch(possibleMatchLink, link)){
                matchLink = possibleMatchLink;
                break;
            }
        }
        return matchLink;
    }
    
    /**
     * Same search over the links queued for addition, compared on their rewritten endpoints; with
     * several matches, the HashMap's iteration order decides which one is returned.
     */
    private ElneroLink getMatchedLink(Map<ElneroLink, LinkEntityIDs> linksToAdd, EntityID sourceID, EntityID targetID, ElneroLink link) {
        ElneroLink matchLink = null;
        for(Map.Entry<ElneroLink, LinkEntityIDs> entry : linksToAdd.entrySet()) {
            ElneroLink linkToAdd = entry.getKey();
            LinkEntityIDs linkEntities = entry.getValue();
            boolean sameSource = linkEntities.getSourceID().equals(sourceID);
            boolean sameTarget = linkEntities.getTargetID().equals(targetID);
            if(sameSource && sameTarget && isMatch(linkToAdd, link)) {
                matchLink = linkToAdd;
                break;
            }
        }
        return matchLink;
    }
    
    private boolean isMatch(ElneroLink dest, ElneroLink src){
        // The default rule returns -1 for no match; any other value counts as a match.
        int match = MatchingRule.Default.getMatch(LinkRegistry.getDefault(), dest, src);
        return -1 != match;
    }
    
    /**
     * This gets the links from the source to the target only. The structure query takes an
     * unordered set of endpoints, so links in the other direction are filtered out.
     */
    private Collection<ElneroLink> getBetweenLinks(GraphStore graphStore, EntityID sourceID, EntityID targetID) throws GraphStoreException{
        GraphDataStoreReader dataReader = graphStore.getGraphDataStore().getDataStoreReader();
        GraphStructureReader structureReader = graphStore.getGraphStructureStore().getStructureReader();
        
        Set<EntityID> entities = new HashSet<>();
        entities.add(sourceID);
        entities.add(targetID);
        
        Set<LinkID> linksBetween = new HashSet<>();
        for (LinkID linkID : structureReader.getLinksBetween(entities)) {
            if(sourceID.equals(structureReader.getSource(linkID)) && targetID.equals(structureReader.getTarget(linkID))) {
                linksBetween.add(linkID);
            }
        }
        
        // Loads the data of the direction-filtered links in a single query.
        LinksDataQuery query = new LinksDataQuery();
        query.setIDs(linksBetween);
        return dataReader.getLinks(query).values();
    }

    @Override
    public String getName() {
        return "Merge";
    }


    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/ui/graph/resources/Merge.png";
    }
}
