/*
 * Tree node for one view in the import/export selection tree: its children are one ViewletNode per
 * viewlet, and its checked state is mirrored into the SelectableView it carries in its lookup.
 */
package com.dalnono.elnero.view.customization.ui.imex;

import com.dalnono.elnero.importexport.ConfigFolderNode;

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

public class ViewNode extends ConfigFolderNode {

    ViewNode(SelectableView view, ViewletExistInfo existInfo) {
        this(view, new InstanceContent(), existInfo);
    }

    private ViewNode(SelectableView view, InstanceContent content, ViewletExistInfo existInfo) {
        super(new ViewletChildren(view, existInfo), new AbstractLookup(content));

        // Must run before setSelectedNonRecursive below, because the override finds the
        // SelectableView through the lookup and would get null without it.
        addLookups(content, view);

        setName(view.getViewID());
        // A view of three viewlets reads "3 Viewlet".
        setShortDescription(view.size() + " Viewlet");
        setSelectedNonRecursive(view.isSelected());
    }

    private void addLookups(InstanceContent content, SelectableView view) {
        content.add(view);
        content.add(this);
    }

    @Override
    final public void setSelectedNonRecursive(Boolean select) {
        // Does nothing when the state is unchanged; otherwise it updates the node and copies the
        // value into the SelectableView, so export and import see the user's choice.
        if (!isSelected().equals(select)) {
            super.setSelectedNonRecursive(select);
            SelectableView view = getLookup().lookup(SelectableView.class);
            view.setSelected(select);
        }
    }

    @Override
    protected boolean unselectWhenNoSelectedChildren() {
        // Answers the ConfigFolderNode query with true for every view node.
        return true;
    }

    private static class ViewletChildren extends Children.Keys<SelectableViewlet> {
        private String _viewID;
        private ViewletExistInfo _existInfo;

        public ViewletChildren(SelectableView view, ViewletExistInfo existInfo) {
            _viewID = view.getViewID();
            _existInfo = existInfo;
            // The SelectableView itself is the key list, so each of its viewlets becomes one child
            // key and one ViewletNode.
            setKeys(view);
        }

        @Override
        protected Node[] createNodes(SelectableViewlet viewlet) {
            ViewletNode viewletNode = new ViewletNode(_viewID, viewlet, _existInfo);
            return new Node[]{viewletNode};
        }
    }
}
