/*
 * Counterpart of SelectEntitiesListener for links. It is a clickable link in a chat message that
 * holds link IDs; clicking it selects those links in the room's graph, without zooming.
 * SelectLinksTranslator reads the IDs back through getLinkIDs under the "lsel" ID.
 */
package com.dalnono.elnero.collab.ui;

import com.dalnono.elnero.collab.graph.GraphChatRoom;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.util.output.MessageLinkAdapter;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class SelectLinksListener extends MessageLinkAdapter {
    private final GraphChatRoom _graphChatRoom;
    /**
     * Stored as passed in, without a copy; getLinkIDs exposes it read-only.
     */
    private final Collection<LinkID> _linkIDs;
    
    public SelectLinksListener(GraphChatRoom graphChatRoom, Collection<LinkID> linkIDs){
        _graphChatRoom = graphChatRoom;
        _linkIDs = linkIDs;
    }

    public Collection<LinkID> getLinkIDs() {
        return Collections.unmodifiableCollection(_linkIDs);
    }
    
    @Override
    public void linkAction() {
        // Unlike the entity listener, this does not look up an open view; the selection is set on
        // the graph by its ID.
        GraphID graphID = _graphChatRoom.getGraphID();
        selectLinks(graphID);
    }
    
    public String getTranslatorID() {
        return SelectLinksTranslator.ID;
    }
    
    
    private void selectLinks(GraphID graphID) {
        Set<LinkID> existingLinkIDs = new HashSet<LinkID>(GraphStoreHelper.getLinkIDs(graphID));
        // Keeps only the IDs still in the graph. For example, a message with {L1,L2} against a
        // graph with {L2,L3} selects {L2}; if none remain, an empty set is passed on.
        existingLinkIDs.retainAll(_linkIDs);

        GraphSelection selection = GraphSelection.forGraph(graphID);
        selection.setSelectedModelLinks(existingLinkIDs);
    }

}
