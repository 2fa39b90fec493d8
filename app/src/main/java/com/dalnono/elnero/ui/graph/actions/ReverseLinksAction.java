/*
 * Reverses the selected links of the top graph, limited to links whose type name is
 * "elnero.link.manual-link". The reversal is built as a transaction batch, and the links its Add
 * transactions carry are taken as the new, reversed links. Modification updates for those links
 * are appended to the same batch. The batch then goes through the graph's transactor, and the
 * selection is set to the new links.
 */
package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.IdentityProvider;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.graph.wrapper.GraphIDProvider;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.ui.graph.GraphUser;
import com.dalnono.elnero.ui.graph.GraphView;
import com.dalnono.elnero.ui.graph.ModifiedHelper;
import com.dalnono.elnero.ui.graph.transacting.GraphTransactor;
import com.dalnono.elnero.ui.graph.transacting.GraphTransactorRegistry;
import com.dalnono.elnero.ui.graph.transactions.GraphOperation;
import com.dalnono.elnero.ui.graph.transactions.GraphTransaction;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionBatch;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactions;
import com.dalnono.elnero.ui.graph.transactions.TransactionBatchFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.openide.awt.StatusDisplayer;

import dalrarel.A.J.SA;

public class ReverseLinksAction extends TopGraphSelectionContextAction {
    
    @Override
    protected boolean isEnabled(SA viewGraph) {
        // True when the view graph has a graph ID and at least one link is selected. The
        // manual-link filter is not applied here, so the action can be enabled and still stop with
        // the status message.
        GraphID graphID = viewGraph == null ? null : GraphIDProvider.forGraph(viewGraph);
        return graphID != null && !getSelectedLinks(graphID).isEmpty();
    }
    
    @Override
    public String getName() {
        return "Reverse Links";
    }
    
    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/ui/graph/actions/ReverseLinks.png";
    }
    
    @Override
    protected void actionPerformed(GraphView graphView) {
        GraphID graphID = getTopGraphID();                
        GraphSelection selection = GraphSelection.forGraph(graphID);
        Set<LinkID> linkIDs = selection.getSelectedModelLinks();
                       
        //Only manually created links can be reversed
        List<ElneroLink> links = getManualLinks(GraphStoreHelper.getElneroLinks(graphID, linkIDs));
        // Example: with three links selected and one of them manual, only that one is reversed.
        // With none manual, the status text is shown and no batch is built.
        if(links.isEmpty()) {
            StatusDisplayer.getDefault().setStatusText("No manual links selected. (Only manually created links can be reversed)");
            return;
        }
        
        // Reverse the links
        linkIDs = links.stream()
                .map(IdentityProvider::getID)
                .collect(Collectors.toSet());
        // The batch is only built here, not run. The new link IDs are read from its Add
        // transactions before doTransactions runs it.
        GraphTransactionBatch batch = TransactionBatchFactory.createReverseLinksBatch(graphID, linkIDs);
        //Need to find the new link ids
        Set<ElneroLink> newLinks = getNewSelection(batch);
        linkIDs = newLinks.stream()
                .map(IdentityProvider::getID) //We only need the IDs, not the links
                .collect(Collectors.toSet());
        
        //Update the modified time of the new links
        Collection updatedLinks = ModifiedHelper.createLinkUpdates(GraphUser.getUser(graphID), newLinks);
            if(!updatedLinks.isEmpty()) {
                batch.add(GraphTransactions.updateEntitiesAndLinks(Collections.emptySet(), updatedLinks));
        }
        
        // The modification updates sit in the same batch, so they are applied in the same
        // doTransactions call as the reversal. Afterwards the selection becomes only the new link
        // IDs, so any non-manual links that were selected are dropped from it.
        GraphTransactor transactor = GraphTransactorRegistry.getDefault().get(graphID);
        transactor.doTransactions(batch);

        // Update the selection
            selection.setSelectedModelLinks(linkIDs);
    }
        
    private List<ElneroLink> getManualLinks(Collection<ElneroLink> links) {
        List<ElneroLink> manualLinks = new ArrayList<>();
        
        for (ElneroLink link : links) {
            if ("elnero.link.manual-link".equals(link.getTypeName())) {
                manualLinks.add(link);
            }
        }
        
        return manualLinks;
    }

    private Set<ElneroLink> getSelectedLinks(GraphID graphID) {
        GraphSelection selection = GraphSelection.forGraph(graphID);
        Set<LinkID> linkIDs = selection.getSelectedModelLinks();
        return GraphStoreHelper.getElneroLinks(graphID, linkIDs);
    }

    //Get selected links after all the add operations
    private Set<ElneroLink> getNewSelection(GraphTransactionBatch batch) {
        // Transactions other than Add are ignored, and links from several Add transactions are
        // merged into one set.
        return batch.getTransactions().stream()
                .filter(trans -> trans.getOperation() == GraphOperation.Add)
                .flatMap(trans -> getLinks(trans).stream())
                .collect(Collectors.toSet());
    }
    
    private List<ElneroLink> getLinks(GraphTransaction trans) {
        return trans.getLinkIDs().stream()
                .map(linkID -> trans.getLink(linkID))
                .collect(Collectors.toList());
    }
}
