/*
 * Stores named variables on graph entities in one of two ways. Persistent values are written as
 * hidden entity properties through a graph transaction. Transient values are kept in the
 * automation context, keyed by entity ID. The public getValue and setValue methods are
 * synchronized on the class. The name-to-descriptor cache they share is static, so it is shared by
 * all calls whatever the context.
 */
package com.dalnono.elnero.automation.actions;

import com.dalnono.elnero.automation.AutomationContext;
import com.dalnono.elnero.core.EntityUpdate;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.ui.graph.GraphUser;
import com.dalnono.elnero.ui.graph.ModifiedHelper;
import com.dalnono.elnero.ui.graph.transacting.GraphTransactorRegistry;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionBatch;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionHelper;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactions;
import com.dalnono.elnero.util.SimilarStrings;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class VariableStore {
    /**
     * Created lazily by getDescriptors and filled only by getDescriptor, so it holds one
     * descriptor for each name ever set persistently.
     */
    private static Map<String, PropertyDescriptor> _descriptors;

    private VariableStore() {
    }

    public static synchronized Object getValue(AutomationContext context,
            ElneroEntity entity, String name, boolean persistent) {
        // Defaults to null, so a missing variable reads as null.
        return getValue(context, entity, name, null, persistent);
    }

    public static synchronized Object getValue(AutomationContext context,
            ElneroEntity entity, String name, Object defaultValue,
            boolean persistent) {
        if (persistent) {
            PropertyDescriptor descriptor = getDescriptors().get(name);

            // A persistent name not set through setValue in this session has no cached
            // descriptor, so the value stored on the entity is looked up by name.
            if (descriptor == null) {
                descriptor = new PropertyDescriptor(Object.class, name);
            }

            return getPersistentProperty(entity, descriptor, defaultValue);
        } else {
            return getTransientProperty(context, entity, name, defaultValue);
        }
    }

    public static synchronized void setValue(AutomationContext context,
            Collection<ElneroEntity> entities, String name, Object value,
            boolean persistent, boolean override) {

        // Null is rejected for both storage kinds, because getValue treats null as missing and
        // returns its default instead.
        if (value == null) {
            throw new IllegalArgumentException("Value cannot be null.");
        }

        if (persistent) {
            // The first persistent setValue for a name fixes the descriptor's type from that
            // value's class; later calls reuse the cached descriptor whatever their value's class.
            PropertyDescriptor descriptor = getDescriptor(name, value);
            setPersistentProperty(context, entities, descriptor, value, override);
        } else {
            for (ElneroEntity entity : entities) {
                setTransientProperty(context, entity, name, value, override);
            }
        }
    }

    private static void setPersistentProperty(AutomationContext context,
            Collection<ElneroEntity> entities, PropertyDescriptor descriptor,
            Object value, boolean override) {
        GraphID graphID = context.getTargetGraphID();
        String userName = GraphUser.getUser(graphID);
        Set<EntityUpdate> addedProperty = new HashSet<>();
        Set<EntityUpdate> updatedEntities = new HashSet<>();

        for (ElneroEntity entity : entities) {
            // Every entity gets an update that adds the property and sets its value, but the
            // branches below decide whether that update is used.
            EntityUpdate update = new EntityUpdate(entity);
            update.addProperty(descriptor);
            update.setValue(descriptor, value);

            // An entity without the property is always written, whatever override says. It also
            // gets a separate modified-by update for the current graph user when ModifiedHelper
            // returns one.
            if (!entity.getProperties().contains(descriptor)) {
                // Add to new
                addedProperty.add(update);

                // Add to modified
                update = ModifiedHelper.createUpdate(userName, entity);
                if (update != null) {
                    updatedEntities.add(update);
                }
            } else {
                Object val = entity.getValue(descriptor);

                // An entity that already has the property is written only when override is set or
                // its value is null; otherwise it is left out of both sets and stays unchanged.
                if (override || val == null) {
                    ModifiedHelper.addToUpdate(userName, entity, update);
                    updatedEntities.add(update);
                }
            }
        }

        // If no entity needs writing, no transaction is run.
        if (!addedProperty.isEmpty() || !updatedEntities.isEmpty()) {
            String desc = GraphTransactionHelper.getDescriptionForEntities(
                    graphID, entities, true);
            desc = String.format("Change property \"%s\" of %s",
                    descriptor.getDisplayName(), desc);

            // Both steps go into one batch with one description, so the added properties and the
            // updates are submitted to the graph's transactor together.
            GraphTransactionBatch batch = new GraphTransactionBatch(
                    new SimilarStrings(desc), false);

            // The add-properties step is placed in the batch before the update step.
            if (!addedProperty.isEmpty()) {
                batch.add(GraphTransactions.addProperties(addedProperty,
                        Collections.EMPTY_SET));
            }

            if (!updatedEntities.isEmpty()) {
                batch.add(GraphTransactions.updateEntitiesAndLinks(
                        updatedEntities, Collections.EMPTY_SET));
            }

            GraphTransactorRegistry.getDefault().get(graphID)
                    .doTransactions(batch);
        }
    }

    private static Object getPersistentProperty(ElneroEntity entity,
            PropertyDescriptor descriptor, Object defaultValue) {
        Object value = entity.getValue(descriptor);
        if (value == null) {
            return defaultValue;
        }

        return value;
    }

    private static void setTransientProperty(AutomationContext context,
            ElneroEntity entity, String name, Object value, boolean override) {
        context.setProperty(entity.getID(), name, value, override);
    }

    private static Object getTransientProperty(AutomationContext context,
            ElneroEntity entity, String name, Object defaultValue) {
        // Transient values are kept per entity ID in the context, so nothing here touches the
        // graph.
        Object value = context.getProperty(entity.getID(), name);
        if (value == null) {
            return defaultValue;
        }

        return value;
    }

    private static synchronized Map<String, PropertyDescriptor> getDescriptors() {
        if (_descriptors == null) {
            _descriptors = new HashMap<>();
        }

        return _descriptors;
    }

    private static PropertyDescriptor getDescriptor(String name, Object value) {
        // Called only from the synchronized setValue, so the lookup and the put run under the
        // class lock.
        PropertyDescriptor descriptor = getDescriptors().get(name);
        if (descriptor == null) {
            descriptor = createDescriptor(name, value);
            getDescriptors().put(name, descriptor);
        }

        return descriptor;
    }

    private static PropertyDescriptor createDescriptor(String name, Object value) {
        PropertyDescriptor d = new PropertyDescriptor(value.getClass(), name);
        d.setHidden(true);
        return d;
    }
}
