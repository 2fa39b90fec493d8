/*
 * Shows a window split into two outline views. The left view lists all persisted transforms under
 * an "All Transforms" root, and the right view lists nodes from AllSetsChildFactory, filtered by
 * TransformSetQuickFilter. Each view sits in an ExplorerViewWrapper with its own ExplorerManager.
 * The constructor and refresh build fresh root nodes, and a NodeSelector on the sets root selects
 * a set by name. The transforms factory listens only while the window is displayed: addNotify and
 * removeNotify call onShow and onHide, and refresh keeps those calls paired when it replaces the
 * factory.
 */
package com.dalnono.elnero.transform.manager.sets;

import com.dalnono.elnero.transform.descriptor.TransformRepositoryRegistry;
import com.dalnono.elnero.transform.descriptor.TransformSet;
import com.dalnono.elnero.transform.descriptor.TransformSetRepository;
import com.dalnono.elnero.transform.manager.nodes.AllSetTransformsChildFactory;
import com.dalnono.elnero.transform.manager.nodes.AllSetsChildFactory;
import com.dalnono.elnero.transform.manager.nodes.TransformProperties;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.AbstractNodeSelector;
import com.dalnono.elnero.util.ui.outline.OutlineViewPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyVetoException;

import javax.swing.ActionMap;
import javax.swing.DropMode;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTable;

import org.openide.explorer.ExplorerManager;
import org.openide.explorer.ExplorerUtils;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.windows.TopComponent;

public class TransformSetManagerTopComponent extends TopComponent {
    private OutlineViewPanel _all = new OutlineViewPanel("Name");
    private OutlineViewPanel _sets = new OutlineViewPanel("Name");
    private ExplorerManager _allExplorer;
    private ExplorerManager _setExplorer;
    /**
     * This field is replaced on each refresh, and addNotify, removeNotify and refresh always call
     * onShow and onHide on the current factory.
     */
    private AllSetTransformsChildFactory _allSetTransformsChildFactory;
    private JSplitPane _leftRightSplit;

    public TransformSetManagerTopComponent() {
        this(null);
    }
    
    public TransformSetManagerTopComponent(String selectSet) {
        initComponents();

        // loadAllTransformsRoot also assigns _allSetTransformsChildFactory, which addNotify and
        // removeNotify depend on.
        AbstractNode rootNode = loadAllTransformsRoot();
        ExplorerViewWrapper view = new ExplorerViewWrapper(_all, rootNode);
        _allExplorer = view.getExplorerManager();
        // JSplitPane defaults to a horizontal split, where the top component is the left side and
        // the bottom component is the right side.
        _leftRightSplit.setTopComponent(view);

        _all.getView().setProperties(new Node.Property[] {
            TransformProperties.inputConstraint(),
            TransformProperties.output(),
            TransformProperties.description()
        });
        _all.getView().getOutline().setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        // Column 0 is the node name column and columns 1 to 3 are the three properties set above,
        // so these indices must follow that array.
        _all.getView().getOutline().getColumnModel().getColumn(0).setPreferredWidth(150);
        _all.getView().getOutline().getColumnModel().getColumn(1).setPreferredWidth(60);
        _all.getView().getOutline().getColumnModel().getColumn(2).setPreferredWidth(60);
        _all.getView().getOutline().getColumnModel().getColumn(3).setPreferredWidth(60);
        // The "All Transforms" root is shown as a row itself, not just its children.
        _all.getView().getOutline().setRootVisible(true);
        _all.getView().getOutline().setDragEnabled(true);
        _all.getView().getOutline().setDropMode(DropMode.ON);

        // false creates the children synchronously, so the set nodes already exist when
        // doSelectSet walks them at the end of the constructor.
        AbstractNode root = new AbstractNode(Children.create(new AllSetsChildFactory(), false));
        // The listener covers set nodes that appear later by passing selectSet to doSelectSet.
        root.addNodeListener(new NodeSelector(selectSet));
        view = new ExplorerViewWrapper(_sets, root);
        _setExplorer = view.getExplorerManager();
        _leftRightSplit.setBottomComponent(view);
        
        _sets.getView().setProperties(new Node.Property[] {
            TransformProperties.inputConstraint(),
            TransformProperties.description()
        });
        _sets.getView().getOutline().setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        // This view has three columns: the name plus the two properties set above.
        _sets.getView().getOutline().getColumnModel().getColumn(0).setPreferredWidth(150);
        _sets.getView().getOutline().getColumnModel().getColumn(1).setPreferredWidth(60);
        _sets.getView().getOutline().getColumnModel().getColumn(2).setPreferredWidth(80);
        _sets.setFilter(new TransformSetQuickFilter());
        _sets.getView().getOutline().setDragEnabled(true);
        _sets.getView().getOutline().setDropMode(DropMode.ON);

        _sets.addToToolbarLeft(NewTransformSetAction.instance());

        // Selects the set right away as well, in case its node already exists.
        if(selectSet != null) {
            doSelectSet(selectSet);
        }
    }
    
    @Override
    public void addNotify() {
        super.addNotify();
        // onShow and onHide are paired with the window being added and removed, so the factory
        // only listens while the window is displayed.
        _allSetTransformsChildFactory.onShow();
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        _allSetTransformsChildFactory.onHide();
    }

