/*
 * Drives a continuously running layout for one view. A Swing timer repeatedly steps the current
 * layouter, a graph listener wakes it after edits, and component show, hide and close events
 * start, stop and discard it. The layouter comes from LayoutFactory for the chosen mode and is
 * driven only when it is a dalrarel.A.G.B.C, which may receive its own copied graph. _relayoutLock
 * guards the count of nodes changed while hidden and the preparing flag; prepareToShow uses both
 * to run a one-off full layout on large changes before ticks and wake-ups resume.
 */
package com.dalnono.elnero.layout.view;

import com.dalnono.elnero.layout.LayoutFactory;
import com.dalnono.elnero.ui.graph.view2d.InteractiveMoveSelectionMode;
import com.dalnono.elnero.ui.graph.view2d.layout.LayoutMode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import dalrarel.A.A.H;
import dalrarel.A.A.Z;
import dalrarel.A.A.__;
import dalrarel.A.G.B.C;
import dalrarel.A.G.NA;
import dalrarel.A.G.Y;
import dalrarel.A.G.n;
import dalrarel.A.I.M;
import dalrarel.A.J.SA;
import dalrarel.A.J.U;
import dalrarel.A.J.mB;
import dalrarel.A.J.q;

/**
 * A handler for interactive layouts.
 *
 */
public class InteractiveLayoutViewHandler implements LayoutHandler {
    public static final String PROP_LAYOUTER = "layouterChanged";
    
    private static final int CLEANUP_DELAY = 10 * 60 * 1000; //10 minutes
    
    private long _lastCleanup;
    private U _view;
    private Timer _timer;
    private n _layouter;
    private UpdateHandler _updater;
    /**
     * Threshold for prepareToShow: at 2000 or more counted node changes a full layout runs, at
     * 1999 none does.
     */
    private static final int RELAYOUT_NODE_COUNT = 2000;
    /**
     * Counts node creations and removals made while the view is not showing, and is set to the new
     * graph's v() on a graph change; prepareToShow resets it.
     */
    private int _nodesChanged = 0;
    /**
     * While true, timer ticks return at once and graph events do not wake the layouter.
     */
    private boolean _preparingView = false;
    private final Object _relayoutLock = new Object();
    private LayoutMode _layoutMode;
    /**
     * While true, UpdateHandler skips waking the layouter, so the events caused by
     * clearBendsAndResetPorts's own edge edits do not restart it.
     */
    private boolean _preventWakeUp = false;
    private boolean _showing = false;
    private PropertyChangeSupport _layouterChangeSupport = new PropertyChangeSupport(this);
    private Y _copiedLayoutGraph;

