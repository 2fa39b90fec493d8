/*
 * A dockable NetBeans window that shows and edits the properties of graph entities or links in a
 * property sheet. Three listeners call onResultChanged, which runs updateSelectedNodes: one on the
 * shared hover context, one on the global selection and one on the data store of the graph being
 * shown. updateSelectedNodes takes the hovered part if there is one and otherwise the top graph's
 * selection. It wraps the parts in PropertyFilterNode instances and, in a CardLayout, shows either
 * the sheet or a prompt when the count is too large. The toolbar's remove action deletes the
 * selected dynamic property from every shown entity and link in one transaction batch.
 */
package com.dalnono.elnero.propertyview;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.EntityUpdate;
import com.dalnono.elnero.core.GraphEntity;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.GraphLink;
import com.dalnono.elnero.core.GraphPart;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.LinkUpdate;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.graph.GraphLifeCycleManager;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.graph.store.view.GraphStoreView;
import com.dalnono.elnero.graph.store.view.GraphStoreViewRegistry;
import com.dalnono.elnero.typing.editing.propertygrid.DisplayDescriptorProperty;
import com.dalnono.elnero.ui.graph.GraphCookie;
import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.ui.graph.GraphUser;
import com.dalnono.elnero.ui.graph.HoverContext;
import com.dalnono.elnero.ui.graph.ModifiedHelper;
import com.dalnono.elnero.ui.graph.actions.EditNodeAction;
import com.dalnono.elnero.ui.graph.data.GraphDataObject;
import com.dalnono.elnero.ui.graph.impl.SelectiveGlobalActionContext;
import com.dalnono.elnero.ui.graph.nodes.BulkQueryEntityCache;
import com.dalnono.elnero.ui.graph.nodes.BulkQueryLinkCache;
import com.dalnono.elnero.ui.graph.nodes.EntityNode;
import com.dalnono.elnero.ui.graph.nodes.LinkNode;
import com.dalnono.elnero.ui.graph.nodes.PartProperties;
import com.dalnono.elnero.ui.graph.nodes.ProxyProperty;
import com.dalnono.elnero.ui.graph.transacting.GraphTransactorRegistry;
import com.dalnono.elnero.ui.graph.transactions.GraphTransaction;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionBatch;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionHelper;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactions;
import com.dalnono.elnero.util.SimilarStrings;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.beans.FeatureDescriptor;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.explorer.propertysheet.PropertySheet;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;
import org.openide.util.Utilities;
import org.openide.util.actions.SystemAction;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * Singleton window, located through findInstance. It also listens to its own sheet's property
 * changes (see propertyChange) to keep the remove action's enablement current.
 */
public final class PropertyViewTopComponent extends TopComponent implements PropertyChangeListener {
    private static final Logger LOG = Logger.getLogger(PropertyViewTopComponent.class.getName());

    /**
     * Lazily created by getDefault under the class lock.
     */
    private static PropertyViewTopComponent instance;
    private static final String PREFERRED_ID = "elnero.PropertyViewTopComponent";
    /**
     * Displays _selectedNodes once refresh pushes them. Its selected property decides whether
     * RemovePropertyAction is enabled.
     */
    private final PropertyViewSheet _sheet = new PropertyViewSheet();
    /**
     * Shown in place of the sheet when a selection passes a limit; it is told the count before it
     * is shown.
     */
    private final ManyNodesPrompt _prompt = new ManyNodesPrompt(this);
    private final RemovePropertyAction _removeAction = new RemovePropertyAction();
    /**
     * The nodes last computed by updateSelectedNodes. It is null until the first setSelectedNodes
     * call, and refresh copies it to the sheet.
     */
    private Node[] _selectedNodes;
    private final JToolBar _toolbar;
    private static final String PROMPT_PANEL = "PromptPanel";
    private static final String SHEET_PANEL = "SheetPanel";
    /**
     * With limit checks on, counts from 1000 to 9999 give a warning and 10000 or more give an
     * error. For example, 999 entities build nodes, 1500 show a warning prompt and 12000 show an
     * error prompt.
     */
    private static final int PROMPT_LIMIT_SOFT = 1000;
    private static final int PROMPT_LIMIT_HARD = 10000;
    private static final String PROP_SHOW_TOOLBAR = "propertyViewShowToolbar";

