/*
 * Shows the registered machines as a tree table, with columns for status, author, description and
 * read-only state, and a toolbar filled from the context actions registered under the
 * MachineManager folder. The root's children come from AllMachinesChildFactory and are created
 * asynchronously, so a wait node appears first. NodeSelector waits until that has passed and then
 * selects a TAS node by name. The ExplorerManager holds the root and the selection, and the
 * component's lookup exposes both. refresh rebuilds the root and keeps the selection by display
 * name, and saveMachineSettings writes descriptors back to MachineRepository.
 */
package com.dalnono.elnero.automation.view;

import com.dalnono.elnero.automation.MachineDescriptor;
import com.dalnono.elnero.automation.MachineRepository;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.components.PanelWithMatteBorderAllSides;
import com.dalnono.elnero.util.ui.outline.OutlineViewPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.util.List;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

import org.openide.explorer.ExplorerManager;
import org.openide.explorer.ExplorerUtils;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.NodeEvent;
import org.openide.nodes.NodeListener;
import org.openide.nodes.NodeMemberEvent;
import org.openide.nodes.NodeReorderEvent;
import org.openide.util.ContextAwareAction;
import org.openide.util.Exceptions;
import org.openide.util.HelpCtx;
import org.openide.util.Utilities;
import org.openide.windows.TopComponent;

/**
 * Implements ExplorerManager.Provider so the outline view inside it and the actions built from its
 * lookup use _explorer as their manager.
 */
public class MachineManagerTopComponent extends TopComponent implements ExplorerManager.Provider {
    private OutlineViewPanel _view;
    private ExplorerManager _explorer;


    public MachineManagerTopComponent() {
        this(null);
    }

    /**
     * selectTas is the display name of a TAS node to select once the children have loaded; null or
     * empty selects nothing.
     */
    public MachineManagerTopComponent(String selectTas) {
        _view = new OutlineViewPanel("Name");
        _explorer = new ExplorerManager();
        initComponents();

        JPanel outerPanel = new PanelWithMatteBorderAllSides(new BorderLayout());
        outerPanel.add(_view);
        add(outerPanel, BorderLayout.CENTER);

        AbstractNode root = new AbstractNode(Children.create(new AllMachinesChildFactory(), true));
        root.addNodeListener(new NodeSelector(selectTas));
        _explorer.setRootContext(root);
        // The array pairs each property name with its column label, so the column model below
        // holds 0 Name, 1 Status, 2 Author, 3 Description and 4 Read-only.
        _view.getView().setPropertyColumns(new String[]{"status", "Status", "author", "Author", "description", "Description", "readonly", "Read-only"});
        
        _view.getView().setPropertyColumnDescription("status", "Indicates whether this machine is active or not");
        _view.getView().setPropertyColumnDescription("author", "Author who created this machine");
        _view.getView().setPropertyColumnDescription("description", "Description of the machine");
        _view.getView().setPropertyColumnDescription("readonly", "Indicates whether this machine is editable");

        // Name prefers 170 pixels, Status stays between 30 and 60, Author prefers 40, Description
        // prefers 300 and Read-only stays between 30 and 70; resizing a column adjusts only the
        // columns after it.
        _view.getView().getOutline().setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        TableColumnModel columns = _view.getView().getOutline().getColumnModel();
        columns.getColumn(0).setPreferredWidth(170);
        columns.getColumn(1).setMinWidth(30);
        columns.getColumn(1).setMaxWidth(60);
        columns.getColumn(2).setPreferredWidth(40);
        columns.getColumn(3).setPreferredWidth(300);
        columns.getColumn(4).setMinWidth(30);
        columns.getColumn(4).setMaxWidth(70);

        // Binding the explorer actions under the standard keys and putting the map into the lookup
        // makes global copy, cut, paste and delete act on the selected nodes; delete asks for
        // confirmation.
        ActionMap map = this.getActionMap();
        map.put("copy-to-clipboard", ExplorerUtils.actionCopy(_explorer));
        map.put("cut-to-clipboard", ExplorerUtils.actionCut(_explorer));
        map.put("paste-from-clipboard", ExplorerUtils.actionPaste(_explorer));
        map.put("delete", ExplorerUtils.actionDelete(_explorer, true));
        associateLookup(ExplorerUtils.createLookup(_explorer, map));

        // Runs after associateLookup because context-aware toolbar actions capture getLookup(),
        // which must already be the explorer lookup.
        this.addActions();
    }

    @Override
    public HelpCtx getHelpCtx() {
        return null;
    }

    @Override
    public int getPersistenceType() {
        return PERSISTENCE_NEVER;
    }

    @Override
    public ExplorerManager getExplorerManager() {
        return _explorer;
    }
    
    private void saveMachineSettings(Node[] items) {
        for (Node item : items) { 
            saveMachineSetting(item);
        }
    }
    
    protected void saveMachineSettings() {
        Node[] allNodes = _explorer.getRootContext().getChildren().getNodes();
        saveMachineSettings(allNodes);
    }
    
