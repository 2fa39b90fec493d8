/*
 * Holds the tabular import settings as static getters and setters over this module's NetBeans
 * preferences node, so set values persist for later imports and each getter reads the stored value
 * afresh. Defaults apply when a key has never been set: sampling off at rate 10, blank cells
 * ignored, values trimmed, entity limit on at 10000 entities, and links merged. The converter
 * reads these during conversion, so a change takes effect at its next check rather than being
 * fixed when an import starts.
 */
package com.dalnono.elnero.graph.table.io.convert;

import java.util.prefs.Preferences;

import org.openide.util.NbPreferences;

public class TabularGraphImportOptions {
    private static final String SAMPLING_ENABLED = "samplingEnabled";
    private static final String SAMPLING_RATE = "samplingRate";
    private static final String IGNORE_BLANK_CELLS = "ignoreBlankCells";
    private static final String TRIM_VALUES = "trimValues";
    private static final String ENTITY_LIMIT_ENABLED = "entityLimitEnabled";
    private static final String ENTITY_LIMIT = "entityLimit";
    private static final String MERGE_LINKS = "mergeLinks";
    
    public static void setSamplingEnabled(boolean enabled){
        getPreferences().putBoolean(SAMPLING_ENABLED, enabled);
    }
    
    public static boolean isSamplingEnabled(){
        return getPreferences().getBoolean(SAMPLING_ENABLED, false);
    }
    
    public static void setSamplingRate(int rate){
        getPreferences().putInt(SAMPLING_RATE, rate);
    }
    
    /**
     * Used as a modulus on the row index, so a rate of 10 keeps one row in ten.
     */
    public static int getSamplingRate(){
        return getPreferences().getInt(SAMPLING_RATE, 10);
    }
    
    public static void setBlankCellsIgnored(boolean ignoreBlanks){
        getPreferences().putBoolean(IGNORE_BLANK_CELLS, ignoreBlanks);
    }
    
    public static boolean isBlankCellsIgnored(){
        return getPreferences().getBoolean(IGNORE_BLANK_CELLS, true);
    }
    
    public static void setTrimValues(boolean trim){
        getPreferences().putBoolean(TRIM_VALUES, trim);
    }
    
    public static boolean isTrimValues(){
        return getPreferences().getBoolean(TRIM_VALUES, true);
    }
    
    public static void setEntityLimitEnabled(boolean enabled){
        getPreferences().putBoolean(ENTITY_LIMIT_ENABLED, enabled);
    }
    
    public static boolean isEntityLimitEnabled(){
        return getPreferences().getBoolean(ENTITY_LIMIT_ENABLED, true);
    }
    
    public static void setEntityLimit(int rate){
        getPreferences().putInt(ENTITY_LIMIT, rate);
    }
    
    /**
     * Upper bound on entities in the result graph; the converter treats reaching it, not only
     * exceeding it, as the limit.
     */
    public static int getEntityLimit(){
        return getPreferences().getInt(ENTITY_LIMIT, 10000);
    }
    
    public static void setMergeLinks(boolean merge){
        getPreferences().putBoolean(MERGE_LINKS, merge);
    }
    
    public static boolean isMergeLinks(){
        return getPreferences().getBoolean(MERGE_LINKS, true);
    }
    
    private static Preferences getPreferences(){
        return NbPreferences.forModule(TabularGraphImportOptions.class);
    }
}
