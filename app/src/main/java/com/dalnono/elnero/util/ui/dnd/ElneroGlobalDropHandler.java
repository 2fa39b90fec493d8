/*
 * Passes drops to every ElneroDropHandler found in the default Lookup, and also serves as the AWT
 * drop listener for ElneroGlobalDropTarget. One eagerly created shared instance holds the handler
 * list. allowDrop asks whether any handler accepts, and handleDrop gives the transferable to the
 * first one that does. On Mac every drag is accepted on entry, and the check moves to drop time
 * instead.
 */
package com.dalnono.elnero.util.ui.dnd;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.ArrayList;
import java.util.List;

import org.openide.util.Lookup;
import org.openide.util.Utilities;

public class ElneroGlobalDropHandler implements ElneroDropHandler, DropTargetListener {

    private static final ElneroGlobalDropHandler INSTANCE = new ElneroGlobalDropHandler();
    private final List<ElneroDropHandler> dropHandlers;

    private ElneroGlobalDropHandler() {
        // The handlers are copied once, when the class loads, so handlers registered later are not
        // seen. Their order follows the Lookup's order.
        dropHandlers = new ArrayList<>(Lookup.getDefault().lookupAll(ElneroDropHandler.class));
    }
    
    public static ElneroGlobalDropHandler getInstance() {
        return INSTANCE;
    }
    
    @Override
    public boolean allowDrop(Transferable t) {
        return dropHandlers.stream().anyMatch(handler -> handler.allowDrop(t));
    }

    @Override
    public boolean handleDrop(Transferable t) {
        // Returns false when no handler accepts; otherwise it returns the chosen handler's own
        // result.
        return dropHandlers.stream()
                .filter(handler -> handler.allowDrop(t))
                .findFirst()
                .map(handler -> handler.handleDrop(t))
                .orElse(false);
    }

    @Override
    public void dragEnter(DropTargetDragEvent dtde) {
        if (Utilities.isMac() || allowDrop(dtde.getTransferable())) {
            dtde.acceptDrag(DnDConstants.ACTION_MOVE);
        } else {
            dtde.rejectDrag();
        }
    }

    @Override
    public void dragOver(DropTargetDragEvent dtde) {
        // Do nothing
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent dtde) {
        // Do nothing
    }

    @Override
    public void dragExit(DropTargetEvent dte) {
        // Do nothing
    }

    @Override
    public void drop(DropTargetDropEvent dtde) {
        // The drop is accepted before the transferable is read, and the result of handleDrop is
        // not used.
        dtde.acceptDrop(DnDConstants.ACTION_MOVE);
        Transferable t = dtde.getTransferable();
        
        if(Utilities.isMac() && !allowDrop(t)){
            return;
        }
        
        // Off Mac the drop is always passed on to the handlers
        handleDrop(dtde.getTransferable());
    }
}
