/*
 * Stores the current look-and-feel's raw key/value strings in module preferences and restores them
 * later, and remembers a directory for file choosers. save serializes every key of the default
 * ElneroLAF into one preference entry in properties format. load parses that entry back into the
 * LAF, and reset removes it and resets the LAF. getDir and setDir keep a separate preference that
 * holds the last directory.
 */
package com.dalnono.elnero.util.ui.laf.debug;

import com.dalnono.elnero.util.ui.laf.ElneroLAF;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;
import java.util.Properties;
import java.util.prefs.Preferences;

import org.openide.util.Exceptions;
import org.openide.util.NbPreferences;

public class ElneroLAFDebug {
    private static final String PREF_PROPS = "lafProperties";
    private static final String PREF_DIR = "elnero.laf.debug.dir";
    
    public static void save(){
        try {
           Preferences prefs = NbPreferences.forModule(ElneroLAFDebug.class);
           ElneroLAF laf = ElneroLAF.getDefault();
           Properties properties = new Properties();

           for (String key : laf.getKeys()) {
               String value = laf.getRawString(key);
               properties.put(key, value);
           }

           ByteArrayOutputStream os = new ByteArrayOutputStream();
           // The bytes are in standard properties format, so load can read them back with
           // Properties.load.
           properties.store(os, null);

           prefs.putByteArray(PREF_PROPS, os.toByteArray());
        } catch (Exception e) {
            Exceptions.printStackTrace(e);
        }
    }
    
    public static void load(){
        try {
            Preferences prefs = NbPreferences.forModule(ElneroLAFDebug.class);
            // This is null when save has never run or reset removed the entry, and in that case
            // the LAF is left untouched.
            byte[] bytes = prefs.getByteArray(PREF_PROPS, null);
            if(bytes != null){
                ElneroLAF laf = ElneroLAF.getDefault();
                Properties properties = new Properties();

                properties.load(new ByteArrayInputStream(bytes));

                // The raw entries can be cast to String because Properties.load only yields string
                // keys and values.
                for (Map.Entry entry : properties.entrySet()) {
                    final String key = (String) entry.getKey();
                    final String value = (String) entry.getValue();
                    laf.setRawString(key, value);
                }
            }
        } catch (Exception e) {
            // Parse or LAF errors are only reported, so keys applied before the failure stay
            // applied.
            Exceptions.printStackTrace(e);
        }
    }

    public static void reset(){
        Preferences prefs = NbPreferences.forModule(ElneroLAFDebug.class);
        prefs.remove(PREF_PROPS);
        ElneroLAF.getDefault().reset();
    }
    
    public static File getDir(){
        Preferences prefs = NbPreferences.forModule(ElneroLAFDebug.class);
        String dir = prefs.get(PREF_DIR, null);
        // Without a stored directory it still returns a non-null File, so callers need no null
        // check.
        return (dir != null) ? new File(dir) : new File("");
    }
    
    public static void setDir(File dir){
        Preferences prefs = NbPreferences.forModule(ElneroLAFDebug.class);
        // Storing the absolute path makes the value independent of the working directory when it
        // is read back.
        prefs.put(PREF_DIR, dir.getAbsolutePath());
    }
}
