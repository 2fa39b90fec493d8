/*
 * Builds property sheets for link nodes. The basic sheet holds the properties of the link spec's
 * own configuration, and createSheet adds Source and Target rows to the set named by the empty
 * string. Those two rows find the link's endpoints through the graph store's structure reader and
 * show each endpoint's display string, taken from the graph's entity skeletons.
 */
package com.dalnono.elnero.ui.graph.nodes;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.entity.api.ElneroLinkSpec;
import com.dalnono.elnero.graph.cache.skeletons.SkeletonProviders;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.typing.editing.propertygrid.PropertySheetFactory;

import org.openide.nodes.Node;
import org.openide.nodes.Sheet;
import org.openide.util.Exceptions;

public class LinkProperties extends PartProperties {
    protected LinkProperties() {
    }
    
    public static Sheet createBasicSheet(Node node, ElneroLink link, ElneroLinkSpec spec){
        return createBasicSheet(null, node, link, spec);
    }
    
    public static Sheet createBasicSheet(GraphID graphID, Node node, ElneroLink link, ElneroLinkSpec spec){
        PropertySheetFactory factory = getPropertySheetFactory(graphID);
        Sheet sheet = factory.createDefaultSheet();
        // Type data always comes from LinkRegistry.getDefault(); the graphID argument only selects
        // the sheet factory.
        addProperties(factory, LinkRegistry.getDefault(), sheet, link, spec.getPropertyConfiguration());
        return sheet;
    }
    
    public static Sheet createSheet(Node node, ElneroLink link, ElneroLinkSpec spec) {
        return createSheet(null, node, link, spec);
    }

    public static Sheet createSheet(GraphID graphID, Node node, ElneroLink link, ElneroLinkSpec spec) {
        Sheet sheet = createBasicSheet(graphID, node, link, spec);
        
        Sheet.Set set = sheet.get("");
        set.put(new Source(node));
        set.put(new Target(node));
        
        return sheet;
    }
    
    /**
     * Builds a Source property bound to Node.EMPTY, whose value is always null because that node
     * is not a LinkNode.
     */
    public static Node.Property<?> source() {
        return new Source(Node.EMPTY);
    }
    
    /**
     * Same as source() for the Target row.
     */
    public static Node.Property<?> target() {
        return new Target(Node.EMPTY);
    }
    
    public static class Source extends NodePropertySupport.ReadOnly<String> {
        public Source(Node node) {
            super(node, "elnero.link.source", String.class, "Source", "The link source.");
            setValue("suppressCustomEditor", Boolean.TRUE);
            setValue("nameIcon", EMPTY_ICON);
        }
        
        @Override
        public String getValue() {
            // Only a LinkNode carries the graph and link IDs this lookup needs; any other node
            // shows null.
            Node n = node();
            if(n instanceof LinkNode){
                try {
                    LinkNode ln = (LinkNode) n;
                    GraphID graphID = ln.getGraphID();
                    LinkID linkID = ln.getLinkID();
                    // Path: the graph store for the node's graph, its structure reader, the link's
                    // source entity ID, that entity's skeleton, and finally its display string.
                    GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
                    GraphStructureReader structureReader = graphStore.getGraphStructureStore().getStructureReader();
                    EntityID source = structureReader.getSource(linkID);
                    ElneroEntity entity = SkeletonProviders.entitiesForGraph(graphID).getEntitySkeleton(source);
                    return entity.getDisplayString();
                } catch (GraphStoreException ex) {
                    // A store failure is logged and falls through to the null result.
                    Exceptions.printStackTrace(ex);
                }
            }
            
            return null;
        }
    }
    
    /**
     * Mirrors Source but resolves the link's target entity through getTarget.
     */
    public static class Target extends NodePropertySupport.ReadOnly<String> {
        public Target(Node node) {
            super(node, "elnero.link.target", String.class, "Target", "The link target."); //NOI18N
            setValue("suppressCustomEditor", Boolean.TRUE);
            setValue("nameIcon", EMPTY_ICON);
        }
        
        @Override
        public String getValue() {
            Node n = node();
            if(n instanceof LinkNode){
                try {
                    LinkNode ln = (LinkNode) n;
                    GraphID graphID = ln.getGraphID();
                    LinkID linkID = ln.getLinkID();
                    GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
                    GraphStructureReader structureReader = graphStore.getGraphStructureStore().getStructureReader();
                    // The target ID is resolved to an entity skeleton from the same graph, and
                    // that skeleton's display string becomes the row's text.
                    EntityID target = structureReader.getTarget(linkID);
                    ElneroEntity entity = SkeletonProviders.entitiesForGraph(graphID).getEntitySkeleton(target);
                    return entity.getDisplayString();
                } catch (GraphStoreException ex) {
                    // A store failure is logged and the row shows null, the same as for a node
                    // that is not a LinkNode.
                    Exceptions.printStackTrace(ex);
                }
            }
            
            return null;
        }
    }
}
