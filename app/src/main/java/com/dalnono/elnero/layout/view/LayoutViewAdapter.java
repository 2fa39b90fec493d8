/*
 * Ties a graph view to two layout handlers, once-off and interactive, and keeps exactly one of
 * them active according to the current LayoutSettings. The toolbar, undo commands and setLayout
 * all funnel into setLayoutMode, which reconfigures both handlers, replaces the settings,
 * refreshes the edit mode's move behaviour and fires "layoutSettingsChanged". A listener on the
 * graph structure store forwards newly added entities to whichever handler is active. The freeze
 * flag is raised around mode changes that must not start a layout run, such as toolbar setup and
 * undo or redo replays.
 */
package com.dalnono.elnero.layout.view;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.store.structure.GraphStructureMods;
import com.dalnono.elnero.graph.undo.BatchCommand;
import com.dalnono.elnero.graph.undo.Command;
import com.dalnono.elnero.graph.undo.UndoRedoManager;
import com.dalnono.elnero.graph.undo.UndoRedoModel;
import com.dalnono.elnero.graph.wrapper.GraphWrapper;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;
import com.dalnono.elnero.layout.view.undo.LayoutCommand;
import com.dalnono.elnero.ui.graph.view2d.BendClearingMoveMode;
import com.dalnono.elnero.ui.graph.view2d.DefaultGraph2DViewAdapter;
import com.dalnono.elnero.ui.graph.view2d.GraphViewOptions;
import com.dalnono.elnero.ui.graph.view2d.LegendBackgroundRenderer;
import com.dalnono.elnero.ui.graph.view2d.layout.LayoutMode;
import com.dalnono.elnero.ui.graph.view2d.layout.LayoutSettings;
import com.dalnono.elnero.ui.graph.view2d.painter.EntityPainter;
import com.dalnono.elnero.ui.graph.view2d.painter.EntityPainterRegistry;
import com.dalnono.elnero.util.ui.components.ToolBarLabel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JComponent;

import org.openide.util.WeakListeners;

import dalrarel.A.A.Y;
import dalrarel.A.J.SA;
import dalrarel.A.J.U;
import dalrarel.A.J.wA;

public class LayoutViewAdapter extends DefaultGraph2DViewAdapter {
    /**
     * Fires "layoutSettingsChanged" with the old and new LayoutSettings whenever setLayoutMode
     * replaces them.
     */
    private final PropertyChangeSupport _changeSupport;
    protected LayoutViewToolbar _toolbar;
    private OnceOffLayoutViewHandler _onceOffHandler;
    private InteractiveLayoutViewHandler _interactiveHandler;
    private wA _editMode;
    private LayoutSettings _layoutSettings;
    private boolean _freezeLayout;
    private PropertyChangeListener _interactiveLayoutListener;
    private PropertyChangeListener _onceOffLayoutListener;
    /**
     * At most one is registered at a time; onGraphChanged unregisters it before registering a new
     * one.
     */
    private LayoutViewAdapter.StructureListener _structureListener;

    public LayoutViewAdapter(GraphID graph) {
        super(graph);
        this._changeSupport = new PropertyChangeSupport(this);
        // The mode starts as null, so getLayoutMode returns null until the toolbar is first built;
        // getLayoutHandler and updateEditMode treat null as non-interactive.
        this._layoutSettings = new LayoutSettings(true, null);
        this._freezeLayout = false;
    }

    public void prepareToShow() {
        super.prepareToShow();
        // Only the handler for the current mode is prepared, not both.
        this.getLayoutHandler().prepareToShow();
    }

    protected void onGraphChanged(SA oldGraph, SA newGraph) {
        super.onGraphChanged(oldGraph, newGraph);
        // Both handlers learn of the switch even though only one is active, so either is ready
        // when the mode changes later.
        this.getOnceOffLayouter().onGraphChanged(oldGraph, newGraph);
        this.getInteractiveLayouter().onGraphChanged(oldGraph, newGraph);
        this.updateEditMode();
        ((LayoutViewToolbar) this.getToolbar()).setGraph(newGraph);
        // The wrapper is looked up by this adapter's graph ID, and the same wrapper serves both
        // the unregister and the register step.
        GraphWrapper graphWrapper = ElneroGraphManager.getWrapper(this.getGraphID());
        if (oldGraph != null && this._structureListener != null) {
            graphWrapper.getGraphStructureStore().removePropertyChangeListener(this._structureListener);
            this._structureListener = null;
        }

        if (newGraph != null) {
            this._structureListener = new LayoutViewAdapter.StructureListener(graphWrapper);
            graphWrapper.getGraphStructureStore().addPropertyChangeListener(this._structureListener);
        }

    }

