/*
 * Converts graph transactions to and from XML for collaboration, on top of the compact graph
 * serializer's stub types. When writing, each GraphTransaction is turned into a
 * GraphTransactionStub through the inherited copy logic, and a batch wraps these stubs with its
 * descriptions, sequence number and significance flag. Simple XML's Persister then writes the
 * stubs as UTF-8. Reading runs the same path in reverse: it parses the stubs, rebuilds entities
 * and links, then regroups view positions, link paths and link endpoints into a new transaction.
 * The created/modified bookkeeping properties travel as static properties on the wire and become
 * dynamic properties again on read, so both directions must use the same descriptor list.
 */
package com.dalnono.elnero.collab.graph.serialization;

import com.dalnono.elnero.core.Guid;
import com.dalnono.elnero.core.LinkEntities;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkFactory;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.graph.ElneroGraph;
import com.dalnono.elnero.serializers.GraphConnectionSource;
import com.dalnono.elnero.serializers.GraphSerializationException;
import com.dalnono.elnero.serializers.ViewPositionSource;
import com.dalnono.elnero.serializers.compact.CompactGraphSerializer;
import com.dalnono.elnero.serializers.compact.stubs.DisplayInfoStub;
import com.dalnono.elnero.serializers.compact.stubs.DynamicPropertyStub;
import com.dalnono.elnero.serializers.compact.stubs.EntityStub;
import com.dalnono.elnero.serializers.compact.stubs.LinkStub;
import com.dalnono.elnero.serializers.compact.stubs.PartStub;
import com.dalnono.elnero.serializers.compact.stubs.PathStub;
import com.dalnono.elnero.serializers.compact.stubs.PositionStub;
import com.dalnono.elnero.serializers.compact.stubs.PropertyStub;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;
import com.dalnono.elnero.ui.graph.ModifiedHelper;
import com.dalnono.elnero.ui.graph.transactions.EntityUpdate;
import com.dalnono.elnero.ui.graph.transactions.GraphOperation;
import com.dalnono.elnero.ui.graph.transactions.GraphTransaction;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionBatch;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactions;
import com.dalnono.elnero.ui.graph.transactions.LinkUpdate;
import com.dalnono.elnero.util.SimilarStrings;
import com.dalnono.elnero.util.XMLEscapeUtils;

