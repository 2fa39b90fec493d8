/*
 * Leaf node for one entity spec in the import/export tree. It shows the spec's display name and
 * description, marks specs that are already registered when an existence check is given, and keeps
 * its SelectableEntitySpec flag in step with the node selection. The icon comes from the spec at a
 * size matched to the requested icon type.
 */
package com.dalnono.elnero.entity.manager.imex;

import com.dalnono.elnero.importexport.ConfigNode;

import java.awt.Image;
import java.beans.BeanInfo;

import org.openide.nodes.Children;
import org.openide.util.ImageUtilities;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

class EntitySpecNode extends ConfigNode {
    public EntitySpecNode(SelectableEntitySpec spec, EntityExistInfo existInfo) {
        this(spec, new InstanceContent(), existInfo);
    }

    private EntitySpecNode(SelectableEntitySpec spec, InstanceContent ic, EntityExistInfo existInfo) {
        super(Children.LEAF, new AbstractLookup(ic));
        ic.add(spec);
        ic.add(this);
        String dispName = spec.getEntitySpec().getDisplayName();
        // existInfo is null when existence checking is off, and then no display name is prefixed.
        if(existInfo != null && existInfo.exist(spec.getEntitySpec())) {
            dispName = "<exist> " + dispName;
        }
        setDisplayName(dispName);
        setShortDescription(spec.getEntitySpec().getDescription());
        setSelectedNonRecursive(spec.isSelected());
    }

    @Override
    public void setSelectedNonRecursive(Boolean selected) {
        // As in CategoryNode, acts only when the state changes, updating both the node and the
        // model flag.
        if(!isSelected().equals(selected)) {
            super.setSelectedNonRecursive(selected);
            getLookup().lookup(SelectableEntitySpec.class).setSelected(selected);
        }
    }

    @Override
    public Image getIcon(int type) {
        SelectableEntitySpec entity = getLookup().lookup(SelectableEntitySpec.class);
        // 48 is used for any type other than the 16x16 and 32x32 color or mono types.
        int iconSize = 48;
        if(type == BeanInfo.ICON_COLOR_16x16 || type == BeanInfo.ICON_MONO_16x16)
            iconSize = 16;
        else if(type == BeanInfo.ICON_COLOR_32x32 || type == BeanInfo.ICON_MONO_32x32)
            iconSize = 32;
        
        Image icon = entity.getEntitySpec().getIcon(iconSize);
        // The bundled entity image is used when the spec has no icon of that size.
        if(icon == null)
            icon = ImageUtilities.loadImage("com/dalnono/elnero/entity/manager/resources/Entity.png");
        return icon;
    }
}
