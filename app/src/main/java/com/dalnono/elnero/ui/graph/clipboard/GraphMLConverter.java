/*
 * Converts between graphs and GraphML text. When writing, it gathers every attachment in the graph
 * and publishes each one's file-store relative path in AttachmentsPathRegistry under a lock.
 * GraphMLWriter then serializes a chosen set of entities. When reading, ElneroGraphIO loads
 * GraphML into a newly created graph. Plain text that is not GraphML is first turned into a
 * temporary graph by GraphStringConverter and then exported as GraphML.
 */
package com.dalnono.elnero.ui.graph.clipboard;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.Guid;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.imgfactoryapi.IconRegistry;
import com.dalnono.elnero.serializers.graphml.GraphMLWriter;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptorCollection;
import com.dalnono.elnero.typing.serializer.AttachmentsPathRegistry;
import com.dalnono.elnero.typing.types.Attachment;
import com.dalnono.elnero.typing.types.Attachments;
import com.dalnono.elnero.ui.graph.imex.ElneroGraphIO;
import com.dalnono.elnero.util.FileStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class GraphMLConverter {
    private GraphMLConverter() {
    }
    
    /**
     * Uses the selected model entities of the graph's current selection.
     */
    public static GraphML convertSelection(GraphID graphID, boolean withLinks) throws IOException {
        GraphSelection selection = GraphSelection.forGraph(graphID);
        return convert(graphID, selection.getSelectedModelEntities(), withLinks);
    }

    /**
     * Writes every entity of the graph, always including links.
     */
    public static GraphML convert(GraphID graphID) throws IOException {
        return convert(graphID, GraphStoreHelper.getEntityIDs(graphID), true);
    }

    public static GraphML convert(GraphID graphID, Collection<EntityID> entityIDs, boolean withLinks) throws IOException {
        GraphML graphML = null;
        ByteArrayOutputStream os = null;
        try {
            // Attachments are gathered from all entities and links of the graph, not only from
            // those in entityIDs.
            final Set<Attachments> attss = getAttachments(graphID);
            // Maps each attachment id to its path relative to the file store; an id seen more than
            // once keeps a single entry.
            final HashMap<Integer, String> paths = new HashMap<>();
            for (Attachments atts : attss) {
                for (Attachment att : atts) {
                    int id = att.getId();
                    String filename = FileStore.getDefault().getRelativePath(id);
                    paths.put(id, filename);
                }
            }
            // The registry is locked before the paths are set and unlocked in finally, so the
            // writer sees this map while it serializes and the lock is released even when writing
            // throws.
            AttachmentsPathRegistry.lock();
            AttachmentsPathRegistry.setPaths(paths);
            
            graphML = new GraphML(GraphMLWriter.getDefault().toString(graphID, entityIDs, withLinks));
        } finally {
            if(os != null)
                os.close();
            AttachmentsPathRegistry.unlock();
        }
        return graphML;
    }
    
    /**
     * Reads the GraphML into a freshly created graph and returns its ID. Entities are built with
     * the context graph's factory when one is given, otherwise with the default factory. The text
     * is encoded as UTF-8 before parsing.
     */
    public static GraphID convert(GraphID contextGraphID, GraphML graphML) throws IOException{
        GraphID graphID = null;
        InputStream is = null;
        try {
            is = new ByteArrayInputStream(graphML.getText().getBytes(StandardCharsets.UTF_8));
            EntityFactory factory = contextGraphID != null ? EntityFactory.forGraphID(contextGraphID) : EntityFactory.getDefault();
            graphID = GraphID.create();
            ElneroGraphIO.read(graphID, is, factory, EntityRegistry.getDefault(), LinkRegistry.getDefault(), IconRegistry.getDefault());
        } finally {
            if (is != null) {
                is.close();
            }
        }
        return graphID;
    }

    /**
     * Text already shaped as a GraphML document is wrapped as is; anything else goes through
     * entity-string conversion and a full graph export. A GraphStoreException is rethrown as an
     * IOException, so callers handle a single exception type.
     */
    public static GraphML convert(String text) throws IOException {
        GraphML graphML;
        // With the s flag the dot spans line breaks, so the pattern accepts an optional XML
        // declaration, then whitespace, then everything from <graphml to a final </graphml>
        // followed only by whitespace; for example, an XML declaration followed by a graphml
        // element matches, while a bare entity name does not.
        if (text.matches("(?msd)^(<\\?xml[^<]*\\?>)?\\s*<graphml.*</graphml>\\s*$")) {
            graphML = new GraphML(text);
        } else {
            try {
                GraphID graphID = GraphStringConverter.convert(text);
                graphML = GraphMLConverter.convert(graphID);
            } catch (GraphStoreException ex) {
                throw new IOException(ex);
            }
        }
        return graphML;
    }
    
    private static Set<Attachments> getAttachments(GraphID graphID) {
        final Set<Attachments> atts = new HashSet<>();
        Set<ElneroEntity> entities = GraphStoreHelper.getElneroEntities(graphID);
        for (ElneroEntity entity : entities) {
            appendAttachments(entity, atts);
        }
        Set<ElneroLink> links = GraphStoreHelper.getElneroLinks(graphID);
        for (ElneroLink link : links) {
            appendAttachments(link, atts);
        }
        return atts;
    }

    /**
     * Reads only properties whose declared type is Attachments and ignores null or other values;
     * because the target is a set, Attachments objects that are equal are kept once.
     */
    private static void appendAttachments(ElneroPart<? extends Guid> part, Set<Attachments> atts) {
        PropertyDescriptorCollection properties = part.getProperties();
        for (PropertyDescriptor pd : properties) {
            if (Attachments.class.equals(pd.getType())) {
                Object value = part.getValue(pd);
                if(value instanceof Attachments)
                    atts.add((Attachments) value);
            }
        }
    }
}
