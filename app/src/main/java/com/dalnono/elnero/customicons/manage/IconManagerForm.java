/*
 * Shows the registered icons as a filterable tree on the left and the details of the picked icon
 * on the right. Selection changes in the explorer manager reach the details panel through
 * NodeSelectionListener, which also remembers the last icon picked. Between addNotify and
 * removeNotify a registry listener reacts to add, rename and alias events by selecting the
 * affected icon's node on the Swing event thread. The icon passed to the constructor is selected
 * when the component is added. initComponents must run before the rest of the constructor, which
 * hands toolbar actions and a filter to the outline panel it creates.
 */
package com.dalnono.elnero.customicons.manage;

import com.dalnono.elnero.customicons.actions.AddIconAction;
import com.dalnono.elnero.customicons.actions.DeleteIconsAction;
import com.dalnono.elnero.customicons.nodes.IconNode;
import com.dalnono.elnero.customicons.nodes.IconRootNode;
import com.dalnono.elnero.imgfactoryapi.IconRegistry;
import com.dalnono.elnero.imgfactoryapi.RegistryIcon;
import com.dalnono.elnero.imgfactoryapi.WrappedRegistryIcon;
import com.dalnono.elnero.util.ui.outline.OutlineViewPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.Optional;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.openide.explorer.ExplorerManager;
import org.openide.explorer.ExplorerUtils;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.HelpCtx;
import org.openide.util.actions.SystemAction;
import org.openide.windows.TopComponent;

/**
 * Form for managing the registered icons.
 */

public class IconManagerForm extends TopComponent implements ExplorerManager.Provider {

    /**
     * Holds the icon tree as its root context; the outline view and the delete action both work
     * through it, and its selection drives the details panel.
     */
    private final ExplorerManager _explorer;
    private final PropertyChangeListener _selectionListener;
    /**
     * Made anew in each addNotify and dropped in removeNotify, so it is registered with the
     * registry only while the component is attached.
     */
    private NewIconListener _iconListener;

    /**
     * Starts as the constructor argument and is replaced only when exactly one IconNode with an
     * icon is selected, so clearing the selection keeps the previous value.
     */
    private RegistryIcon _selectedIcon;
    private IconDetailsPanel _iconDetailsPanel;
    private OutlineViewPanel _outlineViewPanel;
    private JSplitPane jSplitPane1;

    /**
     * Creates new form IconManagerForm
     */
    public IconManagerForm(RegistryIcon selectedIcon) {
        // Must come first: _outlineViewPanel and _iconDetailsPanel are created here and used
        // below.
        initComponents();
        _selectedIcon = selectedIcon;

        _selectionListener = new NodeSelectionListener();

        IconRootNode iconRootNode = new IconRootNode();

        _explorer = new ExplorerManager();
        _explorer.setRootContext(iconRootNode);

        _explorer.addPropertyChangeListener(_selectionListener);

        ActionMap map = getActionMap();
        // The true argument makes the delete action ask for confirmation before removing the
        // selected nodes.
        Action actionDelete = ExplorerUtils.actionDelete(_explorer, true);
        map.put("delete", actionDelete);

        // The lookup carries the selected nodes and the action map, which lets context-aware
        // actions such as the delete-icons action below see the current selection.
        associateLookup(ExplorerUtils.createLookup(_explorer, map));

        // The delete-icons action is bound to this component's lookup so it acts on whatever nodes
        // are selected here.
        _outlineViewPanel.addToToolbarLeft(((DeleteIconsAction) (Object) SystemAction.get(DeleteIconsAction.class)).createContextAwareInstance(getLookup()));
        _outlineViewPanel.addToToolbarLeft(SystemAction.get(AddIconAction.class));

        _outlineViewPanel.setFilter(new IconNodeQuickFilter());
    }

    @Override
    public ExplorerManager getExplorerManager() {
        return _explorer;
    }

    @Override
    protected void componentActivated() {
        // Paired with componentDeactivated so the explorer's actions are live only while this
        // window is the active one.
        ExplorerUtils.activateActions(getExplorerManager(), true);
    }

    @Override
    protected void componentDeactivated() {
        ExplorerUtils.activateActions(getExplorerManager(), false);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        _iconListener = new NewIconListener();

        // Selects the initial icon's node at once; if the tree holds no matching node, nothing is
        // selected.
        if (_selectedIcon != null) {
            _iconListener.setSelectedIcon(_selectedIcon);
        }

        IconRegistry.getDefault().addPropertyChangeListener(_iconListener);
    }

