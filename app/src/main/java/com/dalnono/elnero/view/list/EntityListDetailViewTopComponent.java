/*
 * Shows the graph's entities or links in one of two list views, stacked in a CardLayout and picked
 * by the current SelectionMode, and keeps the visible list's selection in step with the graph's
 * GraphSelection in both directions. addNotify registers listeners for list selection changes,
 * graph selection changes, HTML entity selections from the detail view, application-wide mouse
 * events, and structure-store and selection-mode changes; removeNotify removes the same instances.
 * Graph-to-list pushes set isExternalSync to false so that the next list change event is consumed
 * instead of being written back to GraphSelection. The hover listener is handled apart from these,
 * through addExternalNotify and removeExternalNotify, and copies the "global" hover part into the
 * "graph" hover context while the mouse is over this component.
 */
package com.dalnono.elnero.view.list;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.GraphPart;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.detailview.DetailViewTopComponent;
import com.dalnono.elnero.detailview.html.HtmlSelectListener;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphDataStoreReader;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.ui.graph.HoverContext;
import com.dalnono.elnero.ui.graph.actions.SelectionMode;
import com.dalnono.elnero.ui.graph.find.ViewControlAdapterFocusFind;
import com.dalnono.elnero.util.ui.MouseUtil;
import com.dalnono.elnero.util.ui.ctxmenu.WindowPopupManager;
import com.dalnono.elnero.view.list.bundle.EntityListViewDetailView;
import com.dalnono.elnero.view.list.bundle.LinkListViewDetailView;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.util.Exceptions;
import org.openide.windows.TopComponent;

public class EntityListDetailViewTopComponent extends TopComponent implements ViewControlAdapterFocusFind {

    private static final String ENTITY_LIST_VIEW = "EntityListView";
    private static final String LINK_LIST_VIEW = "LinkListView";
    private static final String PREFERRED_ID = "EntityListDetailViewTopComponent";

    private final EntityListViewDetailView entityListView;
    private final GraphDataListener graphDataListener; //keep reference
    private final GraphID graphID;
    private final GraphSelectionListener graphSelectionListener; //keep reference
    private final HoverContext hoverContext; //keep reference
    private final HoverListener hoverListener; //keep reference
    private final HtmlLinkSelectionListener htmlSelectionListener; //keep reference
    private final LinkListViewDetailView linkListView;
    private final ListViewSelectionListener listViewSelectionListener; //keep reference
    private final RightClickListener rightClickListener; //keep reference

    /**
     * When true, list selection events are treated as user changes and written to GraphSelection.
     * GraphSelectionListener sets it to false just before pushing a graph selection into a list,
     * and ListViewSelectionListener then resets it to true instead of writing back.
     */
    private boolean isExternalSync;

    public EntityListDetailViewTopComponent(GraphID graphID) {
        this.entityListView = new EntityListViewDetailView();
        this.graphDataListener = new GraphDataListener();
        this.graphID = graphID;
        this.graphSelectionListener = new GraphSelectionListener();
        // The "global" hover context is shared; this component listens to it only between
        // addExternalNotify and removeExternalNotify.
        this.hoverContext = HoverContext.forContextID("global");
        this.hoverListener = new HoverListener(this);
        this.htmlSelectionListener = new HtmlLinkSelectionListener();
        this.linkListView = new LinkListViewDetailView();
        this.listViewSelectionListener = new ListViewSelectionListener();
        this.rightClickListener = new RightClickListener(this);

        this.isExternalSync = true;

        // initComponents installs the CardLayout, which must be in place before the two cards are
        // added under their names so that showCard can later switch between them by those same
        // names.
        initComponents();

        // Each list is wrapped in a BorderLayout panel; add without a constraint puts it in the
        // center, so it fills the card.
        JPanel entityListAndHeader = new JPanel(new BorderLayout());
        entityListAndHeader.add(this.entityListView);
        add(entityListAndHeader, ENTITY_LIST_VIEW);

        JPanel linkListAndHeader = new JPanel(new BorderLayout());
        linkListAndHeader.add(this.linkListView);
        add(linkListAndHeader, LINK_LIST_VIEW);
    }

