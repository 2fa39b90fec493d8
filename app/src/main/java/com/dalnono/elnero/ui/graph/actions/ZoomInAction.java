package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.ui.graph.GraphViewCookie;

import org.openide.util.HelpCtx;

/**
 * Zooms the active graph view in by a quarter, keeping the point under the mouse (or the centre) in place.
 */
public class ZoomInAction extends CookieAction<GraphViewCookie> {
    public ZoomInAction() {
        super(GraphViewCookie.class);
    }

    @Override
    public String getName() {
        return "Zoom In";
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    protected void performAction(GraphViewCookie cookie) {
        // 1.25 is the step; a zoom out at 0.8 then gives 1.25 × 0.8 = 1.0, back where it started.
        ZoomUtils.zoom(cookie, 1.25);
    }

    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/ui/graph/actions/ZoomIn.png";
    }
}
