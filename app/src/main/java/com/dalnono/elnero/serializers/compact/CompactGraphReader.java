/*
 * Turns a parsed compact GraphSnippetStub into a DeserializedGraph holding entities, links, link
 * connections, pinned flags and per-view entity centers and link paths. The top-level translate
 * handles every entity stub first, filling maps by ID and by order number, and only then the link
 * stubs, which resolve their endpoints against those maps, so entities must always be processed
 * before links. When update parts are requested, stubs that carry an ID become EntityUpdate or
 * LinkUpdate objects checked against the graph store rather than new instances. An optional
 * CompactGraphNameMappings expands short link property and type names before each link is created.
 */
package com.dalnono.elnero.serializers.compact;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.EntityUpdate;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.LinkUpdate;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkFactory;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphDataStoreReader;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.serializers.GraphSerializationException;
import com.dalnono.elnero.serializers.compact.stubs.DisplayInfoStub;
import com.dalnono.elnero.serializers.compact.stubs.DynamicPropertyStub;
import com.dalnono.elnero.serializers.compact.stubs.EntityStub;
import com.dalnono.elnero.serializers.compact.stubs.GraphSnippetStub;
import com.dalnono.elnero.serializers.compact.stubs.LinkStub;
import com.dalnono.elnero.serializers.compact.stubs.PartStub;
import com.dalnono.elnero.serializers.compact.stubs.PathStub;
import com.dalnono.elnero.serializers.compact.stubs.PositionStub;
import com.dalnono.elnero.serializers.compact.stubs.PropertyStub;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.typing.TypeRegistry;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.XMLEscapeUtils;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.openide.util.Exceptions;

public class CompactGraphReader {
    /**
     * Null means no name expansion; convertLinkNames then leaves link stubs exactly as given.
     */
    private CompactGraphNameMappings _mappings = null;

    public CompactGraphReader(CompactGraphNameMappings mappings) {
        _mappings = mappings;
    }

    /**
     * Leaves the mappings null, so short link names are passed through unchanged.
     */
    public CompactGraphReader() {
    }

