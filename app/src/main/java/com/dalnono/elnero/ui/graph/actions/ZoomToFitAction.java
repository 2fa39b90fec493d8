package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.ui.graph.GraphViewCookie;

import org.openide.util.HelpCtx;

/**
 * Zooms the active graph view so that the whole graph fits.
 */
public class ZoomToFitAction extends CookieAction<GraphViewCookie> {
    public ZoomToFitAction() {
        super(GraphViewCookie.class);
    }

    @Override
    public String getName() {
        return "Zoom to Fit";
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    protected void performAction(GraphViewCookie cookie) {
        // Needs the cookie to return a view, since the result is used without a null check.
        cookie.getGraphView().fitContent();
    }

    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/ui/graph/actions/ZoomToFit.png";
    }
}
