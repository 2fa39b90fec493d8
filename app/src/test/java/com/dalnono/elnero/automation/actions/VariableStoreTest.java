package com.dalnono.elnero.automation.actions;

import static org.junit.Assert.assertEquals;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GenericEntity;
import com.dalnono.elnero.typing.PropertyDescriptor;

import org.junit.Test;

/**
 * Persistent machine variables live on the entity, so they are read back in a later session (for
 * instance from a saved graph) where nothing set them yet.
 */
public class VariableStoreTest {

    @Test
    public void persistentVariableIsReadFromTheEntityWhenNotSetInThisSession() {
        GenericEntity entity = new GenericEntity(EntityID.create(), "elnero.Phrase");
        PropertyDescriptor saved = new PropertyDescriptor(String.class, "test.savedVariable");
        saved.setHidden(true);
        entity.setValue(saved, "kept");

        assertEquals("kept", VariableStore.getValue(null, entity, "test.savedVariable", true));
        assertEquals("none", VariableStore.getValue(null, entity, "test.neverSet", "none", true));
    }
}