    /**
     * When relayoutNew is false the new nodes are ignored; otherwise only the active handler
     * receives them.
     */
    public void onGraphUpdated(Set<Y> newNodes, boolean relayoutNew) {
        if (relayoutNew) {
            this.getLayoutHandler().onGraphUpdated(newNodes);
        }

    }

    public void componentShowing() {
        super.componentShowing();
        this.getOnceOffLayouter().onComponentShowing();
        this.getInteractiveLayouter().onComponentShowing();
        this.updateEditMode();
    }

    public void componentHidden() {
        super.componentHidden();
        this.getOnceOffLayouter().onComponentHidden();
        this.getInteractiveLayouter().onComponentHidden();
    }

    public void componentClosed() {
        super.componentClosed();
        this.getOnceOffLayouter().onComponentClosed();
        this.getInteractiveLayouter().onComponentClosed();
    }

    /**
     * Caches the mode so updateEditMode can swap its move selection mode; updateEditMode relies on
     * this having run first.
     */
    protected wA createEditMode() {
        this._editMode = super.createEditMode();
        return this._editMode;
    }

    /**
     * Selects the interactive toggle with false as its second argument, unlike
     * setInteractiveLayout. The toolbar's mode is changed only for non-interactive modes, so it
     * keeps showing the last once-off mode while interactive is active.
     */
    private void updateToolbar(LayoutMode layoutMode, boolean layoutAll) {
        boolean interactive = layoutMode.isInteractive();
        this.getLayoutToolbar().setInteractiveSelected(interactive, false);
        if (!interactive) {
            this.getLayoutToolbar().setLayoutMode(layoutMode);
        }

        this.getLayoutToolbar().setLayoutAll(layoutAll);
    }

    protected boolean isLayoutAll() {
        return this.getLayoutSettings().isLayoutAll();
    }

    protected LayoutMode getLayoutMode() {
        return this.getLayoutSettings().getMode();
    }

    protected LayoutSettings getLayoutSettings() {
        return this._layoutSettings;
    }

    /**
     * Always undoable; the toolbar is synced afterwards because setLayoutMode itself never touches
     * it.
     */
    protected void setLayout(LayoutSettings layoutSettings, boolean forceLayout) {
        LayoutMode layoutMode = layoutSettings.getMode();
        boolean layoutAll = layoutSettings.isLayoutAll();
        this.setLayoutMode(layoutMode, layoutAll, forceLayout, true);
        this.updateToolbar(layoutMode, layoutAll);
    }

    /**
     * The handlers are reconfigured only when forced, when the mode changes, or when a
     * non-interactive mode changes its layoutAll flag. In interactive mode a layoutAll change
     * alone skips the handlers but still replaces the settings and fires the event below, without
     * refreshing the edit mode.
     */
    protected void setLayoutMode(LayoutMode layoutMode, boolean layoutAll, boolean forceLayout, boolean undoable) {
        boolean changed = false;
        boolean isInteractive = layoutMode.isInteractive();
        if (forceLayout || layoutMode != this.getLayoutMode() || !isInteractive && layoutAll != this.isLayoutAll()) {
            OnceOffLayoutViewHandler onceOff = this.getOnceOffLayouter();
            InteractiveLayoutViewHandler interactive = this.getInteractiveLayouter();
            if (isInteractive) {
                // The once-off handler is given a null mode so it stops acting while the
                // interactive handler owns the view.
                onceOff.setLayoutMode((LayoutMode) null, true, false);
                interactive.setLayoutMode(layoutMode);
            } else {
                // The third argument is true only when layoutAll is set and the layout is not
                // frozen.
                onceOff.setLayoutMode(layoutMode, layoutAll, layoutAll && !this._freezeLayout);
                interactive.setLayoutMode((LayoutMode) null);
            }

            changed = true;
            if (undoable) {
                // Runs before the settings are replaced, so the current getters supply the old
                // values for the undo entry.
                this.createUndo(this.getLayoutMode(), this.isLayoutAll(), layoutMode, layoutAll);
            }
        }

        // Checked separately from the handler branch: a forced call with unchanged values
        // reconfigures the handlers but fires no event.
        if (layoutMode != this.getLayoutMode() || layoutAll != this.isLayoutAll()) {
            LayoutSettings oldSettings = this._layoutSettings;
            this._layoutSettings = new LayoutSettings(layoutAll, layoutMode);
            if (changed) {
                this.updateEditMode();
            }

            this._changeSupport.firePropertyChange("layoutSettingsChanged", oldSettings, this._layoutSettings);
        }

    }

