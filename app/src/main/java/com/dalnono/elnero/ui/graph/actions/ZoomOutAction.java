package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.ui.graph.GraphViewCookie;

import org.openide.util.HelpCtx;

/**
 * Zooms the active graph view out by a fifth, keeping the point under the mouse (or the centre) in place.
 */
public class ZoomOutAction extends CookieAction<GraphViewCookie> {
    public ZoomOutAction() {
        super(GraphViewCookie.class);
    }

    @Override
    public String getName() {
        return "Zoom Out";
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    protected void performAction(GraphViewCookie cookie) {
        // 0.8 undoes ZoomInAction's 1.25, because 0.8 × 1.25 = 1.0.
        ZoomUtils.zoom(cookie, 0.8);
    }

    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/ui/graph/actions/ZoomOut.png";
    }
}
