/*
 * Four distinct int constants, 0 through 3, that name link fields by number.
 */
package com.dalnono.elnero.graph.store.data.sort;

public class LinkSortField {
    public static final int 
            DISPLAY_STRING = 0,
            INSPECT = 1,
            SOURCE = 2,
            TARGET = 3;
}
