/*
 * The transforms tab: an outline of all transforms at the top, with a detail view and a property
 * sheet side by side below it. Nodes come from an AllTransformsChildFactory. That factory is told
 * when the component is shown and hidden, and refresh swaps it for a new one. Whenever the
 * selection changes, the settings of each previously selected transform are written to its
 * repository. saveTransformSettings() does the same for all top-level nodes when the dialog
 * closes. A toolbar "new" action creates a transform and rebuilds the list with it selected.
 */
package com.dalnono.elnero.transform.manager;

import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformRepository;
import com.dalnono.elnero.transform.descriptor.TransformRepositoryRegistry;
import com.dalnono.elnero.transform.manager.detail.TransformDetailView;
import com.dalnono.elnero.transform.manager.nodes.AllTransformsChildFactory;
import com.dalnono.elnero.transform.manager.nodes.TransformProperties;
import com.dalnono.elnero.transform.manager.propertysheet.PropertySheetPanel;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.AbstractNodeSelector;
import com.dalnono.elnero.util.ui.outline.OutlineViewPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;

import javax.swing.ActionMap;
import javax.swing.JSplitPane;

import org.openide.explorer.ExplorerManager;
import org.openide.explorer.ExplorerUtils;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.windows.TopComponent;

public class TransformManagerTopComponent extends TopComponent implements ExplorerManager.Provider {

    private final ExplorerManager _explorer = new ExplorerManager();
    /**
     * These fields are assigned in the constructor and in initComponents rather than at
     * declaration, because the split panes must exist before the views are placed in them.
     */
    private OutlineViewPanel _view;
    private PropertySheetPanel _properties;
    private TransformDetailView _detail;
    /**
     * Replaced on each refresh; addNotify, removeNotify and refresh all act on whichever factory
     * is current.
     */
    private AllTransformsChildFactory _allTransformsChildFactory;
    private NewActionWrapper _newAction;
    private JSplitPane _leftRightSplit;
    private JSplitPane _topBottomSplit;

    public TransformManagerTopComponent() {
        this(null);
    }

    /**
     * defaultTransform is a transform name to preselect and may be null.
     */
    public TransformManagerTopComponent(String defaultTransform) {
        // Must run first, because it creates the two split panes that the lines below fill.
        initComponents();

        _view = new OutlineViewPanel("Transform");
        _properties = new PropertySheetPanel();
        // The detail view is given this component.
        _detail = new TransformDetailView(this);

        _view.addToToolbarLeft(getNewActionWrapperInstance());
        
        // Layout: the outline on top; below it the detail view on the left and the property sheet
        // on the right.
        _leftRightSplit.setRightComponent(_properties);
        _leftRightSplit.setLeftComponent(_detail);
        _topBottomSplit.setTopComponent(_view);

        // The first factory is built from these two repository names, while refresh builds later
        // ones from TransformRepositoryRegistry.PERSISTED.
        String[] repos = {
            "Local",
            "Remote"
        };
        
        _allTransformsChildFactory = new AllTransformsChildFactory(repos, true);
        AbstractNode root = new AbstractNode(Children.create(_allTransformsChildFactory, false));
        // The selector is added even when defaultTransform is null.
        root.addNodeListener(new NodeSelector(defaultTransform));
        _explorer.setRootContext(root);

        _explorer.addPropertyChangeListener(evt -> {
            if (ExplorerManager.PROP_SELECTED_NODES.equals(evt.getPropertyName())) {
                // The old value is the selection being left, so that transform's settings are
                // stored as soon as another node is selected.
                Node[] oldSelection = (Node[]) evt.getOldValue();
                saveTransformSettings(oldSelection);
            }
        });

        _view.getView().setProperties(new Node.Property[]{
            TransformProperties.status(),
            TransformProperties.location(),
            TransformProperties.defaultSet(),
            TransformProperties.inputConstraint(),
            TransformProperties.output()});
        // Six columns: index 0 is the tree column and indexes 1 to 5 are the five properties in
        // the order set above.
        _view.getView().getOutline().getColumnModel().getColumn(0).setPreferredWidth(350);
        _view.getView().getOutline().getColumnModel().getColumn(1).setPreferredWidth(60);
        _view.getView().getOutline().getColumnModel().getColumn(2).setPreferredWidth(100);
        _view.getView().getOutline().getColumnModel().getColumn(3).setPreferredWidth(120);
        _view.getView().getOutline().getColumnModel().getColumn(4).setPreferredWidth(180);
        _view.getView().getOutline().getColumnModel().getColumn(5).setPreferredWidth(180);

        // Only copy, paste and delete are bound here; these keys and the explorer lookup connect
        // the global actions to the selected nodes.
        ActionMap map = getActionMap();
        map.put("copy-to-clipboard", ExplorerUtils.actionCopy(_explorer));
        map.put("paste-from-clipboard", ExplorerUtils.actionPaste(_explorer));
        map.put("delete", ExplorerUtils.actionDelete(_explorer, true));
        
        associateLookup(ExplorerUtils.createLookup(_explorer, map));
        
        // Selects right away among the nodes the root gives now; the selector listening on the
        // root calls this same method.
        doSelectTransform(defaultTransform);
    }

