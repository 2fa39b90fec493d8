/*
 * Animates a graph view toward the node of a model entity and then flashes it, either the whole
 * node realizer or, for an entity shown inside a collection node, one row of that node's
 * component. zoomAndFlash maps the entity to its view entity and node and starts an animation. On
 * the event with code 4, the animation's listener records the realizer, row and start time and
 * restarts a repeating 250 ms Swing timer. Each tick lands in actionPerformed, which toggles the
 * flash colour until 1000 ms have passed since the start, then clears it and stops the timer. A
 * static lifecycle listener forgets the remembered realizer when its graph closes.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphEntity;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.GraphLifeCycleManager;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.view.GraphModelViewMappings;
import com.dalnono.elnero.graph.store.view.GraphStoreView;
import com.dalnono.elnero.graph.store.view.GraphStoreViewRegistry;
import com.dalnono.elnero.graph.wrapper.GraphWrapper;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.Timer;

import org.openide.util.Exceptions;

import dalrarel.A.A.Y;
import dalrarel.A.C.B;
import dalrarel.A.C.G;
import dalrarel.A.C.I;
import dalrarel.A.C.J;
import dalrarel.A.C.K;
import dalrarel.A.I.M;
import dalrarel.A.J.BA;
import dalrarel.A.J.SA;
import dalrarel.A.J.U;
import dalrarel.A.J.n;

public class ZoomAndFlasher
implements ActionListener {
    private static ZoomAndFlasher _instance;
    private static final int FLASH_DURATION = 1000;
    private static final int FLASH_INITIAL_DELAY = 250;
    private static final int FLASH_DELAY = 250;
    /**
     * -1 when no flash is running; because -1 + 1000 is always in the past, a tick with this value
     * takes the ending branch.
     */
    private long _startMillis;
    private final Timer _flashTimer;
    /**
     * Row inside the collection component that flashes; only read while _isInCollection is true.
     */
    private int _flashingRow;
    private boolean _showCnFlashColour;
    private boolean _showEntityFlashColour;
    private boolean _isInCollection;
    private LightweightEntityRealizer _realizer;

    public static synchronized ZoomAndFlasher instance() {
        if (_instance == null) {
            _instance = new ZoomAndFlasher();
        }
        return _instance;
    }

    public ZoomAndFlasher() {
        this._startMillis = -1;
        this._flashingRow = -1;
        this._showCnFlashColour = false;
        this._showEntityFlashColour = false;
        this._isInCollection = false;
        this._realizer = null;
        // Swing's Timer constructor sets both the initial delay and the repeat delay to 250 ms,
        // and ticks run on the event dispatch thread, so a 1000 ms flash gets only a few colour
        // toggles before the tick that ends it.
        this._flashTimer = new Timer(250, this);
        this._flashTimer.setDelay(250);
        this._flashTimer.setRepeats(true);
    }

    /**
     * True only during the on half of an entity flash and reset to false when that flash ends.
     */
    public boolean isShowEntityFlashColour() {
        return this._showEntityFlashColour;
    }

    public LightweightEntityRealizer getRealizer() {
        return this._realizer;
    }

    public void setRealizer(LightweightEntityRealizer realizer) {
        this._realizer = realizer;
    }

    public void zoomAndFlash(GraphID graphID, final EntityID entityID) throws GraphStoreException {
        GraphStoreView graphStoreView = GraphStoreViewRegistry.getDefault().getDefaultView(graphID);
        EntityID viewEntity = graphStoreView.getModelViewMappings().getViewEntity(entityID);
        // Entities with no view mapping, or whose view entity has no node, are ignored without
        // animating.
        if (viewEntity == null) {
            return;
        }
        GraphWrapper wrapper = ElneroGraphManager.getWrapper(graphID);
        final SA graph2D = (SA)wrapper.getGraph();
        final Y node = wrapper.node(viewEntity);
        if (node == null) {
            return;
        }
        final U view = (U)graph2D.ñ();
        M center = graph2D.P(node);
        // zoom in further when the entity sits inside a collection node
        double zoom = entityID.equals(viewEntity) ? 1.0 : 3.0;
        Point2D.Double point2D = new Point2D.Double(center.A, center.D);
        I animationListener = new I(){

            @Override
            public void animationPerformed(J e) {
                // Every event is forwarded to the view first; only code 4 triggers the flash setup
                // below.
                view.animationPerformed(e);
                if (4 == e.A()) {
                    BA nodeRealizer = graph2D.f(node);
                    if (nodeRealizer != null && nodeRealizer instanceof LightweightEntityRealizer) {
                        try {
                            LightweightEntityRealizer realizer = (LightweightEntityRealizer)nodeRealizer;
                            GraphModelViewMappings mappings = graphStoreView.getModelViewMappings();
                            // An entity that exists only in the model sits inside a collection
                            // node: its row is scrolled into view, and a result of -1 means no row
                            // flashes and no flash state changes.
                            if (mappings.isOnlyModelEntity(entityID)) {
                                JComponent comp = CollectionNodeComponents.getComponent(realizer.getGraphEntity());
                                if (comp != null && comp instanceof CollectionNodeComponent) {
                                    CollectionNodeComponent cnComp = (CollectionNodeComponent)comp;
                                    int viewRow = cnComp.scrollToVisible(entityID, 0);
                                    if (viewRow != -1) {
                                        ZoomAndFlasher.this._isInCollection = true;
                                        // If a flash is still running or a different realizer was
                                        // remembered, resetting _startMillis to -1 and calling
                                        // actionPerformed directly sends it through the ending
                                        // branch, clearing the old colour and stopping the timer
                                        // before the new flash starts.
                                        if (ZoomAndFlasher.this._flashTimer.isRunning() || ZoomAndFlasher.this._realizer != null && !ZoomAndFlasher.this._realizer.equals(realizer)) {
                                            ZoomAndFlasher.this._startMillis = -1;
                                            ZoomAndFlasher.this.actionPerformed(null);
                                        }
                                        realizer.repaint();
                                        ZoomAndFlasher.this._flashingRow = viewRow;
                                        ZoomAndFlasher.this._realizer = realizer;
                                        // The start time is set before restart because the first
                                        // tick measures the 1000 ms window from it; restart
                                        // discards any pending tick and waits the initial delay
                                        // again.
                                        ZoomAndFlasher.this._startMillis = System.currentTimeMillis();
                                        ZoomAndFlasher.this._flashTimer.restart();
                                    }
                                }
                            } else {
                                ZoomAndFlasher.this._isInCollection = false;
                                if (ZoomAndFlasher.this._flashTimer.isRunning() || ZoomAndFlasher.this._realizer != null && !ZoomAndFlasher.this._realizer.equals(realizer)) {
                                    ZoomAndFlasher.this._startMillis = -1;
                                    ZoomAndFlasher.this.actionPerformed(null);
                                }
                                realizer.repaint();
                                ZoomAndFlasher.this._realizer = realizer;
                                ZoomAndFlasher.this._startMillis = System.currentTimeMillis();
                                ZoomAndFlasher.this._flashTimer.restart();
                            }
                        }
                        catch (GraphStoreException ex) {
                            Exceptions.printStackTrace(ex);
                        }
                    } else {
                        // With no entity realizer for the node, later ticks do nothing because
                        // actionPerformed checks for a null realizer.
                        ZoomAndFlasher.this._realizer = null;
                    }
                }
            }
        };
        n localViewAnimationFactory = new n(view);
        B animation = G.B(localViewAnimationFactory.A(zoom, dalrarel.A.D.n.B(point2D), 500L));
        this.startAnimation(animationListener, animation);
    }

    private void startAnimation(I animationListener, B animation) {
        // A fresh K is used for each call, and the listener is added before the animation is
        // handed over.
        K player = new K();
        player.A(animationListener);
        player.C(animation);
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // Ticks after the realizer is cleared, or whose realizer has no graph entity, do nothing,
        // not even repaint.
        if (this._realizer != null && this._realizer.getGraphEntity() != null) {
            if (this._isInCollection) {
                GraphEntity graphEntity = this._realizer.getGraphEntity();
                try {
                    // If the entity's graph store is gone or closed the tick returns early; a
                    // store error is printed and the tick carries on.
                    if (!GraphStoreRegistry.getDefault().isExistingAndOpen(graphEntity.getGraphID())) {
                        return;
                    }
                }
                catch (GraphStoreException ex) {
                    Exceptions.printStackTrace(ex);
                }
                JComponent comp = CollectionNodeComponents.getComponent(graphEntity);
                if (comp != null && comp instanceof CollectionNodeComponent) {
                    CollectionNodeComponent cnComp = (CollectionNodeComponent)comp;
                    // Once expired, the row is cleared by passing -1 and the timer stops; until
                    // then the row's colour flips on each tick.
                    if (this._startMillis + 1000L < System.currentTimeMillis()) {
                        this._showCnFlashColour = false;
                        cnComp.setFlashingRow(-1, this._showCnFlashColour);
                        this._startMillis = -1;
                        this._flashTimer.stop();
                    } else {
                        this._showCnFlashColour = !this._showCnFlashColour;
                        cnComp.setFlashingRow(this._flashingRow, this._showCnFlashColour);
                    }
                }
            } else if (this._startMillis + 1000L < System.currentTimeMillis()) {
                this._showEntityFlashColour = false;
                this._startMillis = -1;
                this._flashTimer.stop();
            } else {
                this._showEntityFlashColour = !this._showEntityFlashColour;
            }
            // Repaints after every branch, including when the collection component is missing, so
            // the node picks up the new state.
            this._realizer.repaint();
        }
    }

    static {
        // Registered once when the class is initialised; on "graphClosed" it drops the remembered
        // realizer only if it belongs to the closed graph, leaving a flash in another graph
        // untouched.
        GraphLifeCycleManager.getDefault().addPropertyChangeListener(new PropertyChangeListener(){

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if ("graphClosed".equals(evt.getPropertyName())) {
                    GraphID closedGraphID = (GraphID)evt.getNewValue();
                    ZoomAndFlasher inst = ZoomAndFlasher.instance();
                    LightweightEntityRealizer realizer = inst.getRealizer();
                    if (realizer != null && closedGraphID != null) {
                        GraphEntity graphEntity = realizer.getGraphEntity();
                        if (graphEntity != null && closedGraphID.equals(graphEntity.getGraphID())) {
                            inst.setRealizer(null);
                        }
                    }
                }
            }
        });
    }
}
