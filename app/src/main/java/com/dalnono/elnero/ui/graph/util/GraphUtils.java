/*
 * Collects the entity type names stored in a graph together with ancestor types shared by several
 * of them, turns a set of type names into a sorted list of visible specs, and picks a display name
 * for a graph window. getTypeNames reads the store and passes its result to getAllTypeNames. All
 * methods are static and keep no state.
 */
package com.dalnono.elnero.ui.graph.util;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphDataStoreReader;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.typing.descriptor.SpecRegistry;
import com.dalnono.elnero.typing.descriptor.TypeSpecDisplayNameComparator;
import com.dalnono.elnero.ui.graph.data.GraphDataObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Exceptions;
import org.openide.windows.TopComponent;

public class GraphUtils {
    private static final Logger LOG = Logger.getLogger(GraphUtils.class.getName());

    public static Set<String> getTypeNames(GraphID graphID, EntityRegistry registry) {
        // Starts as the immutable empty set, which is what callers get when the store read below
        // fails.
        Set<String> allTypeNames = Collections.<String>emptySet();
        try {
            GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
            GraphDataStoreReader dataReader = graphStore.getGraphDataStore().getDataStoreReader();
            Set<String> typeNames = dataReader.getEntityTypes();
            LOG.log(Level.FINE, "Store Types: {0}", typeNames);
            allTypeNames = getAllTypeNames(typeNames, registry, false); 
            LOG.log(Level.FINE, "All Types: {0}", allTypeNames);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        return allTypeNames;
    }
    
    /**
     * Keeps the first entry of each inheritance list, and keeps a later entry only when
     * addSingleParents is true or an earlier type already listed it after its first entry. Example
     * with addSingleParents false: lists [A, P, R] then [B, P, R] give {A, B, P, R}, while the
     * single list [A, P] gives just {A}. The registry must be a SpecRegistry, or the cast throws
     * ClassCastException.
     */
    public static Set<String> getAllTypeNames(Set<String> typeNames, EntityRegistry registry, boolean addSingleParents) {
        Set<String> parentTypes = new HashSet<String>();
        Set<String> allTypeNames = new HashSet<String>();
        for(String typeName : typeNames){
            List<String> inherited = InheritanceHelper.getInheritanceList((SpecRegistry)registry, typeName);
            boolean isFirst = true;
            for(String inheritedType : inherited){
                if(isFirst){
                    allTypeNames.add(inheritedType);
                    isFirst = false;
                }
                else if(addSingleParents || parentTypes.contains(inheritedType)){
                    allTypeNames.add(inheritedType);
                }
                else{
                    // The first sighting of a parent only records it, so a parent reached by just
                    // one type stays out.
                    parentTypes.add(inheritedType);
                }
            }
        }
        return allTypeNames;
    }
    
    /**
     * Drops names the registry has no spec for and specs that are not visible, then sorts with
     * TypeSpecDisplayNameComparator; empty input gives an empty list.
     */
    public static List<ElneroEntitySpec> getSortedSpecs(EntityRegistry registry, Set<String> typeNames) {
        List<ElneroEntitySpec> specs = new ArrayList<ElneroEntitySpec>();
        for (String typeName : typeNames) {
            ElneroEntitySpec spec = registry.get(typeName);
            if (spec != null && spec.isVisible()) {
                specs.add(spec);
            }
        }
        Collections.sort(specs, new TypeSpecDisplayNameComparator());
        return specs;
    }

    /**
     * Falls back to defaultName when the lookup has no GraphDataObject or its name is null.
     */
    public static String getTopGraphName(TopComponent tc, String defaultName) {
        String name = defaultName;
        GraphDataObject gdo = tc.getLookup().lookup(GraphDataObject.class);
        if (gdo != null && gdo.getName() != null) {
            name = gdo.getName();
        }
        return name;
    }
}
