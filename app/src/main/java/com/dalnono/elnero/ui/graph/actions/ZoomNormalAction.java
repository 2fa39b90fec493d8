/*
 * Resets the graph view's zoom to 1 through the GraphViewCookie supplied by CookieAction.
 */
package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.ui.graph.GraphViewCookie;

import org.openide.util.HelpCtx;

public class ZoomNormalAction extends CookieAction<GraphViewCookie>{
    public ZoomNormalAction() {
        super(GraphViewCookie.class);
    }

    private void setZoom(double zoom){
        // setZoom fetches the cookie again through getCookie instead of taking it as a parameter.
        GraphViewCookie cookie = getCookie();
        // Zero or negative zoom values and a missing cookie are both ignored, so the call then
        // does nothing.
        if(zoom > 0 && cookie != null)
            cookie.getGraphView().setZoom(zoom);
    }

    @Override
    public String getName() {
        return "Zoom 100%";
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    protected void performAction(GraphViewCookie cookie) {
        setZoom(1);
    }

    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/ui/graph/actions/ZoomNormal.png";
    }
}
