/*
 * Compile-time constants, so their values are inlined wherever they are read.
 */
package com.dalnono.elnero.util;

public class ProductType {
    public static final boolean IS_FREE_VERSION = false;
    public static final boolean IS_DEMO_VERSION = false;
    public static final boolean IS_SEEDS_READONLY = false;
    public static final boolean IS_XL = true;
}
