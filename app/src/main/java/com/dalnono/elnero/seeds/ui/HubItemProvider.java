/*
 * Supplies the hub item descriptors that are to be shown.
 */
package com.dalnono.elnero.seeds.ui;

import java.util.List;

public interface HubItemProvider {
    List<HubItemDescriptor> getItems();
}
