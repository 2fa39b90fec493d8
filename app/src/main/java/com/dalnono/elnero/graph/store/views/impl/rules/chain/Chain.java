package com.dalnono.elnero.graph.store.views.impl.rules.chain;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.views.impl.ModelSnapshotData;
import com.dalnono.elnero.graph.store.views.impl.structures.EntityLinks;
import com.dalnono.elnero.graph.store.views.impl.tools.CollectionUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A single chain of entities that forms a linear link structure.
 *
 */
 class Chain{

    /**
     * The flags record which end point slot has been filled, since an end point may itself be
     * null.
     */
    private boolean _endPt1Set=false;
    private boolean _endPt2Set=false;

    //used for matching chains and determining if a chain is collectable
    private EntityID _endPt1;
    private EntityID _endPt2;
    
    private final List<ChainEntity> _chainEntities = new ArrayList<>();
    
    /** 
     * The entities considered part of the chain, without its end points.
     */
    private final List<EntityID> _chainEntitiesIDs = new ArrayList<>();
    private final Map<EntityID, EntityLinks> _entities;
    private final Map<LinkID, LinkEntityIDs> _links;

    public Chain(Map<EntityID, EntityLinks> entities, final Map<LinkID, LinkEntityIDs> links) {
        this._entities = entities;
        this._links = links;
    } 
    
    /**
     * End points fill slot 1 then slot 2; a third call throws, so a chain has at most two.
     */
    public void addEndPoint(EntityID endPoint){
        if(!_endPt1Set){
            _endPt1=endPoint;
            _endPt1Set=true;
        }else if(!_endPt2Set){
            _endPt2=endPoint;
            _endPt2Set=true;
        }else{
            //this should never happen, indicates an error has occured
            throw new IllegalStateException("A chain cannot have more than 2 end points");
        }
    }

    public List<ChainEntity> getChainEntities() {
        return _chainEntities;
    }

    public Map<LinkID, LinkEntityIDs> getLinks() {
        return _links;
    }

    public Map<EntityID, EntityLinks> getEntities() {
        return _entities;
    }
    
  
    public EntityID getEndPt1() {
        return _endPt1;
    }

    public EntityID getEndPt2() {
        return _endPt2;
    }

    boolean hasChainEntities() {
        return !_chainEntities.isEmpty();
    }

    List<EntityID> getChainEntitiesWithOutEndPoints() {
        return _chainEntitiesIDs;
    }

    void removeAllChainEntities() {
        _chainEntitiesIDs.clear();
        _chainEntities.clear();
    }

    void addChainEntity(EntityID ent, int incomingCount, int outgoingCount, String entityType) {
        _chainEntitiesIDs.add(ent);
        _chainEntities.add(new ChainEntity(ent, incomingCount, outgoingCount, entityType));
    }

    /**
     * Null-aware equality: two missing end points count as a match.
     */
    private boolean matchEndPoints(EntityID ent1, EntityID ent2){
        if(ent1==null) {
            return ent2 == null;
        }
        return ent1.equals(ent2);
    }

    /**
     * Chains match when both end points agree in the same order and each entity, position by
     * position, has equal type and incoming and outgoing counts; entity ids themselves are not
     * compared.
     */
    public boolean matches(Chain chain) {
       if(this.matchEndPoints(_endPt1, chain._endPt1) && this.matchEndPoints(_endPt2, chain._endPt2)){
           // Equal sizes let the second iterator advance in step without running out.
           if(this.size()== chain.size()){
               Iterator<ChainEntity> iterator1 = this._chainEntities.iterator();
               Iterator<ChainEntity> iterator2 = chain._chainEntities.iterator();
               while(iterator1.hasNext()){
                   ChainEntity ce1 = iterator1.next();
                   ChainEntity ce2 = iterator2.next();
                   
                   if(!ce1._entityType.equals(ce2._entityType)||
                      ce1._incomingCount != ce2._incomingCount||
                      ce1._outgoingCount != ce2._outgoingCount){
                      return false;
                   }
               }
               return true;
           }
       }
       return false;
    }

    /**
     * Checks whether every entity of the chain is collectable and the two
     * end points differ.
     * 
     * @return true if the chain can be collected, otherwise false
     */
    boolean isCollectable(final ModelSnapshotData msd, int maxNeighbours) throws GraphStoreException {

        for(EntityID entityID : _chainEntitiesIDs ){
            if(!CollectionUtils.isCollectable(msd, entityID, maxNeighbours) ){
                return false;
            }
        }

        // A chain with no end points is collectable; otherwise the end points are compared by
        // value, so two distinct objects for the same id count as the same end point.
        return ( _endPt1 == null && _endPt2 == null) || !matchEndPoints(_endPt1, _endPt2);
    }  

    int size() {
        return _chainEntities.size();
    }

    EntityID getEntity(int chainLevel) {
        return _chainEntitiesIDs.get(chainLevel);
    }

    /**
     * Returns the link going into <code>ent</code> from <code>entOther</code>.
     *
     * @param ent entity chain level (near the end point).
     * @param entOther entity chain other level (toward the tail).
     * @return links connecting ent to entOther
     */
    Set<LinkID> getIncomingLinkBetween(final EntityID ent, final EntityID entOther, Map<EntityID, EntityLinks> links) {
        // Incoming into ent from entOther is the same set as outgoing from entOther into ent,
        // hence the swapped arguments.
        return getOutgoingLinkBetween(entOther, ent, links);
    }

    /**
     * Returns direct link/s going out of <code>ent</code> toward
     * <code>entOther</code>. Direction: ent -> entOther.
     *
     * @param ent chain entity (near the end point).
     * @param entOther chain other entity (toward the tail).
     * @return links going from ent to entOther.
     */
    Set<LinkID> getOutgoingLinkBetween(final EntityID ent, final EntityID entOther, Map<EntityID, EntityLinks> links) {

        // collect the links that leave ent and enter entOther
        Set<LinkID> outgoingLinks = new HashSet<>();

        // A missing entry or no model links on either side gives an empty set, never null.
        EntityLinks entLinks = links.get(ent); 
        if (entLinks != null && entLinks.hasModelOutgoingLinks()) {

            EntityLinks entOtherLinks = links.get(entOther); 
            if (entOtherLinks != null && entOtherLinks.hasModelIncomingLinks()) {

                // A link is kept only when it is both outgoing from ent and incoming to entOther;
                // several parallel links can all be returned.
                for (LinkID outgoingLinkID : entLinks.getModelOutgoingLinks()) {
                    for (LinkID incomingLinkID : entOtherLinks.getModelIncomingLinks()) {
                        if(outgoingLinkID.equals(incomingLinkID)){
                            outgoingLinks.add(incomingLinkID);
                        }
                    }
                }
            }
        }
        return outgoingLinks;
    }           
}