import java.awt.Point;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class GraphTransactionSerializer extends CompactGraphSerializer {
    private static final String ADD = "add";
    private static final String UPDATE = "update";
    private static final String DELETE = "delete";
    private static final String ADD_PROPERTY = "addprop";
    private static final String DELETE_PROPERTY = "delprop";

    /**
     * Writes the batch into an in-memory buffer and decodes it as UTF-8. An empty or null batch
     * writes nothing, so this returns an empty string, which readBatch in turn reads back as null.
     */
    public String toString(GraphTransactionBatch batch, ElneroGraph graph) throws CollaborationSerializationException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            write(batch, graph, out);
        } finally {
            try {
                // Closing happens in finally, so a close failure is reported even if write
                // succeeded, but a write failure is not masked unless close also throws.
                out.close();
            } catch (IOException ex) {
                throw new CollaborationSerializationException(ex, true);
            }
        }
        try {
            return out.toString("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new CollaborationSerializationException(ex, true);
        }
    }

    /**
     * Null or empty batches produce no output at all. Any failure during translation or XML
     * writing, including runtime exceptions, surfaces as a CollaborationSerializationException.
     */
    public void write(GraphTransactionBatch batch, ElneroGraph graph, OutputStream out) throws CollaborationSerializationException {
        if (batch != null && !batch.isEmpty()) {
            try {
                TransactionBatchStub stub = new TransactionBatchStub();
                // Both descriptions are escaped here and unescaped in readBatch, so the two
                // methods must stay paired.
                stub.setForwardDescription(XMLEscapeUtils.escapeUnicode(batch.getDescription().getStringOne()));
                stub.setReverseDescription(XMLEscapeUtils.escapeUnicode(batch.getDescription().getStringTwo()));
                stub.setSequenceNumber(batch.getSequenceNumber());
                stub.setSignificant(batch.isSignificant());
                // Transactions keep their batch order in the stub list, and readBatch re-adds them
                // in that same order.
                for (GraphTransaction transaction : batch.getTransactions()) {
                    GraphTransactionStub transactionStub = this.translate(transaction, graph);
                    if (transactionStub != null) {
                        stub.getTransactions().add(transactionStub);
                    }
                }

                Persister persister = new Persister();
                persister.write(stub, out, "UTF-8");
            } catch (Exception ioEx) {
                throw new CollaborationSerializationException(ioEx, true);
            }
        }
    }

    /**
     * Writes a single transaction stub without the batch wrapper; a null transaction writes
     * nothing.
     */
    public void write(GraphTransaction transaction, ElneroGraph graph, OutputStream out) throws CollaborationSerializationException {
        if (transaction != null) {
            try {
                GraphTransactionStub stub = this.translate(transaction, graph);

                Persister persister = new Persister();
                persister.write(stub, out, "UTF-8");
            } catch (Exception ioEx) {
                throw new CollaborationSerializationException(ioEx, true);
            }
        }
    }

    private GraphTransactionStub translate(GraphTransaction transaction, ElneroGraph graph) throws CollaborationSerializationException {
        try {
            // The operation name is set first because the stub is built around it; an unknown
            // operation throws before any content is copied.
            GraphTransactionStub stub = new GraphTransactionStub(this.translate(transaction.getOperation()));
            // One wrapper serves as both the view position source and the connection source, so
            // positions, paths and link endpoints all come from the same transaction.
            TransactionSourceWrapper source = new TransactionSourceWrapper(transaction);
            // Entity and link types are looked up in the registries of the given graph; the final
            // flag is true only for Add transactions.
            this.copy(transaction.getEntities(), transaction.getLinks(), source, source, EntityRegistry.forGraph(graph), LinkRegistry.forGraph(graph), stub, transaction.getOperation() == GraphOperation.Add);
            // Layout is flagged only when needed, leaving the field unset otherwise; the reader
            // treats an unset value as false.
            if (transaction.needsLayout()) {
                stub.setNeedsLayout(Boolean.TRUE);
            }
            // Runs after copy so that the created/modified values it copied as dynamic properties
            // are moved into the static property list before writing.
            this.convertToStatic(stub, this.getCreatedAndModifiedProperties());
            return stub;
        } catch (GraphSerializationException ex) {
            throw new CollaborationSerializationException(ex);
        }
    }

    /**
     * The returned strings must match those accepted by createOperation, or a written transaction
     * cannot be read back.
     */
    private String translate(GraphOperation operation) throws CollaborationSerializationException {
        switch (operation) {
            case Add: {
                return "add";
            }
            case Delete: {
                return "delete";
            }
            case Update: {
                return "update";
            }
            case AddProperties: {
                return "addprop";
            }
            case DeleteProperties: {
                return "delprop";
            }
        }
        // Reached only for an operation outside the five handled cases.
        throw new CollaborationSerializationException("Unknown graph operation: " + operation, true);
    }

    /**
     * Returns null for blank input. Otherwise it rebuilds the batch, with the descriptions
     * unescaped, the significance flag and the sequence number restored, and then appends each
     * transaction in stub order. Parse errors of any kind, including a null string, are wrapped in
     * a CollaborationSerializationException.
     */
    public GraphTransactionBatch readBatch(String xml, ElneroGraph graph) throws CollaborationSerializationException {
        try {
            xml = xml.trim();
            if (xml.isEmpty()) {
                return null;
            }

            Serializer persister = new Persister();
            TransactionBatchStub stub = persister.read(TransactionBatchStub.class, xml);
            String forward = XMLEscapeUtils.unescapeUnicode(stub.getForwardDescription());
            String reverse = XMLEscapeUtils.unescapeUnicode(stub.getReverseDescription());
            // The batch starts empty and is filled by add below, one transaction at a time.
            GraphTransactionBatch batch = new GraphTransactionBatch(new SimilarStrings(forward, reverse), stub.isSignificant(), new GraphTransaction[0]);
            batch.setSequenceNumber(stub.getSequenceNumber());
            for (GraphTransactionStub transactionStub : stub.getTransactions()) {
                GraphTransaction transaction = this.translate(transactionStub, graph);
                if (transaction != null) {
                    batch.add(transaction);
                }
            }
            return batch;
        } catch (Exception ioEx) {
            throw new CollaborationSerializationException(ioEx, true);
        }
    }

    /**
     * Rebuilds one transaction from its stub. Entities are collected by ID, and each view name
     * maps entity IDs to points. Links keep their stub order in a list, and a separate map holds
     * each link's endpoints keyed by link ID.
     */
    private GraphTransaction translate(GraphTransactionStub stub, ElneroGraph graph) throws CollaborationSerializationException {
        GraphOperation operation = this.createOperation(stub.getOperation());
        // Must run before the entity and link loops, which copy dynamic properties straight from
        // the stub; this mutates the stub in place.
        this.convertToDynamic(stub, this.getCreatedAndModifiedProperties());
        EntityRegistry reg = EntityRegistry.forGraph(graph);
        HashMap<Guid, ElneroEntity> entities = new HashMap<Guid, ElneroEntity>();
        HashMap<String, Map<Guid, Point>> views = new HashMap<String, Map<Guid, Point>>();
        try {
            for (EntityStub entityStub : stub.getEntities()) {
                // For Add this is a full typed instance from the graph's factory. For every other
                // operation it is an EntityUpdate that carries only the ID and type name.
                ElneroEntity entity = this.createEntity(Guid.parse(entityStub.getID()), entityStub.getType(), graph, operation);
                // Static properties need a type name to resolve the aggregated property
                // definitions, so a stub without a type gets only its dynamic properties.
                if (entityStub.getType() != null) {
                    this.copyStaticProperties(entityStub, entity, InheritanceHelper.getAggregatedProperties(reg, entityStub.getType()));
                }
                this.copyDynamicProperties(entityStub, entity);
                entity.setWeight(entityStub.getWeight());
                entity.setBookmark(entityStub.getBookmark());
                // Note text was escaped on write, and unescaping it here restores the original
                // characters.
                entity.setNotes(XMLEscapeUtils.unescapeUnicode(entityStub.getNoteText()));
                entity.setShowNotes(entityStub.getNoteVisible());
                this.addPositions(views, entity, entityStub.getPositions());
                this.copyDisplayInformation(entityStub, entity);
                this.copyPropertyMappings(entityStub, entity);
                // Keyed by ID, so a later stub with the same ID replaces an earlier entity in the
                // transaction.
                entities.put(entity.getID(), entity);
            }
            // Link types come from the graph's registry, as entities do.
            LinkRegistry linkReg = LinkRegistry.forGraph(graph);
            HashMap<Guid, LinkEntities> links = new HashMap<Guid, LinkEntities>();
            LinkedList<ElneroLink> linkList = new LinkedList<ElneroLink>();
            HashMap<String, Map<Guid, List<Point>>> paths = new HashMap<String, Map<Guid, List<Point>>>();
            for (LinkStub linkStub : stub.getLinks()) {
                Guid guid = Guid.parse(linkStub.getID());
                // Same choice as for entities: Add builds a typed link from the factory, and other
                // operations get a LinkUpdate.
                ElneroLink link = this.createLink(guid, linkStub.getType(), graph, operation);
                if (linkStub.getType() != null) {
                    this.copyStaticProperties(linkStub, link, InheritanceHelper.getAggregatedProperties(linkReg, linkStub.getType()));
                }
                this.copyDynamicProperties(linkStub, link);
                this.copyDisplayInformation(linkStub, link);
                this.copyPropertyMappings(linkStub, link);
                this.addPaths(paths, link, linkStub.getPaths());
                linkList.add(link);
                // A link lacking either endpoint is still part of the transaction but gets no
                // connection entry.
                if (linkStub.getFrom() == null || linkStub.getTo() == null) continue;
                Guid fromID = Guid.parse(linkStub.getFrom());
                Guid toID = Guid.parse(linkStub.getTo());
                // Endpoints are resolved against entities from this same transaction first;
                // getEntity supplies a placeholder for any endpoint that is not in it.
                links.put(guid, new LinkEntities(this.getEntity(fromID, entities), this.getEntity(toID, entities)));
            }
            // The writer leaves this unset unless layout is needed, so null here means false.
            Boolean needsLayout = stub.needsLayout();
            if (needsLayout == null) {
                needsLayout = false;
            }
            // Entities are passed as map values, so their order does not follow the stub order,
            // unlike the link list.
            return GraphTransactions.create(operation, entities.values(), linkList, views, paths, links, needsLayout);
        } catch (GraphSerializationException ex) {
            throw new CollaborationSerializationException(ex);
        }
    }

    /**
     * Each name/value pair is unescaped and appended to the part's display information, which is
     * created on first use.
     */
    private void copyDisplayInformation(PartStub stub, ElneroPart entity) {
        for (DisplayInfoStub dis : stub.getDisplayInfo()) {
            String name = XMLEscapeUtils.unescapeUnicode(dis.getName());
            String value = XMLEscapeUtils.unescapeUnicode(dis.getValue());
            entity.getOrCreateDisplayInformation().add(name, value);
        }
    }

    /**
     * Unlike createEntity, this wraps no instantiation exception.
     */
    private ElneroLink createLink(Guid id, String typeName, ElneroGraph graph, GraphOperation operation) {
        if (operation == GraphOperation.Add) {
            return LinkFactory.forGraph(graph).createInstance(typeName, id);
        }
        return new LinkUpdate(id, typeName);
    }

    /**
     * An instantiation failure for an unknown or unusable type is rethrown with the type name in
     * the message.
     */
    private ElneroEntity createEntity(Guid id, String typeName, ElneroGraph graph, GraphOperation operation) throws CollaborationSerializationException {
        if (operation == GraphOperation.Add) {
            try {
                return EntityFactory.forGraph(graph).createInstance(typeName, false, id);
            } catch (TypeInstantiationException ex) {
                throw new CollaborationSerializationException("Unable to create entity " + typeName, ex, true);
            }
        }
        return new EntityUpdate(id, typeName);
    }

    /**
     * Inverse of translate(GraphOperation); the comparison is exact and case-sensitive, and null
     * or unmatched text throws.
     */
    private GraphOperation createOperation(String operation) throws CollaborationSerializationException {
        if ("add".equals(operation)) {
            return GraphOperation.Add;
        }
        if ("update".equals(operation)) {
            return GraphOperation.Update;
        }
        if ("delete".equals(operation)) {
            return GraphOperation.Delete;
        }
        if ("addprop".equals(operation)) {
            return GraphOperation.AddProperties;
        }
        if ("delprop".equals(operation)) {
            return GraphOperation.DeleteProperties;
        }
        throw new CollaborationSerializationException("Unknown graph operation: " + operation, true);
    }

    /**
     * Files each stored position under its view name, creating the view map on first use; a second
     * position for the same entity and view replaces the first.
     */
    private void addPositions(Map<String, Map<Guid, Point>> views, ElneroEntity entity, Collection<PositionStub> positions) {
        for (PositionStub pos : positions) {
            Map<Guid, Point> view = this.getOrCreateView(views, pos.getView());
            view.put(entity.getID(), this.parsePoint(pos.getPosition()));
        }
    }

    /**
     * Path counterpart of addPositions, keyed by link ID within each view.
     */
    private void addPaths(Map<String, Map<Guid, List<Point>>> views, ElneroLink link, Collection<PathStub> paths) {
        for (PathStub path : paths) {
            Map<Guid, List<Point>> view = this.getOrCreatePathView(views, path.getView());
            view.put(link.getID(), this.parsePath(path.getPath()));
        }
    }

    /**
     * Lazily creates the per-view position map so that views with no positions never appear.
     */
    private Map<Guid, Point> getOrCreateView(Map<String, Map<Guid, Point>> views, String viewName) {
        Map<Guid, Point> view = views.get(viewName);
        if (view == null) {
            view = new HashMap<Guid, Point>();
            views.put(viewName, view);
        }
        return view;
    }

    /**
     * Same lazy creation as getOrCreateView, for link path maps.
     */
    private Map<Guid, List<Point>> getOrCreatePathView(Map<String, Map<Guid, List<Point>>> views, String viewName) {
        Map<Guid, List<Point>> view = views.get(viewName);
        if (view == null) {
            view = new HashMap<Guid, List<Point>>();
            views.put(viewName, view);
        }
        return view;
    }

    // Path format: "x1,y1;x2,y2;..."
    private List<Point> parsePath(String pathString) {
        ArrayList<Point> path = new ArrayList<Point>();
        // String.split drops trailing empty pieces, so "a;b;" yields two points. An empty string
        // still yields one piece, which parsePoint turns into (0,0).
        for (String pointString : pathString.split(";")) {
            path.add(this.parsePoint(pointString));
        }
        return path;
    }

    // Point format: "x,y"; anything without a comma after the first character yields (0,0)
    private Point parsePoint(String pointString) {
        int commaIndex = pointString.indexOf(44);
        // indexOf returns -1 when the separator is absent, and index 0 would leave an empty x
        // part; both fall through to the default point.
        if (commaIndex > 0) {
            // A non-numeric coordinate, surrounding whitespace included, throws
            // NumberFormatException. readBatch catches it and wraps it.
            int x = Integer.parseInt(pointString.substring(0, commaIndex));
            int y = Integer.parseInt(pointString.substring(commaIndex + 1, pointString.length()));
            return new Point(x, y);
        }
        return new Point();
    }

    /**
     * Never returns null: an ID missing from the transaction yields an EntityUpdate built from the
     * ID alone, so link endpoints are always set.
     */
    private ElneroEntity getEntity(Guid guid, Map<Guid, ElneroEntity> entities) throws CollaborationSerializationException {
        ElneroEntity entity = entities.get(guid);
        if (entity == null) {
            entity = new EntityUpdate(guid);
        }
        return entity;
    }

    // Created/modified properties are sent as static properties and turned back into dynamic ones on read
    private void convertToStatic(GraphTransactionStub stub, List<DisplayDescriptor> dds) {
        // Entities and links are both scanned against the full descriptor list.
        for (EntityStub entity : stub.getEntities()) {
            this.convertToStatic(entity, dds);
        }
        for (LinkStub link : stub.getLinks()) {
            this.convertToStatic(link, dds);
        }
    }

    /**
     * Matching is by name alone against all eight descriptors, whether the part is an entity or a
     * link. A matching dynamic property moves to the static list with its value unchanged.
     */
    private void convertToStatic(PartStub part, List<DisplayDescriptor> dds) {
        Iterator<DynamicPropertyStub> iter = part.getDynamicProperties().iterator();
        while (iter.hasNext()) {
            DynamicPropertyStub dp = iter.next();
            String dpName = dp.getName();
            for (DisplayDescriptor dd : dds) {
                if (!dd.getName().equals(dpName)) continue;
                part.getProperties().add(new PropertyStub(dpName, dp.getValue()));
                // Removing through the iterator is required here; removing from the list directly
                // while looping would throw ConcurrentModificationException.
                iter.remove();
                break;
            }
        }
    }

    private void convertToDynamic(GraphTransactionStub stub, List<DisplayDescriptor> dds) {
        for (EntityStub entity : stub.getEntities()) {
            this.convertToDynamic(entity, dds);
        }
        for (LinkStub link : stub.getLinks()) {
            this.convertToDynamic(link, dds);
        }
    }

    /**
     * Reverse of the static conversion: a static property whose name matches a descriptor is
     * rebuilt as a dynamic property typed by that descriptor, then removed from the static list.
     */
    private void convertToDynamic(PartStub part, List<DisplayDescriptor> dds) {
        Iterator<PropertyStub> iter = part.getProperties().iterator();
        while (iter.hasNext()) {
            PropertyStub p = iter.next();
            String pName = p.getName();
            for (DisplayDescriptor dd : dds) {
                if (!dd.getName().equals(pName)) continue;
                // The descriptor supplies the type information that was dropped when the value was
                // sent as a plain static property.
                DynamicPropertyStub dp = this.translateDynamic(dd, p.getValue());
                part.getDynamicProperties().add(dp);
                iter.remove();
                break;
            }
        }
    }

    /**
     * Builds a new list of the eight entity and link created/modified descriptors on each call.
     * Writing and reading both use it, so the set of converted names is the same in both
     * directions.
     */
    private List<DisplayDescriptor> getCreatedAndModifiedProperties() {
        ArrayList<DisplayDescriptor> dds = new ArrayList<DisplayDescriptor>();
        dds.add(ModifiedHelper.getEntityUserCreatedProperty());
        dds.add(ModifiedHelper.getEntityUserModifiedProperty());
        dds.add(ModifiedHelper.getEntityDateCreatedProperty());
        dds.add(ModifiedHelper.getEntityDateModifiedProperty());
        dds.add(ModifiedHelper.getLinkUserCreatedProperty());
        dds.add(ModifiedHelper.getLinkUserModifiedProperty());
        dds.add(ModifiedHelper.getLinkDateCreatedProperty());
        dds.add(ModifiedHelper.getLinkDateModifiedProperty());
        return dds;
    }

    /**
     * Adapts a GraphTransaction to the two source interfaces the inherited copy expects,
     * delegating every call to the wrapped transaction without caching anything.
     */
    private static class TransactionSourceWrapper
            implements ViewPositionSource,
            GraphConnectionSource {
        private GraphTransaction _transaction;

        public TransactionSourceWrapper(GraphTransaction transaction) {
            this._transaction = transaction;
        }

        @Override
        public Collection<String> getViews() {
            return this._transaction.getViews();
        }

        @Override
        public Point getPosition(String viewName, ElneroEntity entity) {
            return this._transaction.getPosition(viewName, entity);
        }

        @Override
        public List<Point> getPath(String viewName, ElneroLink link) {
            return this._transaction.getPath(viewName, link);
        }

        @Override
        public ElneroEntity getSource(ElneroLink link) {
            return this._transaction.getSource(link);
        }

        @Override
        public ElneroEntity getTarget(ElneroLink link) {
            return this._transaction.getTarget(link);
        }
    }
}
