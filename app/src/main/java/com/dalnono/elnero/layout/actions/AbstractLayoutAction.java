/*
 * Shared base for layout actions on a graph view. A subclass picks the layout mode, whether the
 * whole graph or only the selection is laid out, and whether the zoom is kept. performAction first
 * turns off any running interactive layout, then hands the view component to performLayout, which
 * delegates to ViewLayouter.
 */
package com.dalnono.elnero.layout.actions;

import com.dalnono.elnero.layout.view.ViewLayouter;
import com.dalnono.elnero.ui.graph.GraphView;
import com.dalnono.elnero.ui.graph.GraphViewCookie;
import com.dalnono.elnero.ui.graph.actions.CookieAction;
import com.dalnono.elnero.ui.graph.util.YFilesUtil;
import com.dalnono.elnero.ui.graph.view2d.layout.LayoutMode;
import com.dalnono.elnero.ui.graph.view2d.layout.LayoutSettings;

import javax.swing.JComponent;

import dalrarel.A.J.U;

public abstract class AbstractLayoutAction extends CookieAction<GraphViewCookie> {

    public AbstractLayoutAction() {
        super(GraphViewCookie.class);
    }
    
    protected abstract LayoutMode getLayoutMode();
    protected abstract boolean isLayoutAll();
    protected abstract boolean isKeepZoom();
    
    public String getName() {
        return this.getLayoutMode().getName();
    }

    protected void performLayout(U view) {
        GraphView graphView = getCookie().getGraphView();
        if(isLayoutAll()){
            LayoutSettings currentSettings = graphView.getLayoutSettings();
            boolean previousLayoutAll = currentSettings.isLayoutAll();
            // An immediate layoutAll runs only when the current settings are not already in
            // layout-all mode.
            if(!previousLayoutAll){
                ViewLayouter.layoutAll(view, getLayoutMode(), isKeepZoom(), null, false);
            }
            // The stored settings carry the previous layout-all flag together with the new mode,
            // and setLayout is called with true in both cases.
            LayoutSettings layoutSettings = new LayoutSettings(previousLayoutAll, getLayoutMode());
            graphView.setLayout(layoutSettings, true);
        }else{
            // Bends on the selected entities are cleared before the selection is laid out.
            YFilesUtil.clearSelectedEntityBends(graphView);
            ViewLayouter.layoutSelection(view, getLayoutMode(), isKeepZoom(), null, true);
        }
    }
    
    @Override
    protected void performAction(GraphViewCookie cookie) {
        GraphView graphView = cookie.getGraphView();
        boolean doFitContents = true;
        if (graphView.isInteractiveLayout()) {
            doFitContents = true;
            // switch off the interactive layout first
            graphView.setFreezeLayout(true);
            graphView.setInteractiveLayout(false);
            graphView.setFreezeLayout(false);
        }
        if (doFitContents) {
            JComponent component = graphView.getViewControl();
            // If the view control is not a U, no layout happens at all.
            if (component instanceof U) {
                final U view = (U) component;
                performLayout(view);
            }
        }
    }

    @Override
    public boolean isEnabled() {
        return super.isEnabled();
    }
}
