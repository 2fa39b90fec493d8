/*
 * Connects the graph for one GraphID to a lazily created Swing view control and keeps both in step
 * over the graph's life cycle. The constructor subscribes to GraphLifeCycleManager so that closing
 * and closed events for this ID tear the adapter down. onGraphLoaded then opens a store view,
 * builds the view graph through ElneroGraphManager, wires two-way selection syncing, applies the
 * descriptor's default realizers and fills the lookup. componentShowing and componentHidden handle
 * the first fit-to-content and the full-screen decorations. Subclasses supply toolbar actions and
 * layout behaviour through protected hooks, and an inner GraphView exposes zoom, centering,
 * overview, freezing and layout to other code through the lookup.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphEntity;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.GraphLink;
import com.dalnono.elnero.core.GraphPart;
import com.dalnono.elnero.core.Guid;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.GraphFreezable;
import com.dalnono.elnero.graph.GraphFreezableRegistry;
import com.dalnono.elnero.graph.GraphLifeCycleManager;
import com.dalnono.elnero.graph.GraphViewManager;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.graph.selection.SelectionState;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureMods;
import com.dalnono.elnero.graph.store.view.GraphStoreView;
import com.dalnono.elnero.graph.store.view.GraphStoreViewFactory;
import com.dalnono.elnero.graph.store.view.GraphStoreViewRegistry;
import com.dalnono.elnero.graph.wrapper.GraphWrapper;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;
import com.dalnono.elnero.ui.graph.CustomProperties;
import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.ui.graph.GraphView;
import com.dalnono.elnero.ui.graph.GraphViewCookie;
import com.dalnono.elnero.ui.graph.GraphViewRegistry;
import com.dalnono.elnero.ui.graph.HoverContext;
import com.dalnono.elnero.ui.graph.TopGraphViewRegistry;
import com.dalnono.elnero.ui.graph.ViewCallback;
import com.dalnono.elnero.ui.graph.ViewControlAdapter;
import com.dalnono.elnero.ui.graph.impl.GraphFullScreenDecorator;
import com.dalnono.elnero.ui.graph.impl.OverviewFactory;
import com.dalnono.elnero.ui.graph.view2d.labels.EntityPropertyLabelSettings;
import com.dalnono.elnero.ui.graph.view2d.layout.LayoutChangePropagator;
import com.dalnono.elnero.ui.graph.view2d.layout.LayoutSettings;
import com.dalnono.elnero.ui.graph.view2d.painter.MainEntityPainterAnimatorRegistry;
import com.dalnono.elnero.util.ui.dialog.FullScreenManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

import dalrarel.A.A.D;
import dalrarel.A.A.H;
import dalrarel.A.A.Y;
import dalrarel.A.I.M;
import dalrarel.A.J.BA;
import dalrarel.A.J.MC;
import dalrarel.A.J.SA;
import dalrarel.A.J.U;
import dalrarel.A.J.YA;
import dalrarel.A.J.__;
import dalrarel.A.J.gA;
import dalrarel.A.J.mB;
import dalrarel.A.J.oA;
import dalrarel.A.J.q;
import dalrarel.A.J.wA;

/**
 * Abstract: the layout hooks and getViewActions have empty or null defaults, and the descriptor
 * comes from the ViewCallback, so setViewCallback must run before onGraphLoaded.
 */
public abstract class Graph2DViewAdapter implements ViewControlAdapter
{
    private static final Logger LOG = Logger.getLogger(Graph2DViewAdapter.class.getName());
    
    /**
     * Created on the first getView call and set back to null in onGraphClosed; getOverview treats
     * null here as having no view to draw an overview for.
     */
    private U _view;
    private final GraphID _graphID;
    private ViewCallback _viewCallback;
    /**
     * Cleared on the first componentShowing, so the repaint and the deferred zoom-to-fit happen
     * only once per adapter.
     */
    private boolean _firstShowing = true;
    /**
     * Tracks whether full-screen decorations and the viewpoint shift are applied now, so showing
     * and hiding can compare it with FullScreenManager and undo or apply them exactly once.
     */
    private boolean _isFullScreenDecorated = false;
    /**
     * Cached overview component; componentClosed clears it so the next getOverview call builds a
     * fresh one.
     */
    private YA _overview;
    private GraphView _graphView;
    /**
     * Backs _lookup: onGraphLoaded replaces its contents with the graph view, a printer and an
     * exporter.
     */
    private final InstanceContent _content;
    private final Lookup _lookup;
    private Graph2DRealizerUpdater _realizerUpdater;
    private ElneroGraph2DRenderer _renderer;
    /**
     * Set once the graph starts closing; from then on getOverview returns null even if the view
     * still exists.
     */
    private boolean _closed = false;
    private GraphSelection _selection;
    private SelectionSyncListener _selectionListener;
    private GraphStoreView _graphStoreView;
    /**
     * Non-null only while registered with FullScreenManager, i.e. between componentShowing and
     * componentHidden.
     */
    private PropertyChangeListener _fullScreenListener;
    
