/*
 * Stamps who created or last modified an entity or link, and when, into properties stored under
 * four fixed keys. Parts are either changed in place or described by EntityUpdate and LinkUpdate
 * objects, and the collection methods gather those updates per part. For GraphEntity and GraphLink
 * arguments, the stored part is looked up again through GraphStoreHelper.getPart on every property
 * lookup. A key that is absent from a part's properties map means nothing is written for it. The
 * add-if-missing path uses display descriptors that are built once by synchronized getters and
 * then shared through static fields.
 */
package com.dalnono.elnero.ui.graph;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.EntityUpdate;
import com.dalnono.elnero.core.GraphEntity;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.GraphLink;
import com.dalnono.elnero.core.GraphPart;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.LinkUpdate;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.types.DateTime;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This helper can be used to change the created/last modified metadata of
 * entities and links.
 */
public class ModifiedHelper {

    /**
     * These keys are looked up in each part's properties map and are also the names given to the
     * display descriptors, so both sides must use the same key for a property to be found.
     */
    public static final String PROP_USER_CREATED = "elnero.user.created";
    public static final String PROP_DATE_CREATED = "elnero.date.created";
    public static final String PROP_USER_MODIFIED = "elnero.user.modified";
    public static final String PROP_DATE_MODIFIED = "elnero.date.modified";

    
    
    /**
     * Inserted into descriptor descriptions through String.format, so the entity variant reads
     * "The user who created this entity".
     */
    private static final String ENTITY = "entity";
    private static final String LINK = "link";
    
    // Entity display descriptors
    private static DisplayDescriptor _entityUserCreatedProperty;
    /**
     * Like the field above, these stay null until the matching synchronized getter first builds
     * them, and that one instance is then returned to every caller.
     */
    private static DisplayDescriptor _entityUserModifiedProperty;
    private static DisplayDescriptor _entityCreatedProperty;
    private static DisplayDescriptor _entityModifiedProperty;

    // Link display descriptors
    private static DisplayDescriptor _linkUserCreatedProperty;
    /**
     * Same lazy, shared scheme as the entity descriptors; these differ only in the description
     * text.
     */
    private static DisplayDescriptor _linkUserModifiedProperty;
    private static DisplayDescriptor _linkCreatedProperty;
    private static DisplayDescriptor _linkModifiedProperty;
    
    /**
     * The constructor is private, so all use is through the static members.
     */
    private ModifiedHelper() {
    }

    /**
     * The part is only written to where it already defines a key, so a part with neither key is
     * left unchanged. The date is the moment of this call, not a value from the caller.
     */
    public static void updateModified(String user, ElneroPart part) {
        PropertyDescriptor pd = getDateModifiedProperty(part);
        if (pd != null) {
            part.setValue(pd, new DateTime());
        }
        
        pd = getUserModifiedProperty(part);
        if (pd != null) {
            part.setValue(pd, user);
        }
    }

    /**
     * Touches only the created keys; a new part needs updateModified as well if its modified keys
     * should also be filled.
     */
    public static void updateCreated(String user, ElneroPart part) {
        PropertyDescriptor pd = getDateCreatedProperty(part);
        if (pd != null) {
            part.setValue(pd, new DateTime());
        }
        
        pd = getUserCreatedProperty(part);
        if (pd != null) {
            part.setValue(pd, user);
        }
    }

    /**
     * Passes the same user and time to both, so a part missing all four keys ends with its created
     * values equal to its modified values.
     */
    public static void addCreatedAndModifiedIfMissing(ElneroPart part, String user, DateTime dateTime) {
        addCreatedIfMissing(part, user, dateTime);
        addModifiedIfMissing(part, user, dateTime);
    }
    
    public static void addCreatedIfMissing(ElneroPart part, String user, DateTime created) {
        // Anything that is not a ElneroEntity is treated as a link, so the link descriptors are
        // used for every other part type.
        if(part instanceof ElneroEntity){
            // User and date are checked separately, so a part that has a user but no date gets
            // only the date filled in.
            addIfMissing(part, getEntityUserCreatedProperty(), user);
            addIfMissing(part, getEntityDateCreatedProperty(), created);
        }
        else{
            addIfMissing(part, getLinkUserCreatedProperty(), user);
            addIfMissing(part, getLinkDateCreatedProperty(), created);
        }
    }
    
    /**
     * Mirrors addCreatedIfMissing, including the rule that any part that is not an ElneroEntity
     * gets the link descriptors.
     */
    public static void addModifiedIfMissing(ElneroPart part, String user, DateTime modified) {
        if(part instanceof ElneroEntity){
            addIfMissing(part, getEntityUserModifiedProperty(), user);
            addIfMissing(part, getEntityDateModifiedProperty(), modified);
        }else{
            addIfMissing(part, getLinkUserModifiedProperty(), user);
            addIfMissing(part, getLinkDateModifiedProperty(), modified);
        }
    }
    
