/*
 * Shows details for the graph part under the mouse, or else the single selected part, in a
 * NetBeans window that switches among four CardLayout cards: empty, one HTML view, an entity list
 * and a link list. Hover events from the "graph" hover context and change events from the global
 * selection context both lead to updateContent. That method works out which part to show, stores
 * it in the three part fields, and calls updateContentSecondary only when something should be
 * redrawn. updateContentSecondary picks a list card for collection parts or multi-selections, and
 * otherwise hands the part to render, which builds the HTML card with an optional inspector back
 * button. Listeners are registered in addNotify and dropped in removeNotify, and a global
 * right-click listener exists only while the HTML card holding a back button is current.
 */
package com.dalnono.elnero.detailview;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphEntity;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.GraphLink;
import com.dalnono.elnero.core.GraphPart;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.detailview.collection.EntityCollectionHeader;
import com.dalnono.elnero.detailview.collection.LinkCollectionHeader;
import com.dalnono.elnero.detailview.html.HtmlDetailView;
import com.dalnono.elnero.detailview.html.HtmlSelectListener;
import com.dalnono.elnero.detailview.inspect.InspectBackPanel;
import com.dalnono.elnero.detailview.inspect.Inspector;
import com.dalnono.elnero.detailview.inspect.InspectorRegistry;
import com.dalnono.elnero.detailview.list.EntityListDetailView;
import com.dalnono.elnero.detailview.list.LinkListDetailView;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.graph.selection.SelectionState;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.view.GraphModelViewMappings;
import com.dalnono.elnero.graph.store.view.GraphStoreView;
import com.dalnono.elnero.graph.store.view.GraphStoreViewRegistry;
import com.dalnono.elnero.ui.graph.GraphSelectionContext;
import com.dalnono.elnero.ui.graph.HoverContext;
import com.dalnono.elnero.ui.graph.SelectionProvider;
import com.dalnono.elnero.util.ui.MouseUtil;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.util.Exceptions;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * Top component which shows the details of the hovered or selected graph parts.
 */
public class DetailViewTopComponent extends TopComponent implements SelectionProvider {

    /**
     * Lazily created by getDefault and then reused by findInstance and readProperties.
     */
    private static DetailViewTopComponent instance;
    private static final Logger LOG = Logger.getLogger(DetailViewTopComponent.class.getName());
    /**
     * The same ID is returned by preferredID and used by findInstance to look the window up in the
     * window system.
     */
    private static final String PREFERRED_ID = "DetailViewTopComponent";
    //Cards
    private static final String SINGLE_NODE_VIEW = "SingleNodeView";
    /**
     * Card keys are passed both to add and to CardLayout.show; _currentCard records the last one
     * shown, and the getSelectedModel methods check it.
     */
    private static final String ENTITY_LIST_VIEW = "EntityListView";
    private static final String LINK_LIST_VIEW = "LinkListView";
    private static final String EMPTY_NODE_VIEW = "EmptyNodeView";
    //Views
    private final HtmlDetailView _htmlView = new HtmlDetailView();
    private final EntityListDetailView _entityListView = new EntityListDetailView();
    private final LinkListDetailView _linkListView = new LinkListDetailView();
    private final EntityCollectionHeader _entityCollectionHeader = new EntityCollectionHeader();
    private final LinkCollectionHeader _linkCollectionHeader = new LinkCollectionHeader();
    /**
     * Rebuilt on every non-null render: _htmlView sits in the center, with an inspector back
     * button to the south when the inspector can go back.
     */
    private final JPanel _singleHtmlView;
    //Current state
    private final HoverContext _hoverContext = HoverContext.forContextID("graph");
    /**
     * Starts as the empty card because that card is added first, and CardLayout initially shows
     * the first component added.
     */
    private String _currentCard = EMPTY_NODE_VIEW;
    private HoverSelectListener _hoverListener;
    private ChangeListener _selectionListener;
    private AWTEventListener _rightClickBackListener;
    /**
     * Kept from the previous updateContent so the next call can tell whether the hover or
     * selection actually moved.
     */
    private GraphPart _hoveredPart;
    private GraphPart _selectedPart;
    /**
     * Holds the hovered part when there is one, otherwise the single selected part;
     * updateContentSecondary reads it.
     */
    private GraphPart _hoveredOrSelectedPart;

