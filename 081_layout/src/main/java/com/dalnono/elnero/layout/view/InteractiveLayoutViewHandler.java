/*
 * Runs a layouter step by step on a Swing Timer while the view component is showing.
 * createLayouter rebuilds it through LayoutFactory whenever the mode, the graph or the visibility
 * requires it, and then notifies PROP_LAYOUTER listeners. Timer ticks, UpdateHandler and
 * prepareToShow share _nodesChanged and _preparingView under _relayoutLock. Node events counted
 * while the view is hidden let prepareToShow run one compacting layout before display once at
 * least RELAYOUT_NODE_COUNT nodes have changed. Stepping applies only to layouters of type C.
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
import dalrarel.A.I.SA;
import dalrarel.A.I.U;
import dalrarel.A.I.lB;
import dalrarel.A.J.M;

/**
 * Interactive layout handler.
 *
 */
public class InteractiveLayoutViewHandler implements LayoutHandler {
    public static final String PROP_LAYOUTER = "layouterChanged";

    private static final int CLEANUP_DELAY = 1000 * 60 * 10; //10 minutes

    private long _lastCleanup;
    private U _view;
    private Timer _timer;
    private n _layouter;
    private UpdateHandler _updater;

    // rearrange nodes if new nodes are added / loaded
    private static final int RELAYOUT_NODE_COUNT = 2000;
    /**
     * Counts node events seen while hidden, plus the whole node count after a graph swap;
     * UpdateHandler updates it, so every access goes through _relayoutLock.
     */
    private int _nodesChanged = 0;
    private boolean _preparingView = false;
    private final Object _relayoutLock = new Object();

    private LayoutMode _layoutMode;
    private boolean _preventWakeUp = false;

    private boolean _showing = false;

    private PropertyChangeSupport _layouterChangeSupport = new PropertyChangeSupport(this);
   private Y _copiedLayoutGraph;

