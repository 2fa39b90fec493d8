/*
 * Merges a source graph into a destination graph wrapper in two passes. Strategic first pairs
 * source entities with destination entities, by ID and then by matching rules. append then merges
 * each matched entity through the chosen PartMergeStrategy or copies it in, recording where each
 * source entity went, and finally does the same for links, using that record to find their
 * endpoints. setGraphs must come before getMatches or append and clears both cached maps;
 * callbacks report every merge and every connected transfer.
 */
package com.dalnono.elnero.merging;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.graph.GraphWrapper;
import com.dalnono.elnero.graph.ElneroGraph;
import com.dalnono.elnero.matching.MatchingRule;
import com.dalnono.elnero.typing.descriptor.SpecRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * Combines elnero graphs.
 * @see MergeUtils
 */
public interface GraphMerger
{

    public void setGraphs(GraphWrapper destGraph, ElneroGraph srcGraph, EntityFilter filter);

    /**
     * Keys are source entities and values their matched destination entities; unmatched source
     * entities have no key.
     */
    public Map<ElneroEntity, ElneroEntity> getMatches();
    
    /**
     * Copies the entities and links into the destination graph according
     * to the merge strategy given through the constructor.
     */
    public void append();

    public Map<ElneroEntity, ElneroEntity> getMapping();

    public static class Strategic implements GraphMerger
    {
        private GraphWrapper _destGraph;
        private ElneroGraph _srcGraph;
        private GraphMatchStrategy _graphMatchStrat;
        private GraphMergeStrategy _graphMergeStrat;
        private GraphMergeCallback _cb;
        /**
         * Lazy cache built by getMatches; null until first requested after setGraphs.
         */
        private Map<ElneroEntity, ElneroEntity> _entityMatches;
        /**
         * Source entity to the destination entity it ended up as (merged match or new copy);
         * findLink and transferLink read it, so links can only be appended after entities.
         */
        private Map<ElneroEntity, ElneroEntity> _entityMap;
        /**
         * Null lets every source entity through.
         */
        private EntityFilter _filter;

        public Strategic(GraphMatchStrategy graphMatchStrat, GraphMergeStrategy graphMergeStrat, GraphMergeCallback cb)
        {
            _graphMatchStrat = graphMatchStrat;
            _graphMergeStrat = graphMergeStrat;
            _cb = cb;
        }

        public void setGraphs(GraphWrapper destGraph, ElneroGraph srcGraph, EntityFilter filter)
        {
            _destGraph = destGraph;
            _srcGraph = srcGraph;
            // Dropping both maps keeps results from earlier graphs from leaking into the new pair.
            _entityMatches = null;
            _entityMap = null;
            _filter = filter;
        }

        @Override
        public Map<ElneroEntity, ElneroEntity> getMatches()
        {
            // Computed once over all source entities, including those the filter later rejects;
            // later calls return the same map, even after append has added copies to the
            // destination.
            if(_entityMatches == null)
            {
                _entityMatches = new HashMap<>();
                for (ElneroEntity srcEntity : (Iterable<ElneroEntity>) (Iterable) _srcGraph.entities())
                {
                    ElneroEntity destEntity = findEntity(srcEntity);
                    if (destEntity != null)
                    {
                        _entityMatches.put(srcEntity, destEntity);
                    }
                }
            }
            return _entityMatches;
        }
        
        @Override
        public void append()
        {
            // endUpdate sits in finally so the update is closed even if a merge or transfer
            // throws.
            _destGraph.beginUpdate();
            try
            {
                // Must precede appendLinks, which needs the entity mapping to locate link
                // endpoints.
                appendEntities();
                appendLinks();
            }
            finally
            {
                _destGraph.endUpdate();
            }
        }

        @Override
        public Map<ElneroEntity, ElneroEntity> getMapping()
        {
            // Null before the first append after setGraphs.
            return _entityMap;
        }

        private void appendEntities()
        {
            _entityMap = new HashMap<>(_srcGraph.entityCount());
            for (ElneroEntity srcEntity : (Iterable<ElneroEntity>) (Iterable) _srcGraph.entities())
            {
                // Rejected entities get no mapping entry, so any link touching them is neither
                // matched nor connected.
                if(_filter != null)
                {
                    if(!_filter.accept(srcEntity))
                    {
                        continue;
                    }
                }
                
                //Merge the 2 entities (if exist)
                ElneroEntity affectedItem = tryMergeEntity(srcEntity);
                if (affectedItem == null)
                {
                    //Transfer the entity if unable to merge, affected item is a copy
                    affectedItem = transferEntity(srcEntity);
                }
                // For example, source A matched to destination X records A→X, while unmatched B
                // copied as B' records B→B'.
                _entityMap.put(srcEntity, affectedItem);
            }
        }

        private void appendLinks()
        {
            // Links are not filtered directly; they are dropped only through unmapped endpoints.
            for (ElneroLink srcLink : (Iterable<ElneroLink>) (Iterable) _srcGraph.links())
            {
                ElneroLink affectedItem = tryMergeLink(srcLink);
                if(affectedItem == null)
                {
                    //Transfer the link if unable to merge
                    transferLink(srcLink);
                }
            }
        }

