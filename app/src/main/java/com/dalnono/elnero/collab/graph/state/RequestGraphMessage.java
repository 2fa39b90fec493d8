/*
 * Signal message for the getgraph action. A request carries no data. A response carries a
 * transaction ID, the graph and its entity specs, link specs, icons, layout settings and
 * collection settings. getBody serialises a response into one text body, and parse splits such a
 * body back into its named parts. The static factories request and response build the outgoing
 * messages.
 */
package com.dalnono.elnero.collab.graph.state;

import com.dalnono.elnero.collab.CollaborationException;
import com.dalnono.elnero.collab.session.PayloadHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class RequestGraphMessage extends SignalMessage {

    public final static String ACTION = "getgraph";
    /**
     * Null for requests. getBody uses it to decide whether to write the response body or the base
     * body.
     */
    private String _transactionID;
    private String _graph;
    private String _entitySpecs;
    private String _linkSpecs;
    private String _icons;
    private String _layoutSettings;
    private String _collectionSettings;

    private RequestGraphMessage(Type type) {
        super(type, ACTION);
    }

    private RequestGraphMessage(String transactionID, String graph, String entitySpecs, String linkSpecs, String icons, String layoutSettings, String collectionSettings) {
        super(Type.Response, ACTION);
        _transactionID = transactionID;
        _graph = graph;
        _entitySpecs = entitySpecs;
        _linkSpecs = linkSpecs;
        _icons = icons;
        _layoutSettings = layoutSettings;
        _collectionSettings = collectionSettings;
    }

    public String getLastTransactionID() {
        return _transactionID;
    }

    public String getGraph() {
        return _graph;
    }

    public String getEntitySpecs() {
        return _entitySpecs;
    }

    public String getLinkSpecs() {
        return _linkSpecs;
    }

    public String getIcons() {
        return _icons;
    }

    public String getLayoutSettings() {
        return _layoutSettings;
    }
    
    public String getCollectionSettings(){
        return _collectionSettings;
    }
    
    @Override
    protected String getBody() throws CollaborationException {
        String body;
        // The graph is wrapped with an id attribute, followed by icons, entity specs, link specs,
        // layouts and collection settings, each separated by a newline. A null part is written as
        // the text null by StringBuilder.
        if (_transactionID != null) {
            Map transactionIDs = Collections.singletonMap("id", _transactionID);
            String payload =  PayloadHelper.createPayload("graph", transactionIDs, getGraph(), false);
            StringBuilder sb = new StringBuilder();
            sb.append(payload);
            sb.append("\n");
            sb.append(getIcons());
            sb.append("\n");
            sb.append(getEntitySpecs());
            sb.append("\n");
            sb.append(getLinkSpecs());
            sb.append("\n");
            sb.append(getLayoutSettings());
            sb.append("\n");
            sb.append(getCollectionSettings());
            body = sb.toString();
        } else {
            // Requests, and responses parsed without an id, fall back to the base message body.
            body = super.getBody();
        }
        return body;
    }

    public static RequestGraphMessage request() {
        return new RequestGraphMessage(Type.Request);
    }

    public static RequestGraphMessage response(String transactionID, String graph, String entitySpecs, String linkSpecs, String icons, String layoutSettings, String collectionSettings) {
        return new RequestGraphMessage(transactionID, graph, entitySpecs, linkSpecs, icons, layoutSettings, collectionSettings);
    }

    /**
     * Returns null when the action is not getgraph, so the result must be checked.
     */
    public static SignalMessage parse(Type type, String action, String body) throws CollaborationException {
        SignalMessage message = null;
        if ((ACTION.equals(action))) {
            if (type == Type.Request) {
                message = new RequestGraphMessage(type);
            } else {
                String xaction;
                Map map = new HashMap();
                // The body is wrapped in a temporary root so its sibling parts can be read as one
                // document and looked up by the names graph, especs, lspecs, icons, layouts and
                // collect.
                Map payloads = PayloadHelper.getBodies("<temp>" + body + "</temp>");
                // getBody fills map with the graph element's attributes, which is where the
                // transaction id is read from below.
                String graph = PayloadHelper.getBody("graph", (String) payloads.get("graph"), map, false);
                String especs = (String) payloads.get("especs");
                String lspecs = (String) payloads.get("lspecs");
                String icons = (String) payloads.get("icons");
                String layoutSettings = (String) payloads.get("layouts");
                String collectionSettings = (String) payloads.get("collect");
                // If the graph part has no id attribute, the transaction ID is null, and the
                // message would then serialise like a request.
                xaction = (String) map.get("id");
                message = new RequestGraphMessage(xaction, graph, especs, lspecs, icons, layoutSettings, collectionSettings);
            }
        }
        return message;
    }
}
