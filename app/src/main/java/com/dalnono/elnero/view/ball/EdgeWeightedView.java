/*
 * Shows the graph with ball sizes driven by a chosen edge mode, with interactive organic as the
 * default layout. Three toggle buttons in one group report to actionPerformed, which stores the
 * new mode in BallViewOptions, calls update() on every entity realizer and refreshes the view. One
 * Updater, created on first use, listens to whichever graph is current. It collects both end nodes
 * from events 1 and 5 and updates their realizers once its counter is back at zero.
 * BallNodeRealizer.updateSizeNode reads the same stored mode, so both paths size nodes the same
 * way.
 */
package com.dalnono.elnero.view.ball;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.layout.view.LayoutViewAdapter;
import com.dalnono.elnero.ui.graph.view2d.DetailedNodeRealizer;
import com.dalnono.elnero.ui.graph.view2d.layout.LayoutMode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import org.openide.util.ImageUtilities;

import dalrarel.A.A.C;
import dalrarel.A.A.E;
import dalrarel.A.A.H;
import dalrarel.A.A.Y;
import dalrarel.A.A.__;
import dalrarel.A.J.BA;
import dalrarel.A.J.SA;

/**
 * Ball view that resizes nodes when edges change and offers toolbar buttons to pick the edge mode.
 */
public class EdgeWeightedView extends LayoutViewAdapter implements ActionListener
{
    /**
     * These strings link each button to its mode in actionPerformed. If a button's command matches
     * neither the in nor the out string, that button selects all edges.
     */
    private final static String ACTION_SIZE_IN = "sizeIn";
    private final static String ACTION_SIZE_OUT= "sizeOut";
    private final static String ACTION_SIZE_ALL= "sizeAll";
    
    /**
     * Reused for every graph change, so the listener removed from the old graph is the same object
     * that was added to it.
     */
    private Updater _updater;
    
    public EdgeWeightedView(GraphID graph)
    {
        super(graph);
    }
    
    protected LayoutMode getDefaultLayoutMode() 
    {
        return LayoutMode.INTERACTIVE_ORGANIC;
    }
    
    @Override
    protected void onGraphChanged(SA oldGraph, SA newGraph)
    {
        // The listener moves from the old graph to the new one so only the shown graph triggers
        // updates.
        super.onGraphChanged(oldGraph, newGraph);
        
        if(oldGraph != null)
        {
            // Updater does not override equals, so only the cached instance from updater() matches
            // the one registered earlier.
            oldGraph.B(updater());
        }
        if(newGraph != null)
        {
            newGraph.A(updater());
        }
    }
    
    @Override
    public JComponent getToolbar()
    {
        // Must be read before super.getToolbar(), which creates the toolbar; buttons are then
        // added only on first creation.
        boolean createToolbar = _toolbar == null;
        JComponent toolbar = super.getToolbar();
        // If the superclass returns a component that is not a JToolBar, no size buttons are added.
        if(createToolbar && toolbar instanceof JToolBar)
        {
            JToolBar jToolBar = (JToolBar) toolbar;
            jToolBar.addSeparator();
            ButtonGroup bg = new ButtonGroup();
            JToggleButton toggle = null;
            toggle = addToggleButton(jToolBar, bg, ACTION_SIZE_IN, "com/dalnono/elnero/view/ball/SizeInLinks.png", "Use incoming links for ball size");
            // Only the button matching the stored mode starts selected. If the stored value
            // matches none of the three modes, no button is selected.
            toggle.setSelected(BallViewOptions.getEdgesUsedForSize() == BallViewOptions.EDGES_IN);
            
            toggle = addToggleButton(jToolBar, bg, ACTION_SIZE_OUT, "com/dalnono/elnero/view/ball/SizeOutLinks.png", "Use outgoing links for ball size");
            toggle.setSelected(BallViewOptions.getEdgesUsedForSize() == BallViewOptions.EDGES_OUT);
            
            toggle = addToggleButton(jToolBar, bg, ACTION_SIZE_ALL, "com/dalnono/elnero/view/ball/SizeAllLinks.png", "Use all connected links for ball size");
            toggle.setSelected(BallViewOptions.getEdgesUsedForSize() == BallViewOptions.EDGES_ALL);
        }
        
        return toolbar;
    }
    
