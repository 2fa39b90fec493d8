package com.dalnono.elnero.ui.graph.nodes;

import com.dalnono.elnero.entity.api.ElneroLinkSpec;

import org.openide.util.lookup.InstanceContent;

/**
 * Lazily supplies a LinkNode's spec through the node's lookup. Id and display name both come from the
 * node's ID.
 */
class LinkNodeToLinkSpecConverter implements InstanceContent.Convertor<NodeConverterKey<LinkNode>, ElneroLinkSpec>
{
    private static LinkNodeToLinkSpecConverter _instance;

    private LinkNodeToLinkSpecConverter()
    {
    }

    /**
     * Created on first use; synchronized so concurrent first calls cannot make two instances.
     */
    public synchronized static LinkNodeToLinkSpecConverter instance()
    {
        if(_instance == null)
            _instance = new LinkNodeToLinkSpecConverter();

        return _instance;
    }

    @Override
    public ElneroLinkSpec convert(NodeConverterKey<LinkNode> obj)
    {
        // Runs only when the lookup is asked for a spec, so the spec is fetched then.
        return obj.getNode().getLinkSpec();
    }

    @Override
    public Class<? extends ElneroLinkSpec> type(NodeConverterKey<LinkNode> obj)
    {
        // A fixed type lets the lookup match the key without converting it.
        return ElneroLinkSpec.class;
    }

    @Override
    public String id(NodeConverterKey<LinkNode> t)
    {
        return t.getNode().getLinkID().toString();
    }

    @Override
    public String displayName(NodeConverterKey<LinkNode> t)
    {
        return id(t);
    }
}
