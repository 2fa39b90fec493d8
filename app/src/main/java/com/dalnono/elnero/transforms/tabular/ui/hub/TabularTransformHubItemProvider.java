/*
 * Supplies hub entries: each source in the transform source registry becomes one item descriptor,
 * in registry order.
 */
package com.dalnono.elnero.transforms.tabular.ui.hub;

import com.dalnono.elnero.seeds.ui.HubItemDescriptor;
import com.dalnono.elnero.seeds.ui.HubItemProvider;
import com.dalnono.elnero.transform.gen.TransformSourceRegistry;
import com.dalnono.elnero.transforms.tabular.data.TabularTransformSource;

import java.util.List;
import java.util.stream.Collectors;

public class TabularTransformHubItemProvider implements HubItemProvider {
    public List<HubItemDescriptor> getItems() {
        // Every registered source is cast to TabularTransformSource. An entry of any other type
        // makes the cast throw ClassCastException and aborts the whole list.
        return TransformSourceRegistry.getInstance().getAll()
          .stream()
          .map((txSource) -> (TabularTransformSource) txSource)
          .map(TabularTransformSourceItemDescriptor::new)
          .collect(Collectors.toList());
    }
}
