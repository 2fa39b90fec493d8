/*
 * Turns graph transaction batches into XML and back for collaboration. On write, each transaction
 * is copied into a GraphTransactionStub by the shared CompactGraphWriter, its created/modified
 * properties are made static, and a Simple XML Persister writes the stubs inside a
 * TransactionBatchStub as UTF-8. On read, the Persister rebuilds the batch stub, and each
 * transaction stub has those properties turned back to dynamic form before the shared
 * CompactGraphReader and GraphTransactions.create rebuild the transaction. Every failure reaches
 * callers as a CollaborationSerializationException.
 */
package com.dalnono.elnero.collab.graph.serialization;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.serializers.GraphConnectionSource;
import com.dalnono.elnero.serializers.GraphSerializationException;
import com.dalnono.elnero.serializers.ViewPositionSource;
import com.dalnono.elnero.serializers.compact.CompactGraphReader;
import com.dalnono.elnero.serializers.compact.CompactGraphWriter;
import com.dalnono.elnero.serializers.compact.DeserializedGraph;
import com.dalnono.elnero.serializers.compact.SerializedGraph;
import com.dalnono.elnero.serializers.compact.stubs.DynamicPropertyStub;
import com.dalnono.elnero.serializers.compact.stubs.EntityStub;
import com.dalnono.elnero.serializers.compact.stubs.LinkStub;
import com.dalnono.elnero.serializers.compact.stubs.PartStub;
import com.dalnono.elnero.serializers.compact.stubs.PropertyStub;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.ui.graph.ModifiedHelper;
import com.dalnono.elnero.ui.graph.transactions.GraphOperation;
import com.dalnono.elnero.ui.graph.transactions.GraphTransaction;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionBatch;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactions;
import com.dalnono.elnero.util.SimilarStrings;
import com.dalnono.elnero.util.XMLEscapeUtils;

import java.awt.Point;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Converts graph transaction batches to and from XML for collaboration, using the compact graph
 * format plus an operation name per transaction.
 */
public class GraphTransactionSerializer
{
    /**
     * These operation names are the wire values of the "action" attribute; both sides must agree,
     * so changing one breaks exchange with peers.
     */
    private static final String ADD = "add";
    private static final String UPDATE = "update";
    private static final String DELETE = "delete";
    /**
     * Property add and delete operations use the short names "addprop" and "delprop";
     * createOperation maps them back to AddProperties and DeleteProperties.
     */
    private static final String ADD_PROPERTY = "addprop";
    private static final String DELETE_PROPERTY = "delprop";
    /**
     * One writer and one reader are kept for the serializer's lifetime; the writer also supplies
     * translateDynamic for the read path, so it serves both directions.
     */
    private final CompactGraphWriter _writer;
    private final CompactGraphReader _reader;
    
    public GraphTransactionSerializer()
    {
        _writer = new CompactGraphWriter();
        _reader = new CompactGraphReader();
    }
    
    /**
     * Collects write's output in a memory buffer and decodes it; a null or empty batch leaves the
     * buffer empty.
     */
    public String toString(GraphTransactionBatch batch, GraphID graphID) throws CollaborationSerializationException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try
        {
            write(batch, graphID, bos);
        }
        finally
        {
            try
            {
                bos.close();
            }
            catch (IOException ex)
            {
                // Throwing here, inside finally, discards any exception already leaving write.
                throw new CollaborationSerializationException(ex, true);
            }
        }
        
