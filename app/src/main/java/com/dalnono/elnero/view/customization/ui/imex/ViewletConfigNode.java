/*
 * Root node of the viewlet selection tree: one ViewNode child per SelectableView, with the
 * ViewletConfig and the node itself in its lookup.
 */
package com.dalnono.elnero.view.customization.ui.imex;

import com.dalnono.elnero.importexport.ConfigFolderNode;

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

class ViewletConfigNode extends ConfigFolderNode {
    ViewletConfigNode(ViewletConfig viewletConfig, ViewletExistInfo existInfo) {
        this(viewletConfig, new InstanceContent(), existInfo);
    }

    private ViewletConfigNode(ViewletConfig viewletConfig, InstanceContent content, ViewletExistInfo existInfo) {
        super(new ViewletChildren(viewletConfig, existInfo), new AbstractLookup(content));

        addLookups(content, viewletConfig);

        setName("Viewlets");
        // For 3 views holding 7 viewlets in total this reads "3 Views (7 Viewlets)", counting
        // unchecked viewlets too.
        setShortDescription(viewletConfig.getSelectableViews().size() + " Views (" + viewletConfig.getViewletCount() + " Viewlets)");
        // Checked when any view is checked.
        setSelectedNonRecursive(!viewletConfig.getSelectedViews().isEmpty());        
    }

    private void addLookups(InstanceContent content, ViewletConfig viewletConfig) {
        content.add(viewletConfig);
        content.add(this);
    }

    private static class ViewletChildren extends Children.Keys<SelectableView> {
        private final ViewletExistInfo _existInfo;

        public ViewletChildren(ViewletConfig viewletConfig, ViewletExistInfo existInfo) {
            _existInfo = existInfo;
            // The keys are the config's own list, so its order sets the order of the child nodes.
            setKeys(viewletConfig.getSelectableViews());
        }

        @Override
        protected Node[] createNodes(SelectableView view) {
            // The same exist info, possibly null, is passed down to every view and viewlet node.
            ViewNode viewNode = new ViewNode(view, _existInfo);
            return new Node[]{viewNode};
        }
    }
}
