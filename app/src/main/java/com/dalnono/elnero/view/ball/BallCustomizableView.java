/*
 * Keeps the active viewlet ID for one graph's ball view, and whenever that ID changes or is
 * reloaded it reapplies customizations to each node taken from graph.¤(). For each node it first
 * resets every registered Nodes customizable of this view to its default, then lets
 * CustomizableViewUpdater apply the active settings. After all nodes are done, it calls deflateAll
 * on the graph's inflater and notifies viewlet listeners through ChangeSupport.
 */
package com.dalnono.elnero.view.ball;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;
import com.dalnono.elnero.ui.graph.view2d.EntityRealizerInflaterRegistry;
import com.dalnono.elnero.view.customization.api.Customizable;
import com.dalnono.elnero.view.customization.api.CustomizableRegistry;
import com.dalnono.elnero.view.customization.api.CustomizableView;
import com.dalnono.elnero.view.customization.api.CustomizableViewUpdater;

import java.util.List;
import java.util.Objects;

import javax.swing.event.ChangeListener;

import org.openide.util.ChangeSupport;

import dalrarel.A.A.E;
import dalrarel.A.A.Y;
import dalrarel.A.J.SA;

public class BallCustomizableView implements CustomizableView {
    public static final String CUSTOMIZABLE_VIEW_ID = "BallView";
    private final GraphID _graphID;
    private String _viewlet;
    private final ChangeSupport _changeSupport;

    public BallCustomizableView(GraphID graphID) {
        this._viewlet = null;
        this._changeSupport = new ChangeSupport(this);
        this._graphID = graphID;
    }

    public String getCustomizableViewID() {
        return "BallView";
    }

    public String getActiveViewlet() {
        return this._viewlet;
    }

    /**
     * Only a different ID, compared null-safely, triggers a load. Setting the same ID again does
     * nothing, so reloadActiveViewlet is the way to force a refresh.
     */
    public void setActiveViewlet(String id) {
        if (!Objects.equals(id, this._viewlet)) {
            this._viewlet = id;
            this.loadViewlet();
        }
    }

    /**
     * A null viewlet means none was chosen, so there is nothing to reload.
     */
    public void reloadActiveViewlet() {
        if (this._viewlet != null) {
            this.loadViewlet();
        }
    }

    private void loadViewlet() {
        SA graph = (SA)(Object)ElneroGraphManager.getWrapper(this._graphID).getGraph();
        E nc = graph.¤();
        while (nc.ok()) {
            Y node = nc.B();
            this.update(node);
            nc.next();
        }
        // Deflation and the change event come only after every node has been updated, so listeners
        // are notified once for the whole pass rather than once per node.
        EntityRealizerInflaterRegistry.getDefault().getOrCreateInflater(this._graphID).deflateAll();
        this._changeSupport.fireChange();
        graph.ć();
    }

    /**
     * BallEntityPainter.update also calls this for a single node on a realizer's first update.
     * Resetting to defaults first means a value set by an earlier viewlet does not survive when
     * the current one sets nothing for that node.
     */
    public void update(Y node) {
        this.resetCustomizables(node);
        CustomizableViewUpdater.getDefault().update((CustomizableView)this, node);
    }

    private void resetCustomizables(Y node) {
        List customizables = CustomizableRegistry.getDefault().get(this.getCustomizableViewID());
        for (Customizable customizable : (List<Customizable>)customizables) {
            if (!(customizable instanceof Customizable.Nodes)) continue;
            Customizable.Nodes nodesCustomizable = (Customizable.Nodes)customizable;
            nodesCustomizable.setDefault(node);
        }
    }

    public void addViewletListener(ChangeListener listener) {
        this._changeSupport.addChangeListener(listener);
    }

    public void removeViewletListener(ChangeListener listener) {
        this._changeSupport.removeChangeListener(listener);
    }
}
