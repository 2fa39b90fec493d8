package com.dalnono.elnero.serializers.graphjson;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.serializers.json.NeoJsonAttachmentsFactory;
import com.dalnono.elnero.serializers.json.NeoJsonWriter;
import com.dalnono.elnero.util.ElneroUrl;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

/**
 * Writes a graph, or some of its entities, as the graph JSON that NeoJsonReader reads back,
 * stamped with the cloud graph schema version. The third argument of the long forms says whether
 * the links between the written entities go too.
 */
public class NeoGraphJSONWriter extends GraphJSONWriter {

    @Override
    public void write(GraphID graphId, OutputStream writer) throws IOException {
        // Passes no selection; like the other short forms, it goes on to write the links too.
        write(graphId, writer, null);
    }

    @Override
    public void write(GraphID graphId, OutputStream writer, Collection<EntityID> selectedIDs) throws IOException {
        write(graphId, writer, selectedIDs, true);
    }

    @Override
    public void write(GraphID graphId, OutputStream writer, Collection<EntityID> selectedIDs, boolean withLinks) throws IOException {
        // The whole JSON is built as a string first and then written as UTF-8 bytes. The stream is
        // neither flushed nor closed here, so the caller keeps ownership of it.
        writer.write(toString(graphId, selectedIDs, withLinks).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String toString(GraphID graphId) throws IOException {
        return toString(graphId, null);
    }

    @Override
    public String toString(GraphID graphId, Collection<EntityID> selectedIDs) throws IOException {
        return toString(graphId, selectedIDs, true);
    }

    @Override
    public String toString(GraphID graphId, Collection<EntityID> selectedIDs, boolean withLinks) throws IOException {
        // A new writer is made on every call, so the graph's attachments are gathered again each
        // time.
        NeoJsonWriter writer = new NeoJsonWriter(graphId, null, new NeoJsonAttachmentsFactory().getAttachments(graphId));
        // The schema version is read from the current ElneroUrl on each call, so a change of that
        // url shows in the next write.
        return writer.writeToString(selectedIDs, withLinks, ElneroUrl.getCurrent().getCloudSchemaVersion());
    }
}
