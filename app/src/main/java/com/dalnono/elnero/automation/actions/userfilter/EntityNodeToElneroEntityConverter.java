package com.dalnono.elnero.automation.actions.userfilter;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.ui.graph.nodes.NodeConverterKey;

import org.openide.util.lookup.InstanceContent;

/**
 * Lazily supplies an entity node's entity through the node's lookup. Id and display name both come
 * from the entity id.
 */
class EntityNodeToElneroEntityConverter implements InstanceContent.Convertor<NodeConverterKey<EntityNode>, ElneroEntity>
{
    private static EntityNodeToElneroEntityConverter _instance;

    private EntityNodeToElneroEntityConverter()
    {
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public synchronized static EntityNodeToElneroEntityConverter instance()
    {
        if(_instance == null)
            _instance = new EntityNodeToElneroEntityConverter();

        return _instance;
    }

    @Override
    public ElneroEntity convert(NodeConverterKey<EntityNode> obj)
    {
        return obj.getNode().getEntity();
    }

    @Override
    public Class<? extends ElneroEntity> type(NodeConverterKey<EntityNode> obj)
    {
        // The declared type is always ElneroEntity, so a lookup by that class can match without
        // calling convert.
        return ElneroEntity.class;
    }

    @Override
    public String id(NodeConverterKey<EntityNode> t)
    {
        // The id and the display name both come from the entity id, so two nodes for one entity
        // give the same id.
        return t.getNode().getEntityID().toString();
    }

    @Override
    public String displayName(NodeConverterKey<EntityNode> t)
    {
        return id(t);
    }
}