    /**
     * Stores nothing without an undo model for this graph or when both mode and flag are equal,
     * which drops the no-op entries caused by forced toolbar changes.
     */
    private void createUndo(LayoutMode mode1, boolean layoutAll1, LayoutMode mode2, boolean layoutAll2) {
        GraphID graphID = this.getGraphID();
        UndoRedoModel model = UndoRedoManager.getDefault().get(graphID);
        if (model != null && (mode1 != mode2 || layoutAll1 != layoutAll2)) {
            SetLayoutCommand setCommand = new LayoutViewAdapter.SetLayoutCommand(mode1, layoutAll1, mode2, layoutAll2);
            // The batch takes the set command's description, so the undo entry reads "Change
            // layout mode".
            BatchCommand cmd = new BatchCommand(setCommand.getDescription());
            cmd.add(setCommand);
            // Switching into interactive mode also records the current node positions
            if (mode2.isInteractive() && !mode1.isInteractive()) {
                cmd.add(new LayoutCommand(graphID, false));
            }

            model.store(cmd);
        }

    }

    /**
     * Interactive modes take the move selection mode from the interactive handler; anything else,
     * null included, gets a fresh BendClearingMoveMode.
     */
    private void updateEditMode() {
        LayoutMode layoutMode = this.getLayoutMode();
        if (layoutMode != null && layoutMode.isInteractive()) {
            this._editMode.setMoveSelectionMode(this.getInteractiveLayouter().getMoveSelectionMode());
        } else {
            this._editMode.setMoveSelectionMode(new BendClearingMoveMode());
        }

    }

    public JComponent getToolbar() {
        return this.getLayoutToolbar();
    }

    protected LayoutMode getDefaultLayoutMode() {
        return LayoutMode.BLOCK;
    }

    /**
     * Built lazily once; synchronized so concurrent first calls cannot create two toolbars.
     */
    protected synchronized LayoutViewToolbar getLayoutToolbar() {
        if (this._toolbar == null) {
            String layoutNewProp = System.getProperty("elnero.hide-mining-layout-buttons", "false");
            // Only the exact string "true" hides the buttons; unset, the property reads "false",
            // so hideLayoutAllOrNew is false and layoutAll becomes true.
            boolean hideLayoutAllOrNew = "true".equals(layoutNewProp);
            boolean layoutAll = !hideLayoutAllOrNew;
            LayoutMode layoutMode = this.getDefaultLayoutMode();
            this._toolbar = new LayoutViewToolbar(hideLayoutAllOrNew);
            this._toolbar.setOpaque(false);
            this._toolbar.setLayoutMode(layoutMode);
            this._toolbar.setLayoutAll(layoutAll);
            this._toolbar.setFloatable(false);
            // The listener is attached before the initial mode is applied below, so the adapter
            // and toolbar agree from the start.
            this._toolbar.addPropertyChangeListener(new LayoutViewAdapter.ToolbarListener());
            // Apply the initial mode without triggering a layout run
            this.setFreezeLayout(true);
            // Not undoable, so setting up the toolbar leaves no entry in the undo history.
            this.setLayoutMode(layoutMode, layoutAll, false, false);
            this.setFreezeLayout(false);
            // Inserted at index 0 so "Layout" precedes the existing buttons, while "View" and the
            // painter components go after them.
            this._toolbar.add(new ToolBarLabel("Layout"), 0);
            this._toolbar.add(new ToolBarLabel("View"));
            Iterator painterIterator = EntityPainterRegistry.getDefault().getEntityPainters().iterator();

            // Each registered painter adds its own component for this graph, in registry order.
            while (painterIterator.hasNext()) {
                EntityPainter entityPainter = (EntityPainter) painterIterator.next();
                JComponent component = entityPainter.createToolbarComponent(this.getGraphID());
                this._toolbar.add(component);
            }
        }

        return this._toolbar;
    }

