/*
 * Reads and writes the EntityLabelMax settings through NetBeans module preferences, caching each
 * value on its enum constant so that preferences are read at most once per constant. Setters write
 * and refresh labels only when the value really changes. The refresh walks every node of every
 * open graph editor and asks each inflated LightweightEntityRealizer that has labels to rebuild
 * them.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.ui.graph.GraphView;

import java.util.prefs.Preferences;

import org.openide.util.NbPreferences;
import org.openide.windows.TopComponent;

import dalrarel.A.A.E;
import dalrarel.A.A.Y;
import dalrarel.A.J.BA;
import dalrarel.A.J.SA;

public class EntityLabelOptions {
    public static boolean isEnabled(EntityLabelMax option){
        Boolean enabled = option.isEnabled();
        if(enabled == null){
            // When no preference is stored, the cap counts as enabled.
            enabled = getPrefs().getBoolean(option.getEnabledPreferenceName(), true);
            option.setEnabled(enabled);
        }
        return enabled;
    }
    
    public static void setEnabled(EntityLabelMax option, boolean enabled){
        Boolean oldEnabled = option.isEnabled();
        // A null cache counts as a change, so the first call always persists the value; otherwise
        // the cached Boolean is unboxed and compared by value.
        if(oldEnabled == null || oldEnabled != enabled){
            option.setEnabled(enabled);
            getPrefs().putBoolean(option.getEnabledPreferenceName(), enabled);
            updateLabels();
        }
    }
    
    public static int getMaxLength(EntityLabelMax option){
        Integer max = option.getMax();
        if(max == null){
            max = getPrefs().getInt(option.getMaxPreferenceName(), option.getDefaultMax());
            option.setMax(max);
        }
        return max;
    }

    public static void setMaxLength(EntityLabelMax option, int max){
        Integer oldMax = option.getMax();
        // Unboxing compares the values numerically, so a cached 50 and a new 50 cause neither a
        // write nor a refresh.
        if(oldMax == null || oldMax != max){
            option.setMax(max);
            getPrefs().putInt(option.getMaxPreferenceName(), max);
            updateLabels();
        }
    }
    
    private static Preferences getPrefs(){
        return NbPreferences.forModule(EntityLabelOptions.class);
    }
    
    /**
     * Runs after every persisted change, so its cost grows with the number of nodes across all
     * open editors.
     */
    private static void updateLabels() {
        for(TopComponent tc : GraphEditorRegistry.getDefault().getOpen()){
            GraphView graphView = tc.getLookup().lookup(GraphView.class);
            SA viewGraph = graphView.getViewGraph();
            E nc = viewGraph.¤();
            // The cursor from viewGraph.¤() is read with B() and advanced with next() for as long
            // as ok() holds.
            while(nc.ok()){
                Y node = nc.B();
                BA realizer = viewGraph.f(node);
                if(realizer instanceof LightweightEntityRealizer){
                    LightweightEntityRealizer ler = (LightweightEntityRealizer) realizer;
                    if(ler.isInflated() && ler.labelCount() > 0){
                        ler.updateLabels();
                    }
                }
                nc.next();
            }
        }
    }
}
