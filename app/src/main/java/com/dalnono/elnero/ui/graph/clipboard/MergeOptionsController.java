/*
 * Shows a modal dialog asking how to handle a source entity that matches a destination entity, and
 * keeps the answer in module preferences. showMergeOptions fills the panel from the stored
 * settings and, on OK, writes the panel's choices back and records the do-for-all flag. The query
 * methods read the preferences directly, so after OK they reflect the new choice and after cancel
 * the earlier one. The merge strategy is stored as an int code that getMergeStrategy and
 * storeSettings translate in opposite directions.
 */
package com.dalnono.elnero.ui.graph.clipboard;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.GraphWrapper;
import com.dalnono.elnero.merging.PartMergeStrategy;

import java.util.prefs.Preferences;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.NbPreferences;

public class MergeOptionsController
{
    private static final String MERGE_SETTING = "mergeOptionsMergeEnabled";
    private static final String SKIP_SETTING = "mergeOptionsSkipEnabled";
    private static final String STRATEGY_SETTING = "mergeOptionsStrategy";

    /**
     * Codes stored under STRATEGY_SETTING; both translation methods must agree on them.
     */
    private static final int STRAT_PREFER_NEW = 0;
    private static final int STRAT_PREFER_OLD = 1;
    private static final int STRAT_REPLACE = 2;
    private static final int STRAT_KEEP_OLD = 3;

    private GraphWrapper _destGraph;
    private GraphWrapper _srcGraph;
    private ElneroEntity _srcEntity;
    private ElneroEntity _destEntity;
    /**
     * Passed only to the panel for display.
     */
    private int _remaining;
    private Preferences _prefs;
    /**
     * Stays false until a dialog is accepted; cancelling does not change it.
     */
    private boolean _doForAll;

    public MergeOptionsController(GraphWrapper destGraph, GraphWrapper srcGraph, ElneroEntity destEntity, ElneroEntity srcEntity, int remaining)
    {
        _destGraph = destGraph;
        _srcGraph = srcGraph;
        _destEntity = destEntity;
        _srcEntity = srcEntity;
        _remaining = remaining;

        // Preferences are looked up for the panel's module, so every controller shares the same
        // stored choice.
        _prefs = NbPreferences.forModule(MergeOptionsPanel.class);
    }
    
    public boolean showMergeOptions()
    {
        MergeOptionsPanel panel = new MergeOptionsPanel(_destGraph, _srcGraph, _destEntity, _srcEntity, _remaining);
        readSettings(panel);
        DialogDescriptor dd = new DialogDescriptor(
                panel,
                "Entities Match",
                true,
                DialogDescriptor.OK_CANCEL_OPTION,
                DialogDescriptor.OK_OPTION,
                null);
        // The descriptor is modal, so notify waits for the user; cancel or closing the dialog
        // returns false and stores nothing.
        if(DialogDescriptor.OK_OPTION.equals(DialogDisplayer.getDefault().notify(dd)))
        {
            storeSettings(panel);
            _doForAll = panel.isDoForAll();
            return true;
        }
        
        return false;
    }
    
    public boolean isDoForAll()
    {
        return _doForAll;
    }

    public boolean isSkipEntity()
    {
        return _prefs.getBoolean(SKIP_SETTING, false);
    }

    public boolean isKeepBothEntity()
    {
        // Keep-both has no stored flag of its own; it is derived as neither merge nor skip.
        return !isMergeEntities() && !isSkipEntity();
    }

    public boolean isMergeEntities()
    {
        // Defaults to true, so the first dialog has merge selected.
        return _prefs.getBoolean(MERGE_SETTING, true);
    }
    
    public PartMergeStrategy getMergeStrategy()
    {
        PartMergeStrategy strategy;
        // For example, a stored 2 gives Replace, while an unknown value such as 7 falls to the
        // default branch and gives PreferNew.
        int strategySetting = _prefs.getInt(STRATEGY_SETTING, STRAT_PREFER_NEW);
        switch(strategySetting)
        {
            case STRAT_PREFER_OLD:
                strategy = PartMergeStrategy.PreferOriginal;
                break;
            case STRAT_REPLACE:
                strategy = PartMergeStrategy.Replace;
                break;
            case STRAT_KEEP_OLD:
                strategy = PartMergeStrategy.KeepOriginal;
                break;
            default:
                strategy = PartMergeStrategy.PreferNew;
                break;
        }

        return strategy;
    }

    private void readSettings(MergeOptionsPanel panel)
    {
        // Merge is tested before skip, so if both stored flags are true, merge is selected,
        // matching isKeepBothEntity.
        if(isMergeEntities())
        {
            panel.setMergeEntities();
        }
        else if(isSkipEntity())
        {
            panel.setSkipEntities();
        }
        else
        {
            panel.setKeepBothEntities();
        }

        PartMergeStrategy strategy = getMergeStrategy();
        panel.setMergeStrategy(strategy);
    }

    private void storeSettings(MergeOptionsPanel panel)
    {
        boolean mergeEnabled = panel.isMergeEntities();
        boolean skipEnabled = panel.isSkipEntity();
        
        _prefs.putBoolean(MERGE_SETTING, mergeEnabled);
        _prefs.putBoolean(SKIP_SETTING, skipEnabled);
        
        // Starts at 0, the STRAT_PREFER_NEW code, so PreferNew and any strategy not matched below
        // are stored as 0.
        int strategySetting = 0;
        PartMergeStrategy strategy = panel.getMergeStrategy();
        if(PartMergeStrategy.PreferOriginal.equals(strategy))
        {
            strategySetting = STRAT_PREFER_OLD;
        }
        else if (PartMergeStrategy.Replace.equals(strategy))
        {
            strategySetting = STRAT_REPLACE;
        }
        else if (PartMergeStrategy.KeepOriginal.equals(strategy))
        {
            strategySetting = STRAT_KEEP_OLD;
        }
        _prefs.putInt(STRATEGY_SETTING, strategySetting);
    }
}
