/*
 * Hub item descriptor that wraps one tabular transform source. It orders itself among other
 * tabular items by display name.
 */
package com.dalnono.elnero.transforms.tabular.ui.hub;

import com.dalnono.elnero.seeds.ui.HubItemDescriptor;
import com.dalnono.elnero.transform.gen.TransformSource;
import com.dalnono.elnero.transforms.tabular.data.TabularTransformSource;
import com.dalnono.elnero.util.Args;

public class TabularTransformSourceItemDescriptor extends HubItemDescriptor {
    private final TabularTransformSource transformSource;
    
    public TabularTransformSourceItemDescriptor(TabularTransformSource transformSource) {
        Args.notNull(transformSource, "transformSource");
        this.transformSource = transformSource;
    }

    public TabularTransformSource getTransformSource() {
        return transformSource;
    }
    
    /**
     * A fixed value of 50, the same for every instance.
     */
    public int getGroupPosition() {
        return 50;
    }
    
    /**
     * Two tabular items compare by display name with String.compareTo, which is case-sensitive:
     * "Zeta" sorts before "alpha". Any other descriptor type is compared by the superclass rule.
     */
    @Override
    public int compareTo(HubItemDescriptor o) {
        if (o instanceof TabularTransformSourceItemDescriptor) {
            TransformSource other = ((TabularTransformSourceItemDescriptor) o).getTransformSource();
            return transformSource.getDisplayName().compareTo(other.getDisplayName());
        }
        return super.compareTo(o);
    }
}