        try
        {
            // UTF-8 matches the encoding passed to Persister.write, so the decoded text is the XML
            // exactly as written.
            return bos.toString("UTF-8");
        }
        catch (UnsupportedEncodingException ex)
        {
            throw new CollaborationSerializationException(ex, true);
        }
    }

    /**
     * A null or empty batch writes nothing, so toString returns an empty string and readBatch
     * returns null for it.
     */
    public void write(GraphTransactionBatch batch, GraphID graphID, OutputStream os) throws CollaborationSerializationException
    {
        // The null check comes first so isEmpty is never called on null.
        if(batch == null || batch.isEmpty())
        {
            return;
        }
        
        try
        {
            // The batch stub carries the two descriptions, the sequence number and the
            // significance flag; readBatch restores each of them from the same fields.
            TransactionBatchStub stub = new TransactionBatchStub();
            // Descriptions are Unicode-escaped before writing and unescaped in readBatch; the two
            // steps must stay paired.
            stub.setForwardDescription(XMLEscapeUtils.escapeUnicode(batch.getDescription().getStringOne()));
            stub.setReverseDescription(XMLEscapeUtils.escapeUnicode(batch.getDescription().getStringTwo()));
            stub.setSequenceNumber(batch.getSequenceNumber());
            stub.setSignificant(batch.isSignificant());
            // Transactions keep their batch order in the stub list, and readBatch adds them back
            // in that same order.
            for (GraphTransaction transaction : batch.getTransactions())
            {
                GraphTransactionStub gts = translate(transaction, graphID);
                // Null stubs are skipped, keeping the transaction list free of nulls.
                if(gts != null)
                {
                    stub.getTransactions().add(gts);
                }
            }
            
            // Exceptions from translate, including CollaborationSerializationException, are caught
            // below and wrapped again with the original as cause.
            Persister persister = new Persister();
            persister.write(stub, os, "UTF-8");
        }
        catch(Exception ex)
        {
            throw new CollaborationSerializationException(ex, true);
        }
    }
    
    /**
     * Unlike the batch form, this writes a bare graph element with no batch wrapper.
     */
    public void write(GraphTransaction transaction, GraphID graphID, OutputStream os) throws CollaborationSerializationException
    {
        // Only null is skipped here; a transaction with no entities or links still produces a
        // graph element.
        if(transaction == null)
        {
            return;
        }
        
        try
        {
            GraphTransactionStub stub = translate(transaction, graphID);
            
            Persister persister = new Persister();
            persister.write(stub, os, "UTF-8");
        }
        catch(Exception ex)
        {
            throw new CollaborationSerializationException(ex, true);
        }
    }
    
    /**
     * Builds one graph stub from a transaction; the transaction acts as both view-position and
     * connection source.
     */
    private GraphTransactionStub translate(GraphTransaction transaction, GraphID graphID) throws CollaborationSerializationException
    {
        try
        {
            // The action name is computed first, so an unknown operation throws before any graph
            // data is copied.
            GraphTransactionStub stub = new GraphTransactionStub(translate(transaction.getOperation()));
            SerializedGraph serializedGraph = new SerializedGraph();
            serializedGraph.setGraph(stub);
            // A single wrapper is passed twice below, once as the view-position source and once as
            // the connection source.
            TransactionSourceWrapper wrapper = new TransactionSourceWrapper(transaction);
            List<ElneroEntity> entities = getEntities(transaction);
            List<ElneroLink> links = getLinks(transaction);
            EntityRegistry entityRegistry = EntityRegistry.forGraphID(graphID);
            LinkRegistry linkRegistry = LinkRegistry.forGraphID(graphID);
            Map<EntityID, Boolean> pinned = transaction.getPinned();
            // The Add flag is true only for Add operations; on read, createUpdateParts is its
            // negation, so the two sides stay in step.
            _writer.copy(entities, links, wrapper, wrapper, entityRegistry, linkRegistry, serializedGraph, 
                    transaction.getOperation() == GraphOperation.Add, pinned);
            // The layout flag is set only when true and otherwise left unset, which translate on
            // the read side turns into false.
            if(transaction.needsLayout())
                stub.setNeedsLayout(Boolean.TRUE);

            // Created/modified properties are moved from dynamic to static form before sending;
            // convertToDynamic reverses this on read, so both must use the same property list.
            convertToStatic(stub, getCreatedAndModifiedProperties());
            
            return stub;
        }
        catch (GraphSerializationException ex)
        {
            // Unlike the other wrappers in this class, this one uses the single-argument
            // constructor.
            throw new CollaborationSerializationException(ex);
        }
    }
    
    private List<ElneroEntity> getEntities(GraphTransaction transaction)
    {
        // Entities are gathered in the iteration order of the transaction's ID set, and each one
        // is looked up by its ID.
        Set<EntityID> entityIDs = transaction.getEntityIDs();
        List<ElneroEntity> entities = new ArrayList<ElneroEntity>(entityIDs.size());
        for (EntityID entityID : entityIDs)
        {
            entities.add(transaction.getEntity(entityID));
        }
        
        return entities;
    }
    
    private List<ElneroLink> getLinks(GraphTransaction transaction)
    {
        // Links are gathered the same way as entities, one lookup per ID in the set's iteration
        // order.
        Set<LinkID> linkIDs = transaction.getLinkIDs();
        List<ElneroLink> links = new ArrayList<ElneroLink>(linkIDs.size());
        for (LinkID linkID : linkIDs)
        {
            links.add(transaction.getLink(linkID));
        }
        
        return links;
    }
    
    /**
     * Unlisted operations throw rather than writing an action the reader cannot map back.
     */
    private String translate(GraphOperation gop) throws CollaborationSerializationException
    {
        // A null operation makes this switch throw NullPointerException, which the write methods'
        // catch blocks then wrap.
        switch(gop)
        {
            case Add:
                return ADD;
            case Delete:
                return DELETE;
            case Update:
                return UPDATE;
            case AddProperties:
                return ADD_PROPERTY;
            case DeleteProperties:
                return DELETE_PROPERTY;
                
            default:
                // createOperation throws the same message form on the read side for an unmapped
                // action string.
                throw new CollaborationSerializationException("Unknown graph operation: " + gop, true);
        }
    }
    
    /**
     * A null string fails at trim, and that failure is wrapped like any other parse error.
     */
    public GraphTransactionBatch readBatch(String xml, GraphID graphID) throws CollaborationSerializationException
    {
        try
        {
            // Whitespace-only input counts as empty and gives null, not an empty batch.
            xml = xml.trim();
            if(xml.isEmpty())
            {
                return null;
            }
            // A new Persister is built on every call, so no parser state carries over between
            // reads.
            Serializer serializer = new Persister();
            TransactionBatchStub stub = serializer.read(TransactionBatchStub.class, xml);

            String fwdDesc = XMLEscapeUtils.unescapeUnicode(stub.getForwardDescription());
            String revDesc = XMLEscapeUtils.unescapeUnicode(stub.getReverseDescription());
            // The forward and reverse descriptions go back into SimilarStrings in the same order
            // that getStringOne and getStringTwo supplied them when writing.
            GraphTransactionBatch batch = new GraphTransactionBatch(new SimilarStrings(fwdDesc, revDesc), stub.isSignificant());
            batch.setSequenceNumber(stub.getSequenceNumber());
            
            for (GraphTransactionStub gts : stub.getTransactions())
            {
                GraphTransaction transaction = translate(gts, graphID);
                if(transaction != null)
                {
                    batch.add(transaction);
                }
            }
            
            return batch;
        }
        catch(Exception ex)
        {
            throw new CollaborationSerializationException(ex, true);
        }
    }
    
    /**
     * Rebuilds a transaction from a stub; the stub is changed in place by convertToDynamic.
     */
    private GraphTransaction translate(GraphTransactionStub from, GraphID graphID) throws CollaborationSerializationException
    {
        // The action is resolved before the stub is changed, so an unknown action fails while the
        // stub is still unchanged.
        GraphOperation operation = createOperation(from.getOperation());
        // The conversion happens before the reader sees the stub, so the reader receives these
        // properties in dynamic form.
        convertToDynamic(from, getCreatedAndModifiedProperties());
        // Update parts are built for every operation except Add, mirroring the Add flag used when
        // writing.
        boolean createUpdateParts = operation != GraphOperation.Add;
        Boolean needsLayout = from.needsLayout();
        // A missing "nl" attribute means no layout is needed.
        if(needsLayout == null)
            needsLayout = Boolean.FALSE;
        try
        {
            DeserializedGraph deserializedGraph = _reader.translate(from, graphID, createUpdateParts, true);
            // Pinned states come from the graph snippet, not from the entities list, matching the
            // separate pinned map passed to the writer.
            return GraphTransactions.create(operation, deserializedGraph.getEntities(), 
                    deserializedGraph.getLinks(), deserializedGraph.getCenters(), 
                    deserializedGraph.getPaths(), deserializedGraph.getConnections(), 
                    deserializedGraph.getGraphSnippet().getPinned(), needsLayout);
        }
        catch (GraphSerializationException ex)
        {
            throw new CollaborationSerializationException(ex);
        }
    }
    
    private GraphOperation createOperation(String op) throws CollaborationSerializationException
    {
        // Comparing from the constant side means a null or missing action falls through every
        // branch to the exception below.
        if(ADD.equals(op))
        {
            return GraphOperation.Add;
        }
        else if(UPDATE.equals(op))
        {
            return GraphOperation.Update;
        }
        else if(DELETE.equals(op))
        {
            return GraphOperation.Delete;
        }
        else if(ADD_PROPERTY.equals(op))
        {
            return GraphOperation.AddProperties;
        }
        else if(DELETE_PROPERTY.equals(op))
        {
            return GraphOperation.DeleteProperties;
        }
        
        throw new CollaborationSerializationException("Unknown graph operation: " + op, true);
    }

    /**
     * The same descriptor list is applied to every entity and every link, so entity and link
     * descriptors are checked against both kinds of parts.
     */
    private void convertToStatic(GraphTransactionStub stub, List<DisplayDescriptor> properties)
    {
        for (EntityStub entityStub : stub.getEntities())
        {
            convertToStatic(entityStub, properties);
        }
        for (LinkStub linkStub : stub.getLinks())
        {
            convertToStatic(linkStub, properties);
        }
    }

    /**
     * Each dynamic property whose name matches a listed descriptor becomes a static property;
     * removals are collected first so the collection is not changed while iterating.
     */
    private void convertToStatic(PartStub partStub, List<DisplayDescriptor> properties)
    {
        Collection<DynamicPropertyStub> dprops = partStub.getDynamicProperties();
        List<DynamicPropertyStub> toRemove = new ArrayList<DynamicPropertyStub>();
        // Example: dynamic properties A and B, where only B's name matches a descriptor. B is
        // added as PropertyStub(B, value) and queued for removal, while A stays dynamic.
        for (DynamicPropertyStub dynPropStub : dprops)
        {
            String propName = dynPropStub.getName();
            for (DisplayDescriptor dd : properties)
            {
                if(dd.getName().equals(propName))
                {
                    partStub.add(new PropertyStub(propName, dynPropStub.getValue()));
                    toRemove.add(dynPropStub);
                    // The break stops at the first matching descriptor, so each dynamic property
                    // yields at most one static property even if a name appears twice in the list.
                    break;
                }
            }
        }
        // Removal happens after the loop so the collection is not changed while it is being
        // iterated.
        partStub.removeDynamicProperties(toRemove);
    }
    
    private void convertToDynamic(GraphTransactionStub stub, List<DisplayDescriptor> properties)
    {
        for (EntityStub entityStub : stub.getEntities())
        {
            convertToDynamic(entityStub, properties);
        }
        for (LinkStub linkStub : stub.getLinks())
        {
            convertToDynamic(linkStub, properties);
        }
    }

    /**
     * Reverse of convertToStatic: matching static properties are rebuilt as dynamic ones with
     * their descriptor's type, then removed in one step after the loop.
     */
    private void convertToDynamic(PartStub partStub, List<DisplayDescriptor> properties)
    {
        List<PropertyStub> toRemove = new ArrayList<PropertyStub>();
        // Only static properties whose names match a descriptor are converted; any other static
        // property passes through unchanged.
        for (PropertyStub propStub : partStub.getProperties())
        {
            String propName = propStub.getName();
            for (DisplayDescriptor dd : properties)
            {
                if(dd.getName().equals(propName))
                {
                    // The descriptor supplies the type and the stub supplies the value, so the
                    // rebuilt dynamic property takes its type from the local descriptor, not from
                    // the XML.
                    DynamicPropertyStub dynPropStub =  this._writer.translateDynamic(dd, propStub.getValue());
                    partStub.add(dynPropStub);
                    toRemove.add(propStub);
                    break;
                }
            }
        }
        // As in convertToStatic, all matches are removed at once after the loop.
        partStub.removeProperties(toRemove);
    }

    /**
     * Entity and link user/date created and modified descriptors; a fresh list is built on each
     * call.
     */
    private List<DisplayDescriptor> getCreatedAndModifiedProperties()
    {
        // Entity descriptors are listed before link descriptors; with first-match-wins loops, an
        // entity descriptor sharing a name with a link descriptor would supply the type in
        // convertToDynamic.
        List<DisplayDescriptor> properties = new ArrayList<DisplayDescriptor>();
        properties.add(ModifiedHelper.getEntityUserCreatedProperty());
        properties.add(ModifiedHelper.getEntityUserModifiedProperty());
        properties.add(ModifiedHelper.getEntityDateCreatedProperty());
        properties.add(ModifiedHelper.getEntityDateModifiedProperty());
        properties.add(ModifiedHelper.getLinkUserCreatedProperty());
        properties.add(ModifiedHelper.getLinkUserModifiedProperty());
        properties.add(ModifiedHelper.getLinkDateCreatedProperty());
        properties.add(ModifiedHelper.getLinkDateModifiedProperty());
        return properties;
    }

    /**
     * Adapts a transaction to the view-position and connection sources the compact writer reads
     * from.
     */
    private static class TransactionSourceWrapper implements ViewPositionSource, GraphConnectionSource
    {
        /**
         * The wrapper only delegates to this transaction and keeps no state of its own.
         */
        private final GraphTransaction _transaction;

        public TransactionSourceWrapper(GraphTransaction transaction)
        {
            _transaction = transaction;
        }

        @Override
        public Collection<String> getViews()
        {
            // The writer gets the set of views whose positions it should copy from this call.
            return _transaction.getViews();
        }

        @Override
        public Point getCenter(String view, EntityID entityID)
        {
            // The center for an entity in one view is passed through unchanged.
            return _transaction.getCenter(view, entityID);
        }

        @Override
        public List<Point> getPath(String view, LinkID linkID)
        {
            // The path for a link in one view is passed through unchanged.
            return _transaction.getPath(view, linkID);
        }

        @Override
        public EntityID getSource(LinkID linkID)
        {
            // The source end is read through the transaction's getSourceID.
            return _transaction.getSourceID(linkID);
        }

        @Override
        public EntityID getTarget(LinkID linkID)
        {
            // The target end is read through the transaction's getTargetID.
            return _transaction.getTargetID(linkID);
        }
    }
    
}
