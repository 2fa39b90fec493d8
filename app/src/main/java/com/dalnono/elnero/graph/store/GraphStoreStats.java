/*
 * Writes one INFO log line with the entity and link counts seen by a graph's data, structure and
 * layout readers, so the three stores' counts can be compared side by side.
 */
package com.dalnono.elnero.graph.store;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.store.data.GraphDataStoreReader;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.layout.GraphLayoutReader;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;

import java.util.logging.Logger;

import org.openide.util.Exceptions;

public class GraphStoreStats {

    private static final Logger LOG = Logger.getLogger(GraphStoreStats.class.getName());
    
    public static void logStats(GraphID graphID){
        try {
            StringBuilder sb = new StringBuilder();
            // Any GraphStoreException raised in this block is printed as a stack trace, and no
            // line is logged.
            GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
            sb.append("Graph:");
            GraphDataStoreReader dataReader = graphStore.getGraphDataStore().getDataStoreReader();
            GraphStructureReader structureReader = graphStore.getGraphStructureStore().getStructureReader();
            GraphLayoutReader layoutReader = graphStore.getGraphLayoutStore().getLayoutReader();
            // With 3 entities and 2 links in each store, the line reads "Graph: D: E: 3 L: 2 S: E:
            // 3 L: 2 L: E: 3 L: 2". The L that follows a store's link count is the layout-store
            // tag, and every other L is a link count.
            write(sb, "D", dataReader.getEntityCount(), dataReader.getLinkCount());
            write(sb, "S", structureReader.getEntityCount(), structureReader.getLinkCount());
            write(sb, "L", layoutReader.getEntityCount(), layoutReader.getLinkCount());
            LOG.info(sb.toString());
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
    }
    
    private static void write(StringBuilder sb, String storeType, int entityCount, int linkCount){
        sb.append(" ").append(storeType).append(":");
        sb.append(" E: ").append(entityCount);
        sb.append(" L: ").append(linkCount);
    }
}
