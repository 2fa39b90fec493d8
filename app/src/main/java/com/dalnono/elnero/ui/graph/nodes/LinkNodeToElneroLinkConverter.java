package com.dalnono.elnero.ui.graph.nodes;

import com.dalnono.elnero.core.ElneroLink;

import org.openide.util.lookup.InstanceContent;

/**
 * Lazily supplies a LinkNode's link through the node's lookup. Id and display name both come from the
 * node's ID.
 */
class LinkNodeToElneroLinkConverter implements InstanceContent.Convertor<NodeConverterKey<LinkNode>, ElneroLink>
{
    private static LinkNodeToElneroLinkConverter _instance;

    private LinkNodeToElneroLinkConverter()
    {
    }

    /**
     * Created on first use; synchronized so concurrent first calls cannot make two instances.
     */
    public synchronized static LinkNodeToElneroLinkConverter instance()
    {
        if(_instance == null)
            _instance = new LinkNodeToElneroLinkConverter();

        return _instance;
    }

    @Override
    public ElneroLink convert(NodeConverterKey<LinkNode> obj)
    {
        // Runs only when the lookup is asked for a link, so the link is fetched then.
        return obj.getNode().getLink();
    }

    @Override
    public Class<? extends ElneroLink> type(NodeConverterKey<LinkNode> obj)
    {
        // A fixed type lets the lookup match the key without converting it.
        return ElneroLink.class;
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
