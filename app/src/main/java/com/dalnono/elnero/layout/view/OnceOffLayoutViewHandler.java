/*
 * Runs layouts of the view one at a time, using the mode and scope set by setLayoutMode, and
 * collects nodes added between runs. A request made while a layout runs only sets _needsLayouting.
 * When ViewLayouter finishes, LayoutDoneHandler calls doneLayouting on the Swing event thread,
 * which runs one more layout if any request arrived, so several requests collapse into one rerun.
 * Busy state changes are published as PROP_LAYOUTING, and labels are placed once a newly set graph
 * reports that it is showing.
 */
package com.dalnono.elnero.layout.view;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.GraphLifeCycleManager;
import com.dalnono.elnero.graph.wrapper.GraphIDProvider;
import com.dalnono.elnero.layout.IncrementalLayoutSettings;
import com.dalnono.elnero.ui.graph.GraphType;
import com.dalnono.elnero.ui.graph.actions.PlaceLabelsAction;
import com.dalnono.elnero.ui.graph.view2d.layout.LayoutMode;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.openide.util.actions.SystemAction;

import dalrarel.A.A.Y;
import dalrarel.A.J.SA;
import dalrarel.A.J.U;

/**
 * The joint components needed to perform the one-off layouting of the view
 *
 *
 */
public class OnceOffLayoutViewHandler implements LayoutHandler {
    private static final Logger LOG = Logger.getLogger(OnceOffLayoutViewHandler.class.getName());
    
    public static final String PROP_LAYOUTING = "isLayouting"; //NOI18N
    
    private final U _view;
    /**
     * True from the start of a layout until doneLayouting finds no pending request.
     */
    private boolean _isLayouting = false;
    private boolean _needsLayouting = false;
    
    /**
     * Nodes added since the last layout call; nodes arriving during a run are kept for the next
     * one.
     */
    private final Set<Y> _nodesToLayout = new HashSet<Y>();
    private LayoutMode _layoutMode;
    private boolean _layoutAll;
    private final PropertyChangeSupport _changeSupport = new PropertyChangeSupport(this);
    
    OnceOffLayoutViewHandler(U view) {
        _view = view;
    }
    
    /**
     * With relayout true the layout runs at once or is queued, without keeping zoom and without
     * incremental mode, whatever the setting.
     */
    public void setLayoutMode(final LayoutMode newLayoutMode, boolean layoutAll, boolean relayout) {
        _layoutMode = newLayoutMode;
        _layoutAll = layoutAll;
        if(relayout)
            scheduleLayout(false, false);
    }

    @Override
    public void onGraphChanged(final SA oldGraph, final SA newGraph) {
        //place the labels once the new graph is showing
        if(newGraph != null) {
            final GraphID graphID = GraphIDProvider.forGraph(newGraph);
            LOG.log(Level.FINE, "adding showing listener {0}", graphID);
            // Removes itself after the first graphShowing event whose new value is this graph's
            // ID, so labels are placed once per graph switch; events for other graphs are ignored.
            GraphLifeCycleManager.getDefault().addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    LOG.log(Level.FINE, "event {0}", evt.getPropertyName());
                    if("graphShowing".equals(evt.getPropertyName())){
                        if(graphID.equals(evt.getNewValue())){
                            LOG.log(Level.FINE, "removing listener {0}", graphID);
                            OnceOffLayoutViewHandler.this.placeLabels(newGraph);
                            GraphLifeCycleManager.getDefault().removePropertyChangeListener(this);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onGraphUpdated(final Set<Y> newNodes) {
        // Nodes are merged in before scheduling, so a queued rerun also covers them.
        _nodesToLayout.addAll(newNodes);
        scheduleLayout(true, isIncremental());
    }
    
    @Override
    public void prepareToShow() {
    }
    
    @Override
    public void onComponentShowing() {
    }
    
    @Override
    public void onComponentHidden() {
    }
    
    @Override
    public void onComponentClosed() {
    }
    
    protected void placeLabels(final SA graph2D) {
        final PlaceLabelsAction action = SystemAction.get(PlaceLabelsAction.class);
        // Does nothing when no PlaceLabelsAction instance is available.
        if(action != null) {
            action.perform(graph2D, null);
        }
    }
    
    protected void scheduleLayout(final boolean keepZoom, final boolean incremental) {
        if(!_isLayouting){
            doLayout(keepZoom, incremental);
        }
        else{
            _needsLayouting = true;
        }
    }
    
    protected void doLayout(boolean keepZoom, boolean incremental){
        // A null mode means no layout is configured, so the busy flag is cleared and the collected
        // nodes are kept.
        if(_layoutMode == null){
            setLayouting(false);
            return;
        }
        else{
            setLayouting(true);
        }
        
        // With layoutAll false only the collected nodes are laid out; otherwise the whole view is
        // laid out, with the collected nodes passed along. Each call gets a new LayoutDoneHandler,
        // which is what later ends the busy state.
        if(!_layoutAll){
            ViewLayouter.layoutNodes(_view, _nodesToLayout, _layoutMode, keepZoom, new LayoutDoneHandler(), false);
        }
        else{
            ViewLayouter.layoutAll(_view, _layoutMode, keepZoom, incremental, _nodesToLayout, new LayoutDoneHandler(), false);
        }
        _nodesToLayout.clear();
    }
    
    protected void doneLayouting(){
        // The rerun keeps zoom and rereads the incremental setting, and the busy flag stays true
        // across it, so listeners see no drop between runs.
        if(_needsLayouting)
        {
            _needsLayouting = false;
            doLayout(true, isIncremental());
        }
        else{
            setLayouting(false);
        }
    }
    
    protected class LayoutDoneHandler implements Runnable{
        @Override
        public void run() {
            // Posts doneLayouting to the event thread, so the layout flags are read and written
            // there whatever thread the layouter finishes on.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    doneLayouting();
                }
            });
        }
    }

    public boolean isLayouting() {
        return _isLayouting;
    }
    
    private void setLayouting(boolean layouting) {
        // Fires only on a real change; the old value is the negation of the new one.
        if(_isLayouting != layouting) {
            _isLayouting = layouting;
            _changeSupport.firePropertyChange(PROP_LAYOUTING, !_isLayouting, _isLayouting);
        }
    }

    private boolean isIncremental() {
        // Reads the setting for the graph currently in the view at the moment of the call.
        return IncrementalLayoutSettings.getDefault().isIncremental(GraphType.getType(_view.getGraph2D()));
    }
    
    public void addPropertyChangeListener(PropertyChangeListener listener){
        _changeSupport.addPropertyChangeListener(listener);
    }
    
    public void removePropertyChangeListener(PropertyChangeListener listener){
        _changeSupport.removePropertyChangeListener(listener);
    }
}
