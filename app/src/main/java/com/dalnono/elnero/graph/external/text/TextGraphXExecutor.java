/*
 * Runs GraphX requests given as text and answers in the same format. A request starting with "<"
 * is read as XML, and any other request as JSON. The translator splits the request into numbered
 * sub-requests; each is dispatched by type to a handler that calls the GraphX entry point or
 * registry, and the numbered results are translated back into one response. Each handler records
 * its own failures on its result stub, so later sub-requests still run. An unknown or unanswered
 * sub-request, or a parse failure, aborts the whole request and becomes a top-level error
 * response.
 */
package com.dalnono.elnero.graph.external.text;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.external.api.GraphXDescriptor;
import com.dalnono.elnero.graph.external.api.GraphXEntryPoint;
import com.dalnono.elnero.graph.external.api.GraphXException;
import com.dalnono.elnero.graph.external.api.GraphXNewGraphResult;
import com.dalnono.elnero.graph.external.api.GraphXRegistry;
import com.dalnono.elnero.graph.external.api.GraphXUpdateResult;
import com.dalnono.elnero.graph.external.text.json.JsonGraphXSerializer;
import com.dalnono.elnero.graph.external.text.stubs.RequestGraphStub;
import com.dalnono.elnero.graph.external.text.stubs.RequestGraphsStub;
import com.dalnono.elnero.graph.external.text.stubs.RequestNewGraphStub;
import com.dalnono.elnero.graph.external.text.stubs.RequestRemoveStub;
import com.dalnono.elnero.graph.external.text.stubs.RequestStub;
import com.dalnono.elnero.graph.external.text.stubs.RequestUpdateStub;
import com.dalnono.elnero.graph.external.text.stubs.ResponseGraphStub;
import com.dalnono.elnero.graph.external.text.stubs.ResponseGraphsStub;
import com.dalnono.elnero.graph.external.text.stubs.ResponseNewGraphStub;
import com.dalnono.elnero.graph.external.text.stubs.ResponseRemoveStub;
import com.dalnono.elnero.graph.external.text.stubs.ResponseStub;
import com.dalnono.elnero.graph.external.text.stubs.ResponseUpdateStub;
import com.dalnono.elnero.graph.external.text.xml.XmlGraphXSerializer;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.matching.StatelessMatchingRuleDescriptor;
import com.dalnono.elnero.matching.api.GraphMatchStrategy;
import com.dalnono.elnero.matching.api.MatchingRuleDescriptor;
import com.dalnono.elnero.merging.GraphMergeStrategy;
import com.dalnono.elnero.serializers.compact.DeserializedGraph;
import com.dalnono.elnero.serializers.compact.stubs.EntityStub;
import com.dalnono.elnero.serializers.compact.stubs.ErrorStub;
import com.dalnono.elnero.serializers.compact.stubs.LinkStub;
import com.dalnono.elnero.serializers.compact.stubs.OrderedStub;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionHelper;
import com.dalnono.elnero.util.NormalException;
import com.dalnono.elnero.util.SimilarStrings;
import com.dalnono.elnero.util.StringUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.openide.util.Exceptions;

class TextGraphXExecutor{
    /**
     * When set, this id overrides the graph id in every graph, update and remove request, while
     * the reply still echoes the id the request sent.
     */
    private final Integer _graphId;
    private final TextGraphXTranslator _translator = new TextGraphXTranslator();

    public TextGraphXExecutor() {
        this(null);
    }
    public TextGraphXExecutor(Integer graphId) {
        _graphId = graphId;
    }
    
    public String execute(String text){
        String response = "";
        
        // Surrounding whitespace is trimmed so the "<" test below sees the first real character.
        // Null or blank input gives an empty reply without any parsing.
        text = text != null ? text.trim() : null;
        
        if(StringUtilities.isNullOrEmpty(text)){
            return "";
        }
        
        final boolean isXml = isXML(text);
        
        try {
            response = isXml ? executeXml(text) : executeJson(text);
        } catch (Exception ex) {
            try {
                NormalException.logStackTrace(ex);
                ResponseStub stub = new ResponseStub();
                stub.setError(ErrorStub.create(ex));
                response = isXml ? new XmlGraphXSerializer().toXml(stub) : new JsonGraphXSerializer().toJson(stub);
            } catch (Exception ex1) {
                Exceptions.printStackTrace(ex1);
            }
        }
        
        return response;
    }
    
