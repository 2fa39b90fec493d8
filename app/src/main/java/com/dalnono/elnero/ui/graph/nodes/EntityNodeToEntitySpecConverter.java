package com.dalnono.elnero.ui.graph.nodes;

import com.dalnono.elnero.entity.api.ElneroEntitySpec;

import org.openide.util.lookup.InstanceContent;

/**
 * Lazily supplies a EntityNode's spec through the node's lookup. Id and display name both come from the
 * node's ID.
 */
class EntityNodeToEntitySpecConverter implements InstanceContent.Convertor<NodeConverterKey<EntityNode>, ElneroEntitySpec>
{
    private static EntityNodeToEntitySpecConverter _instance;

    private EntityNodeToEntitySpecConverter()
    {
    }

    /**
     * Created on first use; synchronized so concurrent first calls cannot make two instances.
     */
    public synchronized static EntityNodeToEntitySpecConverter instance()
    {
        if(_instance == null)
            _instance = new EntityNodeToEntitySpecConverter();

        return _instance;
    }

    @Override
    public ElneroEntitySpec convert(NodeConverterKey<EntityNode> obj)
    {
        // Runs only when the lookup is asked for a spec, so the spec is fetched then and not when
        // the key is added.
        return obj.getNode().getEntitySpec();
    }

    @Override
    public Class<? extends ElneroEntitySpec> type(NodeConverterKey<EntityNode> obj)
    {
        // A fixed type lets the lookup match the key without converting it.
        return ElneroEntitySpec.class;
    }

    @Override
    public String id(NodeConverterKey<EntityNode> t)
    {
        return t.getNode().getEntityID().toString();
    }

    @Override
    public String displayName(NodeConverterKey<EntityNode> t)
    {
        return id(t);
    }
}
