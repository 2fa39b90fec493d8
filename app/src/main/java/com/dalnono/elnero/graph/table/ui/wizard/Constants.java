/*
 * Holds the property names that the wizard steps use to put shared values on the wizard descriptor
 * and read them back. Each step must write a value under a name before a later step reads it. For
 * example, the mapping step reads the tabular graph, the files and the auto-detect flag, and
 * stores the entity rule. The connectivity step reads and stores the default connectivity options.
 */
package com.dalnono.elnero.graph.table.ui.wizard;

public class Constants {
    public static final String PROP_ENTITY_RULE = "entityMatchingRule";
    public static final String PROP_DEFAULT_CONNECTIVITY_OPTIONS = "defaultConnectivityOptions";
    public static final String PROP_FILES = "files";
    public static final String PROP_GRAPH_ID = "importedGraphID";
    /**
     * Its value is cast to a primitive boolean by the entity mapping step, so it must hold a
     * Boolean before that step runs.
     */
    public static final String PROP_HAS_ENTITIES_BEEN_AUTO_DETECTED = "hasEntitiesbeenAutoDetected";
    public static final String PROP_IS_NEW_GRAPH = "newGraph";
    public static final String PROP_LINK_RULE = "linkMatchingRule";
    public static final String PROP_MC_TABBED_PANE = "mcTabbedPane";
    public static final String PROP_MERGE_GRAPH_OPTION = "showMergeGraphOption";
    public static final String PROP_STRICT_PROPS = "strictProps";
    /**
     * The key for the TabularGraph object that several steps read and change.
     */
    public static final String PROP_TABULAR_GRAPH = "graphTable";
    public static final String PROP_EXPORT_SELECTION = "exportSelection";
    public static final String PROP_EXPORTERS = "exporters";
    public static final String PROP_FILE_EXPORTER = "fileExporter";
    public static final String PROP_FILE_INCLUDE_BOM = "fileIncludeBom";
    public static final String PROP_ENABLE_FILE_BOM_CHECKBOX = "fileBomCheckbox";
    public static final String PROP_REMOVE_DUPLICATES = "removeDuplicates";
    public static final String PROP_SEPARATE_LINKS = "separateLinks";
    public static final String PROP_REMOVE_HIDDEN_PROPERTIES = "removeHiddenProperties";
    public static final String PROP_VIEW_GRAPH = "viewGraph";
    public static final String PROP_TABLE_BUILDER = "tableBuilder";
    public static final String PROP_TABLE_FILES = "importTableFiles";
    public static final String PROP_IMPORT_LINK_FILES = "importLinkFiles";
    
    
    /**
     * Private, so the class holds only constants and cannot be instantiated.
     */
    private Constants() {
    }
}