    /**
     * allowMultipleDeletes turns off the existence checks against the graph store for stubs with
     * IDs, and createUpdateParts decides whether such stubs become update parts instead of new
     * instances.
     */
    public DeserializedGraph translate(GraphSnippetStub from, GraphID graphID, boolean createUpdateParts, boolean allowMultipleDeletes) throws GraphSerializationException {
        DeserializedGraph deserializedGraph = new DeserializedGraph();

        //Entities
        EntityRegistry entityRegistry = EntityRegistry.forGraphID(graphID);
        Collection<ElneroEntity> entities = deserializedGraph.getEntities();
        Map<EntityID, ElneroEntity> entityMap = new HashMap<EntityID, ElneroEntity>();
        Map<Integer, ElneroEntity> entityOrderMap = new HashMap<Integer, ElneroEntity>();
        Map<String, Map<EntityID, Point>> centers = deserializedGraph.getCenters();
        for (EntityStub es : from.getEntities()) {
            // An update part is made only when requested and the stub has an ID; a stub without an
            // ID always becomes a new entity with a freshly created ID.
            boolean createUpdate = (createUpdateParts && es.getID() != null);
            EntityID id = es.getID() != null ? EntityID.parse(es.getID()) : EntityID.create();
            ElneroEntity entity = createEntity(id, es.getType(), graphID, createUpdate, allowMultipleDeletes);
            translate(es, entity, entityRegistry, graphID, allowMultipleDeletes);
            addCenters(centers, entity, es.getCenters());
            entities.add(entity);
            entityMap.put(entity.getID(), entity);
            // Links may name endpoints by this order number through fromN and toN; if two stubs
            // share a number, the later one replaces the earlier in the map.
            if (es.getNum() != null) {
                entityOrderMap.put(es.getNum(), entity);
            }
            deserializedGraph.add(es, entity);
            
            // The pinned flag is recorded only when the stub sets it, keyed by the same ID the
            // entity was created with.
            Boolean pinned = es.isPinned();
            if(pinned != null){
                deserializedGraph.getGraphSnippet().getPinned().put(id, pinned);
            }
        }

        //Links
        LinkRegistry linkRegistry = LinkRegistry.forGraphID(graphID);
        // Falls back to the default link registry when the graph has none of its own.
        if (linkRegistry == null) {
            linkRegistry = LinkRegistry.getDefault();
        }
        Map<LinkID, LinkEntityIDs> connections = deserializedGraph.getConnections();
        Collection<ElneroLink> links = deserializedGraph.getLinks();
        Map<String, Map<LinkID, List<Point>>> paths = deserializedGraph.getPaths();
        for (LinkStub ls : from.getLinks()) {
            //Missing link types are taken from the existing link, else default to a manual link
            if(ls.getID() != null && ls.getType() == null){
                LinkID linkID = LinkID.parse(ls.getID());
                ElneroLink link = GraphStoreHelper.getLink(graphID, linkID);
                if(link != null){
                    ls.setType(link.getTypeName());
                }
            }
            // From here the type is never null, which convertLinkNames needs because it calls
            // contains on it.
            if(ls.getType() == null){
                ls.setType("elnero.link.manual-link");
            }
            
            boolean createUpdate = (createUpdateParts && ls.getID() != null);
            // Runs before createLink so the factory receives the long type name rather than the
            // short one.
            convertLinkNames(ls);
            LinkID linkGuid = ls.getID() != null ? LinkID.parse(ls.getID()) : LinkID.create();
            ElneroLink link = createLink(linkGuid, ls.getType(), graphID, createUpdate, allowMultipleDeletes);
            // Resolves the link's endpoints and records them in the shared connections map.
            translate(ls, link, connections, linkRegistry, linkGuid, entityMap, entityOrderMap, graphID, allowMultipleDeletes);
            addPaths(paths, link, ls.getPaths());
            links.add(link);
            deserializedGraph.add(ls, link);
        }
        return deserializedGraph;
    }

    public void translate(EntityStub es, ElneroEntity entity, EntityRegistry entityRegistry, GraphID graphID, boolean allowMultipleDeletes) throws GraphSerializationException {
        String type = es.getType();
        
        // For an entity stub that names an existing entity but no type, the type is read from the
        // data store so its properties can still be matched to the type's descriptors; a missing
        // entity is an error, and the lookup is skipped entirely when allowMultipleDeletes is set.
        if (type == null && es.getID() != null && !allowMultipleDeletes) {
            EntityID destEntityID = EntityID.parse(es.getID());
            if (!exists(graphID, destEntityID))
                throw new GraphSerializationException("Entity not found with id=" + es.getID(), true);
            
            try {
                GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
                GraphDataStoreReader dataReader = graphStore.getGraphDataStore().getDataStoreReader();
                type = dataReader.getEntityType(destEntityID);
            } catch (GraphStoreException ex) {
                throw new GraphSerializationException(ex, true);
            }
        }

        List<PropertyStub> props = es.getProperties();
        // Without a type the properties cannot be matched to descriptors, so they are rejected; a
        // stub with no type and no properties is still accepted.
        if (type == null && !props.isEmpty())
            throw new GraphSerializationException("Type is required for entity", true);
                    
        if (type != null) {
            // Descriptors come aggregated through the type's inheritance, so properties declared
            // on parent types are also treated as static.
            DisplayDescriptorCollection descriptors = InheritanceHelper.getAggregatedProperties(entityRegistry, type);
            copyStaticProperties(es, entity, descriptors);
        }
        // Runs after copyStaticProperties, which passes each property unknown to the type to
        // stub.add as a DynamicPropertyStub.
        copyDynamicProperties(es, entity);
        entity.setWeight(es.getWeight());
        entity.setBookmark(es.getBookmark());
        String note = XMLEscapeUtils.unescapeUnicode(es.getNoteText());
        // The note is written when it is non-empty or when visibility was not set; a stub that
        // sets only visibility with an empty note therefore leaves the existing note alone.
        if (!StringUtilities.isNullOrEmpty(note) || !es.isNoteVisibleSet())
            entity.setNotes(note);
        entity.setShowNotes(es.getNoteVisible());
        copyDisplayInformation(es, entity);
        copyPropertyMappings(es, entity);
    }