    InteractiveLayoutViewHandler(U view) {
        _view = view;

        _updater = new UpdateHandler();

        // The timer is only created here; setLayoutMode, onGraphChanged, onComponentShowing or
        // cleanup starts it, and createLayouter replaces this 21 ms delay.
        _timer = new Timer(21, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                synchronized (_relayoutLock) {
                    if (_preparingView)
                        return;
                }

                if (_layouter instanceof C) {
                    C layouter = (C) _layouter;

                    double energy = layouter.A(50.0, 0.1);
                    // Only a positive result from A(50.0, 0.1) leads to resetting edges and
                    // repainting, so idle ticks cause no view update.
                    if (energy > 0) {
                        clearBendsAndResetPorts();
                        _view.getGraph2D().updateViews();
                    }

                    // Once L() is true and more than CLEANUP_DELAY has passed since the last
                    // rebuild, cleanup replaces the layouter.
                    if (layouter.L()) {
                        if (needsCleanup())
                            cleanup();
                    }
                }
            }
        });
    }

    public void setLayoutMode(LayoutMode layoutMode) {
        if (_layoutMode == layoutMode)
            return;

        _layoutMode = layoutMode;

        // A null mode stops stepping and drops the layouter and its copied graph; a mode set while
        // hidden is only stored, and onComponentShowing builds it.
        if (_layoutMode == null) {
            if(_timer != null) {
                _timer.stop();
            }

            dispose(_copiedLayoutGraph);
            _copiedLayoutGraph = null;

            _layouter = null;
        } else if (_showing) {
            createLayouter();
            _timer.start();
        }
    }

    private void clearBendsAndResetPorts() {
        SA g = _view.getGraph2D();

        // While this flag is true, UpdateHandler skips calling G(), including on the post event
        // that brings its nesting count back to 0, so the timer's own edge edits do not wake the
        // layouter.
        _preventWakeUp = true;
        g.firePreEvent();
        Z ec = g.edges();
        while (ec.ok()) {
            H edge = ec.D();
            // clear bends
            g.getRealizer(edge).clearBends();
            // reset ports
            g.setSourcePointRel(edge, M.B);
            g.setTargetPointRel(edge, M.B);
            ec.next();
        }
        g.firePostEvent();
        _preventWakeUp = false;
    }

    public lB getMoveSelectionMode() {
        if (_layouter instanceof C) {
            C layouter = (C) _layouter;
            return new InteractiveMoveSelectionMode(layouter);
        }

        return null;
    }

    @Override
    public void onGraphChanged(SA oldGraph, SA newGraph) {
        if (oldGraph != null) {
            oldGraph.removeGraphListener(_updater);
        }

        if (newGraph != null) {
            synchronized (_relayoutLock) {
                // The whole new graph counts as changed, so prepareToShow compacts it when it has
                // 2000 nodes or more.
                _nodesChanged = newGraph.nodeCount();
            }

            if (_showing && _layoutMode != null) {
                createLayouter();
                _timer.start();
            } else {
                dispose(_copiedLayoutGraph);
                _copiedLayoutGraph = null;

                _layouter = null;
            }

            newGraph.addGraphListener(_updater);
        }
    }

	@Override
	public void onGraphUpdated(Set<dalrarel.A.A.Y> affectedNodes) {
	}

    @Override
    public void prepareToShow() {
        int nodesChanged;
        synchronized (_relayoutLock) {
            nodesChanged = _nodesChanged;
            _preparingView = true;
        }

        // At 2000 or more changed nodes the graph gets a one-off layout by NA with
        // dalrarel.A.G.B.H, written in full because H names the dalrarel.A.A.H import.
        if (nodesChanged >= RELAYOUT_NODE_COUNT) {
            dalrarel.A.G.B.H compactGroup = new dalrarel.A.G.B.H();
            compactGroup.enableOnlyCore();
            compactGroup.e(760.0);
            compactGroup.b(0.48);
            compactGroup.v(false);
            compactGroup.t(true);
            compactGroup.d(0.72);
            compactGroup.s(false);
            compactGroup.p(false);

            NA compactGroupLayout = new NA(compactGroup);
            compactGroupLayout.doLayout(_view.getGraph2D());

            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    _view.fitContent();
                }
            });
        }

        // The count resets whether or not the layout ran, and clearing _preparingView lets timer
        // ticks and wake-ups resume.
        synchronized (_relayoutLock) {
            _nodesChanged = 0;
            _preparingView = false;
        }
    }

    private void createLayouter() {
        double nodeCount = _view.getGraph2D().nodeCount();
        // nodeCount is a double, so the quotient keeps its fraction until the cast: 1000 nodes
        // give 21 + 10 = 31 ms, 500 give 23, and 10000 give 1021, capped at 1000.
        int delay = Math.min((int) (21 + (nodeCount * nodeCount / 100000)), 1000);
        _timer.setDelay(delay);

        n oldLayouter = _layouter;
        _layouter = LayoutFactory.getLayouter(_view.getGraph2D(), _layoutMode, false);
        
        if (_layouter instanceof C) {
            C layouter = (C) _layouter;

            // When O() is false, the previous copy is emptied and the layouter gets a fresh Y
            // built from the view's graph through B.
            if (!layouter.O()) {
                dispose(_copiedLayoutGraph);
                _copiedLayoutGraph = new Y(_view.getGraph2D());
                layouter.B(_copiedLayoutGraph);
            }

            layouter.G();
        }

        _layouterChangeSupport.firePropertyChange(PROP_LAYOUTER, oldLayouter, _layouter);

        _lastCleanup = System.currentTimeMillis();
    }

    private void dispose(Y graph) {
        if (graph != null) {
            graph.clear();

            Object[] obs = graph.getDataProviderKeys();
            for (Object key : obs) {
                graph.removeDataProvider(key);
            }
        }
    }

    @Override
    public void onComponentShowing() {
        _showing = true;

        if (_layoutMode != null) {
            if (_layouter == null) {
                createLayouter();
            }

            _timer.start();
        }
    }

    @Override
    public void onComponentHidden() {
        _showing = false;

        if (_timer.isRunning()) {
            _timer.stop();
        }
    }

    @Override
    public void onComponentClosed() {
        if (_layouter != null) {
            if (_layouter instanceof C) {
                final C layouter = (C) _layouter;
                // Unlike onComponentHidden, closing drops the layouter, calling M() first when it
                // is a C, and empties the copied graph.
                layouter.M();
            }

            dispose(_copiedLayoutGraph);
            _copiedLayoutGraph = null;

            _layouter = null;
        }
    }

    private boolean needsCleanup() {
        return System.currentTimeMillis() - _lastCleanup > CLEANUP_DELAY;
    }

    private void cleanup() {
        _timer.stop();

        if (_layouter instanceof C) {
            final C layouter = (C) _layouter;
            layouter.E();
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

    private class UpdateHandler implements __ {
        /**
         * Nesting depth of pre (12) and post (13) events. G() is only called when the depth is 0,
         * so a batch of edits wakes the layouter once, on its post event.
         */
        private int _block = 0;

        public void onGraphEvent(dalrarel.A.A.C e) {
            if (e.B() instanceof SA) {
                switch (e.C()) {
                    // Codes 0 and 3 add to _nodesChanged only while the view is not showing.
                    case 0:
                    case 3:
                        synchronized (_relayoutLock) {
                            if (!_view.isShowing()) {
                                _nodesChanged++;
                            }
                        }
                        break;
                    case 12: // pre
                        _block += 1;
                        break;
                    case 13: // post
                        _block -= 1;
                        break;
                }

                // Events other than 12 and 13 at depth 0 also wake the layouter, but not while
                // prepareToShow or clearBendsAndResetPorts is running.
                if (_block == 0) {
                    synchronized (_relayoutLock) {
                        if (!_preparingView && !_preventWakeUp) {
                            if (_layouter instanceof C) {
                                C layouter = (C) _layouter;
                                layouter.G();
                            }
                        }
                    }
                }
            }
        }
    }
}
