/*
 * Adapts a MappingRegistry to a table model whose rows are the registry's mappings sorted by name.
 * The row list is a snapshot, and a registry listener rebuilds it on every add, remove or update.
 * Each rebuild runs on the Swing event thread.
 */
package com.dalnono.elnero.graph.table.ui.manager;

import com.dalnono.elnero.graph.table.MappingRegistry;
import com.dalnono.elnero.graph.table.TabularGraph;
import com.dalnono.elnero.graph.table.io.impl.TabularGraphNameComparator;
import com.dalnono.elnero.typing.descriptor.RegistryEvent;
import com.dalnono.elnero.typing.descriptor.RegistryListener;
import com.dalnono.elnero.util.ui.table.RowTableModel;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

import org.openide.util.WeakListeners;

class MappingRegistryTableModel extends RowTableModel<TabularGraph> {

    public static final String[] Columns = new String[]{"Name", "Description", "Entities", "Links"};
    private final MappingRegistry _registry;
    /**
     * Kept in a field because the registry receives only a weak wrapper; without this strong
     * reference the listener could be collected and updates would stop.
     */
    private final RegistryListener _listener;

    public MappingRegistryTableModel(MappingRegistry registry) {
        super(Columns, getSortedMappings(registry));
        _registry = registry;

        _listener = new RegistryListener() {
            public void typeAdded(RegistryEvent event) {
                refresh();
            }

            public void typeRemoved(RegistryEvent event) {
                refresh();
            }

            public void typeUpdated(RegistryEvent event) {
                refresh();
            }
        };
        // Weak registration lets this model be garbage collected even while the registry stays
        // alive.
        _registry.addListener(WeakListeners.create(RegistryListener.class, _listener, _registry));
    }
    
    private static List<TabularGraph> getSortedMappings(MappingRegistry registry){
        // Sorting a new list leaves the order of the registry's own collection alone.
        List<TabularGraph> sorted = new ArrayList<>(registry.getAll());
        Collections.sort(sorted, new TabularGraphNameComparator());
        return sorted;
    }
    
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return String.class;
    }
    
    /**
     * Registry callbacks may arrive on any thread; off the event thread this blocks until the rows
     * are replaced, so the update is complete when it returns.
     */
    public void refresh(){
        try {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    setRows(getSortedMappings(_registry));
                }
            };
            if(!SwingUtilities.isEventDispatchThread()){
                SwingUtilities.invokeAndWait(r);
            }else{
                r.run();
            }
        } catch (InterruptedException | InvocationTargetException ignore) {
        }
    }

    @Override
    public Object getValueFor(TabularGraph row, int column) {
        switch (column) {
            case 0:
                return row.getName();
            case 1:
                return row.getDescription();
            case 2:
                // Counts rather than contents: a mapping with 4 entities and 2 links shows 4 and
                // 2.
                return row.getEntities().size();
            case 3:
                return row.getLinks().size();
            default:
                return null;
        }
    }
}
