/*
 * Runs the platform's shared Find action for a GraphViewCookie, shown as "Quick Find" with a find
 * icon.
 */
package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.ui.graph.GraphViewCookie;

import org.openide.actions.FindAction;
import org.openide.util.actions.SystemAction;

public class QuickFindAction extends CookieAction<GraphViewCookie> {
    public QuickFindAction() {
        super(GraphViewCookie.class);
    }

    @Override
    public String getName() {
        return "Quick Find";
    }
    
    @Override
    protected void performAction(GraphViewCookie cookie) {
        // SystemAction.get returns the single shared FindAction instance rather than a new one.
        FindAction findTool = SystemAction.get(FindAction.class);
        if (findTool != null) {
            // The cookie argument is not used; the event passed is null.
            findTool.actionPerformed(null);
        }
    }
    
    protected String iconResource() {
        return "com/dalnono/elnero/ui/graph/find/Find.png";
    }
}
