/*
 * Keeps two label-visibility flags, one for manual links and one for transform links, in a lazily
 * created singleton backed by module preferences. The constructor loads both flags once. Each
 * setter updates the in-memory flag, writes the changed key back to preferences and then notifies
 * change listeners, in that order, so a listener that reads a getter already sees the new value.
 */
package com.dalnono.elnero.ui.graph.actions;

import java.util.prefs.Preferences;

import javax.swing.event.ChangeListener;

import org.openide.util.ChangeSupport;
import org.openide.util.NbPreferences;

/**
 * Show/Hide labels setting: to allow the separate setting for manual and transform
 * labels. Show labels for transform labels is false by default.
 */
public class ShowLabels {
    private static ShowLabels _instance;
    /**
     * Index shared by SHOW_LABELS_SETTING and _showLabels, so the two arrays must keep the same
     * order.
     */
    private final int MANUAL = 0;
    private final int TRANSFORM = 1;
    private final String[] SHOW_LABELS_SETTING = new String[] {"showLabelsManual", "showLabelsTransform"};
    private boolean[] _showLabels = new boolean[2];
    private ChangeSupport _changeSupport;
    
    
    private ShowLabels(){
        Preferences settings = NbPreferences.forModule(ShowLabels.class);
        _showLabels[MANUAL] = settings.getBoolean(SHOW_LABELS_SETTING[MANUAL], true);
        // The defaults apply only when no value is stored, so on first run manual labels are shown
        // and transform labels are hidden.
        _showLabels[TRANSFORM] = settings.getBoolean(SHOW_LABELS_SETTING[TRANSFORM], false);  //Off by default for transforms
        
        _changeSupport = new ChangeSupport(this);
    }
    
    public static synchronized ShowLabels instance() {
        if (_instance == null)
            _instance = new ShowLabels();
        return _instance;
    }
    
    public boolean isShowLabelsForManualLinks(){
        return _showLabels[MANUAL];
    }
    
    
    public boolean isShowLabelsForTransformLinks(){
        return _showLabels[TRANSFORM];
    }
    
    
    /**
     * True only when both flags are set; if only one link type shows labels, this returns false.
     */
    public boolean isShowLabelsForAllLinks(){
        return _showLabels[MANUAL] && _showLabels[TRANSFORM];
    }
    
    
    public void setShowLabelsForManualLinks(boolean showLabels){
        // An unchanged value skips both the preference write and the event.
        if (_showLabels[MANUAL]!=showLabels){
            _showLabels[MANUAL] = showLabels;
            updateShowLabelsSetting(MANUAL);
            fireShowLabelsChanged();
        }
    }
    
    
    public void setShowLabelsForTransformLinks(boolean showLabels){
        if (_showLabels[TRANSFORM]!=showLabels){
            _showLabels[TRANSFORM] = showLabels;
            updateShowLabelsSetting(TRANSFORM);
            fireShowLabelsChanged();
        }
    }
    
    
    public void setShowLabelsForAllLinks(boolean showLabels){
        // Compares against the combined state. For example, with manual true and transform false,
        // passing true differs from false, so both flags become true, both keys are written and
        // one event fires.
        if ((_showLabels[MANUAL] && _showLabels[TRANSFORM])!=showLabels){
            _showLabels[MANUAL] = showLabels;
            _showLabels[TRANSFORM] = showLabels;
            updateShowLabelsSetting(MANUAL);
            updateShowLabelsSetting(TRANSFORM);
            fireShowLabelsChanged();
        }
    }
    
    
    public void addChangeListener(ChangeListener listener){
        _changeSupport.addChangeListener(listener);
    }
    
    
    public void removeChangeListener(ChangeListener listener){
        _changeSupport.removeChangeListener(listener);
    }
    
    
    /**
     * linkType must be MANUAL or TRANSFORM, since it picks both the preference key and the flag to
     * store.
     */
    private void updateShowLabelsSetting(int linkType){
        Preferences settings = NbPreferences.forModule(ShowLabels.class);
        settings.putBoolean(SHOW_LABELS_SETTING[linkType], _showLabels[linkType]);
    }
    
    
    private void fireShowLabelsChanged(){
        _changeSupport.fireChange();
    }
}
