/*
 * Provides the menu items offered for a set of entities in a graph. getDefault returns the
 * implementation registered in the global Lookup or, when none is registered, a new
 * DefaultMachineMenuFactory on each call.
 */
package com.dalnono.elnero.automation.view.startup;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.util.ui.menu.MenuViewItem;

import java.util.Collection;
import java.util.Comparator;

import org.openide.util.Lookup;

public abstract class MachineMenuFactory {
    public static MachineMenuFactory getDefault(){
        MachineMenuFactory factory = Lookup.getDefault().lookup(MachineMenuFactory.class);
        if(factory == null){
            factory = new DefaultMachineMenuFactory();
        }
        return factory;
    }
    
    public abstract MenuViewItem[] getMenuItems(GraphID graphID, Collection<EntityID> entities);
    
    /**
     * Orders items by display name using case-sensitive String.compareTo.
     */
    public static class DisplayAscendingComparator implements Comparator<MenuViewItem> {
        @Override
        public int compare(MenuViewItem o1, MenuViewItem o2) {
            return o1.getDisplayName().compareTo(o2.getDisplayName());
        }
    }
}
