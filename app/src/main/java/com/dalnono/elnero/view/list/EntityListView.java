/*
 * Plugs the list component into the graph view framework as a view control adapter for one graph.
 * componentShowing defers its work to the event dispatch thread: it marks the graph as being in
 * list view, starts hover forwarding, docks the overview window to the side, reloads the list with
 * the current selection, notifies the selection context and view registry, and registers the find
 * bar action. componentHidden undoes these steps at once and writes the list's selection back to
 * GraphSelection for the current mode. Key bindings and the toolbar are attached to the same
 * component.
 */
package com.dalnono.elnero.view.list;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.layout.view.LayoutViewAdapter;
import com.dalnono.elnero.ui.graph.AbstractViewControlAdapter;
import com.dalnono.elnero.ui.graph.GraphSelectionContext;
import com.dalnono.elnero.ui.graph.GraphView;
import com.dalnono.elnero.ui.graph.TopGraphViewRegistry;
import com.dalnono.elnero.ui.graph.actions.SelectionMode;
import com.dalnono.elnero.ui.graph.find.ShowFindBarActionSingleton;
import com.dalnono.elnero.ui.graph.find.ShowFindBarListViewAction;
import com.dalnono.elnero.ui.graph.find.ViewControlAdapterFocusFind;
import com.dalnono.elnero.ui.graph.util.GraphViewStorageUtility;

import java.util.Set;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import dalrarel.A.A.Y;

public final class EntityListView extends AbstractViewControlAdapter implements ViewControlAdapterFocusFind {

    private final GraphID graphID;
    private final GraphView graphView;
    private final EntityListDetailViewTopComponent panel;
    private final ShowFindBarListViewAction viewAction;
    private final TopGraphViewRegistry viewRegistry;

    public EntityListView(GraphID graphID) throws GraphStoreException {
        this.graphID = graphID;
        this.panel = new EntityListDetailViewTopComponent(graphID);
        // The top graph view is captured once, at construction, and reused for every later
        // selection-context and registry notification.
        this.graphView = TopGraphViewRegistry.getDefault().getTopGraphView();
        // The find bar action holds this adapter and reaches the list through focusAndFlashFind.
        this.viewAction = new ShowFindBarListViewAction(this);
        this.viewRegistry = TopGraphViewRegistry.getDefault();
    }

    @Override
    public GraphID getGraphID() {
        return this.graphID;
    }

    @Override
    public JComponent getViewControl() {
        return this.panel;
    }

    @Override
    public void componentShowing() {
        // These steps run later on the event dispatch thread in the order written; content is
        // reloaded only after hover forwarding is on and the overview has been asked to dock.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                GraphViewStorageUtility.putIsListView(EntityListView.this.graphID, true);
                EntityListView.this.panel.addExternalNotify();
                // Passing true also marks the overview as needing a reset, which Installer checks
                // on close.
                OverviewReset.getDefault().dock(true);
                EntityListView.this.panel.updateContentSafe(true);
                GraphSelectionContext.instance().onTopGraphChanged(EntityListView.this.graphView);
                ShowFindBarActionSingleton.getInstance().register(EntityListView.this.graphID, EntityListView.this.viewAction);
                // Null is passed as the previous view.
                EntityListView.this.viewRegistry.onTopGraphViewChanged(null, EntityListView.this.graphView);
            }
        });
    }

    @Override
    public void componentHidden() {
        GraphViewStorageUtility.putIsListView(this.graphID, false);
        this.panel.removeExternalNotify();
        OverviewReset.getDefault().dock(false);
        GraphSelectionContext.instance().onTopGraphChanged(this.graphView);
        // The list's selection wins over the graph's when the view is hidden, for whichever mode
        // is current.
        GraphSelection selection = GraphSelection.forGraph(this.graphID);
        if (SelectionMode.isEntities()) {
            selection.setSelectedModelEntities(this.panel.getSelectedEntities());
        } else {
            selection.setSelectedModelLinks(this.panel.getSelectedLinks());
        }
        ShowFindBarActionSingleton.getInstance().deregister(this.graphID, this.viewAction);
    }

    /**
     * The list follows the graph's structure store itself.
     */
    @Override
    public void onGraphUpdated(Set<Y> selectedNodes, boolean checkCentralNode) {
    }

    @Override
    public void addInput(KeyStroke keyStroke, Object action) {
        // The bindings fire whenever focus is anywhere inside the panel, not only on the panel
        // itself.
        this.panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, action);
    }
    
    @Override
    public JComponent getToolbar() {
        JComponent toolbar = super.getToolbar();
        // Each call creates a fresh LayoutViewAdapter and appends its toolbar to the one from the
        // superclass.
        toolbar.add(new LayoutViewAdapter(graphID).getToolbar());
        return toolbar;
    }

    @Override
    public void focusAndFlashFind() {
        this.panel.focusAndFlashFind();
    }
}
