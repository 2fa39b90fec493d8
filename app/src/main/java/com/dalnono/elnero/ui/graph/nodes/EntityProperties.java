/*
 * Builds NetBeans property sheets for an entity node. createBasicSheet fills a default sheet with
 * a fixed Type row, the properties defined for the entity's type, and a Value row when the entity
 * has a display string. createSheet and createSheetNoLinkInfo both start from that basic sheet and
 * add a "graphinfo" set. The nested property classes hold only the node and look up ElneroEntity,
 * GraphEntity or ElneroEntitySpec in its lookup every time a value is read, so the node must carry
 * the kinds each row needs. The registry used for type data follows the GraphID in the node's
 * lookup, or the default registry when there is none.
 */
package com.dalnono.elnero.ui.graph.nodes;

import com.dalnono.elnero.bookmarks.ui.BookmarkFactory;
import com.dalnono.elnero.core.GraphEntity;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.typing.GroupDefinitions;
import com.dalnono.elnero.typing.PropertyConfiguration;
import com.dalnono.elnero.typing.editing.propertygrid.PropertySheetFactory;
import com.dalnono.elnero.typing.editors.OptionItemCollection;
import com.dalnono.elnero.ui.graph.CustomProperties;
import com.dalnono.elnero.ui.graph.GraphView;
import com.dalnono.elnero.ui.graph.GraphViewRegistry;
import com.dalnono.elnero.ui.graph.transactions.TransactionGeneralBatcher;
import com.dalnono.elnero.ui.graph.transactions.TransactionGeneralBatcherRegistry;

import java.beans.PropertyEditor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.openide.nodes.Node;
import org.openide.nodes.Sheet;
import org.openide.util.Exceptions;

/**
 * Utility class for creating an entity sheet.
 *
 */
public class EntityProperties extends PartProperties {

    /**
     * Protected so that subclasses can exist but callers use the static factory methods.
     */
    protected EntityProperties() {
    }

    /**
     * Passes a null graph ID to the full overload, which only affects which PropertySheetFactory
     * is chosen.
     */
    public static Sheet createBasicSheet(Node node, ElneroEntity entity, ElneroEntitySpec entitySpec) {
        return createBasicSheet(null, node, entity, entitySpec);
    }

    public static Sheet createBasicSheet(GraphID graphID, Node node, ElneroEntity entity, ElneroEntitySpec entitySpec) {
        // The spec properties are built from a clone rather than from the caller's entity
        // instance.
        entity = entity.createClone();

        PropertySheetFactory factory = getPropertySheetFactory(graphID);
        Sheet sheet = factory.createDefaultSheet();
        // The fixed rows go into the set whose name is the empty string, taken from the sheet
        // createDefaultSheet returned.
        Sheet.Set fixedSet = sheet.get("");
        fixedSet.put(new Type(node));

        // The registry comes from the GraphID in the node's own lookup, not from the graphID
        // argument, so the two can name different graphs.
        EntityRegistry reg = getRegistry(node);
        // The configuration joins the display descriptors and the groups that InheritanceHelper
        // aggregates for the entity's type name.
        addProperties(factory, reg, sheet, entity, getSpecPropertyConfig(reg, entity.getTypeName()));
        Object val = InheritanceHelper.getDisplayString(reg, entity);
        // The Value row is added only when a display string exists, while the row itself later
        // shows InheritanceHelper.getValueString, which is a separate call.
        if (val != null) {
            fixedSet.put(new Value(node));
        }

        return sheet;
    }

    public static Sheet createSheet(Node node, ElneroEntity entity, ElneroEntitySpec entitySpec) {
        return createSheet(null, node, entity, entitySpec);
    }

    public static Sheet createSheet(GraphID graphID, Node node, ElneroEntity entity, ElneroEntitySpec entitySpec) {
        Sheet sheet = createBasicSheet(graphID, node, entity, entitySpec);
        // Fetches the "graphinfo" set, or creates it with this display name and description, so
        // the rows below land in their own section after the basic rows.
        Sheet.Set graphInfoSet = PropertySheetFactory.getSet(sheet, "graphinfo", "Graph info", "Properties related to the graph");

        CustomProperties customProperties = null;
        // With the null graphID from the three-argument overload, the result depends on what
        // GraphViewRegistry.get returns for null.
        GraphView graphView = GraphViewRegistry.get(graphID);
        if (graphView != null) {
            customProperties = graphView.getCustomProperties();
        }
        // Custom properties from the view replace all four default rows; only when there is no
        // view or it has none are Weight, Incoming, Outgoing and Bookmark added.
        if (customProperties != null) {
            List<Node.Property<?>> stateProps = customProperties.getProperties(node);
            for (Node.Property<?> p : stateProps) {
                graphInfoSet.put(p);
            }
        } else {
            Weight weight = new Weight(node);
            graphInfoSet.put(weight);
            graphInfoSet.put(new IncomingLinks(node));
            graphInfoSet.put(new OutgoingLinks(node));
            graphInfoSet.put(new Bookmark(node));
        }

        return sheet;
    }