    @Override
    public void addNotify() {
        super.addNotify();

        this.entityListView.addSelectionChangeListener(this.listViewSelectionListener);
        this.linkListView.addSelectionChangeListener(this.listViewSelectionListener);
        GraphSelection.forGraph(this.graphID).addPropertyChangeListener(this.graphSelectionListener);
        DetailViewTopComponent.findInstance().addHtmlSelectListener(this.htmlSelectionListener);
        // This listener receives mouse events from the whole application, not just this component;
        // RightClickListener filters them by type, button and mouse position.
        Toolkit.getDefaultToolkit().addAWTEventListener(this.rightClickListener, AWTEvent.MOUSE_EVENT_MASK);
        // If the graph store lookup fails, the exception is printed and not rethrown: the
        // selection listeners above stay registered, but structure and selection-mode changes no
        // longer reload the list.
        try {
            GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(this.graphID);
            graphStore.getGraphStructureStore().addPropertyChangeListener(this.graphDataListener);
            // The same listener also receives SelectionMode events, which it tells apart from
            // structure events by property name.
            SelectionMode.addPropertyChangeListener(this.graphDataListener);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    public void addExternalNotify() {
        //First remove, to prevent stacking of the same listener
        this.removeExternalNotify();

        // EntityListView calls this when it is shown and removeExternalNotify when it is hidden,
        // so hover forwarding runs only while the list view is active.
        this.hoverContext.addPropertyChangeListener(this.hoverListener);
    }

    @Override
    public void removeNotify() {
        // Removal mirrors addNotify using the same final listener instances, and
        // super.removeNotify runs last, after every listener has been removed.
        this.entityListView.removeSelectionChangeListener(this.listViewSelectionListener);
        this.linkListView.removeSelectionChangeListener(this.listViewSelectionListener);
        GraphSelection.forGraph(this.graphID).removePropertyChangeListener(this.graphSelectionListener);
        DetailViewTopComponent.findInstance().removeHtmlSelectListener(this.htmlSelectionListener);
        Toolkit.getDefaultToolkit().removeAWTEventListener(this.rightClickListener);
        try {
            GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(this.graphID);
            graphStore.getGraphStructureStore().removePropertyChangeListener(this.graphDataListener);
            SelectionMode.removePropertyChangeListener(this.graphDataListener);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        super.removeNotify();
    }

    public void removeExternalNotify() {
        this.hoverContext.removePropertyChangeListener(this.hoverListener);
    }

    private void initComponents() {

        setLayout(new CardLayout());
    }

    @Override
    public int getPersistenceType() {
        // The window system never persists this component; a new one is built with its GraphID for
        // each list view.
        return TopComponent.PERSISTENCE_NEVER;
    }

    void writeProperties(Properties p) {
        p.setProperty("version", "1.0");
    }

    @Override
    protected String preferredID() {
        return PREFERRED_ID;
    }

    /**
     * Both getters read from the list views, not from GraphSelection, so they may differ from the
     * graph's selection between synchronisations.
     */
    public Set<EntityID> getSelectedEntities() {
        return this.entityListView.getSelectedModelEntities();
    }

    public Set<LinkID> getSelectedLinks() {
        return this.linkListView.getSelectedModelLinks();
    }

    /**
     * Graph-to-list direction. Only the list for the current mode is updated; the other list keeps
     * whatever selection it last had.
     */
    private void updateViewSelectionContex() {
        GraphSelection selection = GraphSelection.forGraph(this.graphID);
        if (SelectionMode.isEntities()) {
            this.entityListView.setSelectedEntities(selection.getSelectedModelEntities());
        } else {
            this.linkListView.setSelectedLinks(selection.getSelectedModelLinks());
        }
    }

    /**
     * List-to-graph direction, again limited to the list that matches the current mode.
     */
    private void updateSelectionContex() {
        GraphSelection selection = GraphSelection.forGraph(this.graphID);
        if (SelectionMode.isEntities()) {
            selection.setSelectedModelEntities(this.entityListView.getSelectedModelEntities());
        } else {
            selection.setSelectedModelLinks(this.linkListView.getSelectedModelLinks());
        }
    }

    /**
     * The card is switched first so the visible list matches the mode, then its contents are
     * reloaded, and only then the selection is applied. Structure changes pass false and keep the
     * list's own selection; mode changes and the view being shown pass true. Any exception,
     * checked or runtime, is printed and swallowed.
     */
    public void updateContentSafe(boolean updateSelection) {
        try {
            showCard();
            updateContent();
            if (updateSelection) {
                updateViewSelectionContex();
            }
        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    private void updateContent() throws GraphStoreException {
        // The list shows every entity or link in the graph's data store, not just the selected
        // ones.
        GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(this.graphID);
        GraphDataStoreReader reader = graphStore.getGraphDataStore().getDataStoreReader();
        if (SelectionMode.isEntities()) {
            Set<EntityID> entityIDs = reader.getEntityIDs();
            // An empty or null id set clears the list.
            this.entityListView.setEntities(this.graphID, entityIDs != null ? entityIDs : new HashSet<EntityID>());
        } else {
            Set<LinkID> linkIDs = reader.getLinkIDs();
            // A null link set is treated the same way as for entities and clears the list.
            this.linkListView.setLinks(this.graphID, linkIDs != null ? linkIDs : new HashSet<LinkID>());
        }
    }

    private void showCard() {
        CardLayout layout = (CardLayout) this.getLayout();
        // The card names here must match the constraints used when the cards were added in the
        // constructor.
        if (SelectionMode.isEntities()) {
            layout.show(this, ENTITY_LIST_VIEW);
        } else {
            layout.show(this, LINK_LIST_VIEW);
        }
    }

    @Override
    public void focusAndFlashFind() {
        if (SelectionMode.isEntities()) {
            this.entityListView.focusAndFlashFind();
        } else {
            this.linkListView.focusAndFlashFind();
        }
    }

    private class GraphDataListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Events with a null name or any other name are ignored.
            String name = evt.getPropertyName();
            if (name != null) {
                switch (name) {
                    // A structure change reloads the list but leaves the current list selection in
                    // place.
                    case "structureModified":
                        EntityListDetailViewTopComponent.this.updateContentSafe(false);
                        break;
                    // A mode change switches the card and also copies the graph selection into the
                    // newly shown list.
                    case "propertyModeChanged":
                        EntityListDetailViewTopComponent.this.updateContentSafe(true);
                        break;
                }
            }
        }
    }

    private class GraphSelectionListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if ("selectionChanged".equals(evt.getPropertyName())) {
                GraphSelection selection = GraphSelection.forGraph(EntityListDetailViewTopComponent.this.graphID);
                if (SelectionMode.isEntities()) {
                    Set<EntityID> eids1 = EntityListDetailViewTopComponent.this.entityListView.getSelectedModelEntities();
                    Set<EntityID> eids2 = selection.getSelectedModelEntities();
                    // The list is only touched when the sets differ. Example: list holds {a, b}
                    // and the graph holds {a}, so the flag goes false and the list is set to {a};
                    // if the sets are equal nothing happens and the flag stays true.
                    if (!eids1.equals(eids2)) {
                        EntityListDetailViewTopComponent.this.isExternalSync = false;
                        EntityListDetailViewTopComponent.this.entityListView.setSelectedEntities(eids2);
                    }
                } else {
                    Set<LinkID> lids1 = EntityListDetailViewTopComponent.this.linkListView.getSelectedModelLinks();
                    Set<LinkID> lids2 = selection.getSelectedModelLinks();
                    if (!lids1.equals(lids2)) {
                        EntityListDetailViewTopComponent.this.isExternalSync = false;
                        EntityListDetailViewTopComponent.this.linkListView.setSelectedLinks(lids2);
                    }
                }
            }
        }
    }

    private class HoverListener implements PropertyChangeListener {

        private final TopComponent parent;

        public HoverListener(TopComponent parent) {
            this.parent = parent;
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if ("hoverChanged".equals(evt.getPropertyName())) {
                // While a popup window is open the graph hover context is left unchanged.
                if (!WindowPopupManager.getInstance().isOpen()) {
                    HoverContext graphHoverContext = HoverContext.forContextID("graph");
                    GraphPart hoverPart = EntityListDetailViewTopComponent.this.hoverContext.getHoverPart();
                    // The global hover part is forwarded only while the mouse is inside this
                    // component; otherwise the graph hover is cleared, including when the hover
                    // part is null.
                    if (MouseUtil.isMouseInComponent(this.parent) && hoverPart != null) {
                        graphHoverContext.setHoverModelPart(hoverPart);
                    } else {
                        graphHoverContext.setHoverModelPart(null);
                    }
                }
            }
        }
    }

    private class HtmlLinkSelectionListener implements HtmlSelectListener {

        @Override
        public void htmlEntitiesSelected(Set<EntityID> modelEntityIDs) {
            // HTML selections are always entity IDs; when the mode is not entities, SelectionMode
            // is advanced with setNextMode before the entity list receives them.
            if (!SelectionMode.isEntities()) {
                SelectionMode.setNextMode();
            }
            EntityListDetailViewTopComponent.this.entityListView.setSelectedEntities(modelEntityIDs);
        }
    }

    private class ListViewSelectionListener implements ChangeListener {

        @Override
        public void stateChanged(ChangeEvent e) {
            if (EntityListDetailViewTopComponent.this.isExternalSync) {
                EntityListDetailViewTopComponent.this.updateSelectionContex();
            } else {
                EntityListDetailViewTopComponent.this.isExternalSync = true;
            }
        }
    }

    private class RightClickListener implements AWTEventListener {

        private final Component _component;

        public RightClickListener(Component c) {
            this._component = c;
        }

        @Override
        public void eventDispatched(AWTEvent e) {
            if (e instanceof MouseEvent) {
                final MouseEvent m = (MouseEvent) e;
                // Only MOUSE_CLICKED events from the right button inside this component pass. They
                // write the list selection into GraphSelection directly, whatever the value of
                // isExternalSync.
                if (m.getID() == MouseEvent.MOUSE_CLICKED
                        && SwingUtilities.isRightMouseButton(m)
                        && MouseUtil.isMouseInComponent(this._component)) {

                    EntityListDetailViewTopComponent.this.updateSelectionContex();
                }
            }
        }
    }
}
