/*
 * Lets an object decide whether it matches a quick-filter text.
 */
package com.dalnono.elnero.util.ui.outline;

public interface Filterable {

    boolean match(String filter);
}
