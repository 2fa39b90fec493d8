/*
 * Rebuilds a graph's links from scratch for a chosen connectivity mode. createLinks first removes
 * every existing link, then sorts the entities by their first column index. Each mode walks that
 * ordered list, builds DefaultTabularGraphLink objects, numbers them and adds them with putLink.
 * MANUAL, null or any other value without a branch leaves the graph with no links after the clear.
 */
package com.dalnono.elnero.graph.table.io.links;

import com.dalnono.elnero.graph.table.TabularGraph;
import com.dalnono.elnero.graph.table.TabularGraphEntity;
import com.dalnono.elnero.graph.table.TabularGraphLink;
import com.dalnono.elnero.graph.table.io.impl.DefaultTabularGraphLink;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LinkConnector {

    /**
     * For three entities A, B, C in column order: SEQUENTIAL gives A-B and B-C, TREE gives A-B and
     * A-C, FULLY_MESHED gives all six ordered pairs, and SEQUENTIAL_TREE gives A-B, A-C and B-C.
     */
    public void createLinks(final TabularGraph tabularGraph, final ConnectivityOptions connectivity) {
        clearLinks(tabularGraph);
        List<TabularGraphEntity> entities = getOrderedEntitiesList(tabularGraph);

        if (connectivity == ConnectivityOptions.TREE) {
            // An empty entity list creates no links, as in the other modes. The first entity by
            // column order is the hub, so n entities give n-1 links indexed 1..n-1.
            TabularGraphEntity source = entities.isEmpty() ? null : entities.get(0);
            for (int i = 1; i < entities.size(); i++) {
                TabularGraphEntity target = entities.get(i);
                DefaultTabularGraphLink link = new DefaultTabularGraphLink(source, target);
                link.setIndex(i);
                tabularGraph.putLink(link);
            }
        } else if (connectivity == ConnectivityOptions.FULLY_MESHED) {
            clearLinks(tabularGraph);
            
            int linkCounter = 0;
            
            // Every ordered pair except self-links is linked, so both A-B and B-A appear, and
            // links are indexed 1 to n x (n-1).
            for (int i = 0; i < entities.size(); i++) {
            TabularGraphEntity source = entities.get(i);
                for (int k = 0; k < entities.size(); k++) {
                    
                    if (k == i) {
                        continue;
                    } 
                    TabularGraphEntity target = entities.get(k);
                    
                    DefaultTabularGraphLink link = new DefaultTabularGraphLink(source, target);
                    linkCounter++;
                    link.setIndex(linkCounter);
                    
                    tabularGraph.putLink(link);
                }
            }
        }else if (connectivity == ConnectivityOptions.SEQUENTIAL) {
            // Links each entity to its successor in column order, giving n-1 links indexed 1 to
            // n-1; fewer than two entities give none.
            for (int i = 1; i < entities.size(); i++) {
                TabularGraphEntity source = entities.get(i - 1);
                TabularGraphEntity target = entities.get(i);
                DefaultTabularGraphLink link = new DefaultTabularGraphLink(source, target);
                link.setIndex(i);
                tabularGraph.putLink(link);
            }
        }else if (connectivity == ConnectivityOptions.SEQUENTIAL_TREE) {
            // Starts at 0, so for three entities the indices are 0, 1, 2, unlike the 1-based
            // counting of the other modes.
            int linkIndex = 0;
            
            
            for (int i = 0; i < entities.size(); i++) {
                
                // j starts after i, so each unordered pair is linked once, from the earlier column
                // to the later.
                for (int j = i+1; j < entities.size(); j++) {
                    TabularGraphEntity source = entities.get(i);
                    TabularGraphEntity target = entities.get(j);
                    DefaultTabularGraphLink link = new DefaultTabularGraphLink(source, target);
                    
                    link.setIndex(linkIndex++);
                    tabularGraph.putLink(link);
                }
                
                
            }
        }
    }

    private void clearLinks(final TabularGraph tg) {
        // Iterating a copy keeps the loop independent of removeLink altering the collection
        // returned by getLinks.
        for (TabularGraphLink link : new ArrayList<>(tg.getLinks())) {
            tg.removeLink(link);
        }
    }

    // Entities sorted by their first column index.
    private List<TabularGraphEntity> getOrderedEntitiesList(final TabularGraph tg) {
        // Sorting acts on this copy, not on the collection returned by getEntities.
        List<TabularGraphEntity> entities = new ArrayList<>(tg.getEntities());
        Collections.sort(entities, new Comparator<TabularGraphEntity>() {

            @Override
            public int compare(TabularGraphEntity o1, TabularGraphEntity o2) {
                // Reads element 0, so each entity needs at least one column; ties keep their
                // getEntities order because Collections.sort is stable.
                return new Integer(o1.getColumns()[0]).compareTo(o2.getColumns()[0]);
            }
        });
        return entities;
    }

}
