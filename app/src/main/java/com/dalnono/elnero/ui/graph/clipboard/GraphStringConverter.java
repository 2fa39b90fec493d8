/*
 * Turns free text into a hidden in-memory graph. The EntityStringConverter found in the global
 * Lookup parses the text into entities, which are added to a newly created invisible graph whose
 * ID is returned.
 */
package com.dalnono.elnero.ui.graph.clipboard;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityStringConverter;
import com.dalnono.elnero.graph.store.GraphFactory;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.ui.graph.nodes.NewGraphOrTempStructureChanges;

import java.util.Collection;

import org.openide.util.Lookup;

public class GraphStringConverter {
    private GraphStringConverter() {
    }

    /**
     * A new graph is created on every call, even when the text yields no entities.
     */
    public static GraphID convert(String text) throws GraphStoreException {
        EntityStringConverter converter = Lookup.getDefault().lookup(EntityStringConverter.class);
        Collection<ElneroEntity> entities = converter.convert(text);
        GraphID graphID = GraphFactory.getDefault().createInvisibleInMemoryGraph();
        NewGraphOrTempStructureChanges.addEntities(graphID, entities, false, false);
        return graphID;
    }
}
