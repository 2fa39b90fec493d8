package com.dalnono.elnero.automation.actions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalnono.elnero.automation.AutomationContext;
import com.dalnono.elnero.automation.Payloads;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GenericEntity;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.typing.PropertyDescriptor;

import java.lang.reflect.Proxy;

import org.junit.Test;

/**
 * The property filter of a machine with numeric bounds: an entity without the property is left out.
 */
public class PropertyFilterTest {

    @Test
    public void entityWithoutThePropertyFailsALowerBoundOfZero() {
        GraphID graphID = GraphID.create();
        AutomationContext ctx = (AutomationContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AutomationContext.class},
                (proxy, method, args) -> "getTargetGraphID".equals(method.getName()) ? graphID : null);
        PropertyFilter filter = new PropertyFilter();
        filter.putProperty("property", "count");
        filter.putProperty("moreThan", 0);
        Payloads.EntityFilter entityFilter = filter.createEntityFilter(ctx, false);

        GenericEntity counted = new GenericEntity(EntityID.create(), "elnero.Phrase");
        counted.setValue(new PropertyDescriptor(Integer.class, "count"), 3);
        assertTrue(entityFilter.include(counted));
        assertFalse(entityFilter.include(new GenericEntity(EntityID.create(), "elnero.Phrase")));
    }
}
