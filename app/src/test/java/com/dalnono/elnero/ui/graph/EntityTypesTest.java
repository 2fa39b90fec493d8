package com.dalnono.elnero.ui.graph;

import static com.dalnono.elnero.ui.graph.GraphEditingTest.registry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;

import org.junit.BeforeClass;
import org.junit.Test;

/** The entity types the program ships load into the entity registry and make entities. */
public class EntityTypesTest {

    @BeforeClass
    public static void types() throws Exception {
        GraphEditingTest.userDir();
    }

    @Test
    public void theTypesTheCodeNamesAreInThePalette() throws Exception {
        String[] types = {"elnero.Person", "elnero.Phrase", "elnero.PhoneNumber", "elnero.File", "elnero.Image", "elnero.Device",
            "elnero.URL", "elnero.Domain", "elnero.IPAddress", "elnero.IPv4Address", "elnero.IPv6Address", "elnero.Network",
            "elnero.Netblock", "elnero.NetblockIPv6"};
        for (String type : types) {
            ElneroEntitySpec spec = registry.get(type);
            assertNotNull(type, spec);
            assertTrue(type, spec.isToolboxItem() && spec.isVisible());
            assertNotNull(type, spec.getValueProperty());
            ElneroEntity sample = new EntityFactory.Registry(registry).createInstance(type, true, true);
            assertNotNull(type, InheritanceHelper.getValue(registry, sample));
        }
        // the file drop and the image paste fill the value of these two
        assertEquals("description", registry.get("elnero.File").getValueProperty().getName());
        assertEquals("description", registry.get("elnero.Image").getValueProperty().getName());
        assertEquals(types.length + 1, registry.getAll().size());
    }

    @Test
    public void anUnknownTypeIsMadeFromTheHiddenRootType() throws Exception {
        ElneroEntitySpec root = registry.get(ElneroEntitySpec.ROOT_ENTITY_SPEC);
        assertFalse(root.isVisible() || root.isToolboxItem());
        ElneroEntity entity = new EntityFactory.Registry(registry).createInstance("test.NotShipped", false, true);
        assertEquals("test.NotShipped", entity.getTypeName());
        assertNotNull(entity.getID());
    }

    @Test
    public void anUnknownTypeWithoutTheRootTypeStillGetsAnId() throws Exception {
        ElneroEntity entity = new EntityFactory.Registry(new EntityRegistry.Memory()).createInstance("test.NotShipped", false, true);
        assertEquals("test.NotShipped", entity.getTypeName());
        assertNotNull(entity.getID());
    }
}