    private boolean isXML(String text){
        // Only the first character decides: "<request ...>" is XML, while "{...}" or anything else
        // goes to the JSON parser.
        return text.startsWith("<");
    }
    private String executeXml(String text) throws IOException, GraphXException{
        XmlGraphXSerializer serializer = new XmlGraphXSerializer();
        RequestStub request = serializer.fromXml(text);
        ResponseStub response = execute(request);
        
        JsonGraphXSerializer s = new JsonGraphXSerializer();
        
        // The XML path answers with three labelled sections rather than bare XML: the request
        // re-serialized as JSON, the XML response, and the same response as JSON.
        String resp = "JSON request:\n" + s.toJson(request) +
                "\nXML response:\n" + serializer.toXml(response) +
                "\nJSON response:\n" + s.toJson(response);
        
        return resp;
    }
    
    private String executeJson(String text) throws IOException, GraphXException{
        JsonGraphXSerializer serializer = new JsonGraphXSerializer();
        RequestStub request = serializer.fromJson(text);
        ResponseStub response = execute(request);
        
        return serializer.toJson(response);
    }
    
    private ResponseStub execute(RequestStub request) throws GraphXException{
        // Translation turns one request into an ordered list of sub-requests. The results come
        // back in the same list order, and translateResponse reassembles them into one response.
        List<OrderedStub> requests = _translator.translateRequest(request);
        List<OrderedStub> results = execute(requests);
        ResponseStub response = _translator.translateResponse(results);
        
        return response;
    }
    
    private List<OrderedStub> execute(List<OrderedStub> requests) throws GraphXException{
        List<OrderedStub> responses = new ArrayList<OrderedStub>();
        
        for (OrderedStub request : requests) {
            OrderedStub response = null;
            
            // Dispatch picks a handler by runtime type, and each handler returns its own response
            // stub type.
            if(request instanceof RequestGraphsStub){
                response = execute((RequestGraphsStub) request);
            }else if(request instanceof RequestGraphStub){
                response = execute((RequestGraphStub) request);
            }else if(request instanceof RequestUpdateStub){
                response = execute((RequestUpdateStub) request);
            }else if(request instanceof RequestRemoveStub){
                response = execute((RequestRemoveStub) request);
            }else if(request instanceof RequestNewGraphStub){
                response = execute((RequestNewGraphStub) request);
            }else{
                // Unlike a handler failure, an unknown request type throws here and skips every
                // remaining sub-request.
                throw new GraphXException("Unknown request: " + request.getClass().getSimpleName());
            }
            
            if(response == null){
                throw new GraphXException("No response from " + request.getClass().getSimpleName());
            }else{
                // The response takes the request's number so the translator can pair each answer
                // with its sub-request.
                response.setNum(request.getNum());
                responses.add(response);
            }
        }
        
        return responses;
    }
    
    private ResponseGraphsStub execute(RequestGraphsStub request){
        ResponseGraphsStub stub = new ResponseGraphsStub();
        
        try {
            List<GraphXDescriptor> graphs = GraphXEntryPoint.getDefault().getGraphs();
            
            // The translator builds a new stub. If getGraphs throws, the empty stub created above
            // carries the error instead.
            stub = _translator.translateGraphs(graphs);
        } catch (Exception ex) {
            handleError(stub, ex);
        }
        
        return stub;
    }
    
    private ResponseGraphStub execute(RequestGraphStub request){
        ResponseGraphStub stub = new ResponseGraphStub();
        
        // _graphId takes precedence over the request's gid. For example, an executor created with
        // 3 reads graph 3 even when the request asks for 7, yet the reply still reports gid 7
        // through the finally block.
        Integer gid = _graphId != null ? _graphId : request.getGid();
        try {
            checkGraphId(gid);
            
            GraphID graphID = GraphXEntryPoint.getDefault().getGraphID(gid, false);
            // stub is replaced at this point, so an error from the descriptor lookup below is
            // recorded on the translated stub and keeps its graph data.
            stub = _translator.translateGraphResponse(request, graphID);
            
            //get the graph name and set it to the stub
            GraphXDescriptor descriptor = GraphXRegistry.getDefault().getGraphXDescriptor(gid);
            stub.setName(descriptor.getName());
        } catch (Exception ex) {
            handleError(stub, ex);
        } finally{
            // This runs on success and on failure, so every reply echoes the gid the caller sent,
            // even a null one.
            stub.setGid(request.getGid());
        }
        
        return stub;
    }
    
