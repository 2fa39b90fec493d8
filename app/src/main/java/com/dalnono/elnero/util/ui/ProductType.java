package com.dalnono.elnero.util.ui;

/**
 * Holds a compile-time flag that marks the build as the free edition.
 */
public class ProductType {
    public static final boolean IS_FREE_VERSION = true;
     
}
