/*
 * Translates between the text protocol's request and response stubs and the graph layer.
 * translateRequest merges the five kinds of request operation into one list ordered by each stub's
 * number, and translateResponse sorts results back into typed lists. translateGraphResponse writes
 * a whole graph into a response stub with CompactGraphWriter, then trims its entities and links to
 * the IDs the request names. Updates run in two steps: translateUpdateGraph reads a request
 * snippet into a DeserializedGraph, and translateUpdateResult then pairs that graph's stubs with
 * the update result to report the IDs that resulted. Merge-strategy strings from update requests
 * become PartMergeStrategy values.
 */
package com.dalnono.elnero.graph.external.text;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.graph.external.api.GraphXDescriptor;
import com.dalnono.elnero.graph.external.api.GraphXException;
import com.dalnono.elnero.graph.external.api.GraphXUpdateResult;
import com.dalnono.elnero.graph.external.text.stubs.RequestGraphStub;
import com.dalnono.elnero.graph.external.text.stubs.RequestStub;
import com.dalnono.elnero.graph.external.text.stubs.ResponseGraphStub;
import com.dalnono.elnero.graph.external.text.stubs.ResponseGraphsStub;
import com.dalnono.elnero.graph.external.text.stubs.ResponseStub;
import com.dalnono.elnero.graph.external.text.stubs.ResponseUpdateStub;
import com.dalnono.elnero.merging.GraphMergeStrategy;
import com.dalnono.elnero.merging.PartMergeStrategy;
import com.dalnono.elnero.serializers.GraphSerializationException;
import com.dalnono.elnero.serializers.compact.CompactGraphReader;
import com.dalnono.elnero.serializers.compact.CompactGraphWriter;
import com.dalnono.elnero.serializers.compact.DeserializedGraph;
import com.dalnono.elnero.serializers.compact.LinkNameMappings;
import com.dalnono.elnero.serializers.compact.SerializedGraph;
import com.dalnono.elnero.serializers.compact.stubs.EntityStub;
import com.dalnono.elnero.serializers.compact.stubs.GraphSnippetStub;
import com.dalnono.elnero.serializers.compact.stubs.LinkStub;
import com.dalnono.elnero.serializers.compact.stubs.OrderedStub;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Holds no state: each call builds its own writer or reader with a fresh LinkNameMappings, so one
 * instance can be reused across requests.
 */
class TextGraphXTranslator {
    
    public TextGraphXTranslator() {
    }
    
    /**
     * Lists are appended in a fixed kind order (graphs, graph, update, remove, newgraph) before
     * sorting. Because Collections.sort is stable, stubs with equal numbers, or with no number at
     * all, keep that kind order. Example: a numberless graph stub, update num 1 and graphs num 2
     * come out as [graph, update(1), graphs(2)].
     */
    public List<OrderedStub> translateRequest(RequestStub request) {
        List<OrderedStub> operations = new ArrayList<OrderedStub>();
        operations.addAll(request.getGraphsList());
        operations.addAll(request.getGraphList());
        operations.addAll(request.getUpdateList());
        operations.addAll(request.getRemoveList());
        operations.addAll(request.getNewGraphList());
        
        Collections.sort(operations, new OperationsComparator());
        return operations;
    }
    
    /**
     * Order within each typed list follows the order of results. A stub of a type ResponseStub
     * does not handle makes addAll throw GraphXException.
     */
    public ResponseStub translateResponse(List<OrderedStub> results) throws GraphXException {
        ResponseStub response = new ResponseStub();
        response.addAll(results);
        return response;
    }
    