    private ResponseNewGraphStub execute(RequestNewGraphStub request){
        ResponseNewGraphStub stub = new ResponseNewGraphStub();
        
        try {
            GraphXNewGraphResult result = GraphXEntryPoint.getDefault().newGraph(request.getName());
            stub.setGid(result.getGid());
            stub.setName(result.getName());
        } catch (Exception ex) {
            handleError(stub, ex);
        }
        
        return stub;
    }
    
    private ResponseUpdateStub execute(RequestUpdateStub request){
        ResponseUpdateStub stub = new ResponseUpdateStub();
        
        Integer gid = _graphId != null ? _graphId : request.getGid();
        try {
            checkGraphId(gid);
            // checkTypes runs before ems can be cleared below, so it still sees the raw "keep
            // both" or "keep new" text.
            checkTypes(request);
            
            String ems = request.getEntityMergeStrategy();
            String lms = request.getLinkMergeStrategy();
            
            // Both rules start as the default stateless rule; the KEEP_BOTH branches below clear
            // them.
            MatchingRuleDescriptor entityMatchRule = StatelessMatchingRuleDescriptor.Default;
            MatchingRuleDescriptor linkMatchRule = StatelessMatchingRuleDescriptor.Default;
            
            //merging "keep both" is just an append (will never match) so we can keep matching rules simpler.
            if(MergingConstants.KEEP_BOTH.equals(ems)){
                entityMatchRule = null;
                // The strategy text is cleared as well, so the translator receives null for this
                // kind of item rather than "keep both".
                ems = null;
                
                //remove ids from all entities (just to be safe)
                for (EntityStub entityStub : request.getEntities()) {
                    entityStub.setID(null);
                }
            }
            if(MergingConstants.KEEP_BOTH.equals(lms)){
                linkMatchRule = null;
                lms = null;
                
                //remove ids from all links (just to be safe)
                for (LinkStub linkStub : request.getLinks()) {
                    linkStub.setID(null);
                }
            }
            
            // A null rule in either slot leaves that kind of item with no matching rule.
            GraphMatchStrategy matchStrat = new GraphMatchStrategy(entityMatchRule, linkMatchRule);
            GraphMergeStrategy mergeStrat = _translator.translateMergeStrategies(ems, lms);
                    
            // Resolving the graph through the registry fails for a gid with no open graph, before
            // any translation is done. update later resolves the same gid again on its own.
            GraphID graphID = GraphXRegistry.getDefault().getGraphID(gid);
            DeserializedGraph graph = _translator.translateUpdateGraph(request, graphID);
            GraphXUpdateResult result = GraphXEntryPoint.getDefault().update(gid, graph.getGraphSnippet(), matchStrat, mergeStrat);
            
            // The translator receives both the deserialized graph and the merge mappings when it
            // builds the reply.
            stub = _translator.translateUpdateResult(graph, result);
        } catch (Exception ex) {
            handleError(stub, ex);
        } finally{
            stub.setGid(request.getGid());
        }
        
        return stub;
    }
    
