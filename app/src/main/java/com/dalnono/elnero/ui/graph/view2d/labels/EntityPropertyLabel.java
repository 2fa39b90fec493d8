/*
 * Shows one entity property as label text next to a graph node. setGraphEntity and update both
 * rebuild the text. They resolve the entity's data store through GraphStoreRegistry, read the
 * stored entity by ID and convert the property value with TypeRegistry; update also repaints the
 * node afterwards. Whether any value is shown is decided per graph type by
 * EntityPropertyLabelSettings.
 */
package com.dalnono.elnero.ui.graph.view2d.labels;

import com.dalnono.elnero.core.GraphEntity;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphDataStore;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.TypeRegistry;
import com.dalnono.elnero.ui.graph.GraphType;
import com.dalnono.elnero.ui.graph.view2d.LightweightEntityRealizer;

import org.openide.util.Exceptions;

import dalrarel.A.A.Y;
import dalrarel.A.J.BA;
import dalrarel.A.J.SA;
import dalrarel.A.J.gB;

/**
 * An entity property label
 *
 */
public class EntityPropertyLabel extends gB {

    private final String _property;
    private GraphEntity _entity;
    private String _graphType = null;

    public EntityPropertyLabel(String property) {
        _property = property;
    }

    /**
     * Recomputes the text at once, so passing null shows "(no entity)".
     */
    public void setGraphEntity(GraphEntity graphEntity) {
        _entity = graphEntity;
        updateText();
    }

    public void attach(LightweightEntityRealizer entityLabelNR) {
        bindRealizer(entityLabelNR);
    }

    /**
     * Finds the store by the entity's graph ID; a GraphStoreException is printed and null is
     * returned.
     */
    private GraphDataStore getGraphDataStore() {
        try {
            return GraphStoreRegistry.getDefault().forGraphID(_entity.getGraphID()).getGraphDataStore();
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        return null;
    }

    public void update() {
        updateText();
        repaintNode();
    }

    /**
     * Picks the text in order. It is empty when a graph is present and labels are off for its
     * type, "(no entity)" without an entity, and empty when the property is unknown or its value
     * is null. Otherwise it is a space plus the converted value, so a value converting to "42"
     * shows as " 42". With no graph the settings check is skipped.
     */
    void updateText() {
        String text = null;
        SA graph2D = getGraph2D();
        _graphType = graph2D != null ? GraphType.getType(graph2D) : null;

        if (null != graph2D && !EntityPropertyLabelSettings.isShowPropertyLabels(_graphType)) {
            text = "";
        } else {
            if (_entity != null) {
                ElneroEntity entity = getEntity();
                PropertyDescriptor pd = entity.getProperties().get(_property);
                if (pd != null) {
                    Object value = entity.getValue(pd);
                    if (value != null) {
                        text = " " + TypeRegistry.getDefault().getType(pd.getType()).convert(value);
                    } else {
                        text = "";
                    }
                } else {
                    text = "";
                }
            } else {
                text = "(no entity)";
            }
        }
        setText(text);
    }

    /**
     * Reads the current stored entity by ID rather than using the GraphEntity handle; errors are
     * printed and give null.
     */
    private ElneroEntity getEntity() {
        try {
            return getGraphDataStore().getDataStoreReader().getEntity(_entity.getID());
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
            return null;
        }
    }

    private void repaintNode() {
        Y node = getNode();
        if (node != null) {
            SA graph2D = getGraph2D();
            if (graph2D != null) {
                BA realizer = graph2D.f(node);
                if (realizer != null) {
                    realizer.repaint();
                }
            }
        }
    }
}
