/*
 * Stores in NetBeans module preferences which edge count sets ball sizes, reading EDGES_IN when
 * nothing is saved. BallNodeRealizer reads it each time it sizes a node.
 */
package com.dalnono.elnero.view.ball;

import java.util.prefs.Preferences;

import org.openide.util.NbPreferences;

public class BallViewOptions
{
    public static final int EDGES_IN = 0;
    public static final int EDGES_OUT = 1;
    public static final int EDGES_ALL = 2;
    
    public static final String EDGES_FOR_SIZE = "edgesToUseForSize";

    public static int getEdgesUsedForSize()
    {
        Preferences preferences = getPreferences();
        
        return preferences.getInt(EDGES_FOR_SIZE, EDGES_IN);
    }

    public static void setEdgesUsedForSize(int newVal)
    {
       Preferences preferences = getPreferences();
       
       // Stores any int as given; values other than EDGES_OUT and EDGES_ALL are sized like
       // EDGES_IN.
       preferences.putInt(EDGES_FOR_SIZE, newVal);
    }
    
    private static Preferences getPreferences()
    {
        return NbPreferences.forModule(BallViewOptions.class);
    }
}
