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
 * The property filter of a machine with numeric bounds: an entity without the property is left out, and an
 * or-equal bound alone compares numbers.
 */
public class PropertyFilterTest {

    private static Payloads.EntityFilter filter(String bound, Object value) {
        GraphID graphID = GraphID.create();
        AutomationContext ctx = (AutomationContext) Proxy.newProxyInstance(PropertyFilterTest.class.getClassLoader(),
                new Class<?>[]{AutomationContext.class},
                (proxy, method, args) -> "getTargetGraphID".equals(method.getName()) ? graphID : null);
        PropertyFilter filter = new PropertyFilter();
        filter.putProperty("property", "count");
        filter.putProperty(bound, value);
        return filter.createEntityFilter(ctx, false);
    }

    @Test
    public void entityWithoutThePropertyFailsALowerBoundOfZero() {
        Payloads.EntityFilter entityFilter = filter("moreThan", 0);

        GenericEntity counted = new GenericEntity(EntityID.create(), "elnero.Phrase");
        counted.setValue(new PropertyDescriptor(Integer.class, "count"), 3);
        assertTrue(entityFilter.include(counted));
        assertFalse(entityFilter.include(new GenericEntity(EntityID.create(), "elnero.Phrase")));
    }

    @Test
    public void anOrEqualBoundAloneFiltersByNumber() {
        Payloads.EntityFilter entityFilter = filter("equalOrMoreThan", 50);
        GenericEntity small = new GenericEntity(EntityID.create(), "elnero.Phrase");
        small.setValue(new PropertyDescriptor(Integer.class, "count"), 3);
        GenericEntity large = new GenericEntity(EntityID.create(), "elnero.Phrase");
        large.setValue(new PropertyDescriptor(Integer.class, "count"), 50);
        assertFalse(entityFilter.include(small));
        assertTrue(entityFilter.include(large));
    }
}
