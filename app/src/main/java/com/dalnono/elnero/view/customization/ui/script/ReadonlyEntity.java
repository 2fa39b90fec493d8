/*
 * Lets callers read one node of a graph through getters only, with the graph ID, node ID and
 * GraphWrapper kept by the ReadonlyPart base. The entity itself and its link IDs come from the
 * wrapper. Weights, link counts and collection members come from the graph's default
 * GraphStoreView and its model/view mappings, and type names come from the graph's data store.
 * Store errors are caught and printed, and the method then returns its starting value: 0 for
 * counts and weight, null for the type.
 */
package com.dalnono.elnero.view.customization.ui.script;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphDataStoreReader;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.graph.store.view.GraphModelViewMappings;
import com.dalnono.elnero.graph.store.view.GraphStoreView;
import com.dalnono.elnero.graph.store.view.GraphStoreViewRegistry;
import com.dalnono.elnero.graph.wrapper.GraphWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.openide.util.Exceptions;

public class ReadonlyEntity extends ReadonlyPart<EntityID, ElneroEntity>
{
    /**
     * Hands the base class the EntityRegistry of the wrapper's graph; being package-private,
     * instances can only be made from this package.
     */
    ReadonlyEntity(GraphID graphID, EntityID id, GraphWrapper wrapper) {
        super(graphID, id, wrapper, EntityRegistry.forGraph(wrapper.getGraph()));
    }

    @Override
    public boolean isCollection() {
        // A collection node stands for many model entities, so values below are summed over those.
        return getWrapper().isCollectionNode(getPartID());
    }

    @Override
    protected ElneroEntity getPart() {
        // Looked up through the wrapper on every call rather than cached, so it reflects the
        // wrapper's current state.
        return getWrapper().getEntity(getPartID());
    }
    
    @Override
    protected String getCollectionType()
    {
        String typeName = null;
        try
        {
            Set<EntityID> modelEntities = getModelEntities();
            // Takes an arbitrary first member as the type of the whole collection; an empty set
            // would throw here.
            EntityID entity = modelEntities.iterator().next();
            
            // The type is read from the data store by member ID, because the member comes from the
            // view's model mappings rather than from the view node.
            GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(getGraphID());
            GraphDataStoreReader dataReader = graphStore.getGraphDataStore().getDataStoreReader();
            typeName = dataReader.getEntityType(entity);
        }
        catch(GraphStoreException ex)
        {
            Exceptions.printStackTrace(ex);
        }
        // Stays null when any store call above throws.
        return typeName;
    }

    public int getWeight()
    {
        // Example: a collection holding three entities gives 3 whatever their own weights, while a
        // plain entity of weight 5 gives 5.
        int weight = 0;
        try
        {
            // For a collection the weight is the number of entities it holds, not their weights;
            // on a store failure it stays 0.
            weight = isCollection() ? getModelEntities().size() : getPart().getWeight();
        }
        catch(GraphStoreException ex)
        {
            Exceptions.printStackTrace(ex);
        }
        
        return weight;
    }

    public int linksIn()
    {
        int count = 0;
        try
        {
            // The part ID is looked up in the default view's structure, and the mappings turn the
            // view links found there into model links; the count stays 0 if the store fails.
            GraphStoreView view = GraphStoreViewRegistry.getDefault().getDefaultView(getGraphID());
            GraphStructureReader viewStructureReader = view.getGraphStructureStore().getStructureReader();
            Set<LinkID> viewLinks = viewStructureReader.getIncoming(getPartID());
            GraphModelViewMappings mappings = view.getModelViewMappings();
            // Counts model links behind the view links, so a single view link into a collection
            // can count more than once.
            count = mappings.getModelLinks(viewLinks).size();
        }
        catch(GraphStoreException ex)
        {
            Exceptions.printStackTrace(ex);
        }
        return count;
    }
    
    public int linksOut()
    {
        int count = 0;
        try
        {
            // Mirrors linksIn for outgoing view links, so the result counts model links and can
            // differ from the length of outgoing().
            GraphStoreView view = GraphStoreViewRegistry.getDefault().getDefaultView(getGraphID());
            GraphStructureReader viewStructureReader = view.getGraphStructureStore().getStructureReader();
            Set<LinkID> viewLinks = viewStructureReader.getOutgoing(getPartID());
            GraphModelViewMappings mappings = view.getModelViewMappings();
            count = mappings.getModelLinks(viewLinks).size();
        }
        catch(GraphStoreException ex)
        {
            Exceptions.printStackTrace(ex);
        }
        return count;
    }
    
    public int linksAll()
    {
        // A link that is both incoming and outgoing is counted twice.
        return linksIn() + linksOut();
    }
    
    public ReadonlyLink[] incoming()
    {
        // These arrays use the wrapper's link IDs, not the view mappings, so their length need not
        // match linksIn() or linksOut().
        return getReadonlyLinks(getWrapper().incomingIDs(getPartID()));
    }
    
    public ReadonlyLink[] outgoing()
    {
        return getReadonlyLinks(getWrapper().outgoingIDs(getPartID()));
    }
    
    public ReadonlyLink[] links()
    {
        // Uses the wrapper's combined link list, unlike linksAll(), which adds two separate
        // counts.
        return getReadonlyLinks(getWrapper().linkIDs(getPartID()));
    }

    private ReadonlyLink[] getReadonlyLinks(Iterable<LinkID> linkIDs)
    {
        List<ReadonlyLink> readonlyLinks = new ArrayList<ReadonlyLink>();
        for(LinkID linkID : linkIDs)
        {
            // Each link object shares this part's graph ID and wrapper, so it reads the same graph
            // state.
            readonlyLinks.add(new ReadonlyLink(getGraphID(), linkID, getWrapper()));
        }
        // Returns an empty array when there are no links, never null.
        return readonlyLinks.toArray(new ReadonlyLink[readonlyLinks.size()]);
    }

    private Set<EntityID> getModelEntities() throws GraphStoreException
    {
        // Both getCollectionType and the collection branch of getWeight rely on these default-view
        // mappings for the node's members.
        GraphStoreView view = GraphStoreViewRegistry.getDefault().getDefaultView(getGraphID());
        GraphModelViewMappings mappings = view.getModelViewMappings();
        return mappings.getModelEntities(getPartID());
    }
}
