package com.dalnono.elnero.typing.editing.form;

import java.awt.Container;

/**
 * Makes the container for a group of inputs; an empty name asks for an untitled group.
 */
interface GroupFactory {
    /**
     * Package-private, so only the form package makes groups through it.
     */
    Container createGroup(String name, String displayName, String description);
}
