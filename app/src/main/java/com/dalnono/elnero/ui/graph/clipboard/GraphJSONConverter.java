/*
 * Converts graphs to and from a JSON text form wrapped in GraphJSON. On export, attachment ids
 * from every entity and link of the graph are resolved to FileStore relative paths and published
 * through the locked AttachmentsPathRegistry while GraphJSONWriter produces the text. On import,
 * NeoJsonReader fills a newly created graph id, and on any failure the graph's store is closed
 * with lifecycle events before the error is rethrown. isGraphJson is a cheap regex check that text
 * is worth passing to the text-accepting convert, which wraps it without validation.
 */
package com.dalnono.elnero.ui.graph.clipboard;

import com.dalnono.elnero.serializers.json.NeoJsonReader;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.Guid;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.graph.GraphLifeCycleManager;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.serializers.graphjson.GraphJSONWriter;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptorCollection;
import com.dalnono.elnero.typing.serializer.AttachmentsPathRegistry;
import com.dalnono.elnero.typing.types.Attachment;
import com.dalnono.elnero.typing.types.Attachments;
import com.dalnono.elnero.util.FileStore;
import com.dalnono.elnero.util.NormalException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.openide.util.Exceptions;

public class GraphJSONConverter {
    /**
     * Only static methods are offered, so instances are never needed.
     */
    private GraphJSONConverter() {
    }
    
    public static GraphJSON convertSelection(GraphID graphID, boolean withLinks) throws IOException {
        // The graph's current model-entity selection is what gets exported, so an empty selection
        // yields JSON for no entities.
        GraphSelection selection = GraphSelection.forGraph(graphID);
        return convert(graphID, selection.getSelectedModelEntities(), withLinks);
    }

    /**
     * Attachment ids of the entire graph, not just the selected entities, are mapped to FileStore
     * relative paths while the writer runs.
     */
    public static GraphJSON convert(GraphID graphID, Collection<EntityID> entityIDs, boolean withLinks) throws IOException {
        GraphJSON graphJSON = null;
        ByteArrayOutputStream os = null;
        try {
            // The Set deduplicates Attachments values shared by several parts, so each id is
            // looked up once per distinct Attachments value.
            final Set<Attachments> attss = getAttachments(graphID);
            final HashMap<Integer, String> paths = new HashMap<>();
            for (Attachments atts : attss) {
                for (Attachment att : atts) {
                    int id = att.getId();
                    String filename = FileStore.getDefault().getRelativePath(id);
                    // An id that appears in two Attachments values is put twice under the same
                    // key, which leaves one path entry per id.
                    paths.put(id, filename);
                }
            }
            // The registry stays locked for the whole write and is always unlocked in finally,
            // even when the writer throws.
            AttachmentsPathRegistry.lock();
            AttachmentsPathRegistry.setPaths(paths);
            
            // graphJSON is returned only when the writer succeeds; if it throws, the exception
            // leaves the method after the finally block runs.
            graphJSON = new GraphJSON(GraphJSONWriter.getDefault().toString(graphID, entityIDs, withLinks));
        } finally {
            if(os != null)
                os.close();
            AttachmentsPathRegistry.unlock();
        }
        return graphJSON;
    }

    /**
     * Reads graph JSON into a freshly created graph id. The reader may report a different id, and
     * that reported id is the one returned.
     */
    public static GraphID convert(GraphID contextGraphID, GraphJSON graphJSON) throws IOException {
        // The id is created before reading so the catch blocks have a graph to close even when the
        // reader fails early.
        GraphID elneroGraphID = GraphID.create();
        try {            
            NeoJsonReader reader = new NeoJsonReader(elneroGraphID, null, false, null);
            reader.readFromString(graphJSON.getText());
            elneroGraphID = reader.getElneroGraphID();
        } catch (IOException ex) {
            try {
                closeGraphStore(elneroGraphID);
            } catch (GraphStoreException ex1) {
                Exceptions.printStackTrace(ex1);
            }
            Exceptions.printStackTrace(ex);
            // IOExceptions are rethrown unchanged, while any other exception below is wrapped, so
            // callers only need to handle IOException.
            throw ex;
        } catch (Exception ex) {
            try {
                closeGraphStore(elneroGraphID);
            } catch (GraphStoreException ex1) {
                Exceptions.printStackTrace(ex1);
            }
            Exceptions.printStackTrace(ex);
            throw new IOException(ex);
        }
        return elneroGraphID;
    }
    
    /**
     * Graph closing is always announced, but graph closed is announced only when an open store was
     * actually closed.
     */
    private static void closeGraphStore(GraphID elneroGraphID) throws GraphStoreException {        
        // Closing is fired before the store lookup, so listeners hear it even when no store exists
        // for the id.
        GraphLifeCycleManager.getDefault().fireGraphClosing(elneroGraphID);
        GraphStore graphStore;
        try {
            graphStore = GraphStoreRegistry.getDefault().forGraphID(elneroGraphID);
            if (graphStore != null && graphStore.isOpen()) {
                graphStore.close(true);
                GraphLifeCycleManager.getDefault().fireGraphClosed(elneroGraphID);
            }
        } catch (GraphStoreException ex) {
            // Lookup or close failures are logged here rather than propagated, so the callers' own
            // catch of GraphStoreException only sees errors thrown outside this block.
            NormalException.logStackTrace(ex);
        }
    }
    
    /**
     * Accepts text that is a single brace-delimited object containing either "schemaVersion" or
     * "entityIds" anywhere inside. The flags let "." span newlines.
     */
    public static boolean isGraphJson(String text){
        // matches() must cover the whole string, so "  {\"entityIds\":[1]}\n" passes, while
        // "[{\"entityIds\":[1]}]" fails because it does not start with a brace.
        return text.matches("(?msd)^\\s*\\{.*\"schemaVersion\".*\\}\\s*$") || text.matches("(?msd)^\\s*\\{.*\"entityIds\".*\\}\\s*$");
    }

    public static GraphJSON convert(String text) throws IOException {
        // No check is made here; an unchecked string becomes a GraphJSON as is.
        return new GraphJSON(text);
    }
    
    private static Set<Attachments> getAttachments(GraphID graphID) {
        final Set<Attachments> atts = new HashSet<>();
        Set<ElneroEntity> entities = GraphStoreHelper.getElneroEntities(graphID);
        for (ElneroEntity entity : entities) {
            appendAttachments(entity, atts);
        }
        // Links are scanned as well as entities, because either kind of part can hold attachment
        // properties.
        Set<ElneroLink> links = GraphStoreHelper.getElneroLinks(graphID);
        for (ElneroLink link : links) {
            appendAttachments(link, atts);
        }
        return atts;
    }

    private static void appendAttachments(ElneroPart<? extends Guid> part, Set<Attachments> atts) {
        PropertyDescriptorCollection properties = part.getProperties();
        for (PropertyDescriptor pd : properties) {
            if (Attachments.class.equals(pd.getType())) {
                Object value = part.getValue(pd);
                // Only properties declared with the Attachments type are read, and the instanceof
                // test skips null values.
                if(value instanceof Attachments)
                    atts.add((Attachments) value);
            }
        }
    }
}
