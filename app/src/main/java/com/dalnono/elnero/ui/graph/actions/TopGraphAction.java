/*
 * Base for actions that act on the graph in the topmost editor and are enabled only while that
 * graph's store is open. Each instance listens to the top-graph-view registry. On a
 * "topGraphViewChanged" event it drops its cached GraphViewCookie, resolves the graph ID, gets the
 * cookie again from GraphViewStorageUtility or from the editor's lookup, and recomputes its
 * enabled state. Subclasses implement actionPerformed(TopComponent), which receives the topmost
 * editor when the action fires.
 */
package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.wrapper.GraphIDProvider;
import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.ui.graph.GraphSelectionContext;
import com.dalnono.elnero.ui.graph.GraphView;
import com.dalnono.elnero.ui.graph.GraphViewCookie;
import com.dalnono.elnero.ui.graph.TopGraphViewRegistry;
import com.dalnono.elnero.ui.graph.util.GraphViewStorageUtility;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

import org.openide.util.Exceptions;
import org.openide.util.HelpCtx;
import org.openide.util.actions.SystemAction;
import org.openide.windows.TopComponent;

import dalrarel.A.J.SA;

public abstract class TopGraphAction extends SystemAction {
    private final TopGraphViewRegistry _registry;
    private final GraphSelectionContext selectionContext;
    private GraphViewCookie _graphViewCookie;
    
    public TopGraphAction() {
        this._registry = TopGraphViewRegistry.getDefault();
        this.selectionContext = GraphSelectionContext.instance();
        this._graphViewCookie = null;
        // Only this property name triggers a refresh; other registry events are ignored.
        _registry.addPropertyChangeListener(evt -> {
            if ("topGraphViewChanged".equals(evt.getPropertyName()))
                onTopGraphChanged();
        });
        // Stays disabled until the first top-graph change event arrives.
        this.setEnabled(false);
    }
    
    protected abstract void actionPerformed(TopComponent tc);
    
    /**
     * True only with a non-null editor, a resolvable graph ID and a store registry that reports
     * that graph as existing and open. A GraphStoreException is printed and treated as disabled.
     */
    protected boolean isEnabled(final TopComponent tc) {
        if (tc != null) {
            final GraphID topGraphID = this.getTopGraphID();
            if (topGraphID != null) {
                try {
                    return GraphStoreRegistry.getDefault().isExistingAndOpen(topGraphID);
                } catch (GraphStoreException ex) {
                    Exceptions.printStackTrace(ex);
                    return false;
                }
            }
        }
        return false;
    }
    
    protected TopComponent getTopComponent() {
        return GraphEditorRegistry.getDefault().getTopmost();
    }
    
    protected GraphViewCookie getTopGraphViewCookie() {
        return this._graphViewCookie;
    }
    
    protected GraphView getTopGraphView() {
        return (this._graphViewCookie == null) ? null : this._graphViewCookie.getGraphView();
    }
    
    protected SA getTopViewGraph() {
        final GraphView graphView = this.getTopGraphView();
        return (graphView == null) ? null : graphView.getViewGraph();
    }
    
    /**
     * Uses the ID of the graph held by the cached view when there is one; otherwise it falls back
     * to the selection context.
     */
    protected GraphID getTopGraphID() {
        final SA graph = this.getTopViewGraph();
        if (graph != null) {
            return GraphIDProvider.forGraph(graph);
        }
        return this.selectionContext.getTopGraphID();
    }
    
    public void actionPerformed(final ActionEvent ev) {
        final TopComponent topComponent = this.getTopComponent();
        this.actionPerformed(topComponent);
        // Reactivation is queued on the event thread, so it runs after the subclass action has
        // finished.
        SwingUtilities.invokeLater(() -> {
            if (topComponent != null) {
                topComponent.requestActive();
            }
        });
    }
    
    protected void onTopGraphChanged() {
        // Because the cookie is cleared first, the getTopGraphID call below always takes the
        // selection-context fallback.
        this._graphViewCookie = null;
        final TopComponent tc = this.getTopComponent();
        if (tc != null) {
            final GraphID graphID = this.getTopGraphID();
            if (graphID != null) {
                // A cookie already cached for this graph ID is reused; otherwise the editor's
                // lookup result is stored under the ID for later calls.
                this._graphViewCookie = GraphViewStorageUtility.getGraphViewCookie(graphID);
                if (this._graphViewCookie == null) {
                    this._graphViewCookie = tc.getLookup().lookup(GraphViewCookie.class);
                    GraphViewStorageUtility.putGraphViewCookie(graphID, this._graphViewCookie);
                }
            }
        }
        this.setEnabled(this.isEnabled(tc));
    }
    
    protected void initialize() {
        super.initialize();
        // Standard action property that keeps the icon out of menu presenters.
        this.putValue("noIconInMenu", Boolean.TRUE);
    }
    
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
}