    /**
     * A key that is present counts as not missing, whatever its current value, so existing
     * metadata is never overwritten here. The value is written through the shared display
     * descriptor rather than a descriptor taken from the part.
     */
    private static void addIfMissing(ElneroPart part, DisplayDescriptor dd, Object value){
        PropertyDescriptor pd = part.getProperties().get(dd.getName());
        if(pd == null){
            part.setValue(dd, value);
        }
    }

    /**
     * The update is only created once a key is found, so an entity with neither modified key gives
     * null rather than an empty update, and callers must check for null. Each property is added to
     * the update before its value is set.
     */
    public static EntityUpdate createUpdate(String user, ElneroEntity entity) {
        EntityUpdate update = null;

        PropertyDescriptor pd = getDateModifiedProperty(entity);
        if (pd != null) {
            // Built from the entity itself. The GraphEntity overload instead builds it from the ID
            // and the type name of the stored part.
            update = new EntityUpdate(entity);
            update.addProperty(pd);
            update.setValue(pd, new DateTime());
        }

        pd = getUserModifiedProperty(entity);
        if (pd != null) {
            if (update == null) {
                update = new EntityUpdate(entity);
            }
            update.addProperty(pd);
            update.setValue(pd, user);
        }

        return update;
    }

    /**
     * Wraps the two IDs in a GraphEntity and uses that overload, so the entity is read from the
     * graph store.
     */
    public static EntityUpdate createUpdate(String user, GraphID graphID, EntityID entityID) {
        return createUpdate(user, new GraphEntity(graphID, entityID));
    }

    /**
     * Each property lookup resolves the stored part again through GraphStoreHelper, so one call
     * may reach the store up to three times.
     */
    public static EntityUpdate createUpdate(String user, GraphEntity entity) {
        EntityUpdate update = null;

        PropertyDescriptor pd = getDateModifiedProperty(entity);
        if (pd != null) {
            // The type name comes from the stored part, so the GraphEntity must resolve to a part
            // in the store.
            update = new EntityUpdate(entity.getID(), GraphStoreHelper.getPart(entity).getTypeName());
            update.addProperty(pd);
            update.setValue(pd, new DateTime());
        }

        pd = getUserModifiedProperty(entity);
        if (pd != null) {
            if (update == null) {
                update = new EntityUpdate(entity.getID(), GraphStoreHelper.getPart(entity).getTypeName());
            }
            update.addProperty(pd);
            update.setValue(pd, user);
        }

        return update;
    }

    /**
     * Same null-when-nothing-to-set rule as the entity version, but it produces a LinkUpdate.
     */
    public static LinkUpdate createUpdate(String user, ElneroLink link) {
        LinkUpdate update = null;

        PropertyDescriptor pd = getDateModifiedProperty(link);
        if (pd != null) {
            update = new LinkUpdate(link);
            update.addProperty(pd);
            update.setValue(pd, new DateTime());
        }

        pd = getUserModifiedProperty(link);
        if (pd != null) {
            if (update == null) {
                update = new LinkUpdate(link);
            }
            update.addProperty(pd);
            update.setValue(pd, user);
        }

        return update;
    }

    /**
     * Wraps the IDs in a GraphLink and uses the overload below.
     */
    public static LinkUpdate createUpdate(String user, GraphID graphID, LinkID linkID) {
        return createUpdate(user, new GraphLink(graphID, linkID));
    }

    /**
     * Resolves the stored link for each lookup, and once more when building the update from its ID
     * and type name.
     */
    public static LinkUpdate createUpdate(String user, GraphLink link) {
        LinkUpdate update = null;

        PropertyDescriptor pd = getDateModifiedProperty(link);
        if (pd != null) {
            update = new LinkUpdate(link.getID(), GraphStoreHelper.getPart(link).getTypeName());
            update.addProperty(pd);
            update.setValue(pd, new DateTime());
        }

        pd = getUserModifiedProperty(link);
        if (pd != null) {
            if (update == null) {
                update = new LinkUpdate(link.getID(), GraphStoreHelper.getPart(link).getTypeName());
            }
            update.addProperty(pd);
            update.setValue(pd, user);
        }

        return update;
    }

    /**
     * Adds to an update the caller already holds and never creates one. The update must be
     * non-null whenever the entity defines either modified key, because it is written to as soon
     * as a key is found.
     */
    public static void addToUpdate(String user, ElneroEntity entity, EntityUpdate update){
        PropertyDescriptor pd = getDateModifiedProperty(entity);
        if (pd != null) {
            update.addProperty(pd);
            update.setValue(pd, new DateTime());
        }

        pd = getUserModifiedProperty(entity);
        if (pd != null) {
            update.addProperty(pd);
            update.setValue(pd, user);
        }
    }
    
