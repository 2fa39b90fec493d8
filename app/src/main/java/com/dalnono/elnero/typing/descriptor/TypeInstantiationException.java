/*
 * Checked exception thrown by SpecFactory.createInstance when an instance cannot be built, with an
 * optional message and cause.
 */
package com.dalnono.elnero.typing.descriptor;

public class TypeInstantiationException extends Exception {
    public TypeInstantiationException() {
    }

    public TypeInstantiationException(String message) {
        super(message);
    }

    public TypeInstantiationException(String message, Exception ex) {
        super(message, ex);
    }
}