    public static Sheet createSheetNoLinkInfo(Node node, ElneroEntity entity, ElneroEntitySpec entitySpec) {
        return createSheetNoLinkInfo(null, node, entity, entitySpec);
    }

    /**
     * Uses the same "graphinfo" set but adds only Weight and Bookmark and never consults the
     * view's CustomProperties, so no link counts are computed.
     */
    public static Sheet createSheetNoLinkInfo(GraphID graphID, Node node, ElneroEntity entity, ElneroEntitySpec entitySpec) {
        Sheet sheet = createBasicSheet(graphID, node, entity, entitySpec);
        
        Sheet.Set graphInfoSet = PropertySheetFactory.getSet(sheet, "graphinfo", "Graph info", "Properties related to the graph");
        graphInfoSet.put(new Weight(node));
        graphInfoSet.put(new Bookmark(node));

        return sheet;
    }

    private static PropertyConfiguration getSpecPropertyConfig(EntityRegistry reg, String entityType) {
        DisplayDescriptorCollection displayDescriptors = getSpecProperties(reg, entityType);
        GroupDefinitions groups = getSpecGroups(reg, entityType);
        return new PropertyConfiguration(displayDescriptors, groups);
    }

    private static DisplayDescriptorCollection getSpecProperties(EntityRegistry reg, String entityType) {
        return InheritanceHelper.getAggregatedProperties(reg, entityType);
    }

    private static GroupDefinitions getSpecGroups(EntityRegistry reg, String entityType) {
        return InheritanceHelper.getAggregatedPropertyGroups(reg, entityType);
    }

    /**
     * A node without a GraphID in its lookup gets EntityRegistry.getDefault().
     */
    private static EntityRegistry getRegistry(Node node) {
        GraphID graphID = node.getLookup().lookup(GraphID.class);
        EntityRegistry reg;
        if (graphID != null) {
            reg = EntityRegistry.forGraphID(graphID);
        } else {
            reg = EntityRegistry.getDefault();
        }
        return reg;
    }

    /**
     * Shows the spec's display name when the node carries an ElneroEntitySpec, otherwise the
     * entity's raw type name.
     */
    public static class Type extends NodePropertySupport.ReadOnly<String> {

        public Type(Node node) {
            super(node, "elnero.fixed.type", String.class, "Type", "The type of entity.");
            // The row is read-only text, so the custom editor button is turned off.
            setValue("suppressCustomEditor", Boolean.TRUE);
            setValue("nameIcon", EMPTY_ICON);
        }

        @Override
        public String getValue() throws IllegalAccessException, InvocationTargetException {
            ElneroEntitySpec spec = node().getLookup().lookup(ElneroEntitySpec.class);
            if (spec == null) {
                // Assumes the node's lookup always carries a ElneroEntity when no spec is
                // present.
                ElneroEntity e = node().getLookup().lookup(ElneroEntity.class);
                return e.getTypeName();
            }
            return spec.getDisplayName();
        }
    }

    /**
     * Reads the weight from the node's ElneroEntity each time, so it tracks changes to the entity
     * instance in the lookup.
     */
    public static class Weight extends NodePropertySupport.ReadOnly<Integer> {

        public Weight(Node node) {
            super(node, "elnero.fixed.weight", Integer.class, "Weight", "Weight is a measurement of the rank of an entity resulting from a search operation.");
            setValue("nameIcon", EMPTY_ICON);
        }

        @Override
        public Integer getValue() throws IllegalAccessException, InvocationTargetException {
            ElneroEntity e = node().getLookup().lookup(ElneroEntity.class);
            return e.getWeight();
        }
    }

    /**
     * Counts the links whose target is this entity by asking the graph's structure reader for the
     * incoming link IDs of the GraphEntity's ID.
     */
    public static class IncomingLinks extends NodePropertySupport.ReadOnly<Integer> {

        public IncomingLinks(Node node) {
            super(node, "elnero.fixed.incominglinks", Integer.class, "Incoming", "The number of links that have this entity as a target.");
            setValue("nameIcon", EMPTY_ICON);
        }