    public Graph2DViewAdapter(GraphID graphID)
    {
        LOG.log(Level.FINE, "GraphID: {0}", graphID);
        _content = new InstanceContent();
        _lookup = new AbstractLookup(_content);
        
        _graphID = graphID;
        // Anonymous listener so it can remove itself on "graphClosed"; the adapter learns about
        // its own teardown only through these events.
        GraphLifeCycleManager.getDefault().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Events for other graphs pass by; "graphClosing" always leads to onGraphClosing
                // and "graphClosed" to onGraphClosed.
                if(evt.getNewValue().equals(_graphID)) {
                    if("graphClosing".equals(evt.getPropertyName())) {
                        onGraphClosing();
                    }
                    else if("graphClosed".equals(evt.getPropertyName())) {
                        // Unregistered before onGraphClosed runs, so no later lifecycle event
                        // reaches an adapter whose fields are already cleared.
                        GraphLifeCycleManager.getDefault().removePropertyChangeListener(this);
                        onGraphClosed();
                    }
                }
            }
        });
    }
    
    @Override
    public void onGraphLoaded() {
        LOG.log(Level.FINE, "onGraphLoaded(): {0} start", _graphID);
        try {
            // The store view is created and opened before the wrapper, because the wrapper is
            // built on top of this opened store view.
            _graphStoreView = GraphStoreViewFactory.getDefault().create(_graphID);
            _graphStoreView.open();
            
            // The graph taken from the new wrapper is the one shown in the view and is the target
            // of every later selection sync.
            SA graph = (SA) ElneroGraphManager.createWrapper(_graphID, _graphStoreView).getGraph();

            // getView creates the view on first use, and with it _renderer, which the later
            // setGraphID call needs to be non-null.
            U view = getView();
            view.setGraph2D(graph);

            _selection = GraphSelection.forGraph(_graphID);
            _selectionListener = new SelectionSyncListener();
            
            // The same listener is attached to three sources: the GraphSelection, the default
            // store view's structure store, and the graph itself, so selection changes flow both
            // ways.
            _selection.addPropertyChangeListener(_selectionListener);

            GraphStoreView storeView = GraphStoreViewRegistry.getDefault().getDefaultView(_graphID);
            // Structure changes come from the registry's default view for this graph, not from the
            // store view opened above.
            storeView.getGraphStructureStore().addPropertyChangeListener(_selectionListener);

            graph.A(_selectionListener);

            graph.A("IS_EDITING_DPKEY", graph.º());
            
            // The view graph is tagged with the descriptor's name and linked to the GraphView so
            // other code can find one from the other.
            ViewGraphName.set(graph, getDescriptor().getName());
            
            GraphView graphView = getGraphView();
            GraphViewRegistry.set(graph, graphView);

            // Default realizers are optional; when the descriptor returns null for either, the
            // graph keeps the one it already had.
            BA nr = getDescriptor().createDefaultNodeRealizer();
            if(nr != null) {
                graph.B(nr);
            }
            
            q er = getDescriptor().createDefaultEdgeRealizer();
            if(er != null) {
                graph.A(er);
            }

            // set with an empty list clears any earlier lookup contents, so a repeated load does
            // not leave duplicate graph views, printers or exporters in the lookup.
            _content.set(Collections.emptyList(), null);
            _content.add(graphView);
            _content.add(new Graph2DViewPrinter(getView()));
            _content.add(new Graph2DViewExporter(getView()));

            // Old graph is null because this is the first graph bound to the view; the base hook
            // does nothing.
            onGraphChanged(null, graph);
            
            // The realizer updater is bound to the graph only after the lookup and selection
            // wiring are in place.
            _realizerUpdater = new Graph2DRealizerUpdater();
            _realizerUpdater.setGraph(graph);
            
            // Syncing the store view with the model comes after all listeners are attached, so the
            // resulting changes reach them.
            _graphStoreView.syncWithModel();
            _renderer.setGraphID(_graphID);
            MainEntityPainterAnimatorRegistry.getDefault().register(_graphID);
            
            EntityPropertyLabelSettings.getDefault(_graphID);
        } catch (GraphStoreException ex) {
            // A store failure is printed and the steps after the failing one are skipped, leaving
            // the adapter partly set up.
            Exceptions.printStackTrace(ex);
        }
        LOG.log(Level.FINE, "onGraphLoaded(): {0} end", _graphID);
    }
    
    protected void onGraphClosing() {
        LOG.log(Level.FINE, "onGraphClosing(): {0}", _graphID);
        // Flag first, so getOverview refuses new overviews even while the rest of teardown runs.
        _closed = true;
        if(_selection != null) {
            _selection.removePropertyChangeListener(_selectionListener);
        }
        _selectionListener = null;
    }
    
    protected void onGraphClosed() {
        LOG.log(Level.FINE, "onGraphClosed(): {0}", _graphID);
        // close(false) is called whenever a store view was opened, even if no view was ever
        // created.
        if(_graphStoreView != null) {
            _graphStoreView.close(false);
        }
        
        if(_view != null) {
            _view.setBackgroundRenderer(null);
            _view.setGraph2DRenderer(null);
            
            // View modes are copied into a list first, so removeViewMode is never called while the
            // iterator from getViewModes is still in use.
            List<mB> viewModes = new ArrayList<mB>();
            Iterator itr = _view.getViewModes();
            while(itr.hasNext()) {
                viewModes.add((mB) itr.next());
            }
            for (mB viewMode : viewModes) {
                _view.removeViewMode(viewMode);
            }
            
            // The fields are dropped only when a view existed; in either case the closed event
            // below is still fired.
            _view = null;
            _graphStoreView = null;
            _renderer = null;
            _realizerUpdater = null;
            _selection = null;
        }
        // Runs last, after the store view is closed and the view has been emptied of renderers and
        // modes.
        GraphLifeCycleManager.getDefault().fireGraphClosed(_graphID);
    }
    
    @Override
    public GraphID getGraphID()
    {
        return _graphID;
    }

    /**
     * Hook for subclasses; called from onGraphLoaded with a null old graph.
     */
    protected void onGraphChanged(SA oldGraph, SA newGraph)
    {
    }

    @Override
    public void componentOpened()
    {
        LOG.log(Level.FINE, "componentOpened(): {0}", _graphID);
    }

    @Override
    public void componentClosed()
    {
        LOG.log(Level.FINE, "componentClosed(): {0}", _graphID);
        // Only the overview is released; the view itself stays until the graph is closed.
        _overview = null;
    }

    @Override
    public JComponent getViewControl()
    {
        return getView();
    }
    
    /**
     * Synchronized lazy creation, so concurrent first callers still get one view, one renderer and
     * one registry entry.
     */
    protected synchronized U getView()
    {
        if(_view == null)
            _view = createView();
        return _view;
    }
    
    protected U createView () {
        LOG.log(Level.FINE, "createView(): {0}", _graphID);
        U view = new U();
        
        // The renderer is registered per GraphID so other code can find it; onGraphLoaded later
        // sets its graph ID.
        _renderer = new ElneroGraph2DRenderer(view, true);
        ElneroGraph2DRendererRegistry.getDefault().addRenderer(_graphID, _renderer);
        // Edges are drawn before nodes and the selection on top, so selected items are not hidden
        // by overlapping parts.
        _renderer.setDrawEdgesFirst(true);
        _renderer.setDrawSelectionOnTop(true);
        view.setGraph2DRenderer(_renderer);
        view.getCanvasComponent().addMouseWheelListener(new MouseWheelZoomListener());
        view.setDropTarget(new DropTarget(view, new Graph2DViewDropSupport(view)));
        
        // Edit mode is added first; the three modes after it have focus grabbing turned off
        // through disableGrabFocus.
        view.addViewMode(createEditMode());
        view.addViewMode(disableGrabFocus(new gA()));
        view.addViewMode(disableGrabFocus(new HoverViewMode()));
        view.addViewMode(disableGrabFocus(new SloppyTooltipMode()));
        return view;
    }
    
    /**
     * Returns the same mode it was given, so it can wrap the constructor call inline in
     * addViewMode.
     */
    protected mB disableGrabFocus(mB mode) {
        mode.setGrabFocusEnabled(false);
        return mode;
    }
    
    /**
     * Overridable: assembles the edit mode from popup, move-selection, selection-box and
     * create-edge sub-modes.
     */
    protected wA createEditMode() {
        wA editMode = new PopupAwareEditMode();
        
        editMode.setPopupMode(PopupModeProvider.createPopupMode());
        
        editMode.setMoveSelectionMode(new BendClearingMoveMode());
        
        editMode.setSelectionBoxMode(new SelectionBoxViewMode());
        
        editMode.setCreateEdgeMode(new CreateEdgeViewMode());
        
        return editMode;
    }
    
    @Override
    public Lookup getLookup() {
        return _lookup;
    }
    
    /**
     * One GraphViewAdapter per adapter; creating it registers it with LayoutChangePropagator, so
     * it must be built only once.
     */
    private synchronized GraphView getGraphView() {
        if(_graphView == null) {
            _graphView = new GraphViewAdapter();
        }
        return _graphView;
    }

    @Override
    public void prepareToShow()
    {
    }

    @Override
    public void componentShowing()
    {
        LOG.log(Level.FINE, "componentShowing(): {0}", _graphID);
        
        // On the first showing the view is repainted and fitting is queued with invokeLater, so it
        // runs only after the current event has finished.
        if (_firstShowing) {
            _firstShowing = false;
            _view.repaint();
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    zoomToFit();
                }
            });
        }
        
        // A listener only reports later changes, so the current full-screen state is compared with
        // _isFullScreenDecorated and applied once before the listener is registered.
        if(_fullScreenListener == null) {
            FullScreenManager fullScreenManager = FullScreenManager.getDefault();
            if(_isFullScreenDecorated != fullScreenManager.isFullScreen()) {
                fullScreenChanged(fullScreenManager.isFullScreen());
            }
            _fullScreenListener = new FullScreenListener();
            fullScreenManager.addPropertyChangeListener(_fullScreenListener);
        }

        // Shown only once the graph is loaded and its store open, which may be after its editor
        // became topmost, so the topmost editor's view is announced again.
        TopComponent topmost = GraphEditorRegistry.getDefault().getTopmost();
        // Compared by identity: only this adapter's single GraphViewAdapter from getGraphView
        // matches, and null is passed as the previous view.
        if (topmost != null && topmost.getLookup().lookup(GraphViewCookie.class) == getGraphView()) {
            TopGraphViewRegistry.getDefault().onTopGraphViewChanged(null, getGraphView());
        }
    }
    
    /**
     * Uses _view directly, so it relies on the view having been created already.
     */
    private void zoomToFit() {
        _view.fitContent();
        _view.getGraph2D().ć();
    }
    
    private void fullScreenChanged(boolean isFullScreen) {
        LOG.log(Level.FINE, "fullScreenChanged(): {0} {1}", new Object[]{_graphID, isFullScreen});
        // true applies the decorations and shifts the viewpoint; false removes them and shifts it
        // back.
        if(isFullScreen) {
            componentPreFullScreenEnabled();
        }
        else {
            componentPostFullScreenDisabled();
        }
    }
    
    private class FullScreenListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Any new value that is not Boolean.TRUE, including null, is treated as leaving full
            // screen.
            if("fullScreenModeChanged".equals(evt.getPropertyName())) {
                fullScreenChanged(Boolean.TRUE.equals(evt.getNewValue()));
            }
        }
    }

    @Override
    public void componentHidden()
    {
        LOG.log(Level.FINE, "componentHidden(): {0}", _graphID);
        // The listener is dropped and the field nulled, so the next componentShowing checks the
        // state again and registers a new one.
        FullScreenManager.getDefault().removePropertyChangeListener(_fullScreenListener);
        _fullScreenListener = null;
        // A hidden view does not keep its full-screen decorations; they are removed and the
        // viewpoint shifted back.
        if(_isFullScreenDecorated) {
            fullScreenChanged(false);
        }
    }

    @Override
    public void componentActivated()
    {
        LOG.log(Level.FINE, "componentActivated(): {0}", _graphID);
    }

    @Override
    public void componentDeactivated()
    {
        LOG.log(Level.FINE, "componentDeactivated(): {0}", _graphID);
    }

    @Override
    public boolean isFullScreenCapable()
    {
        return true;
    }

    /**
     * Decorations are added before the viewpoint is shifted forward; the flag is set last.
     */
    protected void componentPreFullScreenEnabled()
    {
        GraphFullScreenDecorator.addFullScreenDecorations(_graphID, getView());
        convertWorldForFullScreen(false);
        _isFullScreenDecorated = true;
    }

    /**
     * Mirror of componentPreFullScreenEnabled: removes decorations and shifts the viewpoint by the
     * opposite offset.
     */
    protected void componentPostFullScreenDisabled()
    {
        U view = getView();
        GraphFullScreenDecorator.removeFullScreenDecorations(view);
        convertWorldForFullScreen(true);
        _isFullScreenDecorated = false;
    }
    
    /**
     * Shifts the viewpoint by the distance between the screen device's origin and the
     * TopComponent's screen position, converted to world coordinates, so the same world area stays
     * in place when the view moves to full screen.
     */
    private void convertWorldForFullScreen(boolean reverse) {
        int direction = reverse ? -1 : 1;
        U view = getView();
        Rectangle deviceBounds = WindowManager.getDefault().getMainWindow().getGraphicsConfiguration().getBounds();
        Component tcParent = getTCParent();
        if(tcParent != null) {
            // getLocation is relative to the parent, so it is converted to screen coordinates
            // using the parent as the source component.
            Point locationOnScreen = tcParent.getLocation();
            SwingUtilities.convertPointToScreen(locationOnScreen, tcParent.getParent());
            // Example: device x = 0 and the TopComponent at screen x = 200 give 0 - 200 = -200
            // when enabling and +200 when reversing.
            double toWorldCoordX = view.toWorldCoordX(direction * (deviceBounds.x - locationOnScreen.x));
            double toWorldCoordY = view.toWorldCoordY(direction * (deviceBounds.y - locationOnScreen.y));
            // The world coordinates are truncated to int before being set as the view point.
            view.setViewPoint((int)toWorldCoordX, (int)toWorldCoordY);
        }
        else {
            System.out.println("WARNING: TopComponent of graph view not found");
        }
    }
    
    /**
     * Walks up the parent chain from the view and returns the first TopComponent, or null when the
     * view is not inside one.
     */
    private Component getTCParent() {
        U view = getView();
        Container parent = view.getParent();
        while(parent != null) {
            if(parent instanceof TopComponent) {
                return parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    @Override
    public JComponent getToolbar()
    {
        // No actions, or an empty array, means no toolbar at all.
        Action[] actions = getViewActions();
        if(actions == null || actions.length == 0)
            return null;
        
        JToolBar toolbar = new JToolBar();
        for (Action action : actions) {
            // A null entry becomes a separator, e.g. {a, null, b} gives a, separator, b.
            if(action == null)
                toolbar.addSeparator();
            else
                toolbar.add(action);
        }
        toolbar.setOpaque(false);
        toolbar.setFloatable(false);
        return toolbar;
    }

    protected Action[] getViewActions()
    {
        return null;
    }

    /**
     * Needs setViewCallback to have run; a descriptor that is not a Graph2DViewDescriptor fails
     * with ClassCastException.
     */
    protected Graph2DViewDescriptor getDescriptor()
    {
        return (Graph2DViewDescriptor) _viewCallback.getDescriptor();
    }

    @Override
    public void setViewCallback(ViewCallback callback)
    {
        // The callback is stored before use; the action map returned by getActionMap is not kept.
        _viewCallback = callback;

        callback.getTopComponent().getActionMap();
    }

    @Override
    public ViewCallback getViewCallback()
    {
        return _viewCallback;
    }
    
    /**
     * action is the key into the view's action map that the keystroke should trigger.
     */
    @Override
    public void addInput(KeyStroke keyStroke, Object action) {
        JComponent view = getViewControl();
        if(view != null) {
            // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the keystroke work while focus is on the
            // view or any component inside it.
            InputMap inputMap = view.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            inputMap.put(keyStroke, action);
        }
    }
    
    @Override
    public CustomProperties getCustomProperties() {
        return null;
    }
    
    /**
     * Inner GraphView exposed through the lookup; it reads the outer adapter's fields and forwards
     * layout calls to its protected hooks.
     */
    private final class GraphViewAdapter implements GraphViewCookie, GraphView  {
        public GraphViewAdapter() {
            init();
        }
        
        private void init() {
            // Registered once per instance, which getGraphView guarantees by caching the single
            // instance.
            LayoutChangePropagator.getInstance().register(this);
        }
        
        @Override
        public GraphView getGraphView() {
            return this;
        }

        @Override
        public ViewControlAdapter getViewControlAdapter() {
            return Graph2DViewAdapter.this;
        }
        
        @Override
        public SA getViewGraph() {
            return GraphViewManager.getDefault().getViewGraph(getGraphID());
        }

        @Override
        public void center(Y node)
        {
            M point = getView().getGraph2D().P(node);
            getView().setCenter(point.A, point.D);
        }
        
        /**
         * Centers on the pairwise average of the A and D fields of the two end points, e.g. A
         * values 0 and 100 give 50.
         */
        @Override
        public void center(H edge) {
            M sourcePoint = getView().getGraph2D().S(edge);
            M targetPoint = getView().getGraph2D().O(edge);
            getView().setCenter((sourcePoint.A+targetPoint.A)/2.0, (sourcePoint.D+targetPoint.D)/2.0);
        }

        @Override
        public double getZoom()
        {
            return getView().getZoom();
        }

        @Override
        public void setZoom(double zoom)
        {
            getView().setZoom(zoom);
            getView().getGraph2D().ć();
        }

        @Override
        public void fitContent()
        {
            zoomToFit();
        }

        /**
         * Synchronized on this inner instance, so two callers cannot both create an overview.
         */
        @Override
        public synchronized JComponent getOverview()
        {
            // Returns null before the view exists and after closing began, so no overview is built
            // for a view being torn down.
            if(_view == null || _closed) {
                return null;
            }
            // Created once and cached in the outer _overview until componentClosed clears it.
            if(_overview == null) {
                _overview = OverviewFactory.create(_graphID, getView());
            }
            return _overview;
        }

        @Override
        public JComponent getViewControl()
        {
            return getView();
        }

        /**
         * Looked up anew on every call from the registry by graph ID, so nothing is cached here.
         */
        private GraphFreezable getFreezable()
        {
            return GraphFreezableRegistry.getDefault().forGraph(_graphID);
        }
        
        @Override
        public boolean isFrozen()
        {
            return getFreezable().isFrozen();
        }

        @Override
        public void setFrozen(boolean frozen)
        {
            getFreezable().setFrozen(frozen);
        }

        @Override
        public boolean hasUpdates()
        {
            return getFreezable().hasUpdates();
        }

        @Override
        public void updateNow()
        {
            getFreezable().updateNow();
        }
        
        /**
         * Forces a layout with the current settings; with the base hooks the settings are null and
         * setLayout does nothing.
         */
        @Override
        public void doLayout()
        {
            setLayout(getLayoutSettings(), true);
        }

        @Override
        public void setLayout(LayoutSettings layoutSettings, boolean forceLayout)
        {
            Graph2DViewAdapter.this.setLayout(layoutSettings, forceLayout);
        }

        @Override
        public LayoutSettings getLayoutSettings()
        {
            return Graph2DViewAdapter.this.getLayoutSettings();
        }

        @Override
        public void setFreezeLayout(boolean freeze)
        {
            Graph2DViewAdapter.this.setFreezeLayout(freeze);
        }

        @Override
        public boolean isLayoutFrozen()
        {
            return Graph2DViewAdapter.this.isLayoutFrozen();
        }

        @Override
        public void setInteractiveLayout(boolean interactive)
        {
            Graph2DViewAdapter.this.setInteractiveLayout(interactive);
        }

        @Override
        public boolean isInteractiveLayout()
        {
            return Graph2DViewAdapter.this.isInteractiveLayout();
        }
        
        /**
         * Listeners go to the subclass's layout change support; when that is null, as in the base
         * class, they are dropped.
         */
        @Override
        public void addPropertyChangeListener(PropertyChangeListener listener) {
            PropertyChangeSupport layoutSupport = getLayoutChangeSupport();
            if(layoutSupport != null) {
                layoutSupport.addPropertyChangeListener(listener);
            }
        }

        @Override
        public void removePropertyChangeListener(PropertyChangeListener listener) {
            PropertyChangeSupport layoutSupport = getLayoutChangeSupport();
            if(layoutSupport != null) {
                layoutSupport.removePropertyChangeListener(listener);
            }
        }
        
        @Override
        public CustomProperties getCustomProperties() {
            return Graph2DViewAdapter.this.getCustomProperties();
        }
    }

    protected void setLayout(LayoutSettings layoutSettings, boolean forceLayout)
    {
    }

    protected LayoutSettings getLayoutSettings()
    {
        return null;
    }

    protected void setFreezeLayout(boolean freeze)
    {
    }

    /**
     * Default reports the layout as frozen, matching the base hooks that perform no layout.
     */
    protected boolean isLayoutFrozen()
    {
        return true;
    }

    protected void setInteractiveLayout(boolean interactive)
    {
    }

    protected boolean isInteractiveLayout()
    {
        return false;
    }
    
    /**
     * Null means this view has no layout events to report.
     */
    protected PropertyChangeSupport getLayoutChangeSupport() {
        return null;
    }

    /**
     * Hover support
     */
    private final class HoverViewMode extends mB
    {
        /**
         * The part from the last update, compared by reference, so a hover event is fired only
         * when the reference changes.
         */
        private GraphPart<? extends Guid> _lastHovered;
        
        public HoverViewMode ()
        {
        }
        
        @Override
        public void setActiveView(final U view) {
            super.setActiveView(view);
            
            // re-evaluates the hovered part when a key is released
            final KeyAdapter listener = new KeyAdapter() {
                @Override
                public void keyReleased(KeyEvent e) {
                    MouseEvent evt = getLastMoveEvent();
                    if (evt != null) {
                        mouseMoved(evt.getX(), evt.getY());
                    }
                }
            };
            // The key listener re-runs mouseMoved at the last mouse position, so the hovered part
            // is re-checked without the mouse moving.
            view.getCanvasComponent().addKeyListener(listener);
            // Removes the key listener and unregisters itself on "graphClosing" for this graph
            // only; other graphs' events pass by.
            GraphLifeCycleManager.getDefault().addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    if("graphClosing".equals(evt.getPropertyName()) && evt.getNewValue().equals(_graphID)) {
                        view.getCanvasComponent().removeKeyListener(listener);
                        GraphLifeCycleManager.getDefault().removePropertyChangeListener(this);
                    }
                }
            });
        }
        
        /**
         * The new part is stored even when no event fires, so the next comparison uses it.
         */
        protected void setHoveredObject(GraphPart<? extends Guid> o)
        {
            if(_lastHovered != o)
                fireHoverEvent(o);
            _lastHovered = o;
        }
        
        protected void fireHoverEvent(GraphPart<? extends Guid> hoverPart)
        {
            // The same part is published to both the "global" and the "graph" hover contexts.
            HoverContext.forContextID("global").setHoverViewPart(hoverPart);
            HoverContext.forContextID("graph").setHoverViewPart(hoverPart);
        }

        @Override
        public void mouseMoved(double x, double y)
        {
            super.mouseMoved(x, y);
            
            // With no hit info, or when neither check matches, the hover is cleared to null; when
            // both match, the first check wins.
            MC hitInfo = getHitInfo(x, y);
            if(hitInfo != null) {
                if(hitInfo.B()) {
                    setHoveredObject(toGraphPart(hitInfo.V()));
                }
                else if(hitInfo.X()) {
                    setHoveredObject(toGraphPart(hitInfo.T()));
                }
                else {
                    setHoveredObject(null);
                }
            }
            else {
                setHoveredObject(null);
            }
        }

        @Override
        public void mouseExited(MouseEvent e) {
            super.mouseExited(e);
            // Leaving the canvas always clears the hover.
            setHoveredObject(null);
        }

        @Override
        protected MC getHitInfo(double x, double y)
        {
            // Hit tests go through the shared HitInfoCache rather than this mode's own lookup.
            return HitInfoCache.getDefault().getStandardHitInfo(view, x, y);
        }

        private GraphPart<? extends Guid> toGraphPart(Y node)
        {
            // Stays null when the node yields no graph, which clears the hover instead of failing.
            GraphPart<? extends Guid> ret = null;
            D graph = node.H();
            if(graph != null) {
                GraphWrapper wrapper = ElneroGraphManager.getWrapper(graph);
                EntityID id = wrapper.entityID(node);
                // The wrapper maps the node to its EntityID, and the part is tagged with this
                // adapter's graph ID.
                ret = new GraphEntity(_graphID, id);
            }
            return ret;
        }
        
        private GraphPart<? extends Guid> toGraphPart(H edge)
        {
            GraphPart<? extends Guid> ret = null;
            D graph = edge.a();
            if(graph != null) {
                GraphWrapper wrapper = ElneroGraphManager.getWrapper(graph);
                LinkID id = wrapper.linkID(edge);
                ret = new GraphLink(_graphID, id);
            }
            return ret;
        }
    }
    
    /**
     * Bridges two selections: propertyChange copies the store selection into the view graph, and
     * onGraph2DSelectionEvent copies graph selection events back to the store.
     */
    private class SelectionSyncListener implements PropertyChangeListener, __ {

        /**
         * Shared by both directions: while one sync runs, calls arriving for the other direction
         * are ignored, so a sync cannot bounce back and forth.
         */
        private boolean _isSyncing = false;
        
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // A nested call during a sync returns without doing anything.
            if(!_isSyncing) {
                _isSyncing = true;
                
                SA graph = _view.getGraph2D();
                graph.Ì();
                // try/finally ensures the flag is reset and the closing calls on the graph run
                // even when a lookup fails.
                try {
                    String propName = evt.getPropertyName();
                    GraphSelection selection = GraphSelection.forGraph(_graphID);
                    GraphWrapper wrapper = ElneroGraphManager.getWrapper(_graphID);
                    
                    // Nodes for selected entities are marked first; selected links are applied
                    // only when no entity is selected, e.g. two entities and one link selected
                    // mark only the two nodes.
                    if("selectionChanged".equals(propName)) {
                        LOG.log(Level.FINE, "Graph Store selection changed, syncying to yFiles: {0}", _graphID);
                        graph.õ();
                        Set<EntityID> selectedEntities = selection.getSelectedViewEntities();
                        if(!selectedEntities.isEmpty()) {
                            for (EntityID entity : selectedEntities) {
                                Y node = wrapper.node(entity);
                                // Entities with no node in this view are skipped.
                                if(node != null) {
                                    graph.A(node, true);
                                }
                            }
                        } else {
                            Set<LinkID> selectedLinks = selection.getSelectedViewLinks();
                            if(!selectedLinks.isEmpty()) {
                                for(LinkID link : selectedLinks) {
                                    H edge = wrapper.edge(link);
                                    if(edge != null) {
                                        graph.B(edge, true);
                                    }
                                }
                            }
                        }
                    }
                    else if("structureModified".equals(propName)) {
                        LOG.log(Level.FINE, "Graph Store structure changed, updating yFiles selection: {0}", _graphID);
                        // Only the keys of the collection mods are used, each taken as an
                        // EntityID.
                        GraphStructureMods mods = (GraphStructureMods) evt.getNewValue();
                        for (Map.Entry entry : mods.getCollectionMods().entrySet()) {
                            EntityID entityID = (EntityID) entry.getKey();
                            Y node = wrapper.node(entityID);
                            if(node != null) {
                                SelectionState viewSelectionState = selection.getViewSelectionState(entityID);
                                // Any selection state other than NO marks the node, so the node's
                                // flag follows the store's view state.
                                graph.A(node, viewSelectionState != SelectionState.NO);
                            }
                        }
                    }
                } finally {
                    _isSyncing = false;
                    graph.£();
                    graph.ć();
                }
            }
        }        

        public void onGraph2DSelectionEvent(oA e) {
            // Checked before the flag is set, so events raised while the store-to-graph sync runs
            // are ignored.
            if(!_isSyncing) {
                LOG.log(Level.FINE, "yFiles selection changed, syncing selection to Graph Store: {0}", _graphID);
                
                _isSyncing = true;
                
                SA graph = _view.getGraph2D();
                try {
                    // The object from the event is checked as a node and as an edge, and the
                    // matching one is pushed to the store.
                    Object subject = e.D();
                    GraphWrapper wrapper = ElneroGraphManager.getWrapper(_graphID);
                    GraphSelection selection = GraphSelection.forGraph(_graphID);
                    if(subject instanceof Y) {
                        Y node = (Y) subject;
                        boolean isNodeSelected = graph.g(node);
                        EntityID entityID = wrapper.entityID(node);
                        // Only this one entity's selection is updated in the store, set to the
                        // flag read from the graph.
                        selection.setViewEntitiesSelected(Collections.singleton(entityID), isNodeSelected);
                    }
                    if(subject instanceof H) {
                        H edge = (H) subject;
                        boolean isEdgeSelected = graph.Z(edge);
                        LinkID linkID = wrapper.linkID(edge);
                        // Same for an edge: only its LinkID is set, with the value read from the
                        // graph.
                        selection.setViewLinksSelected(Collections.singleton(linkID), isEdgeSelected);
                    }
                } finally {
                    // Flag is cleared in finally so a failure during the update does not block
                    // later syncs.
                    _isSyncing = false;
                    graph.ć();
                }
            }
        }
    }
}
