/*
 * Wraps a graph snapshot as the "start" message that carries a whole graph, and turns it to and
 * from text. toXml appends the icons, entity specs and link specs, then a "graph" payload holding
 * the transactions, then layout and collection settings, all inside one "start" payload. parse
 * splits the text into bodies by name and unwraps only the graph body a second time. It passes the
 * other five strings unchanged into a new snapshot. The getters only read from the wrapped
 * snapshot.
 */
package com.dalnono.elnero.collab.graph;

import com.dalnono.elnero.collab.CollaborationException;
import com.dalnono.elnero.collab.session.PayloadHelper;

import java.util.Map;

public class StartGraphMessage {
    private GraphSnapshot _snapshot;

    protected StartGraphMessage(GraphSnapshot snapshot) {
        _snapshot = snapshot;
    }

    public static StartGraphMessage create(GraphSnapshot snapshot) {
        return new StartGraphMessage(snapshot);
    }

    public String getEntitySpecs() {
        return _snapshot.getEntitySpecs();
    }

    public String getLinkSpecs() {
        return _snapshot.getLinkSpecs();
    }

    public String getTransactions() {
        return _snapshot.getTransactions();
    }

    public String getIcons() {
        return _snapshot.getIcons();
    }

    public String getLayoutSettings() {
        return _snapshot.getLayoutSettings();
    }

    public String getCollectionSettings() {
        return _snapshot.getCollectionSettings();
    }

    public static StartGraphMessage parse(String xml) throws CollaborationException {
        Map<String, String> payloads = PayloadHelper.getBodies(xml);
        // Only the transactions get their own payload wrapper in toString, so the graph body alone
        // goes through getBody again. A section missing from the parsed map reaches the snapshot
        // as null.
        String graph = PayloadHelper.getBody("graph", payloads.get("graph"), null, false);
        String especs = payloads.get("especs");
        String lspecs = payloads.get("lspecs");
        String icons = payloads.get("icons");
        String layouts = payloads.get("layouts");
        String collectionSettings = payloads.get("collect");

        return new StartGraphMessage(new GraphSnapshot(icons, especs, lspecs, graph, layouts, collectionSettings));
    }

    public String toXml() {
        return PayloadHelper.createPayload("start", toString(_snapshot), false);
    }

    /**
     * The five strings other than the transactions are appended exactly as the snapshot returns
     * them, with no wrapper added. The sections always come out in this order: icons, entity
     * specs, link specs, graph, layouts, collection settings.
     */
    private String toString(GraphSnapshot snapshot) {
        StringBuilder buffer = new StringBuilder();
        buffer.append(snapshot.getIcons());
        buffer.append(snapshot.getEntitySpecs());
        buffer.append(snapshot.getLinkSpecs());

        buffer.append(PayloadHelper.createPayload("graph", snapshot.getTransactions(), false));
        buffer.append(snapshot.getLayoutSettings());
        buffer.append(snapshot.getCollectionSettings());

        return buffer.toString();
    }
}
