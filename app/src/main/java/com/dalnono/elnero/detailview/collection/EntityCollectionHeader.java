package com.dalnono.elnero.detailview.collection;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphEntity;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.view.GraphStoreViewRegistry;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.imgfactory.parts.PartImageHelper;

import java.util.Set;

import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

import org.openide.util.Exceptions;

/**
 * Heading of the detail view's entity list when it lists the entities of a collection node: their
 * type's icon and how many there are. Hidden when the list is a plain multi-selection.
 */
public class EntityCollectionHeader extends JLabel {
    public EntityCollectionHeader() {
        setBorder(new EmptyBorder(4, 4, 4, 4));
        setVisible(false);
    }

    /**
     * The collection node's view entity, or null.
     */
    public void setEntity(GraphEntity entity) {
        // Shown before the lookup, so after a store failure the label stays visible with its
        // previous icon and text.
        setVisible(entity != null);
        if (entity != null) {
            try {
                Set<EntityID> members = GraphStoreViewRegistry.getDefault().getDefaultView(entity.getGraphID()).getModelViewMappings().getModelEntities(entity.getID());
                // An empty member set makes next() throw NoSuchElementException, which is not
                // caught. Icon and type come from this one member only.
                EntityID first = members.iterator().next();
                String type = GraphStoreHelper.getEntity(entity.getGraphID(), first).getTypeName();
                ElneroEntitySpec spec = EntityRegistry.forGraphID(entity.getGraphID()).get(type);
                setIcon(PartImageHelper.getIcon(entity.getGraphID(), first, 16, null));
                // Falls back to the raw type name when the type has no registered spec, for
                // example "3 Person entities".
                setText(members.size() + " " + (spec != null ? spec.getDisplayName() : type) + " entities");
            } catch (GraphStoreException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }
}
