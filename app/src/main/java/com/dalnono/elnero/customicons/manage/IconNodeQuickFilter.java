/*
 * Extends the outline's text filter so that a leaf icon node also passes when one of its registry
 * icon's aliases contains the filter text. A node counts as a leaf when it has no children and has
 * a parent. The parent's display name serves as the category and the node's display name as the
 * icon name for a registry lookup. Nodes with children rely on the base filter alone.
 */
package com.dalnono.elnero.customicons.manage;

import com.dalnono.elnero.imgfactoryapi.IconRegistry;
import com.dalnono.elnero.imgfactoryapi.RegistryIcon;
import com.dalnono.elnero.imgfactoryapi.VirtualIcon;
import com.dalnono.elnero.util.ui.outline.NodeQuickFilter;

import java.util.Optional;
import java.util.Set;

import org.openide.nodes.Children;
import org.openide.nodes.Node;

public class IconNodeQuickFilter extends NodeQuickFilter {

    private final IconRegistry _iconRegistry;

    public IconNodeQuickFilter() {
        super();
        _iconRegistry = IconRegistry.getDefault();
    }

    @Override
    public boolean accept(Object obj) {
        boolean accept = super.accept(obj);
        if (obj instanceof Node) {
            Node node = (Node) obj;
            Children children = node.getChildren();
            // A null child container is treated the same as an empty one.
            if (children == null || children.getNodesCount() == 0) {
                Node parent = node.getParentNode();
                if (parent != null) {
                    String category = parent.getDisplayName();
                    String name = node.getDisplayName();
                    Optional<RegistryIcon> iconOpt = _iconRegistry.findRegistryIcon(new VirtualIcon(category, name));
                    if (iconOpt.isPresent()) {
                        // also accept leaf icons whose aliases match the filter text
                        Set<String> aliases = iconOpt.get().getAliases();
                        for (String alias : aliases) {
                            // Aliases are lowercased before the match, so the alias "Arrow Up"
                            // becomes "arrow up" and matches the filter text "up".
                            if (alias != null && alias.toLowerCase().contains(getText())) {
                                accept = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return accept;
    }

}
