package com.dalnono.elnero.core;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The cached flags of a part before anything has filled them. */
public class GenericPartTest {

    @Test
    public void newPartHasNoAttachments() {
        assertFalse(new GenericEntity(EntityID.create(), "elnero.Person").hasAttachments());
    }
}