    private AbstractNode loadAllTransformsRoot() {
        _allSetTransformsChildFactory = new AllSetTransformsChildFactory(TransformRepositoryRegistry.PERSISTED);
        AbstractNode rootNode = new AbstractNode(Children.create(_allSetTransformsChildFactory, false));
        rootNode.setIconBaseWithExtension("com/dalnono/elnero/transform/manager/sets/TransformSet.png");
        rootNode.setDisplayName("All Transforms");
        return rootNode;
    }
    
    private void saveTransformSets(Node[] items) {
        for (Node item : items) {
            saveTransformSet(item);
        }
    }
    
    public void saveTransformSets() {
        // Only the direct children of the sets root are saved. Nodes without a TransformSet, or
        // whose set is not dirty, are skipped.
        Node[] allNodes = _setExplorer.getRootContext().getChildren().getNodes();
        saveTransformSets(allNodes);
    }
    
    private void saveTransformSet(Node item) {
        TransformSet set = item.getLookup().lookup(TransformSet.class);
        if(set != null && set.isDirty()) {
            TransformSetRepository.getDefault().put(set);
        }
    }

    private void doSelectSet(String setName) {
        try {
            // A null or empty name selects nothing. Otherwise the first top-level node whose set
            // name matches exactly is selected and the search stops. A vetoed selection is only
            // logged.
            if(!StringUtilities.isNullOrEmpty(setName)) {
                Node[] allNodes = _setExplorer.getRootContext().getChildren().getNodes();
                for (Node node : allNodes) {
                    TransformSet set = node.getLookup().lookup(TransformSet.class);
                    if(set != null && set.getName().equals(setName)) {
                        _setExplorer.setSelectedNodes(new Node[]{node});
                        return;
                    }
                }
            }
        } catch (PropertyVetoException ex){
            Exceptions.printStackTrace(ex);
        }
    }
    
    public void refresh(String selectSet) {
        // While the window is shown, the replaced factory stops listening and the new one starts.
        boolean shown = isDisplayable();
        if(shown) {
            _allSetTransformsChildFactory.onHide();
        }
        // The old factory is hidden before it is replaced and the new one is shown afterwards, so
        // exactly one factory is listening while the window is displayed.
        AbstractNode rootNode = loadAllTransformsRoot();
        if(shown) {
            _allSetTransformsChildFactory.onShow();
        }
        _allExplorer.setRootContext(rootNode);
        
        AbstractNode root = new AbstractNode(Children.create(new AllSetsChildFactory(), false));
        // Without a name no listener is attached, so the new sets root starts with nothing
        // selected.
        if(selectSet != null) {
            root.addNodeListener(new NodeSelector(selectSet));
        }
        _setExplorer.setRootContext(root);
    }
    
    public void refresh() {
        String selectSet = null;
        // Only the set name of the first selected node is kept. If that node has no TransformSet,
        // the views are rebuilt without reselecting anything.
        Node[] node = _setExplorer.getSelectedNodes();
        if(node.length > 0) {
            TransformSet set = node[0].getLookup().lookup(TransformSet.class);
            if(set != null) {
                selectSet = set.getName();
            }
        }
        
        refresh(selectSet);
    }
    
    private class NodeSelector extends AbstractNodeSelector {
        public NodeSelector(String defaultSelection){
            super(defaultSelection);
        }

        public void doSelection(String nodeName) {
            // Passes the name chosen by the base class to doSelectSet, which selects the matching
            // set node.
            doSelectSet(nodeName);
        }
    }

    /**
     * Gives each outline view its own ExplorerManager, which the view finds through
     * ExplorerManager.Provider. It also supplies a lookup built from that manager's selection,
     * with a delete action bound under "delete".
     */
    private static class ExplorerViewWrapper extends JPanel implements ExplorerManager.Provider, Lookup.Provider {
        private ExplorerManager _explorer = new ExplorerManager();
        private Lookup _lookup;

        public ExplorerViewWrapper(Component component, Node root) {
            setLayout(new BorderLayout());
            add(component, BorderLayout.CENTER);
            _explorer.setRootContext(root);

            ActionMap map = getActionMap();
            // true makes the delete action ask for confirmation before deleting the selected
            // nodes.
            map.put("delete", ExplorerUtils.actionDelete(_explorer, true));
            associateLookup(ExplorerUtils.createLookup(_explorer, map));
        }

        public ExplorerManager getExplorerManager() {
            return _explorer;
        }

        private void associateLookup(Lookup lookup) {
            // The lookup can be set only once, and a second call throws.
            if (_lookup == null) {
                _lookup = lookup;
            } else {
                throw new IllegalArgumentException("associateLookup can only be called once");
            }
        }

        public Lookup getLookup() {
            return _lookup;
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        _leftRightSplit = new JSplitPane();

        setPreferredSize(new Dimension(700, 600));
        setLayout(new BorderLayout());

        // The divider starts 450 pixels from the left edge of the 700-pixel preferred width.
        _leftRightSplit.setDividerLocation(450);
        add(_leftRightSplit, BorderLayout.CENTER);

    }// </editor-fold>//GEN-END:initComponents
}
