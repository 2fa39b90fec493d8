/*
 * Copies the top graph's entities to the clipboard as plain text. actionPerformed passes the top
 * graph to performAction, which gets the text from the subclass's createString, wraps it in a
 * string-flavor transferable and places it on the clipboard found through the global Lookup. The
 * status bar then shows the subclass's status name together with the text's approximate size.
 */
package com.dalnono.elnero.ui.graph.clipboard;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.ui.graph.actions.TopGraphEntitySelectionAction;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.WindowUtil;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Set;

import org.openide.awt.StatusDisplayer;
import org.openide.util.Lookup;
import org.openide.util.datatransfer.ExTransferable;

public abstract class EntityStringCopyAction extends TopGraphEntitySelectionAction {
    protected abstract String getStatusName();
    
    protected abstract String createString(GraphID graphID);

    @Override
    protected void actionPerformed() {
        String text = performAction(getTopGraphID());
        
        String memSize = StringUtilities.getApproximateMemSize(text);
        StatusDisplayer.getDefault().setStatusText(getStatusName() + " copied to Clipboard (" + memSize + ")");
    }

    /**
     * Returns the text that was copied. If createString or the clipboard call throws, the
     * exception propagates, but the wait cursor is still hidden.
     */
    public String performAction( GraphID graphID ) {
        String returnText = "";
        WindowUtil.showWaitCursor();
        try {
            final String text = createString(graphID);
            returnText = text;
            
            // text is captured as a final local, so the transferable returns that same string each
            // time it is asked for data.
            ExTransferable.Single t = new ExTransferable.Single(DataFlavor.stringFlavor) {
                @Override
                protected Object getData() throws IOException, UnsupportedFlavorException {
                    return text;
                }
            };
            Clipboard clipboard = Lookup.getDefault().lookup(Clipboard.class);
            clipboard.setContents(t, null);
        } finally {
            WindowUtil.hideWaitCursor();
        }
         
        return returnText;
    }

    /**
     * Returns getSelectedModelEntities() from the parent action, so that createString
     * implementations can convert it.
     */
    protected Set<EntityID> getSelection(GraphID graphID) {
        return getSelectedModelEntities();
    }
}