    /**
     * The keys are read from the stored part behind the GraphEntity, not from the update, so the
     * update only gains the properties that the stored part defines.
     */
    public static void addToUpdate(String user, GraphEntity entity, EntityUpdate update){
        PropertyDescriptor pd = getDateModifiedProperty(entity);
        if (pd != null) {
            update.addProperty(pd);
            update.setValue(pd, new DateTime());
        }

        pd = getUserModifiedProperty(entity);
        if (pd != null) {
            update.addProperty(pd);
            update.setValue(pd, user);
        }
    }
    
    /**
     * Link version of the same rule: the update is written only for keys the link defines, and a
     * null update is not replaced.
     */
    public static void addToUpdate(String user, ElneroLink link, LinkUpdate update){
        PropertyDescriptor pd = getDateModifiedProperty(link);
        if (pd != null) {
            update.addProperty(pd);
            update.setValue(pd, new DateTime());
        }

        pd = getUserModifiedProperty(link);
        if (pd != null) {
            update.addProperty(pd);
            update.setValue(pd, user);
        }
    }
    
    /**
     * Reads the keys from the stored link through GraphStoreHelper on each of the two lookups.
     */
    public static void addToUpdate(String user, GraphLink link, LinkUpdate update){
        PropertyDescriptor pd = getDateModifiedProperty(link);
        if (pd != null) {
            update.addProperty(pd);
            update.setValue(pd, new DateTime());
        }

        pd = getUserModifiedProperty(link);
        if (pd != null) {
            update.addProperty(pd);
            update.setValue(pd, user);
        }
    }
    
    /**
     * Gives at most one update per entity, in iteration order, and skips entities with neither
     * modified key. For three entities where one has neither key, the list holds two updates. An
     * empty input gives an empty list.
     */
    public static Collection<EntityUpdate> createEntityUpdates(String user, Collection<ElneroEntity> entities) {
        List<EntityUpdate> updates = new ArrayList<EntityUpdate>();
        for (ElneroEntity entity : entities) {
            EntityUpdate update = createUpdate(user, entity);
            if (update != null) {
                updates.add(update);
            }
        }

        return updates;
    }

    /**
     * Same filtering as createEntityUpdates, but each entity is resolved through the graph store.
     */
    public static Collection<EntityUpdate> createGraphEntityUpdates(String user, Collection<GraphEntity> entities) {
        List<EntityUpdate> updates = new ArrayList<EntityUpdate>();
        for (GraphEntity entity : entities) {
            EntityUpdate update = createUpdate(user, entity);
            if (update != null) {
                updates.add(update);
            }
        }

        return updates;
    }

    /**
     * Links with neither modified key add nothing, so the result may be shorter than the input.
     */
    public static Collection<LinkUpdate> createLinkUpdates(String user, Collection<ElneroLink> links) {
        List<LinkUpdate> updates = new ArrayList<LinkUpdate>();
        for (ElneroLink link : links) {
            LinkUpdate update = createUpdate(user, link);
            if (update != null) {
                updates.add(update);
            }
        }

        return updates;
    }

    /**
     * Same filtering for GraphLink, with one store lookup per property check and more when an
     * update is built.
     */
    public static Collection<LinkUpdate> createGraphLinkUpdates(String user, Collection<GraphLink> links) {
        List<LinkUpdate> updates = new ArrayList<LinkUpdate>();
        for (GraphLink link : links) {
            LinkUpdate update = createUpdate(user, link);
            if (update != null) {
                updates.add(update);
            }
        }

        return updates;
    }

    /*************************************************************************
     * Elnero part meta data
     ************************************************************************/
    private static PropertyDescriptor getUserCreatedProperty(ElneroPart part) {
        // Returns null when the part has no property under the key, and the public methods use
        // that null to skip a write.
        return part.getProperties().get(PROP_USER_CREATED);
    }

    private static PropertyDescriptor getDateCreatedProperty(ElneroPart part) {
        return part.getProperties().get(PROP_DATE_CREATED);
    }

    private static PropertyDescriptor getUserModifiedProperty(ElneroPart part) {
        return part.getProperties().get(PROP_USER_MODIFIED);
    }

    private static PropertyDescriptor getDateModifiedProperty(ElneroPart part) {
        return part.getProperties().get(PROP_DATE_MODIFIED);
    }

    /*************************************************************************
     * Graph Part meta data
     ************************************************************************/
    private static PropertyDescriptor getUserCreatedProperty(GraphPart part) {
        // Resolves the stored part on every call, so a part that is missing from the store fails
        // here before any key is checked.
        return GraphStoreHelper.getPart(part).getProperties().get(PROP_USER_CREATED);
    }

