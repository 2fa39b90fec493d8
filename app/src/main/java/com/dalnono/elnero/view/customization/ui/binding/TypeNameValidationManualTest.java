/*
 * Fills the top graph with one new entity for each entity type in the default registry, as a
 * manual check of type names. actionPerformed turns off slowness detection and calls
 * populateGraphWithEntities. That method gets the graph ID, store and data-store writer from the
 * top view graph, opens a writer update, and has addEntitiesToGraph create and add each entity
 * before the update is closed. A type that cannot be instantiated is printed and skipped, so the
 * remaining types are still added.
 */
package com.dalnono.elnero.view.customization.ui.binding;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.graph.GraphViewManager;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphDataStoreWriter;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.wrapper.GraphStoreWriter;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;
import com.dalnono.elnero.ui.graph.actions.TopGraphAction;
import com.dalnono.elnero.util.SlownessDetector;

import java.io.FileNotFoundException;
import java.util.Collection;

import org.openide.util.Exceptions;
import org.openide.util.HelpCtx;
import org.openide.windows.TopComponent;

import dalrarel.A.J.SA;

public class TypeNameValidationManualTest extends TopGraphAction {

    @Override
    public String getName() {
        return "TypeNameValidationManualTest";
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    protected void actionPerformed(TopComponent tc) {
        // Slowness detection is switched off before the bulk insert and is not switched back on in
        // this class.
        SlownessDetector.setEnabled(false);
        try {
            populateGraphWithEntities();
        } catch (TypeInstantiationException | GraphStoreException | FileNotFoundException ex) {
            // Failures are only printed to the log, so the action ends without any message in the
            // UI.
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * Adds one entity of every registered type to the top graph inside one beginUpdate/endUpdate
     * batch. If an exception escapes before endUpdate, the update is left open.
     */
    private void populateGraphWithEntities() throws TypeInstantiationException, GraphStoreException, FileNotFoundException {
        SA viewGraph = getTopViewGraph();
        GraphID graphID = GraphViewManager.getDefault().getGraphID(viewGraph);
        GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
        GraphDataStoreWriter writer = graphStore.getGraphDataStore().getDataStoreWriter();
        // Each addEntity call made by addEntitiesToGraph falls between this beginUpdate and the
        // later endUpdate, so the store receives all entities as one batch.
        writer.beginUpdate();
        viewGraph.Ì();
        EntityFactory entityFactory = EntityFactory.forGraphID(graphID);
        addEntitiesToGraph(entityFactory, graphID);

        System.out.println("Commiting...");
        viewGraph.D(false);
        writer.endUpdate();
        viewGraph.ÿ();
           
        System.out.println("Done");
    }

    private void addEntitiesToGraph(EntityFactory entityFactory, GraphID graphID) {
        // Reads types from the default registry, not the graph's own registry, while the factory
        // is graph-specific. A type only the default registry knows will fail to instantiate.
        EntityRegistry registry = EntityRegistry.getDefault();
        Collection<ElneroEntitySpec> specs = registry.getAll();
        
        specs.forEach(spec -> {
            // Only TypeInstantiationException is caught for each spec. Any other exception stops
            // the loop and propagates out of populateGraphWithEntities before endUpdate runs.
            try {
                String typeName = spec.getTypeName();
                ElneroEntity entity = entityFactory.createInstance(typeName, false, false);
                GraphStoreWriter.addEntity(graphID, entity);
            } catch (TypeInstantiationException ex) {
                Exceptions.printStackTrace(ex);
            }
        });
    }
}