    /**
     * Adds one entry per descriptor in list order. With an empty list add is never called, so the
     * stub's graph list stays unset.
     */
    public ResponseGraphsStub translateGraphs(List<GraphXDescriptor> graphs) {
        ResponseGraphsStub stub = new ResponseGraphsStub();
        for (GraphXDescriptor graph : graphs) {
            stub.add(graph.getId(), graph.getName());
        }
        return stub;
    }
    
    
    /**
     * The writer fills stub through serializedGraph, so stub holds the full graph before any
     * filtering. An empty entity or link list in the request means no filter for that part, so a
     * request naming nothing returns everything.
     */
    public ResponseGraphStub translateGraphResponse(RequestGraphStub request, GraphID graphID) throws GraphSerializationException, GraphXException {
        ResponseGraphStub stub = new ResponseGraphStub();
        SerializedGraph serializedGraph = new SerializedGraph();
        serializedGraph.setGraph(stub);
        CompactGraphWriter cgs = new CompactGraphWriter(new LinkNameMappings());
        cgs.copy(graphID, serializedGraph, true);
        
        List<EntityStub> entities = request.getEntities();
        if(!entities.isEmpty()) {
            retainRequestedEntities(stub, entities);
        }
        
        List<LinkStub> links = request.getLinks();
        if(!links.isEmpty()) {
            retainRequestedLinks(stub, links);
        }
        
        return stub;
    }

    /**
     * A nested scan that compares every response entity with every requested ID. Requested stubs
     * with a null ID match nothing. Example: the graph has IDs a, b and c and the request names b
     * plus a stub with no ID, so a and c are removed. Removals are collected first so the list
     * being iterated is not changed mid-loop.
     */
    private void retainRequestedEntities(ResponseGraphStub stub, Collection<EntityStub> requestedEntities) {
        List<EntityStub> toRemove = new ArrayList<EntityStub>();
        for (EntityStub responseEntity : stub.getEntities()) {
            boolean found = false;
            for (EntityStub entityStub : requestedEntities) {
                if(entityStub.getID() != null && entityStub.getID().equals(responseEntity.getID())) {
                    found = true;
                    break;
                }
            }
            
            if(!found)
                toRemove.add(responseEntity);
        }
        
        stub.removeEntities(toRemove);
    }

    /**
     * The same retention rule as for entities, applied to links by ID. If every requested link
     * lacks an ID, all links are removed.
     */
    private void retainRequestedLinks(ResponseGraphStub stub, Collection<LinkStub> requestedLinks) {
        List<LinkStub> toRemove = new ArrayList<LinkStub>();
        for (LinkStub responseLink : stub.getLinks()) {
            boolean found = false;
            for (LinkStub linkStub : requestedLinks) {
                if(linkStub.getID() != null && linkStub.getID().equals(responseLink.getID())) {
                    found = true;
                    break;
                }
            }
            
            if(!found)
                toRemove.add(responseLink);
        }
        
        stub.removeLinks(toRemove);
    }
    
    /**
     * The returned graph maps each snippet stub to the entity or link built from it.
     * translateUpdateResult relies on those maps, so it must be given this graph and not one read
     * again.
     */
    public DeserializedGraph translateUpdateGraph(GraphSnippetStub stub, GraphID graphID) throws GraphSerializationException {
        CompactGraphReader cgr = new CompactGraphReader(new LinkNameMappings());
        return cgr.translate(stub, graphID, true, false);
    }
    
    /**
     * Entity and link lists are attached only when non-empty, so an update that produced nothing
     * yields a stub with neither list.
     */
    public ResponseUpdateStub translateUpdateResult(DeserializedGraph graph, GraphXUpdateResult result) {
        ResponseUpdateStub stub = new ResponseUpdateStub();

        List<EntityStub> dstEntityStubs = translateUpdatedEntities(graph, result);
        List<LinkStub> dstLinkStubs = translateUpdatedLinks(graph, result);
        
        if(!dstEntityStubs.isEmpty())
            stub.addEntities(dstEntityStubs);
        if(!dstLinkStubs.isEmpty())
            stub.addLinks(dstLinkStubs);
        
        return stub;
    }

