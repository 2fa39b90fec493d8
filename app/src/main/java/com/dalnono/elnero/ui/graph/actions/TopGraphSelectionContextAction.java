package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.ui.graph.GraphView;
import com.dalnono.elnero.ui.graph.GraphViewCookie;
import com.dalnono.elnero.ui.graph.impl.SelectiveGlobalActionContext;
import com.dalnono.elnero.ui.graph.util.GraphViewStorageUtility;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

import org.openide.util.HelpCtx;
import org.openide.util.actions.SystemAction;
import org.openide.windows.TopComponent;

import dalrarel.A.J.SA;

/**
 * Actions on the graph view of the top graph, enabled from its view graph and kept in step with
 * the global selection context.
 */
public abstract class TopGraphSelectionContextAction extends SystemAction {
    private final SelectiveGlobalActionContext _selectionContext;

    public TopGraphSelectionContextAction() {
        _selectionContext = SelectiveGlobalActionContext.instance();
        // This runs the overridable isEnabled and getTopGraphID before a subclass constructor
        // body, so overrides must not rely on subclass fields.
        this.onSelectionChanged();
        _selectionContext.addChangeListener(e -> onSelectionChanged());
    }

    protected abstract void actionPerformed(GraphView graphView);

    /**
     * Enabled when there is a top view graph and something is selected.
     */
    protected boolean isEnabled(SA viewGraph) {
        return viewGraph != null && !_selectionContext.isSelectionEmpty();
    }

    protected GraphID getTopGraphID() {
        return _selectionContext.getTopGraphID();
    }

    protected TopComponent getTopComponent() {
        return GraphEditorRegistry.getDefault().getTopmost();
    }

    private GraphView getTopGraphView() {
        GraphID graphID = getTopGraphID();
        if (graphID == null) {
            return null;
        }
        // The cookie stored for the graph ID is tried first, and the topmost editor's lookup is
        // the fallback.
        GraphViewCookie cookie = GraphViewStorageUtility.getGraphViewCookie(graphID);
        if (cookie == null) {
            TopComponent tc = getTopComponent();
            cookie = tc == null ? null : tc.getLookup().lookup(GraphViewCookie.class);
        }
        return cookie == null ? null : cookie.getGraphView();
    }

    protected void onSelectionChanged() {
        GraphView graphView = getTopGraphView();
        this.setEnabled(this.isEnabled(graphView == null ? null : graphView.getViewGraph()));
    }

    public void actionPerformed(final ActionEvent ev) {
        final TopComponent topComponent = this.getTopComponent();
        GraphView graphView = getTopGraphView();
        if (graphView != null) {
            // With no view the action is skipped, but focus is still handed back below.
            this.actionPerformed(graphView);
        }
        // Focus goes back to the graph editor after the action and the work it queued.
        SwingUtilities.invokeLater(() -> {
            if (topComponent != null) {
                topComponent.requestActive();
            }
        });
    }

    protected void initialize() {
        super.initialize();
        // Keeps this action's icon out of menus.
        this.putValue("noIconInMenu", Boolean.TRUE);
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
}
