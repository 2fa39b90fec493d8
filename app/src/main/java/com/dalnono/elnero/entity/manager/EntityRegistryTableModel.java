/*
 * Shows the entity registry as a table with one row per spec and one column per attribute. The
 * constructor copies the registry's current specs into the rows and listens for registry events.
 * Any add, remove or update rebuilds every row from the registry, not just the changed one.
 * getValueFor maps each column index to an attribute of a row's spec.
 */
package com.dalnono.elnero.entity.manager;

import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.descriptor.RegistryEvent;
import com.dalnono.elnero.typing.descriptor.RegistryListener;
import com.dalnono.elnero.util.ui.table.RowTableModel;

import java.awt.Image;
import java.util.ArrayList;

import org.openide.util.WeakListeners;

class EntityRegistryTableModel extends RowTableModel<ElneroEntitySpec>
{
    /**
     * Header order matches the column indexes used by getColumnClass and getValueFor; the empty
     * first header sits over the icon column.
     */
    public final static String[] Columns = new String[]
    {
        "",
        "Display name",
        "Description",
        "Type",
        "Value property",
        "Default value"
    };

    private EntityRegistry _registry;
    /**
     * Kept as a field because the registry only gets a weak wrapper, so this strong reference
     * keeps the listener alive exactly as long as the model.
     */
    private RegistryListener _listener;

    public EntityRegistryTableModel(EntityRegistry entityRegistry)
    {
        // The rows are a copy, so registry changes reach the table only through refresh.
        super(Columns, new ArrayList<ElneroEntitySpec>(entityRegistry.getAll()));
        _registry = entityRegistry;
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
        // WeakListeners lets the registry drop the listener once the model is garbage collected,
        // instead of keeping the model alive.
        _registry.addRegistryListener(
                WeakListeners.create(RegistryListener.class, _listener, _registry));
    }
    
     @Override
    public Class<?> getColumnClass(int columnIndex)
    {
        // Only column 0 holds an icon; every other column is reported as text.
        if(columnIndex == 0)
            return Image.class;
        else
            return String.class;
    }

    public void refresh()
    {
        // Rebuilds the whole row list from a new snapshot of the registry, so added, removed and
        // updated specs all show up alike.
        setRows(new ArrayList<ElneroEntitySpec>(_registry.getAll()));
    }

    public Object getValueFor(ElneroEntitySpec descriptor, int column)
    {
        switch (column)
        {
            case 0:
                return descriptor.getIcon(16);
            case 1:
                return descriptor.getDisplayName();
            case 2:
                return descriptor.getDescription();
            case 3:
                return descriptor.getTypeName();
            case 4:
                DisplayDescriptor valueDesc = descriptor.getValueProperty();
                return valueDesc == null ? "<none>" : valueDesc.getDisplayName();
            case 5:
                valueDesc = descriptor.getValueProperty();
                return valueDesc == null ? "<none>" : valueDesc.getDefaultValue();
        }

        // Any column index outside 0 to 5 gives null.
        return null;
    }
}
