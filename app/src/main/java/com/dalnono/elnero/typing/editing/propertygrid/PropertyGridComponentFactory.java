/*
 * Provides a NetBeans PropertySheet as the editing component and fills it for a given data source.
 * Each update wraps the data, descriptors and groups in a new leaf node, and that node builds its
 * sheet through PropertySheetFactory.
 */
package com.dalnono.elnero.typing.editing.propertygrid;

import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.DisplayDescriptorEnumeration;
import com.dalnono.elnero.typing.GroupDefinitions;
import com.dalnono.elnero.typing.editing.AbstractComponentFactory;

import java.awt.Component;
import java.awt.LayoutManager;

import javax.swing.border.Border;

import org.openide.explorer.propertysheet.PropertySheet;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.Sheet;

public class PropertyGridComponentFactory extends AbstractComponentFactory {

    @Override
    public PropertySheet createEditingComponent() {
        return new PropertySheet();
    }

    @Override
    public void updateEditingComponent(Component component, final DataSource data, final DisplayDescriptorEnumeration descriptors, final GroupDefinitions groups, Border border, LayoutManager layoutManager) {
        // Only PropertySheet components are filled; any other component is left unchanged.
        if (component instanceof PropertySheet) {
            final PropertySheet sheet = (PropertySheet) component;
            // A leaf node has no children, so the sheet shows only this node's properties.
            AbstractNode node = new AbstractNode(Children.LEAF) {

                // AbstractNode calls this when the sheet is first needed, using the data,
                // descriptors and groups captured by this update.
                @Override
                protected Sheet createSheet() {
                    return PropertySheetFactory.getDefault().createSheet(data, descriptors, groups);
                }

            };

            // Replaces whatever nodes the sheet was showing with this single node.
            sheet.setNodes(new Node[]{node});
        }
    }
}
