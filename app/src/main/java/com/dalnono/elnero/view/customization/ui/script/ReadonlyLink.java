/*
 * Read-only script view of one link, identified by graph ID and link ID, whose data and collection
 * status are looked up through the GraphWrapper. source and target return read-only views of the
 * link's end entities.
 */
package com.dalnono.elnero.view.customization.ui.script;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.graph.wrapper.GraphWrapper;

public class ReadonlyLink extends ReadonlyPart<LinkID, ElneroLink>
{
    /**
     * Package-private, so only code in this package creates these views.
     */
    ReadonlyLink(GraphID graphID, LinkID linkID, GraphWrapper wrapper) {
        super(graphID, linkID, wrapper, LinkRegistry.getDefault());
    }

    @Override
    public boolean isCollection() {
        return getWrapper().isCollectionNodeLink(getPartID());
    }

    @Override
    protected ElneroLink getPart() {
        return getWrapper().getLink(getPartID());
    }
    
    @Override
    protected String getCollectionType()
    {
        return "";
    }

    public ReadonlyEntity source()
    {
        // A new view is built on every call, with the endpoint ID looked up from the wrapper at
        // that moment.
        return new ReadonlyEntity(getGraphID(), getWrapper().sourceID(getPartID()), getWrapper());
    }
    
    public ReadonlyEntity target()
    {
        return new ReadonlyEntity(getGraphID(), getWrapper().targetID(getPartID()), getWrapper());
    }
}