    /**
     * Nodes without a MachineDescriptor are skipped, and an IOException is printed, so a failed
     * update does not stop the remaining nodes from being saved.
     */
    private void saveMachineSetting(Node item) {
        MachineRepository registry = MachineRepository.getDefault();
        MachineDescriptor info = null;
        info = item.getLookup().lookup(MachineDescriptor.class);
        if (info != null) {
            try {
                registry.update(info);
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    private void initComponents() {
        setLayout(new BorderLayout());
    }

    /**
     * Selects the first top-level node whose TransformServerInfo display name equals tasName
     * exactly, and then stops; an unmatched name leaves the selection unchanged, and a vetoed
     * selection is printed.
     */
    private void doSelectTas(String tasName) {
        try {
            if (!StringUtilities.isNullOrEmpty(tasName)) {
                Node[] allNodes = _explorer.getRootContext().getChildren().getNodes();
                for (Node node : allNodes) {
                    TransformServerInfo tas = node.getLookup().lookup(TransformServerInfo.class);
                    if (tas != null && tas.getDisplayName().equals(tasName)) {
                        _explorer.setSelectedNodes(new Node[]{node});
                        return;
                    }
                }
            }
        } catch (PropertyVetoException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * Walks the registered actions from last to first. Each context-aware action gets an instance
     * bound to this component's lookup, so it follows the explorer selection.
     */
    private void addActions() {
        List actions = Utilities.actionsForPath("Elnero/ContextActions/MachineManager");
        for (int i = actions.size() - 1; i >= 0; i--) {
            Action action = (Action) actions.get(i);
            if (action instanceof ContextAwareAction) {
                action = ((ContextAwareAction) action).createContextAwareInstance(getLookup());
            }
            _view.addToToolbarLeft(action);
        }
    }

    /**
     * Selects the given node once the wait node has been removed and the
     * real children have been added.
     */
    private class NodeSelector implements NodeListener {
        /**
         * Starts true because the first child that the asynchronous root reports is the wait node.
         */
        private boolean waiting = true;
        private boolean nodesLoaded = false;
        private String selection;
        
        public NodeSelector(String defaultSelection) {
            selection = defaultSelection;
        }
        
        public void doSelection(String nodeName) {
            
            doSelectTas(nodeName);
        }

        /**
         * Example: the wait node is added (still waiting, so ignored), then removed (waiting
         * becomes false), then the machine nodes are added (selection runs and nodesLoaded is
         * set). Any later addition does nothing.
         */
        public void childrenAdded(NodeMemberEvent nme) {
            if (!waiting && !nodesLoaded) {
                nodesLoaded = true;
                doSelection(selection);
            }
        }

        public void childrenRemoved(NodeMemberEvent nme) {
            if (waiting) {
                waiting = false;
            }
        }

        public void childrenReordered(NodeReorderEvent nre) {
        }

        public void nodeDestroyed(NodeEvent ne) {
        }

        public void propertyChange(PropertyChangeEvent pce) {
        }
    }

    /**
     * Forwards every Action call to the delegate. After the delegate's actionPerformed returns, it
     * calls refresh(), so the tree is rebuilt and the selected TAS is kept by name.
     */
    private class RefreshingActionWrapper implements Action {

        private Action _delegate;

        public RefreshingActionWrapper(Action action) {
            _delegate = action;
        }

        @Override
        public Object getValue(String key) {
            return _delegate.getValue(key);
        }

        @Override
        public void putValue(String key, Object value) {
            _delegate.putValue(key, value);
        }

        @Override
        public void setEnabled(boolean b) {
            _delegate.setEnabled(b);
        }

        @Override
        public boolean isEnabled() {
            return _delegate.isEnabled();
        }

        @Override
        public void addPropertyChangeListener(PropertyChangeListener listener) {
            _delegate.addPropertyChangeListener(listener);
        }

        @Override
        public void removePropertyChangeListener(PropertyChangeListener listener) {
            _delegate.removePropertyChangeListener(listener);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            _delegate.actionPerformed(e);
            refresh();
        }
    }
    
    /**
     * The new root loads its children again from the factory. Unlike the constructor, it attaches
     * a NodeSelector only when a name is given.
     */
    public void refresh(String selectTas) {
        AbstractNode root = new AbstractNode(Children.create(new AllMachinesChildFactory(), true));
        if (selectTas != null) {
            root.addNodeListener(new NodeSelector(selectTas));
        }
        _explorer.setRootContext(root);
    }
    
    /**
     * Only the first selected node counts; its TransformServerInfo display name, if it has one, is
     * selected again after the rebuild.
     */
    public void refresh() {
        String selectedTas = null;
        Node[] node = _explorer.getSelectedNodes();        
        if (node.length > 0) {
             TransformServerInfo tas = node[0].getLookup().lookup(TransformServerInfo.class);
             if (tas != null) {
                selectedTas = tas.getDisplayName();
             }
        }
        refresh(selectedTas);
    }
}
