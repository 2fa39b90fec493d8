/*
 * Pastes clipboard contents into the graph behind the current GraphCookie. performAction hands the
 * cookie's graph to perform(GraphID), which reads the clipboard and turns either the native graph
 * flavor or text into a source graph. Text is parsed as graph JSON when it looks like JSON and as
 * GraphML otherwise. perform(GraphID, GraphID) then trims the source graph to the licensed paste
 * limit and runs prePasteGraph, pasteGraph and postPasteGraph in that order. The target store
 * stays inside one update bracket for the whole paste.
 */
package com.dalnono.elnero.ui.graph.clipboard;

import com.dalnono.elnero.archive.mtz.MtzVersion;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.store.ClipboardGraphID;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.graph.store.structure.GraphStructureStore;
import com.dalnono.elnero.graph.wrapper.GraphStoreWriter;
import com.dalnono.elnero.licensing.LicenseFeatures;
import com.dalnono.elnero.licensing.ui.BrowseToUrl;
import com.dalnono.elnero.licensing.ui.product.ProductSelectionAction;
import com.dalnono.elnero.ui.graph.GraphCookie;
import com.dalnono.elnero.ui.graph.GraphCopyHelper;
import com.dalnono.elnero.ui.graph.actions.CookieAction;
import com.dalnono.elnero.ui.graph.actions.ZoomToSelectionAction;
import com.dalnono.elnero.ui.graph.view2d.painter.MainEntityPainterAnimatorRegistry;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.WindowUtil;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.Exceptions;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;
import org.openide.util.actions.SystemAction;

public abstract class AbstractGraphPasteAction extends CookieAction<GraphCookie> {

    public AbstractGraphPasteAction() {
        super(GraphCookie.class);
    }

    /**
     * Subclass hook called just before pasteGraph, after any trimming of the source graph to the
     * paste limit.
     */
    protected abstract void prePasteGraph(GraphID targetGraphID, GraphID graphToPasteID);

    /**
     * Subclass hook called after pasteGraph returns normally; it is skipped when prePasteGraph or
     * pasteGraph throws GraphStoreException.
     */
    protected abstract void postPasteGraph(GraphID targetGraphID, GraphID graphToPasteID);

