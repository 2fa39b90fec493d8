/*
 * Hooks the shared global drop handler into the platform's external drop hook, so drops on the
 * window reach the same registered handlers as any ElneroGlobalDropTarget.
 */
package com.dalnono.elnero.util.ui.dnd;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;

import org.openide.util.Utilities;
import org.openide.windows.ExternalDropHandler;

public class ElneroExternalDropHandler extends ExternalDropHandler {

    private final ElneroDropHandler delegate;
    
    public ElneroExternalDropHandler() {
        delegate = ElneroGlobalDropHandler.getInstance();
    }
    
    @Override
    public boolean canDrop(DropTargetDragEvent dtde) {
        // On Mac the check is left to canDrop(DropTargetDropEvent)
        return Utilities.isMac() || delegate.allowDrop(dtde.getTransferable());
    }

    @Override
    public boolean canDrop(DropTargetDropEvent dtde) {
        // Here the drop is accepted as copy or move first, and only then are the handlers asked.
        if (Utilities.isMac()) {
            dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
            return delegate.allowDrop(dtde.getTransferable());
        }

        // Off Mac the drag-time check has already filtered this drop.
        return true;
    }

    @Override
    public boolean handleDrop(DropTargetDropEvent dtde) {
        dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
        return delegate.handleDrop(dtde.getTransferable());
    }
}
