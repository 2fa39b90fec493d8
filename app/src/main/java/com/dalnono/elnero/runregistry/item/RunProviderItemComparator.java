package com.dalnono.elnero.runregistry.item;

import java.util.Comparator;

/**
 * Orders run items alphabetically by display name, ignoring case; items without a display name
 * come last.
 */
public class RunProviderItemComparator implements Comparator<RunProviderItem> {

    @Override
    public int compare(RunProviderItem o1, RunProviderItem o2) {
        String name1 = o1.getDisplayName();
        String name2 = o2.getDisplayName();
        if (name1 == null || name2 == null) {
            // A null name sorts after any non-null name, and two null names compare equal.
            return name1 == null ? (name2 == null ? 0 : 1) : -1;
        }
        return name1.compareToIgnoreCase(name2);
    }
}