    /**
     * initComponents must run before any add call, since the cards rely on the CardLayout it
     * installs and showCard casts getLayout to CardLayout.
     */
    public DetailViewTopComponent() {
        initComponents();
        setName(NbBundle.getMessage(DetailViewTopComponent.class, "CTL_DetailViewTopComponent"));
        setToolTipText(NbBundle.getMessage(DetailViewTopComponent.class, "HINT_DetailViewTopComponent"));

        add(new EmptyDetailView(), EMPTY_NODE_VIEW);

        _singleHtmlView = new JPanel(new BorderLayout());
        add(_singleHtmlView, SINGLE_NODE_VIEW);

        JPanel listPanel = new JPanel(new BorderLayout());
        listPanel.add(_entityCollectionHeader, BorderLayout.NORTH);
        listPanel.add(_entityListView);
        add(listPanel, ENTITY_LIST_VIEW);

        listPanel = new JPanel(new BorderLayout());
        listPanel.add(_linkCollectionHeader, BorderLayout.NORTH);
        listPanel.add(_linkListView);
        add(listPanel, LINK_LIST_VIEW);
    }

    /**
     * Fresh listener instances are made on each attach, so removeNotify removes exactly the
     * objects that were added here.
     */
    @Override
    public void addNotify() {
        super.addNotify();

        _hoverListener = new HoverSelectListener();
        _hoverContext.addPropertyChangeListener(_hoverListener);

        _selectionListener = new GraphSelectionListener();
        GraphSelectionContext.instance().addChangeListener(_selectionListener);
    }

    @Override
    public void removeNotify() {
        _hoverContext.removePropertyChangeListener(_hoverListener);
        _hoverListener = null;

        GraphSelectionContext.instance().removeChangeListener(_selectionListener);
        _selectionListener = null;

        // Shows the empty card, clears the HTML view and both headers, and through showCard drops
        // the right-click listener, which is registered on the Toolkit and would otherwise stay
        // active after the component is gone.
        render(null);

        super.removeNotify();
    }

    private void initComponents() {
        setLayout(new java.awt.CardLayout());
    }

    /**
     * Gets the default instance, creating it if needed. To obtain the singleton instance, use {@link #findInstance}.
     *
     * @return the default instance
     */
    public static synchronized DetailViewTopComponent getDefault() {
        // Creates the component on first use; synchronized so concurrent callers get the same
        // instance.
        if (instance == null) {
            instance = new DetailViewTopComponent();
        }
        return instance;
    }

    /**
     * Obtain the DetailViewTopComponent instance. Never call {@link #getDefault} directly!
     *
     * @return The singleton instance of this class.
     */
    public static synchronized DetailViewTopComponent findInstance() {
        // Falls back to getDefault both when the window system has no component with this ID and
        // when the registered one has another type, logging a warning in each case.
        TopComponent win = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
        if (win == null) {
            Logger.getLogger(DetailViewTopComponent.class.getName()).warning(
                    "Cannot find DetailViewTopComponent component. It will not be located properly in the window system.");
            return getDefault();
        }
        if (win instanceof DetailViewTopComponent) {
            return (DetailViewTopComponent) win;
        }
        Logger.getLogger(DetailViewTopComponent.class.getName()).warning(
                "There seem to be multiple components with the '" + PREFERRED_ID
                 + "' ID. That is a potential source of errors and unexpected behavior.");
        return getDefault();
    }

    @Override
    public int getPersistenceType() {
        // The window system always persists this component; writeProperties and readProperties
        // form the save and restore pair.
        return TopComponent.PERSISTENCE_ALWAYS;
    }

    void writeProperties(java.util.Properties p) {
        p.setProperty("version", "1.0");
    }

    /**
     * Restoring returns the shared singleton rather than this object, so a deserialized window and
     * getDefault refer to one component.
     */
    Object readProperties(java.util.Properties p) {
        DetailViewTopComponent singleton = DetailViewTopComponent.getDefault();
        singleton.readPropertiesImpl(p);
        return singleton;
    }

    private void readPropertiesImpl(java.util.Properties p) {
        String version = p.getProperty("version");
    }

    @Override
    protected String preferredID() {
        return PREFERRED_ID;
    }