    InteractiveLayoutViewHandler(U view) {
        _view = view;
        
        _updater = new UpdateHandler();

        _timer = new Timer(21, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                synchronized (_relayoutLock) {
                    if(_preparingView)
                        return;
                }

                if (_layouter instanceof C) {
                    C l = (C) _layouter;

                    // Only a positive result from this call leads to clearing bends, resetting
                    // ports and then calling ć() on the view graph.
                    if(l.A(50.0, 0.1) > 0.0){
                        clearBendsAndResetPorts();
                        _view.getGraph2D().ć();
                    }

                    // Cleanup rebuilds the layouter at most once per CLEANUP_DELAY, because
                    // createLayouter resets _lastCleanup.
                    if(l.L() && needsCleanup())
                        cleanup();
                }
            }
        });
    }

    public void setLayoutMode(LayoutMode layoutMode) {
        if(_layoutMode == layoutMode)
            return;
        
        _layoutMode = layoutMode;
        if (_layoutMode == null) {
            if(_timer != null)
                _timer.stop();
            dispose(_copiedLayoutGraph);
            _copiedLayoutGraph = null;
            _layouter = null;
        } else {
            // While hidden, the mode is only recorded; onComponentShowing builds a layouter if
            // none exists.
            if(_showing){
                createLayouter();
                _timer.start();
            }
        }
    }

    private void clearBendsAndResetPorts() {
        SA graph = _view.getGraph2D();
        _preventWakeUp = true;
        graph.Ì();
        Z edges = graph.u();
        while(edges.ok()){
            H edge = edges.D();
            q edgeRealizer = graph.X(edge);
            edgeRealizer.clearBends();
            graph.A(edge, M.B);
            graph.C(edge, M.B);
            edges.next();
        }
        graph.£();
        _preventWakeUp = false;
    }
    
    /**
     * Returns null unless the layouter is a dalrarel.A.G.B.C, so callers must handle null.
     */
    public mB getMoveSelectionMode(){
        if(_layouter instanceof C){
            C il = (C) _layouter;
            return new InteractiveMoveSelectionMode(il);
        }else{
            return null;
        }
    }

    public void onGraphChanged(SA oldGraph, SA newGraph) {
        if (oldGraph != null) {
            oldGraph.B(_updater);
        }
        if (newGraph != null) {
            synchronized (_relayoutLock) {
                // Counting the whole new graph as changed makes prepareToShow run a full layout
                // when newGraph.v() is 2000 or more.
                _nodesChanged = newGraph.v();
            }
            // A hidden view drops its layouter so that onComponentShowing rebuilds it for the new
            // graph; a null new graph only detaches the listener.
            if(_showing){
                createLayouter();
                _timer.start();
            }else{
                dispose(_copiedLayoutGraph);
                _copiedLayoutGraph = null;
                _layouter = null;
            }
            newGraph.A(_updater);
        }
    }

    public void onGraphUpdated(Set<dalrarel.A.A.Y> nodes) {}

    public void prepareToShow() {
        boolean needsLayout;
        synchronized (_relayoutLock) {
            // Setting _preparingView in the same locked block keeps timer ticks and wake-ups out
            // while the full layout runs.
            needsLayout = _nodesChanged >= RELAYOUT_NODE_COUNT;
            _preparingView = true;
        }
        if (needsLayout) {
            final dalrarel.A.G.B.H l = new dalrarel.A.G.B.H();
            l.enableOnlyCore();
            l.b(0.38 * 2000);
            l.Z(0.48);
            l.t(false);
            l.r(true);
            l.a(0.72);
            l.q(false);
            l.n(false);

            final NA layout = new NA(l);
            // The layout runs synchronously on the caller's thread; only fitContent is deferred to
            // the event dispatch thread.
            layout.doLayout(_view.getGraph2D());
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    _view.fitContent();
                }
            });
        }
        synchronized (_relayoutLock) {
            _nodesChanged = 0;
            _preparingView = false;
        }

    }

    private void createLayouter() {
        // the timer interval grows with the square of the node count, capped at one second
        double nodeNumber = _view.getGraph2D().v();
        // For example, a graph whose v() is 1000 gives 10 + 21 = 31 ms, an empty one gives 21 ms,
        // and one of 10000 gives 1021, which is then capped to 1000.
        int interval = (int) (nodeNumber*nodeNumber/100000 + 21);
        interval = Math.min(interval, 1000);
        
        _timer.setDelay(interval);

        n oldLayouter = _layouter;
        // A null mode, reachable through onGraphChanged on a showing view, falls back to BLOCK and
        // stays stored as the handler's mode.
        if(_layoutMode == null)
            _layoutMode = LayoutMode.BLOCK;
        _layouter = LayoutFactory.getLayouter(_view.getGraph2D(), _layoutMode, false);

        if (_layouter instanceof C) {
            C l = (C) _layouter;
            
            if (!l.O()) {
                dispose(_copiedLayoutGraph);
                _copiedLayoutGraph = new Y(_view.getGraph2D());
                l.B(_copiedLayoutGraph);
            }
            
            l.G();
        }
        // The factory builds a new object on every call, so listeners receive distinct old and new
        // layouters, the old one possibly null.
        _layouterChangeSupport.firePropertyChange(PROP_LAYOUTER, oldLayouter, _layouter);
        _lastCleanup = System.currentTimeMillis();
    }

    private void dispose(Y copiedLayoutGraph) {
        if(copiedLayoutGraph != null){
            copiedLayoutGraph.t();
            Object[] dataProviders = copiedLayoutGraph.q();
            for (Object dp : dataProviders) {
                copiedLayoutGraph.E(dp);
            }
        }
    }

    public void onComponentShowing() {
        _showing = true;
        if(_layoutMode != null){
            // An existing layouter is reused, so hiding and showing again only restarts the timer.
            if(_layouter == null)
                createLayouter();

            _timer.start();
        }
    }

    public void onComponentHidden() {
        _showing = false;
        if(_timer.isRunning())
            _timer.stop();
    }

    public void onComponentClosed() {
        // Does nothing when no layouter exists; after this, a later showing with a mode set or a
        // graph change builds a new one.
        if(_layouter != null){
            if(_layouter instanceof C){
                C l = (C) _layouter;
                l.M();
            }
            dispose(_copiedLayoutGraph);
            _copiedLayoutGraph = null;
            _layouter = null;
        }
    }

    private class UpdateHandler implements __ {
        private int _block = 0;
        public UpdateHandler() {
        }
        public void onGraphEvent(dalrarel.A.A.C evt) {
            Object target = evt.B();
            if (target instanceof SA) {
                int type = evt.C();
                switch (type) {
                    case 0:
                    case 3: {
                        // node created or removed
                        synchronized (_relayoutLock) {
                            // Only changes made while the view is not showing count toward the
                            // prepareToShow threshold.
                            if(!_view.isShowing())
                                _nodesChanged++;
                        }
                        break;
                    }
                    case 12:
                        // start of a compound edit
                        _block++;
                        break;
                    case 13:
                        // end of a compound edit
                        _block--;
                        break;
                    default:
                        break;
                }

                // Wake-ups happen only outside compound edits: for events 12, 0, 0, 13 the counter
                // goes 1, 1, 1, 0, so only the final event calls G().
                if (_block == 0) {
                    synchronized (_relayoutLock) {
                        if(!_preparingView && !_preventWakeUp){
                            if(_layouter instanceof C){
                                C l = (C) _layouter;
                                l.G();
                            }
                        }
                    }
                }
            }
        }
    }
    
    private boolean needsCleanup(){
        return System.currentTimeMillis() - _lastCleanup > CLEANUP_DELAY;
    }

    private void cleanup() {
        // E() is called on the old layouter before createLayouter replaces it, and the timer
        // restarts with the newly computed delay.
        _timer.stop();
        if(_layouter instanceof C){
            C l = (C) _layouter;
            l.E();
        }
        createLayouter();
        _timer.start();
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _layouterChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _layouterChangeSupport.removePropertyChangeListener(listener);
    }
}
