/*
 * Contract for building Swing editing components that show the properties of a DataSource,
 * arranged by group definitions. An implementation creates a fresh component, updates an existing
 * one with new data, border and layout, creates a set of components with optional linked
 * scrolling, or wraps a set in major-group decoration. ComponentFactories returns such
 * implementations.
 */
package com.dalnono.elnero.typing.editing;

import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.DisplayDescriptorEnumeration;
import com.dalnono.elnero.typing.GroupDefinitions;

import java.awt.Component;
import java.awt.LayoutManager;

import javax.swing.border.Border;

public interface ComponentFactory {
    public Component createEditingComponent(DataSource dataSource, DisplayDescriptorEnumeration properties, GroupDefinitions groups);
    
    public Component createEditingComponent(DataSource dataSource, DisplayDescriptorEnumeration properties, GroupDefinitions groups, Border componentBorder, LayoutManager layout);
    
    public Component createEditingComponent();
    
    public void updateEditingComponent(Component component, DataSource dataSource, DisplayDescriptorEnumeration properties, GroupDefinitions groups, Border componentBorder, LayoutManager layout);
    
    public Component[] createEditingComponents(DataSource dataSource, DisplayDescriptorEnumeration properties, GroupDefinitions groups, boolean linkedScroll);
    
    public Component decorateWithMajorGroups(Component[] components, GroupDefinitions groups);
}
