/*
 * An in-memory link registry pre-filled with the manual and transform link specs on construction.
 */
package com.dalnono.elnero.entity.registry;

import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.entity.api.ElneroLinkSpec;

public class DefaultLinkRegistry extends LinkRegistry.Memory
{
    public DefaultLinkRegistry()
    {
        init();
    }
    
    private void init()
    {
        put(ElneroLinkSpec.getManualSpec());
        put(ElneroLinkSpec.getTransformSpec());
    }
}
