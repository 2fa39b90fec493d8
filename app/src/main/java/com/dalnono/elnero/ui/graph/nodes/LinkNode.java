/*
 * Represents one model link of a graph as a leaf node in the NetBeans node tree. Its lookup
 * carries the GraphID, the LinkID and a GraphLink, plus two converter entries keyed by this node.
 * Link data is not stored here: each call to getLink asks the shared BulkQueryLinkCache, so the
 * icon, the display name and the sheet reflect the cache at call time and fall back when the link
 * is gone.
 */
package com.dalnono.elnero.ui.graph.nodes;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.GraphLink;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.entity.api.ElneroLinkSpec;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.view.GraphStoreView;
import com.dalnono.elnero.graph.store.view.GraphStoreViewRegistry;
import com.dalnono.elnero.imgfactory.parts.LinkImageFactory;
import com.dalnono.elnero.util.StringUtilities;

import java.awt.Image;
import java.beans.BeanInfo;

import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Sheet;
import org.openide.util.Exceptions;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

public class LinkNode extends AbstractNode {

    private final BulkQueryLinkCache _linkCache;
    private GraphID _graphID;
    private LinkID _linkID;

    public LinkNode(GraphID graphID, LinkID id, BulkQueryLinkCache linkCache) {
        this(graphID, id, linkCache, new InstanceContent());
    }

    /**
     * Rejects links that exist only in the view; if the view cannot be read, the error is logged
     * and the node is still built.
     */
    public LinkNode(GraphID graphID, LinkID id, BulkQueryLinkCache linkCache, InstanceContent content) {
        super(Children.LEAF, new AbstractLookup(content));
        _linkCache = linkCache;
        try {
            GraphStoreView view = GraphStoreViewRegistry.getDefault().getDefaultView(graphID);
            if(view.getModelViewMappings().isOnlyViewLink(id)){
                throw new IllegalArgumentException("NetBeans nodes may only be created for model links");
            }
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        content.add(graphID);
        content.add(id);
        // Converter entries are turned into the ElneroLink and the ElneroLinkSpec only when
        // something asks the lookup for them.
        content.add(new NodeConverterKey(this), LinkNodeToElneroLinkConverter.instance());
        content.add(new NodeConverterKey(this), LinkNodeToLinkSpecConverter.instance());
        
        _graphID = graphID;
        _linkID = id;
        content.add(new GraphLink(_graphID, _linkID));
    }

    public GraphID getGraphID() {
        return _graphID;
    }

    public LinkID getLinkID() {
        return _linkID;
    }

    @Override
    public Image getIcon(int type) {
        return LinkImageFactory.getImage(getLinkSpec(), getSize(type));
    }

    /**
     * The two 16x16 BeanInfo constants map to 16; any other type, such as ICON_COLOR_32x32, maps
     * to 32.
     */
    private int getSize(int i) {
        switch (i) {
            case BeanInfo.ICON_COLOR_16x16:
            case BeanInfo.ICON_MONO_16x16:
                return 16;
            default:
                return 32;
        }
    }

    @Override
    public String getDisplayName() {
        ElneroLink link = getLink();
        // A link missing from the cache shows "<removed>" instead of a resolved name.
        if(link == null)
            return "<removed>";
        
        
        String displayName = InheritanceHelper.getDisplayString(LinkRegistry.forGraphID(_graphID), link);
        // An empty or null display string falls back to "transform" for the transform link type
        // and to "link" for every other type.
        if (StringUtilities.isNullOrEmpty(displayName)) {
            if("elnero.link.transform-link".equals(getLinkSpec().getTypeName())){
                displayName = "transform";
            }
            else {
                displayName = "link";
            }
        }
        return displayName;
    }

    public ElneroLink getLink() {
        return _linkCache.getLink(_linkID);
    }

    /**
     * Resolves the spec by the link's type name in the graph's registry, or returns null when the
     * cache has no link.
     */
    public ElneroLinkSpec getLinkSpec() {
        ElneroLink ml = getLink();
        if (ml != null) {
            LinkRegistry linkRegistry = LinkRegistry.forGraphID(_graphID);
            return linkRegistry.get(ml.getTypeName());
        }
        return null;
    }

    @Override
    protected Sheet createSheet() {
        // A link missing from the cache gets an empty Sheet with no sets.
        ElneroLink ml = getLink();
        if (ml != null) {
            ElneroLinkSpec ls = getLinkSpec();
            return LinkProperties.createSheet(_graphID, this, ml, ls);
        }
        return new Sheet();
    }
}
