/*
 * Shows every category but only items whose entity specification is flagged as a toolbox item.
 */
package com.dalnono.elnero.entity.manager.palette;

import com.dalnono.elnero.entity.manager.data.EntityDataObject;

import org.netbeans.spi.palette.PaletteFilter;
import org.openide.util.Lookup;

class EntityPaletteFilter extends PaletteFilter {
    @Override
    public boolean isValidCategory(Lookup lookup) {
        return true;
    }

    @Override
    public boolean isValidItem(Lookup lookup) {
        // Assumes each item's lookup holds an EntityDataObject.
        EntityDataObject dob = lookup.lookup(EntityDataObject.class);
        return dob.getEntitySpec().isToolboxItem();
    }
}
