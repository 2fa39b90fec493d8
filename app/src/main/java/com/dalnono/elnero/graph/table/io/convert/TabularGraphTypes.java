/*
 * Derives, once per tabular graph, the type information an import or export of that table needs:
 * the target type of each entity column and each link column, one entity type and one link type
 * per mapped table item, and groups of entity types that compare equal. The constructor computes
 * everything eagerly through TabularGraphUtils, and its order matters: entity types must exist
 * before they can be grouped, and building them fills _entitySpecs with the distinct spec names.
 * The getters hand out the stored maps, arrays and list themselves, so changes made by a caller
 * are seen by every other caller.
 */
package com.dalnono.elnero.graph.table.io.convert;

import com.dalnono.elnero.graph.table.TabularGraph;
import com.dalnono.elnero.graph.table.TabularGraphEntity;
import com.dalnono.elnero.graph.table.TabularGraphLink;
import com.dalnono.elnero.graph.table.io.convert.data.TabularGraphEntityType;
import com.dalnono.elnero.graph.table.io.convert.data.TabularGraphLinkType;
import com.dalnono.elnero.graph.table.io.convert.data.TabularGraphMatchableEntities;
import com.dalnono.elnero.typing.TypeDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TabularGraphTypes {
    
    
    protected final Map<Integer, TypeDescriptor> _entityColumnTypes;
    protected final Map<Integer, TypeDescriptor> _linkColumnTypes;
    protected final TabularGraphEntityType[] _entityTypes;
    protected final TabularGraphLinkType[] _linkTypes;
    /**
     * Distinct entity spec names in first-seen order, where an entity type's spec field is its
     * index in this list. The field initializer runs before the constructor body, so the list
     * exists when getEntityTypes fills it.
     */
    protected final List<String> _entitySpecs = new ArrayList<>();
    protected final List<TabularGraphMatchableEntities> _matchableEntities;

    public TabularGraphTypes(TabularGraph tabularGraph) {
        List<TabularGraphEntity> entities = tabularGraph.getEntities();
        List<TabularGraphLink> links = tabularGraph.getLinks();
        _entityColumnTypes = TabularGraphUtils.getDesiredColumnTypes(entities);
        _linkColumnTypes = TabularGraphUtils.getDesiredColumnTypes(links);
        _entityTypes = TabularGraphUtils.getEntityTypes(tabularGraph, _entitySpecs, entities);
        _linkTypes = TabularGraphUtils.getLinkTypes(tabularGraph, links);
        _matchableEntities = getMatchableEntities(_entityTypes);
    }

    public Map<Integer, TypeDescriptor> getEntityColumnTypes() {
        return _entityColumnTypes;
    }

    public Map<Integer, TypeDescriptor> getLinkColumnTypes() {
        return _linkColumnTypes;
    }

    public TabularGraphEntityType[] getEntityTypes() {
        return _entityTypes;
    }

    public TabularGraphLinkType[] getLinkTypes() {
        return _linkTypes;
    }

    public List<TabularGraphMatchableEntities> getMatchableEntities() {
        return _matchableEntities;
    }
    
    /**
     * Each type joins the first group that already holds a type equal to it, or else starts a new
     * group, and its matchableEntities field is pointed at that group. For types T1, T2, T3 where
     * only T1 equals T3, the result is [{T1, T3}, {T2}]. The search compares each type with every
     * type already grouped, so its cost grows quadratically.
     */
    private List<TabularGraphMatchableEntities> getMatchableEntities(TabularGraphEntityType[] entityTypes) {
        List<TabularGraphMatchableEntities> matchableEntitiesList = new ArrayList<>();
        for (TabularGraphEntityType type : entityTypes) {
            boolean found = false;
            for(TabularGraphMatchableEntities me : matchableEntitiesList) {
                for(TabularGraphEntityType med : me.types) {
                    if(med.equals(type)) {
                        found = true;
                        break;
                    }
                }
                
                // Breaking out here stops the scan at the first matching group, so a type is never
                // added to two groups.
                if(found) {
                    me.types.add(type);
                    type.matchableEntities = me;
                    break;
                }
            }
            
            if(!found) {
                TabularGraphMatchableEntities me = new TabularGraphMatchableEntities();
                me.types.add(type);
                type.matchableEntities = me;
                matchableEntitiesList.add(me);
            }
        }

        return matchableEntitiesList;
    }

}
