/*
 * The tab listing transform servers in an outline view, with columns for status, input constraint,
 * hub items and description. Edits reach the server registry in two ways. Whenever the selection
 * changes, each server info behind a node that was previously selected is put back into
 * TransformServerRegistry. saveTasSettings() does the same for every top-level node when the
 * dialog closes. Refreshing rebuilds the whole node tree from a new child factory, and a node
 * selector on the new root reselects a server by display name.
 */
package com.dalnono.elnero.transform.manager;

import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.transform.descriptor.TransformServerRegistry;
import com.dalnono.elnero.transform.manager.nodes.AllTasesChildFactory;
import com.dalnono.elnero.transform.manager.nodes.TransformProperties;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.AbstractNodeSelector;
import com.dalnono.elnero.util.ui.outline.OutlineViewPanel;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;

import javax.swing.ActionMap;
import javax.swing.JTable;

import org.openide.explorer.ExplorerManager;
import org.openide.explorer.ExplorerUtils;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.windows.TopComponent;

public class TasManagerTopComponent extends TopComponent implements ExplorerManager.Provider {

    /**
     * The tree column's header is "Name", and the property columns follow it.
     */
    private final OutlineViewPanel _view = new OutlineViewPanel("Name");
    private final ExplorerManager _explorer = new ExplorerManager();

    public TasManagerTopComponent() {
        this((String) null);
    }

    /**
     * selectTas may be null, and then no server is preselected.
     */
    public TasManagerTopComponent(String selectTas) {
        initComponents();

        add(_view, BorderLayout.CENTER);

        // A new factory per root, created with asynchronous set to false, so children are built on
        // the caller's thread when first asked for.
        final AbstractNode root = new AbstractNode(Children.create(new AllTasesChildFactory(), false));
        // The selector is a node listener on the root, and its doSelection forwards the name to
        // doSelectTas.
        root.addNodeListener(new NodeSelector(selectTas));
        _explorer.setRootContext(root);

        _view.getView().setProperties(new Node.Property[]{
                    TransformProperties.status(),
                    TransformProperties.inputConstraint(),
                    TransformProperties.hubItems(),
                    TransformProperties.description()
                });
        // The widths cover five columns: index 0 is the tree column and indexes 1 to 4 are the
        // four properties in the order set above.
        _view.getView().getOutline().setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        _view.getView().getOutline().getColumnModel().getColumn(0).setPreferredWidth(200);
        _view.getView().getOutline().getColumnModel().getColumn(1).setPreferredWidth(60);
        _view.getView().getOutline().getColumnModel().getColumn(2).setPreferredWidth(60);
        _view.getView().getOutline().getColumnModel().getColumn(3).setPreferredWidth(100);
        _view.getView().getOutline().getColumnModel().getColumn(4).setPreferredWidth(330);

        // Binding the explorer actions under these keys and exposing them through the lookup lets
        // the global copy, cut, paste and delete actions act on the selected nodes.
        ActionMap map = getActionMap();
        map.put("copy-to-clipboard", ExplorerUtils.actionCopy(_explorer));
        map.put("cut-to-clipboard", ExplorerUtils.actionCut(_explorer));
        map.put("paste-from-clipboard", ExplorerUtils.actionPaste(_explorer));
        map.put("delete", ExplorerUtils.actionDelete(_explorer, true));

        associateLookup(ExplorerUtils.createLookup(_explorer, map));

        _explorer.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // The old value is the selection being left, so a server edited in the property
                // sheet is stored as soon as the user selects something else.
                if (ExplorerManager.PROP_SELECTED_NODES.equals(evt.getPropertyName())) {
                    Node[] oldSelection = (Node[]) evt.getOldValue();
                    saveTasSettings(oldSelection);
                }
            }
        });
    }

    @Override
    public ExplorerManager getExplorerManager() {
        return _explorer;
    }

    private void saveTasSettings(Node[] items) {
        for (Node item : items) {
            saveTasSetting(item);
        }
    }

    /**
     * The controller calls this after the dialog closes so that edits to the still-selected node
     * are kept too; only the root's direct children are visited.
     */
    protected void saveTasSettings() {
        Node[] allNodes = _explorer.getRootContext().getChildren().getNodes();
        saveTasSettings(allNodes);
    }

    private void saveTasSetting(final Node item) {
        final TransformServerRegistry registry = TransformServerRegistry.getDefault();
        // Nodes without a TransformServerInfo in their lookup are skipped.
        final TransformServerInfo info = item.getLookup().lookup(TransformServerInfo.class);
        if (info != null) {
            registry.put(info);
        }
    }

    private void initComponents() {

        setLayout(new BorderLayout());
    }
    
    private class NodeSelector extends AbstractNodeSelector {
        
        public NodeSelector(String defaultSelection) {
            super(defaultSelection);
        }

        @Override
        public void doSelection(String nodeName) {
            doSelectTas(nodeName);
        }
    }
    
    /**
     * Selection needs an exact display-name match and takes the first node that matches; a null or
     * empty name selects nothing, and a vetoed selection is only logged.
     */
    private void doSelectTas(String tasName) {
        try {
            if (!StringUtilities.isNullOrEmpty(tasName)) {
                Node[] allNodes = _explorer.getRootContext().getChildren().getNodes();
                for (Node node : allNodes) {
                    TransformServerInfo tas = node.getLookup().lookup(TransformServerInfo.class);
                    if(tas != null && tas.getDisplayName().equals(tasName)) {
                        _explorer.setSelectedNodes(new Node[] {node});
                        return;
                    }
                }
            }
        } catch (PropertyVetoException ex) {
            Exceptions.printStackTrace(ex);
        }
    }
    
    /**
     * Swapping the root context drops the old node tree; a selector is attached only when there is
     * a name to reselect.
     */
    public void refresh(String selectTas) {
        AbstractNode root = new AbstractNode(Children.create(new AllTasesChildFactory(), false));
        if(selectTas != null) {
            root.addNodeListener(new NodeSelector(selectTas));
        }
        _explorer.setRootContext(root);
    }
    
    /**
     * Keeps the display name of the first selected server, if any, so the same server is selected
     * again after the rebuild.
     */
    public void refresh() {
        String selectedTas = null;        
        Node[] node = _explorer.getSelectedNodes();
        if (node.length>0) {
            TransformServerInfo tas = node[0].getLookup().lookup(TransformServerInfo.class);            
            if (tas != null) {
                selectedTas = tas.getDisplayName();
            }
        }
        refresh(selectedTas);
    }
}
