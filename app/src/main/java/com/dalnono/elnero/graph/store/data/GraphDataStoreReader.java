/*
 * Read side of a graph's data store: counts, ID sets, entity and link lookups by ID or query,
 * entity types, matching against a rule, filtering, sorting and searching. Every method may throw
 * GraphStoreException. The copy code calls getEntities and getLinks with queries whose IDs are set
 * to the copy's sets, and writes the values of the returned maps to another store.
 */
package com.dalnono.elnero.graph.store.data;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.graph.store.data.sort.SortField;
import com.dalnono.elnero.graph.store.query.part.EntitiesDataQuery;
import com.dalnono.elnero.graph.store.query.part.EntityDataQuery;
import com.dalnono.elnero.graph.store.query.part.LinkDataQuery;
import com.dalnono.elnero.graph.store.query.part.LinksDataQuery;
import com.dalnono.elnero.matching.api.MatchingRuleDescriptor;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface GraphDataStoreReader {

    int getEntityCount() throws GraphStoreException;

    Set<EntityID> getEntityIDs() throws GraphStoreException;

    Set<LinkID> getLinkIDs() throws GraphStoreException;

    /**
     * Returns a map keyed by ID; the copier passes only its values to the writer's putEntities.
     */
    Map<EntityID, ElneroEntity> getEntities(EntitiesDataQuery query) throws GraphStoreException;
    
    ElneroEntity getEntity(EntityID id, EntityDataQuery query) throws GraphStoreException;
    
    ElneroEntity getEntity(EntityID id) throws GraphStoreException;

    int getLinkCount() throws GraphStoreException;

    Map<EntityID, String> getEntityTypes(Collection<EntityID> ids) throws GraphStoreException;
    
    Set<String> getEntityTypesOnly(Collection<EntityID> ids) throws GraphStoreException;
    
    String getEntityType(EntityID id) throws GraphStoreException;
    
    Set<String> getEntityTypes() throws GraphStoreException;

    /**
     * Same shape as getEntities, keyed by LinkID; the copier passes its values to putLinks.
     */
    Map<LinkID, ElneroLink> getLinks(LinksDataQuery query) throws GraphStoreException;

    ElneroLink getLink(LinkID id, LinkDataQuery query) throws GraphStoreException;

    ElneroLink getLink(LinkID id) throws GraphStoreException;

    Map<ElneroEntity, EntityID> getEntityMatches(Collection<ElneroEntity> entities, MatchingRuleDescriptor matchingRule) throws GraphStoreException;

    Collection<EntityID> getFilteredEntities(String filter, Collection<EntityID> ids) throws GraphStoreException;
    
    /**
     * Sort fields are varargs, and the result is a List so its order is kept, unlike the Set and
     * Collection results of the filter methods.
     */
    List<EntityID> getSortedEntities(Collection<EntityID> ids, SortField... fields) throws GraphStoreException;
    
    Collection<LinkID> getFilteredLinks(String filter, Collection<LinkID> ids) throws GraphStoreException;
    
    List<LinkID> getSortedLinks(SortField labelField, Collection<LinkID> ids) throws GraphStoreException;

    /**
     * SearchOptions bundles the text, the negate flag, the type and which parts of an entity to
     * search.
     */
    Set<EntityID> searchEntities(SearchOptions searchInfo) throws GraphStoreException;

    Set<LinkID> searchLinks(SearchOptions searchInfo) throws GraphStoreException;
}
