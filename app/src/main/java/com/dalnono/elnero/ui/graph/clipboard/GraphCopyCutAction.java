/*
 * Puts the top graph's selected entities on the system clipboard and, for a cut, then deletes them
 * from that graph. Before copying, selections of more than 100000 entities need the user's
 * confirmation. The entities are copied into the shared clipboard graph, which is cleared first.
 * Every registered TransferableProvider is then asked for a clipboard format, and all non-null
 * ones are bundled into one clipboard entry. Subclasses choose the action name and whether the
 * copy is followed by deletion.
 */
package com.dalnono.elnero.ui.graph.clipboard;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.store.ClipboardGraphID;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.wrapper.GraphStoreWriter;
import com.dalnono.elnero.ui.graph.GraphCopyHelper;
import com.dalnono.elnero.ui.graph.actions.TopGraphEntitySelectionAction;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionHelper;
import com.dalnono.elnero.util.SimilarStrings;
import com.dalnono.elnero.util.ui.WindowUtil;

import java.awt.datatransfer.Clipboard;
import java.util.Collection;
import java.util.Objects;
import java.util.Set;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.awt.StatusDisplayer;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.datatransfer.ExTransferable;

/**
 * Base class for Cut and Copy actions
 *
 */
public abstract class GraphCopyCutAction extends TopGraphEntitySelectionAction {
    /**
     * Label returned by getName and also used as the first word of the title of the
     * large-selection confirmation dialog.
     */
    private final String _name;
    /**
     * When true the action behaves as a cut: the selected entities are deleted from the top graph
     * after they are placed on the clipboard.
     */
    private final boolean _removeParts;

    public GraphCopyCutAction(String name, boolean removeParts) {
        _name = name;
        _removeParts = removeParts;
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    protected boolean isActionEnabled() {
        return super.isActionEnabled();
    }

    @Override
    protected void actionPerformed() {
        // The wait cursor is hidden in the finally block, so it is restored even when copying or
        // deleting throws.
        WindowUtil.showWaitCursor();
        try {
            GraphID graphID = getTopGraphID();
            Set<EntityID> entityIDs = getSelectedModelEntities();

            if (!entityIDs.isEmpty()) {
                boolean proceed = true;
                int count = entityIDs.size();
                // Selections above 100000 entities go ahead only if the user presses OK; any other
                // answer, including closing the dialog, leaves proceed false, so nothing is copied
                // or deleted.
                if (count > 100000) {
                    String msg = "Are you sure you want to place " + count + " entities on the clipboard?";
                    NotifyDescriptor nd = new NotifyDescriptor.Confirmation(msg);
                    nd.setTitle(_name + " " + count + " entities");
                    Object result = DialogDisplayer.getDefault().notify(nd);
                    proceed = NotifyDescriptor.OK_OPTION.equals(result);
                }

                if (proceed) {
                    boolean placed = placeSelectionOnClipboard(entityIDs);

                    // Deletion happens only after a successful placement, so a cut whose clipboard
                    // step failed leaves the graph untouched.
                    if (_removeParts && placed) {
                        // The description keeps a %s placeholder that SimilarStrings fills with
                        // either Cut or Add, giving two wordings of one transaction description.
                        String descriptionStr = "%s " + GraphTransactionHelper.getDescriptionForEntityIDs(graphID, entityIDs, true);
                        SimilarStrings description = new SimilarStrings(descriptionStr, "Cut", "Add");
                        GraphTransactionHelper.doDeleteEntities(description, graphID, entityIDs);
                    }
                }

            } else {
                StatusDisplayer.getDefault().setStatusText("No selection to copy");
            }
        } finally {
            WindowUtil.hideWaitCursor();
        }
    }

    /**
     * Returns true only when at least one transferable reached the system clipboard; a
     * GraphStoreException is logged and gives false.
     */
    private boolean placeSelectionOnClipboard(Set<EntityID> entities) {
        try {
            GraphID clipboardGraphID = ClipboardGraphID.get();
            GraphStore clipboardGraphStore = GraphStoreRegistry.getDefault().forGraphID(clipboardGraphID);
            clipboardGraphStore.open();
            // The clipboard graph is cleared before copying, so content from an earlier copy does
            // not mix with the new selection.
            GraphStoreWriter.clear(clipboardGraphID);
            GraphCopyHelper.copy(getTopGraphID(), entities, clipboardGraphID);

            clipboardGraphStore.close(false);

            // Providers are asked for the top graph; any provider that returns null is skipped.
            Collection<? extends TransferableProvider> lookupAll = Lookup.getDefault().lookupAll(TransferableProvider.class);
            ExTransferable.Single[] transferables = lookupAll.stream()
                    .map(tp -> tp.get(getTopGraphID()))
                    .filter(Objects::nonNull)
                    .toArray(ExTransferable.Single[]::new);
            
            if (transferables.length == 0) {
                StatusDisplayer.getDefault().setStatusText("Failed to place selection on Clipboard");
                return false;
            }
            
            // The first transferable seeds the multi-flavor container and the rest are added to
            // it, so one clipboard entry carries every format; for example, three providers with
            // one null give an entry with two flavors.
            ExTransferable create = ExTransferable.create(transferables[0]);
            for (int i = 1; i < transferables.length; i++) {
                create.put(transferables[i]);
            }
            Clipboard clipboard = Lookup.getDefault().lookup(Clipboard.class);
            // The owner argument is null, so no owner is registered with the clipboard.
            clipboard.setContents(create, null);
            return true;

        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        return false;
    }
}