    /**
     * Created once, so the toolbar always holds the same wrapper instance.
     */
    private NewActionWrapper getNewActionWrapperInstance(){
        if (_newAction == null) {
            _newAction = new NewActionWrapper();
        }
        return _newAction;
    }

    /**
     * Keeps the inherited name and icon but adds a refresh after creating; creation itself goes
     * through the shared NewTransformAction instance, not through this wrapper.
     */
    private class NewActionWrapper extends NewTransformAction{
        @Override
        public void actionPerformed(ActionEvent ae) {
            TransformDefinition def = NewTransformAction.instance().newTransform();
            // A null definition leaves the list as it is; otherwise the tree is rebuilt and the
            // new transform is selected by name.
            if(def != null){
                TransformManagerTopComponent.this.refresh(def.getName());
            }
        }
    }
    
    /**
     * The current factory is told when the component is shown and hidden; refresh hands the shown
     * state over to the factory it builds.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        _allTransformsChildFactory.onShow();
    }
    
    @Override
    public void removeNotify() {
        super.removeNotify();
        _allTransformsChildFactory.onHide();
    }
    
    /**
     * Rebuilds the whole node tree, and a null name just rebuilds with no reselection.
     */
    public void refresh(String selectTransform) {
        // While the window is shown, the replaced factory stops listening and the new one starts.
        boolean shown = isDisplayable();
        if(shown) {
            _allTransformsChildFactory.onHide();
        }
        // Every refresh makes a new factory over the persisted repositories.
        _allTransformsChildFactory = new AllTransformsChildFactory(TransformRepositoryRegistry.PERSISTED, true);
        if(shown) {
            _allTransformsChildFactory.onShow();
        }
        AbstractNode root = new AbstractNode(Children.create(_allTransformsChildFactory, false));
        if(selectTransform != null){
            root.addNodeListener(new NodeSelector(selectTransform));
        }
        _explorer.setRootContext(root);
    }
    
    /**
     * Keeps the name of the first selected transform, if any, so it is selected again after the
     * rebuild.
     */
    public void refresh() {
        String selectedTransform = null;
        Node[] node = _explorer.getSelectedNodes();
        if (node.length > 0) {
            TransformDefinition def = node[0].getLookup().lookup(TransformDefinition.class);
            if (def != null) {
                selectedTransform = def.getName();
            }
        }

        refresh(selectedTransform);
    }

    @Override
    public ExplorerManager getExplorerManager() {
        return _explorer;
    }

    /**
     * The controller calls this after the dialog closes; only the root's direct children are
     * visited.
     */
    protected void saveTransformSettings() {
        Node[] allNodes = _explorer.getRootContext().getChildren().getNodes();
        saveTransformSettings(allNodes);
    }

    /**
     * Static, because it works only from the nodes passed in.
     */
    private static void saveTransformSettings(Node[] items) {
        for (Node item : items) {
            saveTransformSetting(item);
        }
    }

    /**
     * A node without a TransformDefinition in its lookup is skipped; otherwise the repository
     * named by the definition stores its settings.
     */
    private static void saveTransformSetting(Node item) {
        TransformDefinition def = item.getLookup().lookup(TransformDefinition.class);
        if (def != null) {
            TransformRepositoryRegistry registry = TransformRepositoryRegistry.getDefault();
            TransformRepository repository = registry.getRepository(def.getRepositoryName());
            repository.updateSettings(def);
        }
    }

    private void initComponents() {
        _topBottomSplit = new JSplitPane();
        _leftRightSplit = new JSplitPane();

        setMinimumSize(new java.awt.Dimension(400, 400));
        setPreferredSize(new java.awt.Dimension(700, 600));
        setLayout(new java.awt.BorderLayout());

        // The outline gets the top 320 pixels at first, and the detail view is 500 pixels wide.
        _topBottomSplit.setDividerLocation(320);
        _topBottomSplit.setOrientation(JSplitPane.VERTICAL_SPLIT);
        _topBottomSplit.setMinimumSize(new java.awt.Dimension(500, 500));
        _topBottomSplit.setPreferredSize(new java.awt.Dimension(800, 600));

        _leftRightSplit.setDividerLocation(500);
        _leftRightSplit.setPreferredSize(new java.awt.Dimension(550, 400));

        _topBottomSplit.setBottomComponent(_leftRightSplit);

        add(_topBottomSplit, java.awt.BorderLayout.CENTER);
    }

    private class NodeSelector extends AbstractNodeSelector {

        public NodeSelector(String defaultSelection) {
            super(defaultSelection);
        }

        @Override
        public void doSelection(String nodeName) {
            doSelectTransform(nodeName);
        }
    }

    /**
     * Selection needs an exact name match and takes the first node that matches; a null or empty
     * name selects nothing, and a vetoed selection is only logged.
     */
    private void doSelectTransform(String transformName) {
        try {
            if (!StringUtilities.isNullOrEmpty(transformName)) {
                Node[] allNodes = _explorer.getRootContext().getChildren().getNodes();
                for (Node node : allNodes) {
                    TransformDefinition def = node.getLookup().lookup(TransformDefinition.class);
                    if (def != null && def.getName().equals(transformName)) {
                        _explorer.setSelectedNodes(new Node[]{node});
                        return;
                    }
                }
            }
        } catch (PropertyVetoException ex) {
            Exceptions.printStackTrace(ex);
        }
    }
}