    /**
     * Shared hover state under the ID "global". A hovered part takes precedence over the selection
     * in updateSelectedNodes.
     */
    private final HoverContext _hoverContext = HoverContext.forContextID("global");
    private final PropertyChangeListener _hoverListener;
    private final ChangeListener _selectionListener;
    /**
     * Attached only to the data store of the graph held in _graphID, so data edits in that graph
     * rebuild the nodes.
     */
    private final PropertyChangeListener _dataListener = new DataListener();

    /**
     * The graph whose store currently carries _dataListener. updateSelectedNodes keeps it in step
     * with the shown nodes, and it is null when nothing is shown.
     */
    private GraphID _graphID;
    private GraphStore _graphStore;

    public PropertyViewTopComponent() {
        initComponents();
        // Turns off the PropertySheet class logger for the whole process, not only for this
        // window.
        Logger.getLogger(PropertySheet.class.getName()).setLevel(Level.OFF);
        setName(NbBundle.getMessage(PropertyViewTopComponent.class, "CTL_PropertyViewTopComponent"));
        setToolTipText(NbBundle.getMessage(PropertyViewTopComponent.class, "HINT_PropertyViewTopComponent"));
        final JPanel p = new JPanel();
        p.setLayout(new BorderLayout());
        // Only the property grid is shown; the description area under it is hidden.
        _sheet.setDescriptionAreaVisible(false);
        p.add(_sheet, BorderLayout.CENTER);

        _toolbar = new JToolBar();
        _toolbar.setRollover(true);
        _toolbar.add(SystemAction.get(AddDynamicPropertyAction.class));
        // Acts on the nodes this window shows (its activated nodes, set with the sheet's nodes).
        _toolbar.add(SystemAction.get(AddImagePropertyAction.class).createContextAwareInstance(getLookup()));
        _toolbar.add(_removeAction);
        _toolbar.add(SystemAction.get(EditPropertyMappingsAction.class));
        // The glue pushes EditNodeAction to the far end of the toolbar.
        _toolbar.add(Box.createHorizontalGlue());
        _toolbar.add(SystemAction.get(EditNodeAction.class));

        p.add(_toolbar, BorderLayout.PAGE_END);

        // The card names must match those used by showNodeProperties and showPrompt. CardLayout
        // first shows the card added first, which is the sheet.
        add(p, SHEET_PANEL);
        add(_prompt, PROMPT_PANEL);

        Preferences prefs = NbPreferences.forModule(PropertyViewTopComponent.class);
        // The toolbar is hidden unless the toggle action in getActions has stored true under this
        // key.
        _toolbar.setVisible(prefs.getBoolean(PROP_SHOW_TOOLBAR, false));

        _selectionListener = new SelectionListener();
        _hoverListener = new HoverListener();

        // When the graph this window is showing closes, the window clears its nodes and sheet so
        // that nothing refers to the closed graph. Closing any other graph is ignored.
        GraphLifeCycleManager.getDefault().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if ("graphClosing".equals(evt.getPropertyName())) {
                    GraphID graphID = (GraphID) evt.getNewValue();
                    if (graphID.equals(_graphID)) {
                        setSelectedNodes(new Node[0]);
                        refresh();
                    }
                }
            }
        });
    }
    
    @Override
    public Action[] getActions() {
        // The superclass actions are copied into an ArrayList because the list from Arrays.asList
        // has a fixed size and cannot take the extra action.
        List<Action> actions = new ArrayList<>(Arrays.asList(super.getActions()));
        
        actions.add(new AbstractAction("Show/Hide Toolbar") {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Flips visibility and then stores the new state, so the constructor restores it
                // the next time the window is built.
                _toolbar.setVisible(!_toolbar.isVisible());
                Preferences prefs = NbPreferences.forModule(PropertyViewTopComponent.class);
                prefs.putBoolean(PROP_SHOW_TOOLBAR, _toolbar.isVisible());
            }
        });
        
        return actions.toArray(new Action[actions.size()]);
    }

    private void initComponents() {
        // CardLayout lets the sheet and the prompt share one area. showNodeProperties and
        // showPrompt cast getLayout() to CardLayout and depend on this.
        setLayout(new java.awt.CardLayout());
    }

    /**
     * Gets default instance. Do not use directly: reserved for *.settings files only,
     * i.e. deserialization routines; otherwise you could get a non-deserialized instance.
     * To obtain the singleton instance, use {@link #findInstance}.
     */
    public static synchronized PropertyViewTopComponent getDefault() {
        if (instance == null) {
            instance = new PropertyViewTopComponent();
        }
        return instance;
    }

    /**
     * Obtain the PropertyViewTopComponent instance. Never call {@link #getDefault} directly!
     */
    public static synchronized PropertyViewTopComponent findInstance() {
        // Looks the window up by PREFERRED_ID in the window system. If it is missing, or is
        // registered under another type, it falls back to the singleton with a warning.
        TopComponent win = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
        if (win == null) {
            Logger.getLogger(PropertyViewTopComponent.class.getName()).warning(
                    "Cannot find " + PREFERRED_ID + " component. It will not be located properly in the window system.");
            return getDefault();
        }
        if (win instanceof PropertyViewTopComponent) {
            return (PropertyViewTopComponent) win;
        }
        Logger.getLogger(PropertyViewTopComponent.class.getName()).warning(
                "There seem to be multiple components with the '" + PREFERRED_ID
                + "' ID. That is a potential source of errors and unexpected behavior.");
        return getDefault();
    }

    @Override
    public int getPersistenceType() {
        // The window system always persists this window; writeProperties supplies its state.
        return TopComponent.PERSISTENCE_ALWAYS;
    }

    @Override
    public void componentOpened() {
        // Registers all listeners first, then computes the nodes once, so the sheet reflects the
        // current hover or selection on open rather than waiting for the next event.
        _hoverContext.addPropertyChangeListener(_hoverListener);
        _sheet.addPropertyChangeListener("selectedFeatureDescriptor", this);
        SelectiveGlobalActionContext.instance().addChangeListener(_selectionListener);
        checkRemoveEnabled();
        onResultChanged();
    }

    @Override
    public void componentClosed() {
        // Detaches the selection, sheet and hover listeners that componentOpened attached.
        SelectiveGlobalActionContext.instance().removeChangeListener(_selectionListener);
        _sheet.removePropertyChangeListener("selectedFeatureDescriptor", this);
        _hoverContext.removePropertyChangeListener(_hoverListener);
    }
    
    @Override
    public void removeNotify() {
        // Clears the activated nodes and the sheet before the window leaves the component
        // hierarchy.
        setSelectedNodes(new Node[0]);
        refresh();
        super.removeNotify();
    }

    void writeProperties(java.util.Properties p) {
        // A version marker is the only persisted state.
        p.setProperty("version", "1.0");
    }

    Object readProperties(java.util.Properties p) {
        // Delegates to the singleton, so deserialization always yields the one shared instance.
        return PropertyViewTopComponent.getDefault().readPropertiesImpl(p);
    }

    private Object readPropertiesImpl(java.util.Properties p) {
        String version = p.getProperty("version");
        // No stored state is applied, so the instance is returned unchanged.
        return this;
    }

    /**
     * Gets preferred ID of top component that should persist. Usually the same
     * as for whole TopComponent class, but there are cases where successor of
     * TopComponent should be serialized as other TopComponent.
     *
     * @return preferred ID
     */
    @Override
    protected String preferredID() {
        return PREFERRED_ID;
    }

    private void onResultChanged() {
        // Listener entry point. Store failures are printed, not propagated to the event source.
        try {
            updateSelectedNodes(true);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * Picks the source: the hovered part if there is one, otherwise the top graph's selected model
     * entities, and links only when no entities are selected. For example, with 3 entities and 2
     * links selected, only the 3 entities are shown. A null node array with tooMany set means a
     * limit was hit, and the prompt is shown.
     */
    public void updateSelectedNodes(boolean checkLimit) throws GraphStoreException {
        Node[] nodes = null;
        boolean tooMany = false;
        GraphID graphID;
        GraphPart hoverPart = _hoverContext.getHoverPart();
        if (hoverPart != null) {
            graphID = hoverPart.getGraphID();
            // A hovered part in a graph that is closed or gone leaves nodes null and tooMany
            // false, which gives an empty sheet.
            if (GraphStoreRegistry.getDefault().isExistingAndOpen(graphID)) {
                nodes = createNodes(hoverPart, checkLimit);
                // createNodes returns null both when a limit applies and when it builds nothing.
                // Either way null is read as too many.
                tooMany = (nodes == null);
            }
        } else {
            SelectiveGlobalActionContext selection = SelectiveGlobalActionContext.instance();
            graphID = selection.getTopGraphID();
            if (graphID != null && GraphStoreRegistry.getDefault().isExistingAndOpen(graphID)) {
                Set<EntityID> selectedEntities = selection.getSelectedModelEntities();
                if (!selectedEntities.isEmpty()) {
                    nodes = createEntityNodes(graphID, selectedEntities, checkLimit);
                    tooMany = (nodes == null);
                } else {
                    Set<LinkID> selectedLinks = selection.getSelectedModelLinks();
                    if (!selectedLinks.isEmpty()) {
                        nodes = createLinkNodes(graphID, selectedLinks, checkLimit);
                        tooMany = (nodes == null);
                    }
                }
            }
        }

        // No nodes means no graph is tracked, which drops the data listener below.
        if (nodes == null) {
            nodes = new Node[0];
            graphID = null;
        }

        // compareObjects is null-safe. The data listener moves only when the graph changes, so
        // repeated updates within one graph do not re-register it.
        if (!Utilities.compareObjects(_graphID, graphID)) {
            if (_graphStore != null) {
                removeDataListener(_graphStore);
                _graphStore = null;
            }

            _graphID = graphID;
            
            if (_graphID != null) {
                // Registers on the new graph's data store so that edits there trigger
                // onResultChanged.
                try {
                    _graphStore = GraphStoreRegistry.getDefault().forGraphID(_graphID);
                } catch (GraphStoreException ex) {
                    Exceptions.printStackTrace(ex);
                }
                addDataListener(_graphStore);
            }
        }

        // This must run before the card is shown, because refresh and checkRemoveEnabled read
        // _selectedNodes.
        setSelectedNodes(nodes);

        SystemAction.get(AddDynamicPropertyAction.class).isEnabled();
        SystemAction.get(EditPropertyMappingsAction.class).isEnabled();
        SystemAction.get(EditNodeAction.class).isEnabled();

        // Both branches end in refresh, so the sheet holds the new nodes (possibly empty) under
        // either card.
        if (!tooMany) {
            showNodeProperties();
        } else {
            showPrompt();
        }
    }

    /**
     * Returns null after giving the count to the prompt when a limit applies; otherwise returns
     * the built nodes. The warning and error ranges do not overlap, so the order of the checks
     * does not change the result.
     */
    private Node[] createEntityNodes(GraphID graphID, Set<EntityID> entityIDs, boolean checkLimit) {
        Node[] nodes = null;
        if (checkLimitForWarning(checkLimit, entityIDs)) {
            _prompt.setNodeCountWarning(entityIDs.size());
        } else if (checkLimitForError(checkLimit, entityIDs)) {
            _prompt.setNodeCountError(entityIDs.size());
        } else {
            nodes = createNbEntityNodes(graphID, entityIDs);
        }
        return nodes;
    }

    private Node[] createLinkNodes(GraphID graphID, Set<LinkID> linkIDs, boolean checkLimit) {
        Node[] nodes = null;
        if (checkLimitForWarning(checkLimit, linkIDs)) {
            _prompt.setNodeCountWarning(linkIDs.size());
        } else if (checkLimitForError(checkLimit, linkIDs)) {
            _prompt.setNodeCountError(linkIDs.size());
        } else {
            nodes = createNbLinkNodes(graphID, linkIDs);
        }
        return nodes;
    }

    /**
     * True for counts in [1000, 10000) only when checkLimit is set. With checkLimit false, both
     * checks are false and any count builds nodes.
     */
    private boolean checkLimitForWarning(boolean checkLimit, Set<?> items) {
        int count = items.size();
        return checkLimit && count >= PROMPT_LIMIT_SOFT && count < PROMPT_LIMIT_HARD;
    }

    /**
     * True for 10000 or more when checkLimit is set.
     */
    private boolean checkLimitForError(boolean checkLimit, Set<?> items) {
        int count = items.size();
        return checkLimit && count >= PROMPT_LIMIT_HARD;
    }

    /**
     * setActivatedNodes publishes the nodes through the window's lookup, which the context-aware
     * image action reads. The sheet itself is updated only by refresh.
     */
    private void setSelectedNodes(Node[] nodes) {
        if (LOG.isLoggable(Level.FINE)) {
            LOG.log(Level.FINE, "Nodes: {0}", Arrays.toString(nodes));
        }
        _selectedNodes = nodes;
        setActivatedNodes(nodes);
    }

    /**
     * Pushes the nodes to the sheet only if they were ever set, and always re-evaluates the remove
     * action.
     */
    private void refresh() {
        if (_selectedNodes != null) {
            if (LOG.isLoggable(Level.FINE)) {
                LOG.log(Level.FINE, "Setting nodes on sheet: {0}", Arrays.toString(_selectedNodes));
            }
            _sheet.setNodes(_selectedNodes);
        }
        checkRemoveEnabled();
    }

    /**
     * A hovered part is a view part. The default view's model-view mappings turn its ID into the
     * set of model IDs it stands for, which may hold several parts. Returns null for any other
     * part type or on a store failure.
     */
    private Node[] createNodes(GraphPart graphPart, boolean checkLimit) {
        Node[] nodes = null;
        try {
            if (graphPart instanceof GraphEntity) {
                GraphEntity entity = (GraphEntity) graphPart;
                GraphID graphID = entity.getGraphID();
                GraphStoreView view = GraphStoreViewRegistry.getDefault().getDefaultView(graphID);
                Set<EntityID> entityIDs = view.getModelViewMappings().getModelEntities(entity.getID());
                nodes = createEntityNodes(graphID, entityIDs, checkLimit);
            } else if (graphPart instanceof GraphLink) {
                GraphLink link = (GraphLink) graphPart;
                GraphID graphID = link.getGraphID();
                GraphStoreView view = GraphStoreViewRegistry.getDefault().getDefaultView(graphID);
                Set<LinkID> linkIDs = view.getModelViewMappings().getModelLinks(link.getID());
                nodes = createLinkNodes(graphID, linkIDs, checkLimit);
            }
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        return nodes;
    }

    /**
     * Handles sheet events. "activated" is ignored. Value edits mark the topmost graph editor's
     * data object modified and repaint. Any other name, such as a change of the selected property,
     * re-checks the remove action.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (!"activated".equals(evt.getPropertyName())) {
            if ("value".equals(evt.getPropertyName()) || "displayValue".equals(evt.getPropertyName())) {
                TopComponent topmost = GraphEditorRegistry.getDefault().getTopmost();
                if (topmost != null) {
                    GraphCookie cookie = topmost.getLookup().lookup(GraphCookie.class);
                    // The modified flag is set only when the topmost editor's cookie is a
                    // GraphDataObject.
                    if (cookie instanceof GraphDataObject) {
                        GraphDataObject gdo = (GraphDataObject) cookie;
                        gdo.setModified(true);
                    }
                }
                _sheet.repaint();
            } else {
                checkRemoveEnabled();
            }
        }
    }

    private void showNodeProperties() {
        // This cast depends on initComponents having installed a CardLayout.
        CardLayout layout = (CardLayout) getLayout();
        layout.show(this, SHEET_PANEL);
        refresh();
    }

    private void showPrompt() {
        CardLayout layout = (CardLayout) getLayout();
        layout.show(this, PROMPT_PANEL);
        refresh();
    }

    /**
     * Remove is enabled only when nodes are shown and the selected sheet property is a dynamic
     * DisplayDescriptorProperty, after unwrapping a ProxyProperty. Built-in properties therefore
     * cannot be removed.
     */
    private void checkRemoveEnabled() {
        boolean enabled = false;
        if (_selectedNodes != null && _selectedNodes.length > 0) {
            Object prop = _sheet.getSelectedProperty();
            if (prop instanceof ProxyProperty) {
                prop = ((ProxyProperty) prop).getDelegate();
            }
            if (prop instanceof DisplayDescriptorProperty) {
                DisplayDescriptorProperty tdp = (DisplayDescriptorProperty) prop;
                enabled = PartProperties.isDynamicProperty(tdp);
            }
        }
        _removeAction.setEnabled(enabled);
    }

    /**
     * Narrows the IDs to entities that still exist in the structure store; if that lookup fails,
     * the unfiltered set is used. One BulkQueryEntityCache built from the final set is shared by
     * every node.
     */
    private Node[] createNbEntityNodes(GraphID graphID, Set<EntityID> entityIDs) {
        try {
            GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
            GraphStructureReader reader = graphStore.getGraphStructureStore().getStructureReader();
            entityIDs = reader.getExistingEntities(entityIDs);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }

        // Only nodes up to and including the first one whose property sets report an attachment
        // property get true as the last EntityNode argument. For example, with three entities
        // where the second has one, nodes 1 and 2 get true and node 3 gets false.
        boolean alreadyHasAttachmentProperty = false;
        // The array is sized to the filtered set, and the loop fills each index in the set's
        // iteration order.
        Node[] nbNodes = new Node[entityIDs.size()];
        int i = 0;
        BulkQueryEntityCache cache = new BulkQueryEntityCache(graphID, entityIDs);
        for (EntityID entityID : entityIDs) {
            LOG.log(Level.FINE, "Creating node for: {0}", entityID);
            Node entityNode = new PropertyFilterNode(new EntityNode(graphID, entityID, cache, !alreadyHasAttachmentProperty));
            nbNodes[i] = entityNode;
            i++;
            if(!alreadyHasAttachmentProperty){
                if(hasAttachmentProperty(entityNode)){
                    alreadyHasAttachmentProperty = true;
                }
            }
        }
        return nbNodes;
    }
    
    /**
     * Only FilteredPropertySet instances are asked; other property sets count as having no
     * attachment property.
     */
    private boolean hasAttachmentProperty(final Node node){
        for(Node.PropertySet ps : node.getPropertySets()){
            if(ps instanceof FilteredPropertySet && ((FilteredPropertySet)ps).hasAttachmentProperty()){
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same existence filtering and shared-cache pattern as createNbEntityNodes, without
     * the attachment handling.
     */
    private Node[] createNbLinkNodes(GraphID graphID, Set<LinkID> linkIDs) {
        try {
            GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
            GraphStructureReader reader = graphStore.getGraphStructureStore().getStructureReader();
            linkIDs = reader.getExistingLinks(linkIDs);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        Node[] nbNodes = new Node[linkIDs.size()];
        int i = 0;
        BulkQueryLinkCache cache = new BulkQueryLinkCache(graphID, linkIDs);
        for (LinkID linkID : linkIDs) {
            Node linkNode = new PropertyFilterNode(new LinkNode(graphID, linkID, cache));
            nbNodes[i] = linkNode;
            i++;
        }
        return nbNodes;
    }

    /**
     * Listens on the data store, not the structure store, so property value changes trigger
     * rebuilds.
     */
    private void addDataListener(GraphStore graphStore) {
        graphStore.getGraphDataStore().addPropertyChangeListener(_dataListener);
    }

    private void removeDataListener(GraphStore graphStore) {
        graphStore.getGraphDataStore().removePropertyChangeListener(_dataListener);
    }

    /**
     * Deletes the sheet's selected property, matched by name, from each shown entity and link in
     * one transaction batch, together with the modified-info updates.
     */
    private class RemovePropertyAction extends AbstractAction {

        public RemovePropertyAction() {
            super("Remove");
            putValue(Action.SMALL_ICON, new ImageIcon(ImageUtilities.loadImage("com/dalnono/elnero/propertyview/Delete.png")));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (_selectedNodes != null && _selectedNodes.length > 0) {
                // The graph is taken from the first node. All shown nodes come from the single
                // graph chosen in updateSelectedNodes.
                GraphID graphID = getGraphID(_selectedNodes[0]);
                
                String user = GraphUser.getUser(graphID);
                FeatureDescriptor feature = _sheet.getSelectedProperty();

                List<ElneroEntity> entities =  toEntities(_selectedNodes);
                List<EntityUpdate> entityDeletePropertyUpdates = new ArrayList<>();
                List<EntityUpdate> entityDateModifiedUpdates = new ArrayList<>();
                for (ElneroEntity entity : entities) {
                    EntityUpdate entityUpdate = new EntityUpdate(entity);
                    // Each update carries the part's current property of that name, which is the
                    // property deleteProperties then removes.
                    entityUpdate.addProperty(entity.getProperties().get(feature.getName()));
                    entityDeletePropertyUpdates.add(entityUpdate);
                    
                    // ModifiedHelper may return null, and such parts get no modified update.
                    EntityUpdate update = ModifiedHelper.createUpdate(user, entity);
                    if (update != null) {
                        entityDateModifiedUpdates.add(update);
                    }
                }
                
                List<ElneroLink> links =  toLinks(_selectedNodes);
                List<LinkUpdate> linkDeletePropertyUpdates = new ArrayList<>();
                List<LinkUpdate> linkDateModifiedUpdates = new ArrayList<>();
                for (ElneroLink link : links) {
                    LinkUpdate linkUpdate = new LinkUpdate(link);
                    linkUpdate.addProperty(link.getProperties().get(feature.getName()));
                    linkDeletePropertyUpdates.add(linkUpdate);

                    LinkUpdate update = ModifiedHelper.createUpdate(user, link);
                    if (update != null) {
                        linkDateModifiedUpdates.add(update);
                    }
                }
                
                // This is a template with two %s slots that SimilarStrings fills with the pairs
                // given below. For a property shown as Color this gives 'Remove dynamic property
                // "Color" from …' and 'Add dynamic property "Color" to …'. The display name is
                // escaped so that it is not read as part of the template.
                String description = "%s dynamic property \"" + SimilarStrings.escape(feature.getDisplayName()) + "\" %s ";
                // Entities are described when present; otherwise the links are. A selection holds
                // one kind or the other.
                if (entities.size() > 0) {
                    description += GraphTransactionHelper.getDescriptionForEntities(graphID, entities, true);
                } else {
                    description += GraphTransactionHelper.getDescriptionForLinks(graphID, links, true);
                }
                SimilarStrings descriptions = 
                    new SimilarStrings(
                        description, 
                        new Object[] { "Remove", "from"}, 
                        new Object[] { "Add", "to"});
                // The batch starts empty. The deletion is added first, and the modified-info
                // updates follow only when there are any.
                GraphTransactionBatch batch = new GraphTransactionBatch(descriptions, true, new GraphTransaction[0]);
                batch.add(GraphTransactions.deleteProperties(entityDeletePropertyUpdates, linkDeletePropertyUpdates));
                if (!entityDateModifiedUpdates.isEmpty() || !linkDateModifiedUpdates.isEmpty()) {
                    batch.add(GraphTransactions.updateEntitiesAndLinks(entityDateModifiedUpdates, linkDateModifiedUpdates));
                }
                // Runs the batch through the graph's registered transactor.
                GraphTransactorRegistry.getDefault().get(graphID).doTransactions(batch);
                
                // Re-pushes the nodes to the sheet and re-checks remove. The data listener also
                // rebuilds the nodes after the store changes.
                refresh();
            }
        }

        /**
         * Returns null when the node's lookup holds neither a GraphEntity nor a GraphLink.
         */
        private GraphID getGraphID(Node node) {
            GraphEntity ne = node.getLookup().lookup(GraphEntity.class);
            if (ne != null) {
                return ne.getGraphID();
            }
            GraphLink nl = node.getLookup().lookup(GraphLink.class);
            if (nl != null) {
                return nl.getGraphID();
            }
            return null;
        }

        /**
         * Collects the ElneroEntity from each node's lookup; nodes without one, such as link
         * nodes, are skipped.
         */
        private List<ElneroEntity> toEntities(Node[] selectedNodes) {
            List<ElneroEntity> entities = new ArrayList<>();
            for (Node node : selectedNodes) {
                ElneroEntity entity = node.getLookup().lookup(ElneroEntity.class);
                if (entity != null) {
                    entities.add(entity);
                }
            }
            return entities;
        }

        /**
         * Collects the ElneroLink from each node's lookup; entity nodes are skipped.
         */
        private List<ElneroLink> toLinks(Node[] selectedNodes) {
            List<ElneroLink> links = new ArrayList<>();
            for (Node node : selectedNodes) {
                ElneroLink link = node.getLookup().lookup(ElneroLink.class);
                if (link != null) {
                    links.add(link);
                }
            }
            return links;
        }
    }

    /**
     * Rebuilds the nodes on every change of the global selection, with limit checks on.
     */
    private class SelectionListener implements ChangeListener {

        @Override
        public void stateChanged(ChangeEvent e) {
            LOG.fine("Selection changed");
            onResultChanged();
        }
    }

    /**
     * Every event is logged, but only "hoverChanged" rebuilds the nodes.
     */
    private class HoverListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            LOG.fine("Hover changed");
            if ("hoverChanged".equals(evt.getPropertyName())) {
                onResultChanged();
            }
        }
    }

    /**
     * Any data store event rebuilds the nodes, so the sheet tracks edits made elsewhere in the
     * shown graph.
     */
    private class DataListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            LOG.fine("Data changed");
            onResultChanged();
        }
    }
}
