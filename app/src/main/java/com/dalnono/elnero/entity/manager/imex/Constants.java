/*
 * Holds the descriptor property keys through which the import and export wizard pages pass files,
 * entity lists, the registry and categories to each other.
 */
package com.dalnono.elnero.entity.manager.imex;

/**
 * Wizard specific keys.
 */
class Constants {
    public static final String BROWSE_DIR = "browseDir";
    public static final String SELECTED_FILE = "selectedFile";
    public static final String ALL_ENTITIES = "allEntities";
    public static final String SELECTED_ENTITIES = "selectedEntities";
    public static final String ENTITY_REGISTRY = "registry";
    public static final String SELECTED_CATEGORY = "entityCategory";
    public static final String ALL_CATEGORIES = "categories";
}
