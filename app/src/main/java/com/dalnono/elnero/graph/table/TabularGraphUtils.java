/*
 * Structural equality check behind TabularGraph.isCopyOf. isEqual short-circuits on identity and
 * null, then compares the header flag, name, description, entity list, link list and type-strict
 * property map in turn, returning false at the first mismatch. Entities match by spec name alone,
 * and links by index plus their endpoints' spec names, so column-to-property bindings are never
 * compared.
 */
package com.dalnono.elnero.graph.table;

import java.util.List;
import java.util.Map;
import java.util.Set;

class TabularGraphUtils {
    
    /**
     * Check if the two TabularGraph objects are equal
     * 
     * @param graphA
     * @param graphB
     * @return true if the objects are the same, false otherwise
     */
    public static boolean isEqual(TabularGraph graphA, TabularGraph graphB){
        // Checks identity first, so comparing a graph with itself, or null with null, is true.
        if(graphA == graphB) return true;
        if((graphA == null || graphB == null)) return false;
        
        if (graphA.hasHeaderRow() != graphB.hasHeaderRow())
            return false;

        if (!graphA.getName().equals(graphB.getName()))
            return false;
            
        if (!graphA.getDescription().equals(graphB.getDescription()))
            return false;
       
        if(!tabularGraphEntitiesAreEqual(graphA.getEntities(), graphB.getEntities()))
            return false;
        
        if (!tabularGraphLinksAreEqual(graphA.getLinks(), graphB.getLinks()))
            return false;
        
        if (!propertiesAreEqual(graphA.getTypeStrictProperties(), graphB.getTypeStrictProperties()))
            return false;

        return true;
    }
    
    /**
     * Compares only spec names, so two entities with different column mappings still count as
     * equal.
     */
    private static boolean tabularGraphEntitiesAreEqual(TabularGraphEntity entityA, TabularGraphEntity entityB){
        return entityA.getEntitySpecName().equals(entityB.getEntitySpecName());
    }
   
    private static boolean tabularGraphEntitiesAreEqual(List<TabularGraphEntity> entitiesA, List<TabularGraphEntity> entitiesB){
        if(entitiesA == entitiesB) return true;
        if(entitiesA == null || entitiesB == null) return false;
        
        if (entitiesA.size() != entitiesB.size())
            return false;
        
        // Order matters: lists holding the same entities in a different order are unequal.
        for(int i = 0; i < entitiesA.size(); i++){
            if (!tabularGraphEntitiesAreEqual(entitiesA.get(i), entitiesB.get(i))) {
                return false;
            }
        }
        return true;
    }   
    
    private static boolean tabularGraphLinksAreEqual(TabularGraphLink linkA, TabularGraphLink linkB){
        // For example, a link with index 1 from Person to Place equals another index-1 link from
        // Person to Place whatever its columns, but not one from Place to Person.
        return (linkA.getIndex() == linkB.getIndex() &&
                tabularGraphEntitiesAreEqual(linkA.getSource(), linkB.getSource()) &&
                tabularGraphEntitiesAreEqual(linkA.getTarget(), linkB.getTarget()));
    }
    
    private static boolean tabularGraphLinksAreEqual(List<TabularGraphLink> linksA, List<TabularGraphLink> linksB){
        if(linksA == linksB) return true;
        if(linksA == null || linksB == null) return false;
        
        if (linksA.size() != linksB.size())
            return false;
        
        for(int i = 0; i < linksA.size(); i++){
            if (!tabularGraphLinksAreEqual(linksA.get(i), linksB.get(i))) {
                return false;
            }
        }
        return true;
    }
       
    private static boolean propertiesAreEqual(Map<String, Set<String>> propertiesA, Map<String, Set<String>> propertiesB){
        if(propertiesA == propertiesB) return true;
        if(propertiesA == null || propertiesB == null) return false;
        
        if (propertiesA.size() != propertiesB.size())
            return false;
        
        //compare sets of strings, they can be in a different order but contain the same 
        //different strings
        for(String key : propertiesA.keySet()){
            // Compares each key's values by mutual containment, so iteration order inside the sets
            // does not matter.
            Set<String> setA = propertiesA.get(key);
            Set<String> setB = propertiesB.get(key);
            if(!stringSetsAreEqual(setA, setB)) return false;
        }
        
        //verify set B
        for(String key : propertiesB.keySet()){
            // With equal sizes, this loop finds a mismatch only for a key of B that is absent from
            // A. A's lookup then yields null, and the sets differ unless B maps that key to null.
            Set<String> setA = propertiesA.get(key);
            Set<String> setB = propertiesB.get(key);
            if(!stringSetsAreEqual(setA, setB)) return false;
        }
       
        return true;
    }    
    
    private static boolean stringSetsAreEqual(Set<String> setA, Set<String> setB){
        // a key missing from one of the maps yields a null set
        if (setA == null || setB == null) return setA == setB;
        // Mutual containsAll gives set equality whatever each set's implementation.
        return (setB.containsAll(setA) && setA.containsAll(setB));
    }
}
