/*
 * Builds the action and input maps for a graph view. It starts from the action map of a GC created
 * for the view, then adds or replaces entries with platform system actions for delete, zoom in,
 * zoom out, fit and select all, plus a label edit action and a looking-glass action.
 * createDefaultInputMap takes the map that createActionMap returns.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.ui.graph.actions.SelectAllAction;
import com.dalnono.elnero.ui.graph.actions.ZoomInAction;
import com.dalnono.elnero.ui.graph.actions.ZoomOutAction;
import com.dalnono.elnero.ui.graph.actions.ZoomToFitAction;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;

import org.openide.actions.DeleteAction;
import org.openide.util.actions.SystemAction;

import dalrarel.A.J.GC;
import dalrarel.A.J.U;

class GraphViewActions
{
    public static final String ZOOM_IN = "graphview.zoomin";
    public static final String ZOOM_OUT = "graphview.zoomout";
    public static final String FIT_CONTENT = "graphview.fitcontent";
    public static final String LOOKING_GLASS = "graphview.looking-glass";
    public static final String EDIT_LABEL = "EDIT_LABEL";
    public static final String SELECT_ALL = "SELECT_ALL";
    private final GC _actions;

    public GraphViewActions(U view)
    {
        _actions = new GC(view);
    }

    public ActionMap createActionMap()
    {
        ActionMap amap = _actions.q();

        // Replaces whatever GC stored under its GC.E key with the platform delete action;
        // SystemAction.get hands back one shared instance per class.
        amap.put(GC.E, SystemAction.get(DeleteAction.class));
        amap.put(ZOOM_IN, SystemAction.get(ZoomInAction.class));
        amap.put(ZOOM_OUT, SystemAction.get(ZoomOutAction.class));

        amap.put(FIT_CONTENT, SystemAction.get(ZoomToFitAction.class));

        amap.put(LOOKING_GLASS, new LookingGlassAction(LOOKING_GLASS));
        
        amap.put(EDIT_LABEL, new EditLabelAction());
        amap.put(SELECT_ALL, SystemAction.get(SelectAllAction.class));

        return amap;
    }

    public InputMap createDefaultInputMap(ActionMap amap)
    {
        // Derives the key bindings from the given action map through GC's A method.
        return _actions.A(amap);
    }

    // Placeholder action for the looking glass that does nothing
    private class LookingGlassAction extends AbstractAction {

        public LookingGlassAction(String name) {
            super(name);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            //Placeholder, don't do anything
        }
    }
}
