/*
 * Shows a modal dialog for one matching destination and source entity pair and remembers the
 * user's answer in module preferences. showMergeOptions fills the panel from stored preferences
 * and, only on OK, writes the panel's choices back and records the do-for-all flag. The getters
 * read the preferences rather than the panel. They return the last stored choice, or the defaults
 * (merge on, skip off, PreferNew) when nothing has been stored.
 */
package com.dalnono.elnero.ui.graph.merge;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.merging.PartMergeStrategy;

import java.util.prefs.Preferences;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.NbPreferences;

public class MergeOptionsController {
    private static final String MERGE_SETTING = "mergeOptionsMergeEnabled";
    private static final String SKIP_SETTING = "mergeOptionsSkipEnabled";
    private static final String STRATEGY_SETTING = "mergeOptionsStrategy";
    
    /**
     * Integer codes stored for the strategy preference; getMergeStrategy and storeSettings must
     * keep the same mapping.
     */
    private static final int STRAT_PREFER_NEW = 0;
    private static final int STRAT_PREFER_OLD = 1;
    private static final int STRAT_REPLACE = 2;
    private static final int STRAT_KEEP_OLD = 3;

    private final GraphID _destGraphID;
    private final GraphID _srcGraphID;
    private final ElneroEntity _srcEntity;
    private final ElneroEntity _destEntity;
    private final int _remaining;
    
    private final Preferences _prefs;
    private boolean _doForAll;

    public MergeOptionsController(GraphID destGraphID, GraphID srcGraphID, final ElneroEntity destEntity, ElneroEntity srcEntity, int remaining) {
        _destGraphID = destGraphID;
        _srcGraphID = srcGraphID;
        _destEntity = destEntity;
        _srcEntity = srcEntity;
        _remaining = remaining;
        
        _prefs = NbPreferences.forModule(MergeOptionsPanel.class);
    }
    
    public boolean showMergeOptions(){
        MergeOptionsPanel panel = new MergeOptionsPanel(_destGraphID, _srcGraphID, _destEntity, _srcEntity, _remaining);
        readSettings(panel);

        NotifyDescriptor nd = new DialogDescriptor(panel, "Entities Match", true, NotifyDescriptor.OK_CANCEL_OPTION, DialogDescriptor.OK_OPTION, null);                
        // Cancelling or closing the dialog returns false, stores nothing and leaves _doForAll as
        // it was.
        if(DialogDescriptor.OK_OPTION.equals(DialogDisplayer.getDefault().notify(nd))){
            storeSettings(panel);
            _doForAll = panel.isDoForAll();
            return true;
        }
        
        return false;
    }
    
    public boolean isDoForAll(){
        return _doForAll;
    }
    
    public boolean isSkipEntity(){
        return _prefs.getBoolean(SKIP_SETTING, false);
    }

    /**
     * The three choices are held in two booleans, and keep-both is the case where neither merge
     * nor skip is set.
     */
    public boolean isKeepBothEntity() {
        return !isMergeEntities() && !isSkipEntity();
    }
    
    public boolean isMergeEntities(){
        return _prefs.getBoolean(MERGE_SETTING, true);
    }

    public PartMergeStrategy getMergeStrategy(){
        int stratNum = _prefs.getInt(STRATEGY_SETTING, STRAT_PREFER_NEW);
        switch(stratNum){
            case STRAT_PREFER_NEW:
                return PartMergeStrategy.PreferNew;
            case STRAT_PREFER_OLD:
                return PartMergeStrategy.PreferOriginal;
            case STRAT_REPLACE:
                return PartMergeStrategy.Replace;
            case STRAT_KEEP_OLD:
                return PartMergeStrategy.KeepOriginal;
            // Unknown stored codes fall back to PreferNew, the same result as the default.
            default:
                return PartMergeStrategy.PreferNew;
        }
    }

    private void readSettings(MergeOptionsPanel panel) {
        // Merge is checked before skip, so if both flags were stored as true the panel opens with
        // merge selected.
        if(isMergeEntities()){
            panel.setMergeEntities();
        }
        else if(isSkipEntity()){
            panel.setSkipEntities();
        }
        else{
            panel.setKeepBothEntities();
        }

        panel.setMergeStrategy(getMergeStrategy());
    }

    private void storeSettings(MergeOptionsPanel panel) {
        boolean isMerge = panel.isMergeEntities();
        boolean isSkip = panel.isSkipEntity();
        _prefs.putBoolean(MERGE_SETTING, isMerge);
        _prefs.putBoolean(SKIP_SETTING, isSkip);

        // Starts at the PreferNew code, so PreferNew, null or any unlisted strategy is stored as
        // 0; Replace, for example, stores 2.
        int stratNum = STRAT_PREFER_NEW;
        PartMergeStrategy strat = panel.getMergeStrategy();
        if(PartMergeStrategy.PreferOriginal.equals(strat)){
            stratNum = STRAT_PREFER_OLD;
        }
        else if(PartMergeStrategy.Replace.equals(strat)){
            stratNum = STRAT_REPLACE;
        }
        else if(PartMergeStrategy.KeepOriginal.equals(strat)){
            stratNum = STRAT_KEEP_OLD;
        }
        
        _prefs.putInt(STRATEGY_SETTING, stratNum);
    }
}
