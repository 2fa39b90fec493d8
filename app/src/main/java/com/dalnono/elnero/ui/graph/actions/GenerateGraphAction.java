/*
 * Fills the topmost graph view with a grid of new elnero.Phrase entities, placing each on the view
 * at a fixed spacing and joining consecutive entities within a column by manual links. Entities
 * and links are added through GraphStoreWriter while the graph's data store writer is between
 * beginUpdate and endUpdate, and the view graph gets one call before the loop and two after it.
 * Progress is printed to standard output every 1000 entities. A type-instantiation or store
 * failure stops the run and is reported through Exceptions.printStackTrace.
 */
package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.LinkFactory;
import com.dalnono.elnero.entity.api.ElneroLinkSpec;
import com.dalnono.elnero.graph.GraphViewManager;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphDataStoreWriter;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.wrapper.GraphStoreWriter;
import com.dalnono.elnero.graph.wrapper.GraphWrapper;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;

import org.openide.util.Exceptions;
import org.openide.util.NbBundle;
import org.openide.windows.TopComponent;

import dalrarel.A.A.Y;
import dalrarel.A.J.SA;

@NbBundle.Messages("CTL_GenerateGraphAction=Generate Graph")
public class GenerateGraphAction extends TopGraphAction {

    @Override
    public String getName() {
        return Bundle.CTL_GenerateGraphAction();
    }

    @Override
    protected void actionPerformed(TopComponent tc) {
        try {
            // Grid size and spacing in view units: 1000 rows by 1000 columns makes 1,000,000
            // entities, and a gap of 300 puts the last one at (999*300, 999*300) = (299700,
            // 299700).
            int rows = 1000;
            int cols = 1000;
            int gaps = 300;
            
            SA viewGraph = getTopViewGraph();
            GraphWrapper wrapper = ElneroGraphManager.getWrapper(viewGraph);
            GraphID graphID = GraphViewManager.getDefault().getGraphID(viewGraph);
            GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
            GraphDataStoreWriter writer = graphStore.getGraphDataStore().getDataStoreWriter();
            
            // Opens the batch that endUpdate closes after the loop; every entity and link add
            // below runs inside it.
            writer.beginUpdate();
            viewGraph.Ì();

            EntityFactory entityFactory = EntityFactory.forGraphID(graphID);
            LinkFactory linkFactory = LinkFactory.forGraphID(graphID);

            EntityID previousEntity = null;
            for (int c = 0; c < cols; c++) {
                for (int r = 0; r < rows; r++) {
                    // num is the 1-based running count in column-major order, e.g. c=2, r=5 gives
                    // 2*1000+5+1 = 2006, so progress prints at 1000, 2000 and so on.
                    int num = c * rows + r + 1;
                    if (num % 1000 == 0) {
                        System.out.println(num);
                    }
                    ElneroEntity entity = entityFactory.createInstance("elnero.Phrase", true, false);
                    GraphStoreWriter.addEntity(graphID, entity);
                    EntityID entityID = entity.getID();
                    Y node = wrapper.node(entityID);
                    // The column index drives x and the row index drives y, so c=2, r=5 is placed
                    // at (600, 1500).
                    viewGraph.D(node, c * gaps, r * gaps);

                    // Row 0 starts a new column and gets no link, even though previousEntity still
                    // holds the last entity of the previous column; every later row links from the
                    // entity directly above it.
                    if (r != 0) {
                        ElneroLink link = linkFactory.createInstance(ElneroLinkSpec.getManualSpec(), false, false);
                        LinkEntityIDs linkEntityIDs = new LinkEntityIDs(previousEntity, entityID);
                        GraphStoreWriter.addLink(graphID, link, linkEntityIDs);
                    }

                    previousEntity = entityID;
                }
            }
            
            System.out.println("Commiting...");
            viewGraph.D(Boolean.valueOf(false));
            writer.endUpdate();
            viewGraph.ÿ();
            System.out.println("Done");
            
            
        } catch (TypeInstantiationException | GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        
    }

}
