package com.dalnono.elnero.ui.graph.view2d;

import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Collection;

import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;

import dalrarel.A.J.SA;
import dalrarel.A.J.mB;

/**
 * View mode that performs the configured actions for the event "Empty Graph Click"
 */
public class EmptyGraphClickViewMode extends mB {

    public EmptyGraphClickViewMode() {
    }

    @Override
    public void mouseClicked(MouseEvent me) {
        super.mouseClicked(me);
        
        SA graph2D = getGraph2D();
        // Every ActionListener under Elnero/EmptyGraphActions runs, each with a null event, so
        // handlers must not read the event.
        if(graph2D.Ä()){
            Lookup lookup = Lookups.forPath("Elnero/EmptyGraphActions");
            Collection<? extends ActionListener> actions = lookup.lookupAll(ActionListener.class);
            for(ActionListener l : actions){
                l.actionPerformed(null);
            }
        }
    }
    
}
