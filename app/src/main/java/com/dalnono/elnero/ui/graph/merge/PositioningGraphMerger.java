/*
 * Appends a source graph into a destination graph through a GraphMerger and copies each
 * transferred entity's position from the source layout to the destination layout. Construction
 * fixes the graph IDs, sets the PreferNew graph strategy and builds a merger with no entity
 * filter. The expected call order is mergeGraphs, then selectSourceNodes. selectSourceNodes
 * selects the destination entities the merge produced and then clears the merger field, so
 * mergeGraphs needs a new merger from setGraphMerger after that.
 */
package com.dalnono.elnero.ui.graph.merge;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.layout.GraphLayoutReader;
import com.dalnono.elnero.graph.store.layout.GraphLayoutWriter;
import com.dalnono.elnero.matching.StatelessMatchingRuleDescriptor;
import com.dalnono.elnero.matching.api.GraphMatchStrategy;
import com.dalnono.elnero.merging.EntityFilter;
import com.dalnono.elnero.merging.GraphMergeCallback;
import com.dalnono.elnero.merging.GraphMergeStrategy;
import com.dalnono.elnero.merging.GraphMerger;
import com.dalnono.elnero.merging.GraphMergerFactory;
import com.dalnono.elnero.util.SimilarStrings;

import java.awt.Point;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.openide.util.Exceptions;

public class PositioningGraphMerger {
    private final GraphID _destGraphID;
    private final GraphID _srcGraphID;
    private final SimilarStrings _description;
    private GraphMergeStrategy _graphMergeStrat;
    private GraphMerger _graphMerger;
    
    public PositioningGraphMerger(GraphID destGraphID, GraphID srcGraphID, SimilarStrings description) {
        _destGraphID = destGraphID;
        _srcGraphID = srcGraphID;
        _description = description;
        init();
    }

    /**
     * The strategy must be set first, because createGraphMerger reads it through
     * getGraphMergeStrat and passes it to the factory.
     */
    private void init() {
        setGraphMergeStrat(new GraphMergeStrategy.PreferNew());
        setGraphMerger(createGraphMerger(null));
    }

    public GraphID getDestGraphID() {
        return _destGraphID;
    }

    public GraphID getSrcGraphID() {
        return _srcGraphID;
    }

    public SimilarStrings getDescription() {
        return _description;
    }

    public GraphMergeStrategy getGraphMergeStrat() {
        return _graphMergeStrat;
    }

    /**
     * Replaces only the field; a merger already built keeps the strategy it was created with, so
     * the change applies only to mergers built afterwards by createGraphMerger.
     */
    public void setGraphMergeStrat(GraphMergeStrategy graphMergeStrat) {
        _graphMergeStrat = graphMergeStrat;
    }

    protected GraphMerger getGraphMerger() {
        return _graphMerger;
    }

    protected void setGraphMerger(GraphMerger graphMerger) {
        _graphMerger = graphMerger;
    }
    
    public void mergeGraphs() {
        _graphMerger.append();
    }
    
    /**
     * The mapping is read on the calling thread. The selection runs later on the Swing event
     * thread, using the captured map rather than the field, because the field is cleared at the
     * end of this method.
     */
    public void selectSourceNodes() {
        final Map<ElneroEntity, ElneroEntity> map = _graphMerger.getEntityMapping();
        if(map != null) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    Set<EntityID> toSelect = new HashSet<EntityID>();
                    for (Map.Entry<ElneroEntity, ElneroEntity> entry : map.entrySet()) {
                        // The map values are the destination entities, so the IDs selected belong
                        // to the destination graph.
                        ElneroEntity destEntity = entry.getValue();
                        toSelect.add(destEntity.getID());
                    }
                    
                    GraphSelection selection = GraphSelection.forGraph(_destGraphID);
                    selection.setSelectedModelEntities(toSelect);
                }
            });
        }
        // Cleared whether or not a mapping existed; later calls to mergeGraphs or
        // selectSourceNodes need a merger installed with setGraphMerger.
        _graphMerger = null;
    }

    /**
     * Protected so subclasses can build a merger with an entity filter and install it with
     * setGraphMerger; init passes null. Both matching rules are the default descriptor. Each
     * merger gets its own positioning callback bound to these graph IDs.
     */
    protected GraphMerger createGraphMerger(EntityFilter filter) {
        GraphID destGraphID = getDestGraphID();
        GraphID srcGraphID = getSrcGraphID();
        GraphMatchStrategy matchStrat = new GraphMatchStrategy(
            StatelessMatchingRuleDescriptor.Default, 
            StatelessMatchingRuleDescriptor.Default
        );
        PositioningGraphMergeCallback callback = new PositioningGraphMergeCallback(destGraphID, srcGraphID);
        GraphMerger graphMerger = GraphMergerFactory.getDefault().create(
                _description, matchStrat, getGraphMergeStrat(), callback, false, true, false);
        graphMerger.setGraphs(destGraphID, srcGraphID, filter);
        return graphMerger;
    }

    /**
     * Only onEntityTransferred acts. Merged entities and links keep whatever position the
     * destination already had, and deletions are ignored.
     */
    private static class PositioningGraphMergeCallback implements GraphMergeCallback{
        private GraphLayoutWriter _destLayoutWriter;
        private GraphLayoutReader _srcLayoutReader;

        /**
         * A store lookup failure is printed and not rethrown, so the callback is still built. The
         * source reader is fetched before the destination writer, so a failure at the destination
         * still leaves the reader set.
         */
        public PositioningGraphMergeCallback(GraphID destGraphID, GraphID srcGraphID) {
            try {
                GraphStore srcGraphStore = GraphStoreRegistry.getDefault().forGraphID(srcGraphID);
                _srcLayoutReader = srcGraphStore.getGraphLayoutStore().getLayoutReader();

                GraphStore destGraphStore = GraphStoreRegistry.getDefault().forGraphID(destGraphID);
                _destLayoutWriter = destGraphStore.getGraphLayoutStore().getLayoutWriter();
            } catch (GraphStoreException ex) {
                Exceptions.printStackTrace(ex);
            }
        }

        @Override
        public void onEntityTransferred(ElneroEntity destEntity, ElneroEntity srcEntity) {
            try {
                Point center = _srcLayoutReader.getCenter(srcEntity.getID());
                _destLayoutWriter.setCenter(destEntity.getID(), center);
            } catch (GraphStoreException ex) {
                Exceptions.printStackTrace(ex);
            }
        }

        @Override
        public void onEntitiesMerged(ElneroEntity destEntity, ElneroEntity srcEntity) {
        }

        @Override
        public void onLinkTransferred(ElneroLink destLink, ElneroLink srcLink) {
        }

        @Override
        public void onLinksMerged(ElneroLink destLink, ElneroLink srcLink) {
        }

        @Override
        public void onEntitiesDeleted(Set<ElneroEntity> entities, Map<EntityID, Point> entityCenters) {
        }

        @Override
        public void onLinksDeleted(Map<ElneroLink, LinkEntityIDs> links) {
        }
    }
}
