/*
 * Finds the data object or editor tab of an open graph by scanning the tabs listed in
 * GraphEditorRegistry, and checks a graph's attachments before saving. One lookup matches on a
 * GraphID against each tab's GraphDataObject; the other matches a D by passing the tab's view
 * graph to H.F and calling L on the result. Every lookup returns null when no open tab matches.
 * The attachment check asks the user for confirmation only when some attachment files are missing.
 */
package com.dalnono.elnero.ui.graph.data;

import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.GraphViewManager;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.types.Attachment;
import com.dalnono.elnero.typing.types.Attachments;
import com.dalnono.elnero.ui.graph.GraphCookie;
import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.util.FileStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.windows.TopComponent;

import dalrarel.A.A.D;
import dalrarel.A.I.H;

public class GraphDataUtils {
    /**
     * Returns the first open tab's GraphCookie for which H.F of that tab's view graph is non-null
     * and its L accepts the given graph, provided the cookie is also a GraphDataObject. Otherwise
     * the scan moves on to the next tab, and null is returned when no tab qualifies.
     */
    public static GraphDataObject getGraphDataObject(D graph){
        for (TopComponent openTab : GraphEditorRegistry.getDefault().getOpen()) {
            GraphCookie cookie = openTab.getLookup().lookup(GraphCookie.class);
            if (cookie != null) {
                H hierarchy = H.F(GraphViewManager.getDefault().getViewGraph(cookie.getGraphID()));
                if (hierarchy != null && hierarchy.L(graph)) {
                    // A matching cookie that is not a GraphDataObject does not end the search.
                    if (cookie instanceof GraphDataObject) {
                        return (GraphDataObject) cookie;
                    }
                }
            }
            
        }
        return null;
    }

    /**
     * Returns the data object of the open editor of the given graph, or null if none is open.
     */
    public static GraphDataObject getGraphDataObject(GraphID graphID) {
        TopComponent tc = getTopComponent(graphID);
        return tc == null ? null : tc.getLookup().lookup(GraphDataObject.class);
    }

    /**
     * Returns the open editor of the given graph, or null if none is open.
     */
    public static TopComponent getTopComponent(GraphID graphID) {
        // A null id returns null without scanning the tabs.
        if (graphID != null) {
            for (TopComponent openTab : GraphEditorRegistry.getDefault().getOpen()) {
                GraphDataObject gdo = openTab.getLookup().lookup(GraphDataObject.class);
                if (gdo != null && graphID.equals(gdo.getGraphID())) {
                    return openTab;
                }
            }
        }
        return null;
    }

    /**
     * True when every attachment of the graph's entities and links is still in the file store;
     * otherwise asks the user whether to save without the missing ones.
     */
    public static boolean continueWithMissingAttachments(GraphDataObject gdo) {
        // An unloaded data object is not scanned and counts as safe to save.
        if (!gdo.isLoaded()) {
            return true;
        }
        List<String> missing = new ArrayList<>();
        GraphID graphID = gdo.getGraphID();
        List<ElneroPart<?>> parts = new ArrayList<>(GraphStoreHelper.getElneroEntities(graphID));
        parts.addAll(GraphStoreHelper.getElneroLinks(graphID));
        for (ElneroPart<?> part : parts) {
            for (PropertyDescriptor pd : part.getProperties()) {
                // The value is read only for properties declared with the Attachments type. The
                // instanceof check below also drops null values.
                Object value = Attachments.class.equals(pd.getType()) ? part.getValue(pd) : null;
                if (value instanceof Attachments) {
                    for (Attachment att : (Attachments) value) {
                        if (!isInFileStore(att.getId())) {
                            // The file name, not the id, is collected for the message, so two
                            // missing attachments with the same name are listed twice.
                            missing.add(att.getFileName());
                        }
                    }
                }
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        NotifyDescriptor nd = new NotifyDescriptor.Confirmation(
                "These attachments are missing and will not be saved:\n" + String.join("\n", missing) + "\n\nContinue saving?",
                "Missing attachments", NotifyDescriptor.YES_NO_OPTION, NotifyDescriptor.WARNING_MESSAGE);
        // Only an explicit Yes returns true; choosing No or closing the dialog returns false.
        return DialogDisplayer.getDefault().notify(nd) == NotifyDescriptor.YES_OPTION;
    }

    private static boolean isInFileStore(int id) {
        try {
            // A FileNotFoundException, a null file, or a file no longer on disk all count as
            // missing.
            File file = FileStore.getDefault().get(id);
            return file != null && file.exists();
        } catch (FileNotFoundException ex) {
            return false;
        }
    }
}