    /**
     * Any exception, including GraphStoreException from store lookups, is reported through the
     * platform handler, so listener callbacks never throw back into the hover or selection source.
     */
    private void updateContentSafe() {
        try {
            updateContent();
        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    private void updateContent() throws GraphStoreException {
        LOG.fine("Update content");
        GraphPart hovered = _hoverContext.getHoverPart();

        //Check if the hovered element exists in the view graph
        if (hovered != null) {
            // A hovered part can refer to an entity or link that no longer exists in the default
            // view's structure store; it is then treated as not hovered, so the selection shows
            // instead. Other GraphPart kinds are not checked.
            GraphStoreView graphView = GraphStoreViewRegistry.getDefault().getDefaultView(hovered.getGraphID());
            if (hovered instanceof GraphEntity) {
                GraphEntity hoveredEntity = (GraphEntity) hovered;
                if (!graphView.getGraphStructureStore().getStructureReader().exists(hoveredEntity.getID())) {
                    hovered = null;
                }
            } else if (hovered instanceof GraphLink) {
                GraphLink hoveredLink = (GraphLink) hovered;
                if (!graphView.getGraphStructureStore().getStructureReader().exists(hoveredLink.getID())) {
                    hovered = null;
                }
            }
        }

        //Check for selection
        GraphPart newSelected = getSingleSelectedPart();
        // True when both the hovered part and the single selected part equal the stored ones, and
        // it then forces a redraw. Example: the selection grows from three entities to five with
        // nothing hovered, so getSingleSelectedPart returns null both times and toShow stays null,
        // yet this branch still runs updateContentSecondary and the list is refilled with five
        // entities.
        boolean selectionChanged = Utilities.compareObjects(_hoveredPart, hovered)
                && Utilities.compareObjects(_selectedPart, newSelected);

        GraphPart toShow = hovered != null ? hovered : newSelected;
        boolean toShowChanged = !Utilities.compareObjects(_hoveredOrSelectedPart, toShow);

        if (selectionChanged) {
            LOG.fine("Collection changed");
            toShowChanged = true;
        } else if (toShowChanged) {
            LOG.log(Level.FINE, "Old hover or select part: {0}", _hoveredOrSelectedPart);
        }

        // The fields are stored before redrawing because updateContentSecondary reads
        // _hoveredOrSelectedPart rather than taking a parameter.
        _hoveredPart = hovered;
        _selectedPart = newSelected;
        _hoveredOrSelectedPart = toShow;

        if (toShowChanged) {
            LOG.log(Level.FINE, "Hover or select part: {0}", _hoveredOrSelectedPart);
            updateContentSecondary();
        }
    }

    /**
     * Returns a part only for a single selected view entity, or, when no view entity is selected,
     * a single selected view link. A fully selected item (YES) is returned as the view ID. A
     * PARTIAL one is returned as a model ID only if exactly one model item is selected. Two
     * selected view entities, for example, give null.
     */
    private GraphPart getSingleSelectedPart() {
        GraphSelectionContext selCtx = GraphSelectionContext.instance();
        GraphID graphID = selCtx.getTopGraphID();
        Set<EntityID> selectedViewEntities = selCtx.getSelectedViewEntities();
        GraphSelection selection = selCtx.getTopGraphSelection();

        if (selectedViewEntities.size() == 1) {
            EntityID viewEntity = selectedViewEntities.iterator().next();
            SelectionState selectionState = selection.getViewSelectionState(viewEntity);
            if (selectionState == SelectionState.YES) {
                return new GraphEntity(graphID, viewEntity);
            } else if (selectionState == SelectionState.PARTIAL) {
                Set<EntityID> selectedModelEntities = selCtx.getSelectedModelEntities();
                if (selectedModelEntities.size() == 1) {
                    EntityID modelEntity = selectedModelEntities.iterator().next();
                    return new GraphEntity(graphID, modelEntity);
                }
            }
        } else if (selectedViewEntities.isEmpty()) {
            Set<LinkID> viewLinks = selCtx.getSelectedViewLinks();
            if (viewLinks.size() == 1) {
                LinkID link = viewLinks.iterator().next();
                SelectionState selectionState = selection.getViewSelectionState(link);
                if (selectionState == SelectionState.YES) {
                    return new GraphLink(graphID, link);
                } else if (selectionState == SelectionState.PARTIAL) {
                    Set<LinkID> selectedModelLinks = selCtx.getSelectedModelLinks();
                    if (selectedModelLinks.size() == 1) {
                        LinkID modelLink = selectedModelLinks.iterator().next();
                        return new GraphLink(graphID, modelLink);
                    }
                }
            }
        }

        return null;
    }

    private void updateContentSecondary() throws GraphStoreException {
        LOG.fine("Update content secondary");
        boolean showEmpty = true;

        GraphPart toShow = _hoveredOrSelectedPart;
        if (toShow != null) {
            GraphID graphID = toShow.getGraphID();
            GraphModelViewMappings mappings = GraphStoreViewRegistry.getDefault().getDefaultView(graphID).getModelViewMappings();
            boolean rendered = false;
            if (toShow instanceof GraphEntity) {
                GraphEntity showEntity = (GraphEntity) toShow;
                EntityID viewEntity = showEntity.getID();
                // When the mappings report the view entity as view-only, it is shown as a
                // collection: the header shows the view entity and the list shows the model
                // entities mapped to it, instead of the HTML card.
                if (mappings.isOnlyViewEntity(viewEntity)) {
                    LOG.log(Level.FINE, "Show collection node: {0}", showEntity);
                    Set<EntityID> modelEntities = mappings.getModelEntities(viewEntity);
                    showCard(ENTITY_LIST_VIEW);
                    _entityCollectionHeader.setEntity(showEntity);
                    _entityListView.setEntities(graphID, modelEntities);
                    rendered = true;
                }
            } else if (toShow instanceof GraphLink) {
                GraphLink showLink = (GraphLink) toShow;
                LinkID viewLink = showLink.getID();
                if (mappings.isOnlyViewLink(viewLink)) {
                    LOG.log(Level.FINE, "Show collection edge: {0}", showLink);
                    Set<LinkID> modelLinks = mappings.getModelLinks(viewLink);
                    showCard(LINK_LIST_VIEW);
                    _linkCollectionHeader.setLink(showLink);
                    _linkListView.setLinks(graphID, modelLinks);
                    rendered = true;
                }
            }

            // Parts that were not shown as a collection go through render to the HTML card; each
            // path calls its subclass hook before or after choosing the card.
            if (!rendered) {
                onShowHover();
                render(toShow);
            } else {
                onShowSelection(true);
            }
            showEmpty = false;
        } else {
            // With nothing hovered and no single selected part, the full model selection is listed
            // instead. Entities take precedence over links, and the headers are cleared because no
            // collection part is being shown.
            GraphSelectionContext selCtx = GraphSelectionContext.instance();
            Set<EntityID> entities = selCtx.getSelectedModelEntities();
            LOG.log(Level.FINE, "Selected entities: {0}", entities);
            if (entities != null && !entities.isEmpty()) {
                showCard(ENTITY_LIST_VIEW);
                _entityCollectionHeader.setEntity(null);
                _entityListView.setEntities(selCtx.getTopGraphID(), entities);
                showEmpty = false;
            } else {
                Set<LinkID> links = selCtx.getSelectedModelLinks();
                LOG.log(Level.FINE, "Selected links: {0}", links);
                if (links != null && !links.isEmpty()) {
                    showCard(LINK_LIST_VIEW);
                    _linkCollectionHeader.setLink(null);
                    _linkListView.setLinks(selCtx.getTopGraphID(), links);
                    showEmpty = false;
                }
            }

            if (!showEmpty) {
                onShowSelection(false);
            }
        }

        // Reached only when nothing is hovered or singly selected and both model selections are
        // null or empty.
        if (showEmpty) {
            onShowEmpty();
            render(null);
        }
    }

    /**
     * A null part resets every view to its empty state; a non-null part rebuilds the HTML card for
     * it.
     */
    private void render(GraphPart part) {
        if (part == null) {
            LOG.fine("Render empty");
            showCard(EMPTY_NODE_VIEW);
            _htmlView.setSelectedPart(null);
            _entityCollectionHeader.setEntity(null);
            _linkCollectionHeader.setLink(null);
        } else {
            LOG.log(Level.FINE, "Render {0}", part);
            _htmlView.setSelectedPart(part);

            GraphID graphID = part.getGraphID();
            Inspector inspector = InspectorRegistry.forGraph(graphID);

            // The panel is emptied every time because the back button is present only for some
            // inspectors; _htmlView is then added back as the center component.
            _singleHtmlView.removeAll();
            // Removal is needed even when no new listener will be added, so a back listener from
            // an earlier part does not outlive it when this inspector cannot go back.
            removeRightClickListener();
            if (inspector.canBack()) {
                InspectBackPanel backButton = inspector.getBackButton();
                // The button receives the current part ID and recomputes its own visibility before
                // it is placed.
                backButton.setPartID(part.getID());
                backButton.updateVisible();
                _singleHtmlView.add(backButton, BorderLayout.SOUTH);

                addRightClickListener(graphID);
            }

            _singleHtmlView.add(_htmlView);
            showCard(SINGLE_NODE_VIEW);
        }
    }

    /**
     * Switching to any card other than the HTML card drops the right-click listener; the HTML card
     * keeps whatever render set up.
     */
    private void showCard(String card) {
        if (!SINGLE_NODE_VIEW.equals(card)) {
            removeRightClickListener();
        }

        ((CardLayout) getLayout()).show(this, card);
        _currentCard = card;
    }

    /**
     * Empty hooks for subclasses, called once the kind of content (hover, selection or empty) is
     * known.
     */
    protected void onShowHover() {
    }

    protected void onShowSelection(boolean hoveredExists) {
    }

    protected void onShowEmpty() {
    }

    /**
     * Get the selected entities, if an entity list view is currently available.
     *
     * @return the entity IDs or an empty set
     */
    @Override
    public Set<EntityID> getSelectedModelEntities() {
        // Only the list on the current card contributes, so a hidden list's old selection is never
        // reported.
        Set<EntityID> result = Collections.EMPTY_SET;
        if (ENTITY_LIST_VIEW.equals(_currentCard)) {
            result = _entityListView.getSelectedModelEntities();
        }
        return result;
    }

    /**
     * Get the selected links, if a link list view is currently available.
     *
     * @return the link IDs or an empty set
     */
    @Override
    public Set<LinkID> getSelectedModelLinks() {
        Set<LinkID> result = Collections.EMPTY_SET;
        if (LINK_LIST_VIEW.equals(_currentCard)) {
            result = _linkListView.getSelectedModelLinks();
        }
        return result;
    }

    @Override
    public void addSelectionChangeListener(ChangeListener listener) {
        // The listener is added to both lists so it fires for a change in either; it must be
        // removed with the same object to detach from both.
        _entityListView.addSelectionChangeListener(listener);
        _linkListView.addSelectionChangeListener(listener);
    }

    @Override
    public void removeSelectionChangeListener(ChangeListener listener) {
        _entityListView.removeSelectionChangeListener(listener);
        _linkListView.removeSelectionChangeListener(listener);
    }

    /**
     * Told when entities are picked through a link in the HTML view.
     */
    public void addHtmlSelectListener(HtmlSelectListener listener) {
        // Forwards to the HTML view, which does the notifying.
        _htmlView.addHtmlSelectListener(listener);
    }

    public void removeHtmlSelectListener(HtmlSelectListener listener) {
        _htmlView.removeHtmlSelectListener(listener);
    }

    private void addRightClickListener(GraphID graphID) {
        //Drop a listener left from a previous render before registering a new one
        removeRightClickListener();
        _rightClickBackListener = new RightClickListener(graphID, this);
        // A Toolkit AWT listener sees mouse events for the whole application, which is why
        // RightClickListener checks that the mouse is inside this component.
        Toolkit.getDefaultToolkit().addAWTEventListener(_rightClickBackListener, AWTEvent.MOUSE_EVENT_MASK);
    }

    private void removeRightClickListener() {
        // The Toolkit ignores a null listener, so this is harmless when nothing is registered.
        Toolkit.getDefaultToolkit().removeAWTEventListener(_rightClickBackListener);
        _rightClickBackListener = null;
    }

    /**
     * Keeps the graph ID from the render that created it and looks up the inspector again on each
     * click, so the current inspector for that graph handles the back step.
     */
    private static class RightClickListener implements AWTEventListener {

        private final GraphID _graphID;
        private final Component _component;

        public RightClickListener(GraphID graphID, Component component) {
            _graphID = graphID;
            _component = component;
        }

        @Override
        public void eventDispatched(AWTEvent event) {
            if (event instanceof MouseEvent) {
                MouseEvent me = (MouseEvent) event;
                // Only the click event is handled, not press or release, so each right click steps
                // back at most once.
                if (me.getID() == MouseEvent.MOUSE_CLICKED) {
                    if (SwingUtilities.isRightMouseButton(me) && MouseUtil.isMouseInComponent(_component)) {
                        Inspector inspector = InspectorRegistry.forGraph(_graphID);
                        // canBack is checked again because the inspector's history may have
                        // changed since the listener was registered.
                        if (inspector.canBack()) {
                            inspector.back();
                        }
                    }
                }
            }
        }
    }

    /**
     * Every selection change goes to updateContentSafe; updateContent then decides whether
     * anything needs redrawing.
     */
    private class GraphSelectionListener implements ChangeListener {

        @Override
        public void stateChanged(ChangeEvent e) {
            updateContentSafe();
        }
    }

    private class HoverSelectListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            GraphPart hoverPart = _hoverContext.getHoverPart();
            // Hover notifications that leave the hovered part equal to the stored one are ignored,
            // which avoids a full update on every mouse movement over the same part.
            if (!Utilities.compareObjects(_hoveredPart, hoverPart)) {
                updateContentSafe();
            }
        }
    }
}