    /**
     * For each entity read from the request, looks up what the update result turned it into and
     * skips entities it has no entry for. Each reply stub keeps the request's num and carries the
     * resulting entity's ID as a string. Example: a request entity with num 3 that maps to a
     * stored entity yields num 3 plus that entity's ID.
     */
    private List<EntityStub> translateUpdatedEntities(DeserializedGraph graph, GraphXUpdateResult result) {
        List<EntityStub> dstStubs = new ArrayList<EntityStub>();
        for (Map.Entry<EntityStub, ElneroEntity> entry : graph.getEntityMap().entrySet()) {
            EntityStub srcStub = entry.getKey();
            ElneroEntity srcEntity = entry.getValue();
            ElneroEntity dstEntity = result.getEntityMap().get(srcEntity);
            if(dstEntity != null) {
                EntityStub dstStub = new EntityStub();
                dstStub.setNum(srcStub.getNum());
                dstStub.setID(dstEntity.getID().toString());
                dstStubs.add(dstStub);
            }
        }

        // Sorting by num makes the reply follow request numbering rather than the map's iteration
        // order.
        Collections.sort(dstStubs, new OperationsComparator());

        return dstStubs;
    }
    
    /**
     * Mirrors translateUpdatedEntities for links, matching through the result's link map.
     */
    private List<LinkStub> translateUpdatedLinks(DeserializedGraph graph, GraphXUpdateResult result) {
        List<LinkStub> dstStubs = new ArrayList<LinkStub>();
        for (Map.Entry<LinkStub, ElneroLink> entry : graph.getLinkMap().entrySet()) {
            LinkStub srcStub = entry.getKey();
            ElneroLink srcLink = entry.getValue();
            ElneroLink dstLink = result.getLinkMap().get(srcLink);
            if(dstLink != null) {
                LinkStub dstStub = new LinkStub();
                dstStub.setNum(srcStub.getNum());
                dstStub.setID(dstLink.getID().toString());
                dstStubs.add(dstStub);
            }
        }

        Collections.sort(dstStubs, new OperationsComparator());

        return dstStubs;
    }
    
    /**
     * Entity and link strategies are parsed separately, and an unknown value in either aborts with
     * GraphXException.
     */
    public GraphMergeStrategy translateMergeStrategies(String entityMergeSrat, String linkMergeStrat) throws GraphXException {
        return new GraphMergeStrategy.Basic(
                translateMergeStrategy(entityMergeSrat), 
                translateMergeStrategy(linkMergeStrat)
        );
    }
    
    /**
     * Matching is exact and case-sensitive, so "Update" throws. A null value (attribute absent)
     * falls back to PreferNew. Note that "keep new" maps to Replace, not to a Keep value.
     */
    public PartMergeStrategy translateMergeStrategy(String mergeSrat) throws GraphXException {
        if(mergeSrat == null)
            return PartMergeStrategy.PreferNew;
        
        if("keep old".equals(mergeSrat))
            return PartMergeStrategy.KeepOriginal;
        
        if("prefer old".equals(mergeSrat))
            return PartMergeStrategy.PreferOriginal;
        
        if("prefer new".equals(mergeSrat))
            return PartMergeStrategy.PreferNew;
        
        if("keep new".equals(mergeSrat))
            return PartMergeStrategy.Replace;
        
        if("update".equals(mergeSrat))
            return PartMergeStrategy.Update;
        
        throw new GraphXException("Unknown merge strategy: " + mergeSrat);
    }
    
    // Orders stubs by their number; stubs without a number come first.
    private static class OperationsComparator implements Comparator<OrderedStub> {

        @Override
        public int compare(OrderedStub o1, OrderedStub o2) {
            Integer num1 = o1.getNum();
            Integer num2 = o2.getNum();
            // Integer.compareTo compares numeric values; == would compare references.
            if (num1 != null && num2 != null)
                return num1.compareTo(num2);
            else
                return (num1 == null && num2 == null) ? 0 : ((num1 == null) ? -1 : 1);
        }
    }
}
