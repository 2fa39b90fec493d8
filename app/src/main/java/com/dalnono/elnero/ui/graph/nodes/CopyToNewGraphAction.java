/*
 * Base class for actions that copy the selected entities into a newly created graph.
 * actionPerformed records the source graph and selection, registers a one-shot listener and
 * triggers NewGraphAction. When a non-null top graph view appears, the listener unregisters
 * itself, resolves the new graph's ID and calls the subclass's performCopy. It then either relays
 * out the new graph or zooms to fit, according to a module preference that defaults to relayout.
 */
package com.dalnono.elnero.ui.graph.nodes;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.wrapper.GraphIDProvider;
import com.dalnono.elnero.ui.graph.GraphView;
import com.dalnono.elnero.ui.graph.TopGraphViewRegistry;
import com.dalnono.elnero.ui.graph.actions.NewGraphAction;
import com.dalnono.elnero.ui.graph.actions.TopGraphEntitySelectionAction;
import com.dalnono.elnero.ui.graph.actions.ZoomToFitAction;
import com.dalnono.elnero.ui.graph.analytics.CopyToNewGraphEvent;
import com.dalnono.elnero.ui.graph.view2d.layout.ElneroLayouter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.JComponent;

import org.openide.util.NbPreferences;
import org.openide.util.actions.SystemAction;

import dalrarel.A.J.DA;
import dalrarel.A.J.SA;
import dalrarel.A.J.U;

public abstract class CopyToNewGraphAction extends TopGraphEntitySelectionAction{
    /**
     * Preference key read by isRelayoutAfterCopy; when it is unset, relayout after copying is on.
     */
    public static final String PREF_RELAYOUT_AFTER_COPY = "elnero.relayout-after-copy";
    
    public static boolean isRelayoutAfterCopy(){
        return getPrefs().getBoolean(PREF_RELAYOUT_AFTER_COPY, true);
    }
    
    public static void setRelayoutAfterCopy(boolean relayout){
        getPrefs().putBoolean(PREF_RELAYOUT_AFTER_COPY, relayout);
    }
    
    private static Preferences getPrefs(){
        return NbPreferences.forModule(CopyToNewGraphAction.class);
    }

    @Override
    protected void actionPerformed() {
        CopyToNewGraphEvent.send();
        
        // Source graph and selection are captured now, before the new graph opens and becomes the
        // top view.
        GraphID topGraphID = getTopGraphID();
        Set<EntityID> selectedModelEntities = getSelectedModelEntities();
        //copy into the new graph once it becomes the top graph view
        TopGraphViewRegistry.getDefault().addPropertyChangeListener(new OpenHandler(topGraphID, selectedModelEntities));
        NewGraphAction action = SystemAction.get(NewGraphAction.class);
        action.performAction();
    }

    protected abstract void performCopy(GraphID srcGraphID, GraphID destGraphID, Set<EntityID> entityIDs);
    
    private class OpenHandler implements PropertyChangeListener {

        private final GraphID _srcGraphID;
        private final Set<EntityID> _entityIDs;

        public OpenHandler(GraphID srcGraphID, Set<EntityID> entityIDs) {
            _srcGraphID = srcGraphID;
            _entityIDs = entityIDs;
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Events with other names, or a null top view, leave the listener registered for a
            // later change.
            if ("topGraphViewChanged".equals(evt.getPropertyName())) {
                TopGraphViewRegistry registry = TopGraphViewRegistry.getDefault();
                GraphView graphView = registry.getTopGraphView();
                if (graphView != null) {
                    // Unregistering first makes this a one-shot handler, so later view switches do
                    // not copy again.
                    registry.removePropertyChangeListener(this);
                    SA destGraph = graphView.getViewGraph();
                    GraphID destGraphID = GraphIDProvider.forGraph(destGraph);
                    performCopy(_srcGraphID, destGraphID, _entityIDs);
                    
                    if(isRelayoutAfterCopy()){
                        JComponent viewControl = graphView.getViewControl();
                        if(viewControl instanceof U){
                            U graph2DView = (U) viewControl;
                            relayoutNewGraph(graph2DView);
                        }
                    }else{
                        // Without relayout, the new graph is only zoomed to fit; a null event is
                        // passed.
                        SystemAction.get(ZoomToFitAction.class).actionPerformed(null);
                    }
                }
            }
        }
    }
    
    private void relayoutNewGraph(U view) {
        DA runner = new DA((byte) 7);
        ElneroLayouter layouter = new ElneroLayouter();
        runner.doLayout(view, layouter);
    }
        
}
