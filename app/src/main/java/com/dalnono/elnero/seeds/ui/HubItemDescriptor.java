/*
 * Hub list item whose natural order is ascending by group position.
 */
package com.dalnono.elnero.seeds.ui;

public abstract class HubItemDescriptor implements Comparable<HubItemDescriptor> {

    public abstract int getGroupPosition();

    @Override
    public int compareTo(HubItemDescriptor o) {
        // The difference in group positions gives the order: for positions 2 and 5 the result is
        // -3, so the item at position 2 sorts first.
        return getGroupPosition() - o.getGroupPosition();
    }
}
