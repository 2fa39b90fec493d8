/*
 * Leaf node for one viewlet in the selection tree: it shows the viewlet's name, marked when an
 * equal viewlet is already registered for the view, keeps its checked state in the
 * SelectableViewlet from its lookup, and takes its icon from ViewletIconProvider.
 */
package com.dalnono.elnero.view.customization.ui.imex;

import com.dalnono.elnero.importexport.ConfigNode;
import com.dalnono.elnero.view.customization.ui.ViewletIconProvider;

import java.awt.Image;

import org.openide.nodes.Children;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

class ViewletNode extends ConfigNode {

    /**
     * Set false only for viewlets whose registered counterpart is read-only.
     */
    private boolean _isCheckEnabled;

    public ViewletNode(String viewID, SelectableViewlet viewlet, ViewletExistInfo existInfo) {
        this(viewID, viewlet, new InstanceContent(), existInfo);
    }

    private ViewletNode(String viewID, SelectableViewlet viewlet, InstanceContent content, ViewletExistInfo existInfo) {
        super(Children.LEAF, new AbstractLookup(content));
        _isCheckEnabled = true;
        // Must precede setSelectedNonRecursive, whose override looks the SelectableViewlet up in
        // the lookup.
        addLookups(content, viewlet);
        String displayName = viewlet.getViewlet().getName();
        // existInfo is null when the tree is built without exist info, and then names stay
        // unmarked; a registered editable viewlet named Foo shows as "<exist> Foo".
        if (existInfo != null && existInfo.exist(viewID, viewlet.getViewlet())) {
            if (existInfo.isReadOnly(viewID, viewlet.getViewlet())) {
                displayName = "<read-only> " + displayName;
                _isCheckEnabled = false;
            } else {
                displayName = "<exist> " + displayName;
            }
        }

        setDisplayName(displayName);
        setShortDescription("");
        setSelectedNonRecursive(viewlet.isSelected());
    }

    public boolean isCheckEnabled() {
        return _isCheckEnabled;
    }

    private void addLookups(InstanceContent content, SelectableViewlet viewlet) {
        content.add(viewlet);
        content.add(this);
    }

    @Override
    final public void setSelectedNonRecursive(Boolean select) {
        // Only a change is applied, and it is copied into the SelectableViewlet so export and
        // import act on it.
        if (!isSelected().equals(select)) {
            super.setSelectedNonRecursive(select);
            SelectableViewlet viewlet = getLookup().lookup(SelectableViewlet.class);
            viewlet.setSelected(select);
        }
    }

    @Override
    public Image getIcon(int type) {
        SelectableViewlet viewlet = getLookup().lookup(SelectableViewlet.class);
        return ViewletIconProvider.getIcon(viewlet.getViewlet()).getImage();
    }
}
