/*
 * Quick Find opens the find bar by looking up the shared ShowFindBarActionSingleton and firing it.
 */
package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.ui.graph.GraphViewCookie;
import com.dalnono.elnero.ui.graph.find.ShowFindBarActionSingleton;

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
        // The cookie is not used here. The looked-up action is checked for null and then fired
        // with a null event.
        ShowFindBarActionSingleton action = SystemAction.get(ShowFindBarActionSingleton.class);
        if(action != null) {
            action.actionPerformed(null);
        }
    }
    
    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/ui/graph/find/Find.png";
    }
}
