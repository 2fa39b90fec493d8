/*
 * Provides menu items for a selection of entities in a graph, using a factory registered in the
 * global lookup or else a default one.
 */
package com.dalnono.elnero.transform.runner;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.transform.runner.impl.DefaultTransformMenuFactory;
import com.dalnono.elnero.util.ui.menu.MenuViewItem;

import java.util.Comparator;
import java.util.Set;

import org.openide.util.Lookup;

public abstract class TransformMenuFactory {
    public static TransformMenuFactory getDefault() {
        TransformMenuFactory factory = Lookup.getDefault().lookup(TransformMenuFactory.class);
        if(factory == null)
            factory = new DefaultTransformMenuFactory();
        return factory;
    }
    
    public abstract MenuViewItem[] getMenuItems(GraphID graphID, Set<EntityID> entities);
    
    public static class DisplayAscendingComparator implements Comparator<MenuViewItem>{
        public int compare(MenuViewItem o1, MenuViewItem o2) {
            // String.compareTo makes the order case-sensitive, with uppercase letters before
            // lowercase.
            return o1.getDisplayName().compareTo(o2.getDisplayName());
        }
    }
}