    private JToggleButton addToggleButton(JToolBar toolbar, ButtonGroup group, String actionCommand, String iconPath, String tooltip)
    {
        JToggleButton result = new JToggleButton();
        Icon icon = ImageUtilities.loadImageIcon(iconPath, false);
        result.setIcon(icon);
        result.setToolTipText(tooltip);
        result.setFocusPainted(false);
        result.setActionCommand(actionCommand);
        // The view handles all three buttons; the action command set above tells them apart.
        result.addActionListener(this);
        // The ButtonGroup makes the toggles exclusive, so selecting one clears the others.
        group.add(result);
        
        toolbar.add(result);
        
        return result;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) 
    {
        String actionCommand = e.getActionCommand();
        int curVal = BallViewOptions.getEdgesUsedForSize();
        // Any command other than in or out selects all edges.
        int newVal = BallViewOptions.EDGES_ALL;
        if(ACTION_SIZE_IN.equals(actionCommand))
        {
            newVal = BallViewOptions.EDGES_IN;
        }
        else if(ACTION_SIZE_OUT.equals(actionCommand))
        {
            newVal = BallViewOptions.EDGES_OUT;
        }
        
        // Clicking the button that is already active gives the same value and skips the whole
        // update. For example, with EDGES_OUT stored, a second click on sizeOut changes nothing.
        if (curVal != newVal) {
            updateNodeSizes(newVal);
        }
    }
    
    private void updateNodeSizes(int newVal)
    {
        // The mode is stored before the loop, so every update() call below runs with the new
        // value.
        BallViewOptions.setEdgesUsedForSize(newVal);
        
        SA graph = getView().getGraph2D();
        // Brackets the batch of node updates; the matching call after the loop must always follow.
        graph.Ì();
        for(E nodes = graph.¤(); nodes.ok(); nodes.next())
        {
            Y node = nodes.B();
            BA nr = graph.f(node);
            // Realizers of other types are skipped and keep their current size.
            if (nr instanceof DetailedNodeRealizer.EntiyNodeRealizer) {
                DetailedNodeRealizer.EntiyNodeRealizer dnr = (DetailedNodeRealizer.EntiyNodeRealizer) nr;
                dnr.update();
            }
        }
        graph.£();
        // The view is refreshed once, after all nodes have been updated, not once per node.
        getView().updateView();
    }
    
    private Updater updater()
    {
        if(_updater == null)
        {
            _updater = new Updater();
        }
        return _updater;
    }
    
    /**
     * Collects end nodes of created or removed edges and updates them once no batch is open.
     */
    private class Updater implements __
    {
        /**
         * Rises on event 12 and falls on event 13. Pending nodes are flushed only when it is
         * exactly zero.
         */
        private int _block;
        /**
         * Duplicates are kept, so a node touched by several edges is updated once per entry.
         */
        private List<Y> _changed = new LinkedList<Y>();
    
        @Override
        public void onGraphEvent(C e) 
        {
            // Other event codes change nothing here, but they still reach the flush check below.
            // Any event at counter zero flushes the pending nodes.
            switch(e.C())
            {
                // edge events: both end nodes need a size update
                case 1:
                case 5:
                    H nre = (H) e.A();
                    _changed.add(nre.X());
                    _changed.add(nre.V());
                    break;
                case 12:
                    _block++;
                    break;
                case 13:
                    _block--;
                    break;
            }
            
            // Inside a batch (_block above 0) updates wait until the closing event; nodes may
            // appear twice and are updated twice.
            if(_block == 0 && _changed.size() > 0)
            {
                // The graph is read at flush time, so realizers come from the graph currently
                // shown.
                SA graph = getView().getGraph2D();
                for(Y changed : _changed)
                {
                    BA nr = graph.f(changed);
                    if (nr instanceof DetailedNodeRealizer.EntiyNodeRealizer) {
                        DetailedNodeRealizer.EntiyNodeRealizer dnr = (DetailedNodeRealizer.EntiyNodeRealizer) nr;
                        dnr.update();
                    }
                }
                
                // Cleared only after every realizer has been updated, so the next flush starts
                // empty.
                _changed.clear();
            }
        }
    }
}
