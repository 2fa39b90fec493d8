/*
 * Leaf node for one link found by a find-in-files search. It is named by the link's display string
 * and shows the snippet as its tooltip. Its lookup holds the link, the node and, when LinkRegistry
 * knows the type, the link's spec. The property sheet is the link's basic sheet plus the find-info
 * snippet.
 */
package com.dalnono.elnero.find.files.nodes;

import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.entity.api.ElneroLinkSpec;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.find.files.actions.SelectNodesAction;
import com.dalnono.elnero.imgfactory.parts.LinkImageFactory;
import com.dalnono.elnero.ui.graph.nodes.LinkProperties;

import java.awt.Image;
import java.beans.BeanInfo;

import javax.swing.Action;

import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Sheet;
import org.openide.util.actions.SystemAction;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

public class FoundLinkNode extends AbstractNode {
    private ElneroLink _link;
    private String _snippet;
    
    public FoundLinkNode(ElneroLink link, String snippet) {
        // Convenience form that supplies a fresh InstanceContent for the lookup.
        this(link, snippet, new InstanceContent());
    }
    public FoundLinkNode(ElneroLink link, String snippet, InstanceContent content) {
        super(Children.LEAF, new AbstractLookup(content));
        
        _link = link;
        _snippet = snippet;

        content.add(_link);
        content.add(this);
        // Looked up by the link's type name, and left out of the lookup when the registry returns
        // null.
        ElneroLinkSpec spec = getLinkSpec();
        if(spec != null) {
            content.add(spec);
        }

        LinkRegistry registry = LinkRegistry.getDefault();
        String name = InheritanceHelper.getDisplayString(registry, _link);
        setDisplayName(name);
        setShortDescription(snippet);
    }

    @Override
    public Image getIcon(int type) {
        // The icon depends only on the link's spec and the size, not on the link instance.
        return LinkImageFactory.getImage(getLinkSpec(), getSize(type));
    }

    private int getSize(int type) {
        // 16 for both 16x16 icon kinds, 32 otherwise.
        if(type == BeanInfo.ICON_COLOR_16x16 || type == BeanInfo.ICON_MONO_16x16) {
            return 16;
        }
        return 32;
    }

    private ElneroLinkSpec getLinkSpec() {
        return LinkRegistry.getDefault().get(_link.getTypeName());
    }

    @Override
    protected Sheet createSheet() {
        Sheet sheet = LinkProperties.createBasicSheet(this, _link, getLinkSpec());
        // Uses the same find-info set as entity nodes, so both show the snippet in one place.
        PropertyUtils.addPartFindProperties(sheet, this, _snippet);
        return sheet;
    }
    
    @Override
    public Action[] getActions(boolean context) {
        return new Action[]{
            SystemAction.get(SelectNodesAction.class)
        };
    }
    
    @Override
    public Action getPreferredAction() {
        // Selecting the link is also the default action.
        return SystemAction.get(SelectNodesAction.class);
    }
}
