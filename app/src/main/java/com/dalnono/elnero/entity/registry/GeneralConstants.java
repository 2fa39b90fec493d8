/*
 * Shared names for the recently-used category folder and its display label.
 */
package com.dalnono.elnero.entity.registry;

public final class GeneralConstants {
    
    public static final String FAVOURITES_FOLDER_NAME = "RecentlyUsed";
    public static final String FAVOURITES_DISPLAY_NAME = "* Recently Used *";

}