    private LayoutHandler getLayoutHandler() {
        LayoutMode layoutMode = this.getLayoutMode();
        // A null mode, which holds before the toolbar exists, falls back to the once-off handler.
        return layoutMode != null && layoutMode.isInteractive() ? this.getInteractiveLayouter() : this.getOnceOffLayouter();
    }

    private OnceOffLayoutViewHandler getOnceOffLayouter() {
        if (this._onceOffHandler == null) {
            this._onceOffHandler = new OnceOffLayoutViewHandler(this.getView());
            this._onceOffLayoutListener = new LayoutViewAdapter.OnceOffLayoutListener();
            // WeakListeners keeps only a weak reference to the listener, so the field holds it
            // strongly for the adapter's lifetime.
            this._onceOffHandler.addPropertyChangeListener(WeakListeners.propertyChange(this._onceOffLayoutListener, this._onceOffHandler));
        }

        return this._onceOffHandler;
    }

    /**
     * Lazy like getOnceOffLayouter, but synchronized; its listener refreshes the edit mode on
     * every property change from the handler.
     */
    private synchronized InteractiveLayoutViewHandler getInteractiveLayouter() {
        if (this._interactiveHandler == null) {
            this._interactiveHandler = new InteractiveLayoutViewHandler(this.getView());
            this._interactiveLayoutListener = new LayoutViewAdapter.InteractiveLayoutListener();
            this._interactiveHandler.addPropertyChangeListener(WeakListeners.propertyChange(this._interactiveLayoutListener, this._interactiveHandler));
        }

        return this._interactiveHandler;
    }

    protected void setFreezeLayout(boolean freezeLayout) {
        this._freezeLayout = freezeLayout;
    }

    protected boolean isLayoutFrozen() {
        return this._freezeLayout;
    }

    protected void setInteractiveLayout(boolean interactive) {
        // Goes through the toolbar with true as the second argument, so any resulting mode change
        // arrives via ToolbarListener.
        this.getLayoutToolbar().setInteractiveSelected(interactive, true);
    }

    protected boolean isInteractiveLayout() {
        return this.getLayoutToolbar().isInteractiveSelected();
    }

    protected PropertyChangeSupport getLayoutChangeSupport() {
        return this._changeSupport;
    }

    protected LegendBackgroundRenderer createBackground(U view) {
        LegendBackgroundRenderer bgr = new LayoutViewAdapter.LegendLayoutBackgroundRenderer(this.getGraphID(), view);
        // These settings are fixed for every view this adapter creates; the image comes from the
        // global view options.
        bgr.setMode((byte) 0);
        bgr.setLegendPosition(1);
        bgr.setImage(GraphViewOptions.getDefault().getBackground());
        return bgr;
    }

    protected class ToolbarListener implements PropertyChangeListener {
        protected ToolbarListener() {
        }

        /**
         * Reads both values back from the toolbar, whichever property changed, and forces the
         * handlers to reapply even when nothing differs.
         */
        public void propertyChange(PropertyChangeEvent evt) {
            if ("layoutModeChanged".equals(evt.getPropertyName()) || "layoutAllOrNewChanged".equals(evt.getPropertyName())) {
                LayoutViewToolbar toolbar = LayoutViewAdapter.this.getLayoutToolbar();
                LayoutMode layoutMode = toolbar.getLayoutMode();
                boolean layoutAll = toolbar.isLayoutAll();
                LayoutViewAdapter.this.setLayoutMode(layoutMode, layoutAll, true, true);
            }

        }
    }

    /**
     * Captures both sides of a mode change; execute reapplies the new pair and undo the old one.
     */
    private class SetLayoutCommand extends Command {
        private final LayoutMode _oldMode;
        private final boolean _oldLayoutAll;
        private final LayoutMode _newMode;
        private final boolean _newLayoutAll;

        public SetLayoutCommand(LayoutMode oldMode, boolean oldLayoutAll, LayoutMode newMode, boolean newLayoutAll) {
            this._oldMode = oldMode;
            this._oldLayoutAll = oldLayoutAll;
            this._newMode = newMode;
            this._newLayoutAll = newLayoutAll;
        }