        /**
         * Returns the destination match when a strategy was applied, or null when there is no
         * match or the strategy is null, which sends the entity to transferEntity.
         */
        private ElneroEntity tryMergeEntity(ElneroEntity mergeEntity)
        {
            ElneroEntity match = getMatches().get(mergeEntity);
            if (match != null)
            {
                PartMergeStrategy strat = _graphMergeStrat.getEntityMergeStrategy(match, mergeEntity);
                if (strat != null)
                {
                    // The value merge returns is ignored; the destination match is what gets
                    // recorded.
                    strat.merge(match, mergeEntity); //This modifies matching entity, but not the merging entity

                    if (_cb != null)
                    {
                        _cb.onEntitiesMerged(match, mergeEntity);
                    }
                    return match;
                }
            }
            return null;
        }

        /**
         * Same shape as tryMergeEntity, but the match is looked up per link through the endpoint
         * mapping.
         */
        private ElneroLink tryMergeLink(ElneroLink mergeLink)
        {
            ElneroLink match = findLink(mergeLink);
            if(match != null)
            {
                PartMergeStrategy strat = _graphMergeStrat.getLinkMergeStrategy(match, mergeLink);
                if(strat != null)
                {
                    strat.merge(match, mergeLink);
                    
                    if(_cb != null)
                    {
                        _cb.onLinksMerged(match, mergeLink);
                    }
                    return match;
                }
            }
            return null;
        }

        private ElneroEntity transferEntity(ElneroEntity entity)
        {
            ElneroEntity copy = entity.createCopy();
            _destGraph.addAsNode(copy);
            
            if(_cb != null)
            {
                _cb.onEntityTransferred(copy, entity);
            }
            return copy;
        }

        private ElneroLink transferLink(ElneroLink link)
        {
            // A copy is made and returned even when it is not connected; appendLinks discards the
            // return value.
            ElneroLink copy = link.createCopy();
            
            ElneroEntity srcEnd1 = _entityMap.get(_srcGraph.source(link));
            ElneroEntity srcEnd2 = _entityMap.get(_srcGraph.target(link));
            // Connects only when both ends are mapped and distinct; if both source ends merged
            // into the same destination entity, the link is dropped and no callback fires.
            if(srcEnd1 != null && srcEnd2 != null && !srcEnd1.equals(srcEnd2))
            {
                _destGraph.connect(srcEnd1, srcEnd2, copy);

                if(_cb != null)
                {
                    _cb.onLinkTransferred(copy, link);
                }
            }

            return copy;
        }

        /**
         * Finds a matching node in the destination graph
         * @param entity
         * @return The matching entity from the destination graph, or null
         */
        private ElneroEntity findEntity(ElneroEntity entity)
        {
            //First try the ID
            ElneroEntity ent = _destGraph.getEntity(entity.getID());
            // An ID hit wins outright, without consulting any matching rule.
            if(ent != null)
            {
                return ent;
            }
            
            //Next try to find matches based on the matching rules
            for (ElneroEntity mergeEnt : (Iterable<ElneroEntity>) (Iterable) _destGraph.entities())
            {
                MatchingRule rule = _graphMatchStrat.getMatchingRule(mergeEnt, entity);
                if (isMatch(mergeEnt, entity, rule))
                {
                    return mergeEnt;
                }
            }
            return null;
        }

        private ElneroLink findLink(ElneroLink link)
        {
            ElneroEntity e1 = _entityMap.get(_srcGraph.source(link));
            ElneroEntity e2 = _entityMap.get(_srcGraph.target(link));

            // With an unmapped end there is nothing to compare against, and transferLink will also
            // skip the link.
            if(e1 != null && e2 != null)
            {
                Iterable<ElneroLink> out = (Iterable<ElneroLink>) (Iterable) _destGraph.outgoing(e1);
                Iterable<ElneroLink> in = (Iterable<ElneroLink>) (Iterable) _destGraph.incoming(e2);

                // A candidate must be outgoing from e1 and incoming to e2, so only links running
                // in the same direction as the source link are considered.
                for (ElneroLink out1 : out)
                {
                    for (ElneroLink in1 : in)
                    {
                        if(out1.equals(in1))
                        {
                            // out1 is typed as a link here, so the link overload of
                            // getMatchingRule is chosen.
                            MatchingRule rule = _graphMatchStrat.getMatchingRule(out1, link);
                            if(isMatch(out1, link, rule))
                            {
                                return out1;
                            }
                        }
                    }
                }
            }

            return null;
        }

        private boolean isMatch(ElneroPart part1, ElneroPart part2, MatchingRule rule)
        {
            // No rule means the pair never matches.
            if(rule == null)
                return false;
            // a match result of 1 means the parts are equal
            if (rule.match(getRegistry(part1), part1, part2) == 1)
            {
                return true;
            }
            return false;
        }
        
        /**
         * Entities are checked against the destination graph's registry and links against the
         * default link registry; any other part type gets a null registry.
         */
        private SpecRegistry getRegistry(ElneroPart part)
        {
            SpecRegistry registry = null;
            if(part instanceof ElneroEntity)
            {
                registry = EntityRegistry.forGraph(_destGraph.getGraph());
            }
            else if(part instanceof ElneroLink)
            {
                registry = LinkRegistry.getDefault();
            }
            return registry;
        }
    }
}