    public void translate(LinkStub ls, ElneroLink link, Map<LinkID, LinkEntityIDs> connections, LinkRegistry linkRegistry, LinkID linkGuid, Map<EntityID, ElneroEntity> entities, Map<Integer, ElneroEntity> entityOrderMap, GraphID graphID, boolean allowMultipleDeletes) throws GraphSerializationException {
        String type = ls.getType();
        
        // Same as for entities: a link stub with an ID but no type takes the stored link's type,
        // unless allowMultipleDeletes is set.
        if (type == null && ls.getID() != null && !allowMultipleDeletes) {
            LinkID linkID = LinkID.parse(ls.getID());
            ElneroLink destLink = GraphStoreHelper.getLink(graphID, linkID);
            if(destLink == null)
                throw new GraphSerializationException("Link not found with id=" + ls.getID(), true);
            type = destLink.getTypeName();
        }
        
        List<PropertyStub> props = ls.getProperties();
        if (type == null && !props.isEmpty())
            throw new GraphSerializationException("Type is required for link", true);
        
        if (type != null) {
            DisplayDescriptorCollection fromLink = InheritanceHelper.getAggregatedProperties(linkRegistry, type);
            copyStaticProperties(ls, link, fromLink);
        }
        copyDynamicProperties(ls, link);
        copyDisplayInformation(ls, link);
        copyPropertyMappings(ls, link);
        link.setReversed(ls.isReversed());

        //Connections:
        boolean newLink = ls.getID() == null;
        ElneroEntity fromEntity = null;
        if (ls.getFrom() != null) {
            //Entity ids are specified, resolve entity IDs to entities
            EntityID fromID = EntityID.parse(ls.getFrom());
            // getEntity returns the entity from this snippet, or an update part pointing at the ID
            // without checking that it exists.
            fromEntity = getEntity(fromID, entities);
        }else if(ls.getFromN() != null){
            //Entity orders are specified, resolve entity orders to entities
            fromEntity = entityOrderMap.get(ls.getFromN());
            // An order number must match an entity translated from this same snippet, otherwise
            // translation fails.
            if(fromEntity == null){
                String linkId = getErrorLinkId(ls);
                String msg = String.format("Source entity (%s) not found for link (%s)", ls.getFromN(), linkId);
                throw new GraphSerializationException(msg, true);
            }            
        }
        
        // If the link exists in the store, its current source is wrapped in an EntityUpdate; if it
        // does not, or the store fails and the error is only printed, fromEntity stays null and no
        // connection is recorded.
        if(fromEntity == null){
            //Entity IDs are not found, check if this links exists. If it does, generate entity update
            //with existing entity from graph
            if(newLink){
                //Link is new, error
                String linkId = getErrorLinkId(ls);
                String msg = String.format("Source entity must be specified for link (%s)", linkId);
                throw new GraphSerializationException(msg, true);
            }else{
                //Link has an existing id. See if this link exists, if it does
                //keep the current entity ids as they are.
                try {
                    LinkID linkID = LinkID.parse(ls.getID());
                    GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
                    GraphStructureReader structureReader = graphStore.getGraphStructureStore().getStructureReader();
                    if(structureReader.exists(linkID)){
                        EntityID sourceID = structureReader.getSource(linkID);
                        GraphDataStoreReader dataReader = graphStore.getGraphDataStore().getDataStoreReader();
                        ElneroEntity source = dataReader.getEntity(sourceID);
                        fromEntity = new EntityUpdate(source);
                    }
                } catch (GraphStoreException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }
        
        // Target resolution mirrors the source: by ID, then by order number, then from the stored
        // link; for example a stub with ID L1, fromN 3 and no target connects entity number 3 to
        // L1's current target.
        ElneroEntity toEntity = null;
        if (ls.getTo() != null) {
            EntityID toID = EntityID.parse(ls.getTo());
            toEntity = getEntity(toID, entities);
        }else if(ls.getToN() != null){
            toEntity = entityOrderMap.get(ls.getToN());
            if(toEntity == null){
                String linkId = getErrorLinkId(ls);
                String msg = String.format("Target entity (%s) not found for link (%s)", ls.getToN(), linkId);
                throw new GraphSerializationException(msg, true);
            }
        }
        
        if(toEntity == null){
            if(newLink){
                String linkId = getErrorLinkId(ls);
                String msg = String.format("Target entity must be specified for link (%s)", linkId);
                throw new GraphSerializationException(msg, true);
            }else{
                //Link has an existing id. See if this link exists, if it does
                //keep the current entity ids as they are.
                try {
                    LinkID linkID = LinkID.parse(ls.getID());
                    GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
                    GraphStructureReader structureReader = graphStore.getGraphStructureStore().getStructureReader();
                    if(structureReader.exists(linkID)){
                        EntityID targetID = structureReader.getTarget(linkID);
                        GraphDataStoreReader dataReader = graphStore.getGraphDataStore().getDataStoreReader();
                        ElneroEntity target = dataReader.getEntity(targetID);
                        toEntity = new EntityUpdate(target);
                    }
                } catch (GraphStoreException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }

        // A connection is recorded only when both ends resolved; otherwise the link is still
        // returned without an entry here.
        if (fromEntity != null && toEntity != null)
            connections.put(linkGuid, new LinkEntityIDs(fromEntity.getID(), toEntity.getID()));
    }

    private void convertLinkNames(LinkStub ls) {
        if (_mappings != null) {
            // The manual flag is taken from the type before it is mapped to a long name, so
            // "elnero.link.manual-link" yields true.
            boolean manualLink = ls.getType().contains("manual");
            ls.setDisplayValueExpression(_mappings.linkPropNameToLongName(ls.getDisplayValueExpression(), manualLink));
            ls.setValuePropertyName(_mappings.linkPropNameToLongName(ls.getValuePropertyName(), manualLink));
            
            //Property names
            for (PropertyStub stub : ls.getProperties()) {
                stub.setName(_mappings.linkPropNameToLongName(stub.getName(), manualLink));
            }
            
            //Dynamic property names
            for (PropertyStub stub : ls.getDynamicProperties()) {
                stub.setName(_mappings.linkPropNameToLongName(stub.getName(), manualLink));
            }
            ls.setType(_mappings.linkTypeNameToLongName(ls.getType()));
        }
    }
    
    /**
     * Builds an identifier for error messages: the link ID, else its order number (num 5 gives
     * "5"), else "new".
     */
    private String getErrorLinkId(LinkStub ls){
        String linkId = ls.getID();
        if(linkId == null){
            if(ls.getNum() != null){
                linkId = Integer.toString(ls.getNum());
            }else{
                linkId = "new";
            }
        }
        return linkId;
    }

    private ElneroLink createLink(LinkID guid, String type, GraphID graphID, boolean createUpdate, boolean allowMultipleDeletes) throws GraphSerializationException {
        // New links come from the graph's link factory; update parts carry only the ID and the
        // type, which may be null, after an optional existence check.
        if(!createUpdate)
        {
            if(type == null)
                throw new GraphSerializationException("Type required for link", true);
            return LinkFactory.forGraphID(graphID).createInstance(type, guid, false);
        }
        else
        {
            if (!allowMultipleDeletes && !exists(graphID, guid))
                throw new GraphSerializationException("Link not found with id=" + guid, true);
            return new LinkUpdate(guid, type);
        }
    }

    private ElneroEntity createEntity(EntityID guid, String type, GraphID graphID, boolean createUpdate, boolean allowMultipleDeletes) throws GraphSerializationException {
        if(!createUpdate)
        {
            // A TypeInstantiationException is rethrown with the failing type name in the message.
            try {
                if(type == null)
                    throw new GraphSerializationException("Type required for entity", true);
                return EntityFactory.forGraphID(graphID).createInstance(type, false, guid, false);
            } catch (TypeInstantiationException ex) {
                throw new GraphSerializationException("Unable to create entity " + type, ex, true);
            }
        }
        else
        {
            if (!allowMultipleDeletes && !exists(graphID, guid))
                throw new GraphSerializationException("Entity not found with id=" + guid, true);
            // The update part carries only the ID and the type; its properties are filled in later
            // by translate.
            return new EntityUpdate(guid, type);
        }
    }

    /**
     * A store error is printed and counted as not existing, so callers report "not found" rather
     * than the store failure.
     */
    private boolean exists(GraphID graphID, EntityID entityID) {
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

    private boolean exists(GraphID graphID, LinkID linkID) {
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

    /**
     * Each position stub stores the entity's center under its own view; a second stub for the same
     * view overwrites the first.
     */
    private void addCenters(Map<String, Map<EntityID, Point>> centers, ElneroEntity entity, Collection<PositionStub> stubs) {
        for (PositionStub ps : stubs) {
            Map<EntityID, Point> view = getOrCreateView(centers, ps.getView());
            view.put(entity.getID(), parsePoint(ps.getCenter()));
        }
    }
    
    private void addPaths(Map<String, Map<LinkID, List<Point>>> paths, ElneroLink link, Collection<PathStub> stubs) {
        for (PathStub ps : stubs) {
            Map<LinkID, List<Point>> view = getOrCreatePathView(paths, ps.getView());
            view.put(link.getID(), parsePath(ps.getPath()));
        }
    }

    /**
     * Creates the per-view map on first use so callers can always put into the result.
     */
    private Map<EntityID, Point> getOrCreateView(Map<String, Map<EntityID, Point>> centers, String viewName) {
        Map<EntityID, Point> view = centers.get(viewName);
        if (view == null) {
            view = new HashMap<EntityID, Point>();
            centers.put(viewName, view);
        }
        return view;
    }
    
    private Map<LinkID, List<Point>> getOrCreatePathView(Map<String, Map<LinkID, List<Point>>> paths, String viewName) {
        Map<LinkID, List<Point>> view = paths.get(viewName);
        if (view == null) {
            view = new HashMap<LinkID, List<Point>>();
            paths.put(viewName, view);
        }
        return view;
    }
    
    /**
     * Splits a path of semicolon-separated "x,y" pairs, so "10,20;30,40" gives (10,20) and
     * (30,40); String.split drops trailing empty pieces, so "10,20;" gives one point, while an
     * empty string gives a single (0,0).
     */
    private List<Point> parsePath(String path){
        List<Point> result = new ArrayList<Point>();
        String[] points = path.split(";");
        for (String point : points) {
            result.add(parsePoint(point));
        }
        return result;
    }

    /**
     * "12,-5" gives (12,-5); no comma, or a comma at index 0, gives (0,0), and a non-integer part
     * such as " 3" makes parseInt throw NumberFormatException.
     */
    private Point parsePoint(String center) {
        int pos = center.indexOf(',');
        if (pos > 0) {
            int x = Integer.parseInt(center.substring(0, pos));
            int y = Integer.parseInt(center.substring(pos + 1, center.length()));
            return new Point(x, y);
        } else {
            return new Point();
        }
    }
    
    public void copyDisplayInformation(PartStub from, ElneroPart to) {
        Collection<DisplayInfoStub> di = from.getDisplayInfo();
        // A null display-info collection is skipped; each name and value is unicode-unescaped
        // before being added to the part's display information.
        if(di != null){
            for (DisplayInfoStub stub : di) {
                String name = XMLEscapeUtils.unescapeUnicode(stub.getName());
                String value = XMLEscapeUtils.unescapeUnicode(stub.getValue());
                to.getOrCreateDisplayInformation().add(name, value);
            }
        }
    }
    
    public void copyStaticProperties(PartStub stub, ElneroPart part, DisplayDescriptorCollection descriptors) throws GraphSerializationException {
        for (PropertyStub ps : stub.getProperties()) {
            // Properties known to the type are converted through their descriptor's type and set
            // on the part; unknown names go back to the stub as dynamic properties.
            DisplayDescriptor dd = descriptors.get(ps.getName());
            if(dd == null){
                //Property is not known for the type, add it as a dynamic property instead
                stub.add(new DynamicPropertyStub(ps));
            }else{
                String valueStr = XMLEscapeUtils.unescapeUnicode(ps.getValue());
                // A missing value is converted from the empty string rather than passed on as
                // null.
                if(valueStr == null)
                    valueStr = "";
                Object value = dd.getTypeDescriptor().convert(valueStr);
                part.addProperty(dd);
                part.setValue(dd, value, false, false);
            }
        }
    }
    
    public void copyDynamicProperties(PartStub stub, ElneroPart part) throws GraphSerializationException {
        Collection<DynamicPropertyStub> dprops = stub.getDynamicProperties();
        if (dprops == null) {
            return;
        }

        for (DynamicPropertyStub ps : dprops) {
            TypeDescriptor td = TypeRegistry.getDefault().getType(ps.getType());
            // An unknown type name aborts the whole translation rather than skipping the property.
            if (td == null)
                throw new GraphSerializationException(String.format("No type descriptor found for type=%s.", ps.getType()), true);

            String displayName = XMLEscapeUtils.unescapeUnicode(ps.getDisplayName());
            PropertyDescriptor descriptor = new PropertyDescriptor(td.getType(), ps.getName(), displayName);
            // Absent flags default to not hidden, nullable and not read-only; a present value is
            // true only when it equals "true" ignoring case.
            descriptor.setHidden(getBoolean(ps.getHidden(), false));
            descriptor.setNullable(getBoolean(ps.getNullable(), true));
            descriptor.setReadonly(getBoolean(ps.getReadOnly(), false));
            
            Object value = td.convert(XMLEscapeUtils.unescapeUnicode(ps.getValue()));
            part.addProperty(descriptor);
            part.setValue(descriptor, value, false, false);
        }
    }

    public void copyPropertyMappings(PartStub from, ElneroPart to) {
        // The value property is always described as String-typed, whatever the type of the
        // property it names.
        if (from.getValuePropertyName() != null)
            to.setValueProperty(new PropertyDescriptor(String.class, from.getValuePropertyName()));
        if (from.getDisplayValueExpression() != null)
            to.setDisplayValueExpression(from.getDisplayValueExpression());

        // The image expression applies only when both sides are entities, so links skip it.
        if (from instanceof EntityStub && to instanceof ElneroEntity) {
            EntityStub es = (EntityStub) from;
            ElneroEntity entity = (ElneroEntity) to;
            if (es.getImageExpression() != null)
                entity.setImageExpression(es.getImageExpression());
        }
    }

    /**
     * Prefers the entity from this snippet, so a link to a new entity uses that instance;
     * otherwise an EntityUpdate for the ID is returned without checking the store.
     */
    private ElneroEntity getEntity(EntityID id, Map<EntityID, ElneroEntity> entities) {
        ElneroEntity entity = entities.get(id);
        if (entity == null)
            entity = new EntityUpdate(id);
        return entity;
    }

    private boolean getBoolean(String value, boolean defaultValue) {
        if (value == null) {
            return defaultValue;
        } else {
            return Boolean.parseBoolean(value);
        }
    }
}