    private ResponseRemoveStub execute(RequestRemoveStub request){
        ResponseRemoveStub stub = new ResponseRemoveStub();
        
        Integer gid = _graphId != null ? _graphId : request.getGid();
        try {
            checkGraphId(gid);

            GraphID graphID = GraphXRegistry.getDefault().getGraphID(gid);

            // Stubs with no ID, or with an ID that is not in the graph, are dropped from the
            // request before deletion. For example, a request naming entity A (present) and entity
            // B (absent) deletes and reports only A.
            List<EntityStub> entitiesToRemove = new ArrayList<EntityStub>();
            for (EntityStub entityStub : request.getEntities()) {
                String entityId = entityStub.getID();
                // Because of the short-circuit ||, parse runs only on non-null ids.
                if (entityId == null || !exists(graphID, EntityID.parse(entityId))) {
                    entitiesToRemove.add(entityStub);
                }
            }
            request.removeEntities(entitiesToRemove);

            List<LinkStub> linksToRemove = new ArrayList<LinkStub>();
            for (LinkStub linkStub : request.getLinks()) {
                String linkId = linkStub.getID();
                if (linkId == null || !exists(graphID, LinkID.parse(linkId))) {
                    linksToRemove.add(linkStub);
                }
            }
            request.removeLinks(linksToRemove);

            List<EntityStub> entityStubs = request.getEntities();
            List<LinkStub> linkStubs = request.getLinks();
            // When nothing is left to delete, no delete call is made and the reply lists no items.
            if (!entityStubs.isEmpty() || !linkStubs.isEmpty()) {
                DeserializedGraph graph = _translator.translateUpdateGraph(request, graphID);

                Set<EntityID> entityIDs = GraphStoreHelper.getIds(graph.getEntities());
                Set<LinkID> linkIDs = GraphStoreHelper.getIds(graph.getLinks());

                // The count covers both kinds of item: 2 entities and 1 link give the template
                // "%s3 items".
                String descriptionStr = "%s" + (entityIDs.size() + linkIDs.size()) + " items";
                SimilarStrings description = new SimilarStrings(descriptionStr, "Delete", "Add");

                // Entities and links are deleted together in a single call under this one
                // description.
                GraphTransactionHelper.doDeleteEntitiesAndLinks(description, graphID, entityIDs, linkIDs);

                for (EntityStub entityStub : entityStubs) {
                    // Each reply stub carries only the ID and the request number of a deleted
                    // item.
                    EntityStub resultStub = new EntityStub();
                    resultStub.setID(entityStub.getID());
                    resultStub.setNum(entityStub.getNum());
                    stub.add(resultStub);
                }

                for (LinkStub linkStub : linkStubs) {
                    LinkStub resultStub = new LinkStub();
                    resultStub.setID(linkStub.getID());
                    resultStub.setNum(linkStub.getNum());
                    stub.add(resultStub);
                }
            }
        } catch (Exception ex) {
            handleError(stub, ex);
        } finally{
            stub.setGid(request.getGid());
        }
        
        return stub;
    }
    
    /**
     * Only a null id is rejected here. A gid with no open graph fails later, in the registry
     * lookup.
     */
    private void checkGraphId(Integer gid) throws GraphXException{
        if(gid == null){
            throw new GraphXException("Graph id attribute required");
        }
    }
    
    /**
     * The error is logged and attached to the stub rather than thrown, which lets later
     * sub-requests keep running.
     */
    private void handleError(OrderedStub stub, Exception ex){
        NormalException.logStackTrace(ex);
        stub.setError(ErrorStub.create(ex));
    }
    
    private void checkTypes(RequestUpdateStub request) throws GraphXException {
        String ems = request.getEntityMergeStrategy();
        
        // Types are required only under KEEP_BOTH and KEEP_NEW, and then for every entity in the
        // request.
        if(MergingConstants.KEEP_BOTH.equals(ems) || MergingConstants.KEEP_NEW.equals(ems)){
            for (EntityStub entityStub : request.getEntities()) {
                if(entityStub.getType() == null){
                    throw new GraphXException("Entity type must be provided for new entities");
                }
            }
        }
    }
    
    /**
     * Asks the graph's structure reader whether the entity is present. A GraphStoreException is
     * printed and counts as absent, so that item is dropped from the remove request.
     */
    private boolean exists(GraphID graphID, EntityID entityID){
        boolean exists = false;
        try {
            GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
            GraphStructureReader structureReader = graphStore.getGraphStructureStore().getStructureReader();
            exists = structureReader.exists(entityID);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        return exists;
    }
    
    /**
     * This is the link form of the check above, with the same false result when an error occurs.
     */
    private boolean exists(GraphID graphID, LinkID linkID){
        boolean exists = false;
        try {
            GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
            GraphStructureReader structureReader = graphStore.getGraphStructureStore().getStructureReader();
            exists = structureReader.exists(linkID);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        return exists;
    }
}