    private static PropertyDescriptor getDateCreatedProperty(GraphPart part) {
        return GraphStoreHelper.getPart(part).getProperties().get(PROP_DATE_CREATED);
    }

    private static PropertyDescriptor getUserModifiedProperty(GraphPart part) {
        return GraphStoreHelper.getPart(part).getProperties().get(PROP_USER_MODIFIED);
    }

    private static PropertyDescriptor getDateModifiedProperty(GraphPart part) {
        return GraphStoreHelper.getPart(part).getProperties().get(PROP_DATE_MODIFIED);
    }

    /*************************************************************************
     * Display descriptors
     ************************************************************************/
    public synchronized static DisplayDescriptor getEntityUserCreatedProperty() {
        // Synchronized, so two threads asking at the same time still share one descriptor. The
        // check is against null, so after the first call the same object is always returned.
        if (_entityUserCreatedProperty == null) {
            _entityUserCreatedProperty = createUserCreatedProperty(ENTITY);
        }
        return _entityUserCreatedProperty;
    }

    /**
     * Same lazy scheme, but the description uses the word "link".
     */
    public synchronized static DisplayDescriptor getLinkUserCreatedProperty() {
        if (_linkUserCreatedProperty == null) {
            _linkUserCreatedProperty = createUserCreatedProperty(LINK);
        }
        return _linkUserCreatedProperty;
    }

    /**
     * Built from the modified-user factory, so its name matches PROP_USER_MODIFIED.
     */
    public static synchronized DisplayDescriptor getEntityUserModifiedProperty() {
        if (_entityUserModifiedProperty == null) {
            _entityUserModifiedProperty = createUserModifiedProperty(ENTITY);
        }
        return _entityUserModifiedProperty;
    }

    public static synchronized DisplayDescriptor getLinkUserModifiedProperty() {
        if (_linkUserModifiedProperty == null) {
            _linkUserModifiedProperty = createUserModifiedProperty(LINK);
        }
        return _linkUserModifiedProperty;
    }

    /**
     * Backed by a field named without "Date", but it holds the DateTime created descriptor.
     */
    public static synchronized DisplayDescriptor getEntityDateCreatedProperty() {
        if (_entityCreatedProperty == null) {
            _entityCreatedProperty = createDateCreatedProperty(ENTITY);
        }
        return _entityCreatedProperty;
    }

    public static synchronized DisplayDescriptor getLinkDateCreatedProperty() {
        if (_linkCreatedProperty == null) {
            _linkCreatedProperty = createDateCreatedProperty(LINK);
        }
        return _linkCreatedProperty;
    }

    /**
     * Backed by _entityModifiedProperty and named PROP_DATE_MODIFIED, so addIfMissing finds an
     * existing date-modified property by that key.
     */
    public static synchronized DisplayDescriptor getEntityDateModifiedProperty() {
        if (_entityModifiedProperty == null) {
            _entityModifiedProperty = createDateModifiedProperty(ENTITY);
        }
        return _entityModifiedProperty;
    }

    public static synchronized DisplayDescriptor getLinkDateModifiedProperty() {
        if (_linkModifiedProperty == null) {
            _linkModifiedProperty = createDateModifiedProperty(LINK);
        }
        return _linkModifiedProperty;
    }

    /**
     * Typed as String and marked read-only. Only the description changes with the part word, while
     * the label stays "Created by".
     */
    private static DisplayDescriptor createUserCreatedProperty(String part) {
        DisplayDescriptor dd = new DisplayDescriptor(String.class, PROP_USER_CREATED, "Created by");
        dd.setDescription(String.format("The user who created this %s", part));
        dd.setReadonly(true);
        return dd;
    }

    /**
     * The description reads, for a link, "The user who modified this link last".
     */
    private static DisplayDescriptor createUserModifiedProperty(String part) {
        DisplayDescriptor dd = new DisplayDescriptor(String.class, PROP_USER_MODIFIED, "Modified by");
        dd.setDescription(String.format("The user who modified this %s last", part));
        dd.setReadonly(true);
        return dd;
    }

    /**
     * Typed as DateTime, matching the new DateTime() values written by updateCreated.
     */
    private static DisplayDescriptor createDateCreatedProperty(String part) {
        DisplayDescriptor dd = new DisplayDescriptor(DateTime.class, PROP_DATE_CREATED, "Date created");
        dd.setDescription(String.format("When this %s was created", part));
        dd.setReadonly(true);
        return dd;
    }

    /**
     * Read-only and DateTime-typed, for the value that updateModified and the update builders set
     * to the current time.
     */
    private static DisplayDescriptor createDateModifiedProperty(String part) {
        DisplayDescriptor dd = new DisplayDescriptor(DateTime.class, PROP_DATE_MODIFIED, "Date modified");
        dd.setDescription(String.format("When this %s was last modified", part));
        dd.setReadonly(true);
        return dd;
    }
}
