package com.dalnono.elnero.util.ui.actions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An extra attribute (e.g. key "description") for the layer registration of an action or window.
 * The value goes into the layer entry of the annotated class.
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface ActionSupplemental {

    String key();

    String value();
}