        public void execute() {
            // The previous freeze value is restored rather than cleared, so a replay inside an
            // already frozen section stays frozen.
            boolean oldFreezeLayout = LayoutViewAdapter.this._freezeLayout;
            LayoutViewAdapter.this._freezeLayout = true;
            // Passing false for undoable keeps the replay from recording a new undo entry.
            LayoutViewAdapter.this.setLayoutMode(this._newMode, this._newLayoutAll, false, false);
            LayoutViewAdapter.this.updateToolbar(this._newMode, this._newLayoutAll);
            LayoutViewAdapter.this._freezeLayout = oldFreezeLayout;
        }

        public void undo() {
            boolean oldFreezeLayout = LayoutViewAdapter.this._freezeLayout;
            LayoutViewAdapter.this._freezeLayout = true;
            LayoutViewAdapter.this.setLayoutMode(this._oldMode, this._oldLayoutAll, false, false);
            LayoutViewAdapter.this.updateToolbar(this._oldMode, this._oldLayoutAll);
            LayoutViewAdapter.this._freezeLayout = oldFreezeLayout;
        }

        public String getDescription() {
            return "Change layout mode";
        }
    }

    private class LegendLayoutBackgroundRenderer extends LegendBackgroundRenderer {
        private static final String LAYOUTING_TEXT = "Layouting...";

        public LegendLayoutBackgroundRenderer(GraphID graphID, U view) {
            super(graphID, view);
        }

        /**
         * The notice is drawn only while the once-off handler is active and reports that it is
         * running; OnceOffLayoutListener repaints when that state flips.
         */
        public void paint(Graphics2D g, int x, int y, int width, int height) {
            super.paint(g, x, y, width, height);
            LayoutHandler layoutHandler = LayoutViewAdapter.this.getLayoutHandler();
            if (layoutHandler instanceof OnceOffLayoutViewHandler) {
                OnceOffLayoutViewHandler onceOffViewHandler = (OnceOffLayoutViewHandler) layoutHandler;
                if (onceOffViewHandler.isLayouting()) {
                    int marginX = 25;
                    int marginY = 25;
                    // The notice sits 25 pixels in from the left edge and 25 pixels above the
                    // bottom of the view.
                    Point loc = new Point(marginX, this.view.getHeight() - marginY);
                    // The world transform is removed so the text lands in screen pixels, then
                    // restored for later painting.
                    this.undoWorldTransform(g);
                    g.setFont(this.getFont());
                    g.setColor(Color.LIGHT_GRAY);
                    g.drawString("Layouting...", loc.x, loc.y);
                    this.redoWorldTransform(g);
                }
            }

        }
    }

    private class StructureListener implements PropertyChangeListener {
        private final GraphWrapper _wrapper;

        public StructureListener(GraphWrapper wrapper) {
            this._wrapper = wrapper;
        }

        public void propertyChange(PropertyChangeEvent evt) {
            // Assumes every event from the structure store carries a GraphStructureMods as its new
            // value.
            GraphStructureMods mods = (GraphStructureMods) evt.getNewValue();
            Set<EntityID> entitiesAdded = mods.getEntitiesAdded();
            // Collection changes alone also qualify; in that case an empty set of new nodes is
            // forwarded.
            if (mods.isLayoutNew() && (!entitiesAdded.isEmpty() || !mods.getCollectionMods().isEmpty())) {
                Set<Y> newNodes = new HashSet(entitiesAdded.size());
                Iterator entityIterator = entitiesAdded.iterator();

                while (entityIterator.hasNext()) {
                    EntityID entityID = (EntityID) entityIterator.next();
                    // Each added entity ID is resolved through the wrapper captured when this
                    // listener was created.
                    Y node = this._wrapper.node(entityID);
                    newNodes.add(node);
                }

                LayoutViewAdapter.this.onGraphUpdated(newNodes, true);
            }

        }
    }

    private class InteractiveLayoutListener implements PropertyChangeListener {
        protected InteractiveLayoutListener() {
        }

        public void propertyChange(PropertyChangeEvent evt) {
            // Called on any property change from the interactive handler, so the edit mode follows
            // the handler's current move selection mode.
            LayoutViewAdapter.this.updateEditMode();
        }
    }

    private class OnceOffLayoutListener implements PropertyChangeListener {
        protected OnceOffLayoutListener() {
        }

        public void propertyChange(PropertyChangeEvent evt) {
            // A repaint lets LegendLayoutBackgroundRenderer show or hide its "Layouting..." notice
            // as soon as the layout starts or stops.
            if ("isLayouting".equals(evt.getPropertyName())) {
                LayoutViewAdapter.this.getView().updateView();
            }

        }
    }
}