        @Override
        public Integer getValue() throws IllegalAccessException, InvocationTargetException {
            // Reported as 0 when the graph is not open or the store read fails.
            int incoming = 0;
            try {
                GraphEntity e = node().getLookup().lookup(GraphEntity.class);
                GraphID graphID = e.getGraphID();
                // A graph that does not exist or is closed is never queried, and the row then
                // shows 0.
                if (GraphStoreRegistry.getDefault().isExistingAndOpen(graphID)) {
                    GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
                    GraphStructureReader structureReader = graphStore.getGraphStructureStore().getStructureReader();
                    incoming = structureReader.getIncoming(e.getID()).size();
                }
            } catch (GraphStoreException ex) {
                // A store failure is only logged; the method still returns the count, which stays
                // 0.
                Exceptions.printStackTrace(ex);
            }
            return incoming;
        }
    }

    /**
     * Mirrors IncomingLinks but counts the links whose source is this entity through getOutgoing.
     */
    public static class OutgoingLinks extends NodePropertySupport.ReadOnly<Integer> {

        public OutgoingLinks(Node node) {
            super(node, "elnero.fixed.outgoinglinks", Integer.class, "Outgoing", "The number of links that have this entity as a source.");
            setValue("nameIcon", EMPTY_ICON);
        }

        @Override
        public Integer getValue() throws IllegalAccessException, InvocationTargetException {
            // Reported as 0 when the graph is not open or the store read fails.
            int outgoing = 0;
            try {
                GraphEntity e = node().getLookup().lookup(GraphEntity.class);
                GraphID graphID = e.getGraphID();
                if (GraphStoreRegistry.getDefault().isExistingAndOpen(graphID)) {
                    GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
                    GraphStructureReader structureReader = graphStore.getGraphStructureStore().getStructureReader();
                    outgoing = structureReader.getOutgoing(e.getID()).size();
                }
            } catch (GraphStoreException ex) {
                Exceptions.printStackTrace(ex);
            }
            return outgoing;
        }
    }

    /**
     * A computed, read-only row whose text is resolved through the node's registry on every read.
     */
    public static class Value extends NodePropertySupport.ReadOnly<String> {

        public Value(Node node) {
            super(node, "elnero.calculated.value", String.class, "Value", "The main value of entity.");
            setValue("nameIcon", EMPTY_ICON);
        }

        @Override
        public String getValue() throws IllegalAccessException, InvocationTargetException {
            ElneroEntity e = node().getLookup().lookup(ElneroEntity.class);
            EntityRegistry reg = EntityProperties.getRegistry(node());
            return InheritanceHelper.getValueString(reg, e);
        }

        /**
         * Writes are ignored, so an edit in the sheet leaves the entity unchanged.
         */
        @Override
        public void setValue(String t) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
            //Cannot change value
        }
    }

    /**
     * Read-write row whose edits are not applied to the entity directly but are handed to the
     * graph's transaction batcher.
     */
    public static class Bookmark extends NodePropertySupport.ReadWrite<Integer> {

        /**
         * Built lazily by getPropertyEditor and then reused for the life of this property.
         */
        private PropertyEditor _editor;

        public Bookmark(Node node) {
            super(node, "elnero.fixed.bookmark", Integer.class, "Bookmark", "The bookmark color of the entity if it is bookmarked.");
            setValue("nameIcon", EMPTY_ICON);
        }

        @Override
        public Integer getValue() throws IllegalAccessException, InvocationTargetException {
            ElneroEntity e = node().getLookup().lookup(ElneroEntity.class);
            return e.getBookmark();
        }

        @Override
        public void setValue(Integer t) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
            // A null choice is dropped before any lookup, so nothing reaches the batcher.
            if (t == null) {
                return;
            }
            
            GraphEntity ge = node().getLookup().lookup(GraphEntity.class);
            ElneroEntity e = node().getLookup().lookup(ElneroEntity.class);
            // The current bookmark is captured before the change so that the batcher receives both
            // old and new values.
            int old = e.getBookmark();
            TransactionGeneralBatcher editBatcher = TransactionGeneralBatcherRegistry.get(ge.getGraphID());
            editBatcher.entityBookmarkChanged(e, old, t);
        }

        @Override
        public synchronized PropertyEditor getPropertyEditor() {
            // Options are -1 followed by one index per bookmark; with a count of 5 the list is -1,
            // 0, 1, 2, 3, 4. The method is synchronized so that concurrent first calls build one
            // editor.
            if (_editor == null) {
                OptionItemCollection optionCollection = new OptionItemCollection(int.class, null);
                optionCollection.add(-1);
                for (int i = 0; i < BookmarkFactory.getDefault().getBookmarkCount(); i++) {
                    optionCollection.add(i);
                }
                _editor = new BookmarkPropertyEditor(optionCollection);
            }

            return _editor;
        }
    }
}
