/*
 * Placeholder leaf shown when a filter matches no machine; it has fixed text and a fixed style.
 */
package com.dalnono.elnero.automation.treelist;

import com.dalnono.elnero.runregistry.item.AbstractRunProviderItem;

public class NoMachinesItem extends AbstractRunProviderItem {
    @Override
    public String getName() {
        // Gives "elnero.builtin.(No Machines)".
        return "elnero.builtin." + getDisplayName();
    }

    @Override
    public String getDisplayName() {
        return "(No Machines)";
    }

    @Override
    public String getLafPrefix() {
        return "machines-item-empty";
    }
}