    @Override
    public void removeNotify() {
        // Unregistered before super.removeNotify so a detached form no longer receives registry
        // events.
        IconRegistry.getDefault().removePropertyChangeListener(_iconListener);
        _iconListener = null;
        super.removeNotify();
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    /**
     * Depth-first search that matches by equals on the node's registry icon and returns the first
     * hit, or null. Passing true to getNodes asks for the full child list, so lazily built
     * children are created during the search.
     */
    private IconNode findIconNode(Node node, RegistryIcon icon) {
        if (node instanceof IconNode) {
            IconNode iconNode = (IconNode) node;
            if (iconNode.getIcon().getRegistryIcon().equals(icon)) {
                return iconNode;
            }
        }

        Children children = node.getChildren();
        for (Node child : children.getNodes(true)) {
            IconNode iconNode = findIconNode(child, icon);
            if (iconNode != null) {
                return iconNode;
            }
        }
        return null;
    }

    /**
     * Empty while no icon was passed in and none has been picked yet.
     */
    public Optional<RegistryIcon> getSelectedIcon() {
        return Optional.ofNullable(_selectedIcon);
    }

    private class NodeSelectionListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Every other explorer property change is ignored.
            if ("selectedNodes".equals(evt.getPropertyName())) {
                Node[] selectedNodes = (Node[]) evt.getNewValue();
                RegistryIcon icon = null;
                // An empty or multiple selection leaves icon null, which clears the details panel.
                // For example, selecting two nodes passes null to setIcon while _selectedIcon
                // keeps the earlier icon.
                if (selectedNodes != null && selectedNodes.length == 1) {
                    Node node = selectedNodes[0];
                    if (node instanceof IconNode) {
                        IconNode iconNode = (IconNode) node;
                        icon = iconNode.getIcon() == null ? null : iconNode.getIcon().getRegistryIcon();
                        if (icon != null) {
                            _selectedIcon = icon;
                        }
                    }
                }
                _iconDetailsPanel.setIcon(icon);
            }
        }
    }

    private class NewIconListener implements PropertyChangeListener {

        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            if (evt != null && evt.getPropertyName() != null) {
                switch (evt.getPropertyName()) {
                    // These six event names share one handling; any other name does nothing.
                    case "addedIcon":
                    case "renamedIcon":
                    case "replacedIconSize":
                    case "aliasesChanged":
                    case "aliasAdded":
                    case "aliasRemoved":
                        // the event may be fired from another thread
                        SwingUtilities.invokeLater(() -> {
                            final Object newValue = evt.getNewValue();
                            // The new value may be a wrapped or a plain registry icon; any other
                            // value, null included, selects nothing.
                            if (newValue instanceof WrappedRegistryIcon) {
                                WrappedRegistryIcon wrappedRegistryIcon = (WrappedRegistryIcon) newValue;
                                setSelectedIcon(wrappedRegistryIcon.getRegistryIcon());
                            } else if (newValue instanceof RegistryIcon) {
                                RegistryIcon registryIcon = (RegistryIcon) newValue;
                                setSelectedIcon(registryIcon);
                            }
                        });
                        break;
                }
            }
        }

        /**
         * Clearing the selection before setting it makes the explorer fire a selection change even
         * when that node was already selected, so the details panel is refreshed. A veto only gets
         * logged.
         */
        public void setSelectedIcon(RegistryIcon icon) {
            IconNode iconNode = findIconNode(_explorer.getRootContext(), icon);
            if (iconNode != null) {
                try {
                    _explorer.setSelectedNodes(new Node[0]);
                    _explorer.setSelectedNodes(new Node[]{iconNode});
                } catch (PropertyVetoException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        jSplitPane1 = new JSplitPane();
        _iconDetailsPanel = new IconDetailsPanel();
        _outlineViewPanel = new OutlineViewPanel("Icons");

        setBorder(BorderFactory.createEmptyBorder(2, 5, 0, 5));
        setPreferredSize(new Dimension(650, 550));
        setLayout(new BorderLayout());

        // The tree side starts 300 px wide out of the 650 px preferred width.
        jSplitPane1.setDividerLocation(300);
        jSplitPane1.setRightComponent(_iconDetailsPanel);
        jSplitPane1.setLeftComponent(_outlineViewPanel);

        add(jSplitPane1, BorderLayout.CENTER);

    }
}
