/*
 * Graph event listener that holds back selection updates while a marked batch of events is open.
 * Event type 12 opens a nesting level and 13 closes one, and an event of type 3 or 5 seen inside a
 * level sets _inDeleteTransaction. When the outermost level closes, selectionChanged runs once.
 * For example, the sequence 12, 3, 3, 13 gives one call, at the 13.
 */
package com.dalnono.elnero.ui.graph.view2d;

import dalrarel.A.A.C;
import dalrarel.A.J.SA;
import dalrarel.A.J.Y;

abstract class SelectionStateObserver extends Y._D {

    private int _eventDepth = 0;
    private boolean _inDeleteTransaction = false;

    protected void updateSelectionState(SA graph) {
        if (!_inDeleteTransaction) {
            selectionChanged(graph);
        }
    }
    
    @Override
    public void onGraphEvent(C event) {
        handle(event);
        super.onGraphEvent(event);
    }

    private void handle(C evt) {
        SA graph2D = (SA) evt.B();
        switch (evt.C()) {
            case 3:
                if (_eventDepth > 0) {
                    _inDeleteTransaction = true;
                } 
                break;
            case 5:
                if (_eventDepth > 0) {
                    _inDeleteTransaction = true;
                }
                break;
            case 12:
                _eventDepth++;
                break;
            case 13:
                _eventDepth--;
                
                // Testing for at most zero instead of exactly zero still ends the batch if more
                // closing events arrive than opening ones.
                if (_eventDepth <= 0 && _inDeleteTransaction) {
                    _inDeleteTransaction = false;
                    updateSelectionState(graph2D);
                }
                break;
            default:
                break;
        }
    }

    protected abstract void selectionChanged(SA graph);
}
