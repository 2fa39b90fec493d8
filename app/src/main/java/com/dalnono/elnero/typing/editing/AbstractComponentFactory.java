/*
 * A base for ComponentFactory implementations that build an editor in two steps:
 * createEditingComponent makes a bare component, then updateEditingComponent fills it from the
 * data source, descriptors and groups. The shorter overload delegates with a null border and
 * layout. The multi-component and major-group methods return null unless overridden.
 */
package com.dalnono.elnero.typing.editing;

import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.DisplayDescriptorEnumeration;
import com.dalnono.elnero.typing.GroupDefinitions;

import java.awt.Component;
import java.awt.LayoutManager;

import javax.swing.border.Border;

public abstract class AbstractComponentFactory implements ComponentFactory {

    @Override
    public Component createEditingComponent(DataSource input, DisplayDescriptorEnumeration descriptors,
            GroupDefinitions groups) {
        // Passes null border and layout, so updateEditingComponent must accept nulls for both.
        return createEditingComponent(input, descriptors, groups, null, null);
    }

    @Override
    public Component createEditingComponent(DataSource input, DisplayDescriptorEnumeration descriptors,
            GroupDefinitions groups, Border border, LayoutManager layout) {
        // The component is created first and only then filled, so updateEditingComponent always
        // receives a fresh instance on this path.
        Component component = createEditingComponent();
        updateEditingComponent(component, input, descriptors, groups, border, layout);
        return component;
    }

    @Override
    public Component[] createEditingComponents(DataSource input, DisplayDescriptorEnumeration descriptors,
            GroupDefinitions groups, boolean createPrimary) {
        // Returns null, so callers of this base get no component array.
        return null;
    }

    @Override
    public Component decorateWithMajorGroups(Component[] minorGroups, GroupDefinitions groups) {
        return null;
    }

    public abstract Component createEditingComponent();

    public abstract void updateEditingComponent(Component component, DataSource input,
            DisplayDescriptorEnumeration descriptors, GroupDefinitions groups, Border border,
            LayoutManager layout);
}
