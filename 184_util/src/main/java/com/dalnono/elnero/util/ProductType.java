/*
 * Constant edition flags; ProductRestrictions reads the read-only and XL flags to pick its limits.
 */
package com.dalnono.elnero.util;

public class ProductType {
    public static final boolean IS_FREE_VERSION = true;
    public static final boolean IS_DEMO_VERSION = false;
    public static final boolean IS_SEEDS_READONLY = false;
    public static final boolean IS_XL = false;
}