    @Override
    protected void performAction(final GraphCookie cookie) {
        // Blocks painter animator modifications while the paste runs; the flag is set back to true
        // once perform returns.
        MainEntityPainterAnimatorRegistry.allowModifications = false;
        GraphID graphID = cookie.getGraphID();
        perform(graphID);

        MainEntityPainterAnimatorRegistry.allowModifications = true;

    }
    /**
     * Resolves the clipboard into a source graph ID and pastes it. The native flavor carries only
     * a version string; when that version is supported, the graph is read from the shared
     * clipboard graph store, which is opened here and closed after the paste. Text becomes a graph
     * through the JSON or GraphML converter. Other flavors return quietly, and the finally block
     * still ends the update and restores the cursor.
     */
    public void perform(GraphID targetGraphID) {
        GraphStore graphStore = null;
        try {
            WindowUtil.showWaitCursor();
            graphStore = GraphStoreRegistry.getDefault().forGraphID(targetGraphID);
            // Groups every change to the target into one update; endUpdate in the finally block
            // closes it on every path, including early returns and caught errors.
            graphStore.beginUpdate();

            Transferable t = getTransferable();
            GraphStore clipboardGraphStore = null;
            GraphID graphToPasteID = null;
            if (t.isDataFlavorSupported(GraphDataFlavor.FLAVOR)) {
                InputStream is = (InputStream) t.getTransferData(GraphDataFlavor.FLAVOR);
                // The flavor's stream holds the graph format version as UTF-8 text, trimmed before
                // it is checked against the supported versions.
                String graphVersion = StringUtilities.toString(is, StandardCharsets.UTF_8.name()).trim();
                if (!MtzVersion.isGraphVersionSupported(graphVersion)) {
                    String msg = "The version of the pasted graph (" + graphVersion + ") is not yet supported in this Elnero client. Please update your client.";
                    // For an unsupported version graphToPasteID stays null, so the user only sees
                    // this message and nothing is pasted.
                    DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(msg));
                } else {
                    // Paste the ClipboardGraph
                    GraphID clipboardGraphID = ClipboardGraphID.get();
                    clipboardGraphStore = GraphStoreRegistry.getDefault().forGraphID(clipboardGraphID);
                    clipboardGraphStore.open();
                    graphToPasteID = clipboardGraphID;
                }
            } else if (t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                String text = (String) t.getTransferData(DataFlavor.stringFlavor);

                // An IOException from reading or converting the text is reported to the user in
                // the "Paste Error" dialog below rather than only logged.
                if (GraphJSONConverter.isGraphJson(text)) {
                    GraphJSON graphJSON = GraphJSONConverter.convert(text);
                    graphToPasteID = GraphJSONConverter.convert(targetGraphID, graphJSON);
                } else {
                    GraphML graphML = GraphMLConverter.convert(text);
                    graphToPasteID = GraphMLConverter.convert(targetGraphID, graphML);
                }
            } else {
                return;
            }

            if (graphToPasteID != null) {
                perform(targetGraphID, graphToPasteID);

                // Only the native-flavor path opens the clipboard store, so only that path closes
                // it, after the copy has finished.
                if (clipboardGraphStore != null) {
                    clipboardGraphStore.close(false);
                }
                // Zooming to the selection is queued on the Swing event thread instead of running
                // inside the open update.
                SwingUtilities.invokeLater(() -> {
                    SystemAction.get(ZoomToSelectionAction.class).actionPerformed(null);
                });
            }
        } catch (UnsupportedFlavorException | GraphStoreException ex) {
            // Flavor and store errors are only logged; no dialog is shown to the user.
            Exceptions.printStackTrace(ex);
        } catch (IOException ex) {
            NotifyDescriptor.Message msg = new NotifyDescriptor.Message("Failed to create entities from text.\n" + ex.getMessage(),
                    NotifyDescriptor.ERROR_MESSAGE);
            msg.setTitle("Paste Error");
            DialogDisplayer.getDefault().notify(msg);
        } finally {
            if (graphStore != null) {
                graphStore.endUpdate(null);
            }
            WindowUtil.hideWaitCursor();
        }
    }

    /**
     * Applies the license paste limit to the source graph, then runs the three-step paste. When
     * the source holds more entities than the limit, Upgrade opens the upgrade and product
     * selection flows and pastes nothing. Continue removes the excess entities from the source
     * graph before pasting. Any other answer, including closing the dialog, pastes nothing. A
     * GraphStoreException while checking the limit is logged, and the paste then goes ahead
     * untrimmed.
     */
    public void perform(GraphID targetGraphID, GraphID graphToPasteID) {
        int pasteLimit = LicenseFeatures.getCurrentPasteLimit();

        try {
            GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphToPasteID);
            GraphStructureStore structureStore = graphStore.getGraphStructureStore();
            GraphStructureReader structureReader = structureStore.getStructureReader();
            int entityCount = structureReader.getEntityCount();
            // A count equal to the limit passes. With a limit of 50, a 50-entity graph pastes
            // whole and a 51-entity graph brings up the prompt.
            if (entityCount > pasteLimit) {
                String msg = "Only " + pasteLimit + " entities can be pasted on this Elnero Plan.\n\n" +
                        "Please consider upgrading to unlock more features.\n\n" +
                        "If you continure, only " + pasteLimit + " entities will be pasted.";
                // The custom labels below replace the OK/Cancel buttons, and notify returns the
                // chosen label string, which is why the result is compared with equals.
                NotifyDescriptor.Confirmation conf = new NotifyDescriptor.Confirmation(msg, "Paste Limit Reached", NotifyDescriptor.Confirmation.OK_CANCEL_OPTION);

                String upgradeOption = "Upgrade";
                String continueOption = "Continue";
                String cancelOption = "Cancel";
                String[] options = {upgradeOption, continueOption, cancelOption};
                conf.setOptions(options);

                Object result = DialogDisplayer.getDefault().notify(conf);
                if (upgradeOption.equals(result)) {
                    BrowseToUrl.upgradePlan(null);
                    ProductSelectionAction.perform();
                    return;
                } else if (!continueOption.equals(result)) {
                    return;
                }

                //Extract entities from paste graph
                Set<EntityID> entities = structureReader.getEntities();
                // Removes exactly entityCount minus pasteLimit entities, taken in the set's
                // iteration order, so the user does not choose which ones remain. For example, 120
                // entities with a limit of 100 drops the first 20 iterated.
                int removeCount = entityCount - pasteLimit;
                Set<EntityID> toRemove = new HashSet<>(removeCount);
                for (EntityID entity : entities) {
                    toRemove.add(entity);
                    if (toRemove.size() == removeCount) {
                        break;
                    }
                }

                //Remove entities from paste graph
                GraphStoreWriter.removeEntities(graphToPasteID, toRemove);
            }
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }

        try {
            // An exception from any step skips the steps after it and is only logged.
            prePasteGraph(targetGraphID, graphToPasteID);
            pasteGraph(targetGraphID, graphToPasteID);
            postPasteGraph(targetGraphID, graphToPasteID);

        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * By default copies the whole source graph into the target; subclasses can override this to
     * paste differently.
     */
    protected void pasteGraph(GraphID targetGraphID, GraphID graphToPasteID) throws GraphStoreException {
    	GraphCopyHelper.copy(graphToPasteID, targetGraphID);
    }

    /**
     * Returns the contents of the Clipboard registered in the global Lookup, or null when none is
     * registered.
     */
    private Transferable getTransferable() {
        Clipboard c = getClipboard();
        if (c != null) {
            return c.getContents(this);
        }
        return null;
    }

    private Clipboard getClipboard() {
        return Lookup.getDefault().lookup(Clipboard.class);
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
}
