/*
 * Models a named group of transform run items as one category in the run tree, which can open its
 * settings through the transform manager and run all its members together. Running gathers the
 * children's non-null transform definitions into a set and passes that set through
 * RunWithAllFilter. Only if transforms remain and the entity selection is non-empty does it record
 * an analytics event for the set and hand the transforms to the shared request processor, tagged
 * with this set's name as origin.
 */
package com.dalnono.elnero.transform.runner.treelist;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.runregistry.item.AbstractRunCategoryItem;
import com.dalnono.elnero.runregistry.item.RunProviderItem;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.manager.api.TransformManager;
import com.dalnono.elnero.transform.runner.TransformRequestProcessor;
import com.dalnono.elnero.transform.runner.analytics.RunTransformEvent;
import com.dalnono.elnero.transform.runner.api.TransformRunOrigin;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TransformSetItem extends AbstractRunCategoryItem {
    private final String _name;
    private final String _displayName;
    private final List<TransformRunItem> _children;
    private final boolean _hasSettings;
    private final String _lafPrefix;
    private final boolean _isRunnable;

    /**
     * The shorter constructors fall through to the full one, so leaving out the prefix gives the
     * default look-and-feel prefix and leaving out the flag makes the set runnable.
     */
    public TransformSetItem(String name, String displayName, List<TransformRunItem> children, boolean hasSettings) {
        this(name, displayName, children, hasSettings, null);
    }

    public TransformSetItem(String name, String displayName, List<TransformRunItem> children, boolean hasSettings, String lafPrefix) {
        this(name, displayName, children, hasSettings, lafPrefix, true);
    }
    
    public TransformSetItem(String name, String displayName, List<TransformRunItem> children, boolean hasSettings, String lafPrefix, boolean runnable) {
        _name = name;
        _displayName = displayName;
        _children = children;
        _hasSettings = hasSettings;
        // A null prefix becomes "transforms-item-set", so getLafPrefix never returns null.
        _lafPrefix = lafPrefix != null ? lafPrefix : "transforms-item-set";
        _isRunnable = runnable;
    }

    public List<? extends RunProviderItem> getChildren() {
        // The view is read-only but backed by the list passed in, so later changes to that list
        // still show through.
        return Collections.unmodifiableList(_children);
    }

    @Override
    public String getName() {
        // For example, a set named "x" reports "transformset.x", while openSet and the run origin
        // receive the raw "x".
        return "transformset." + _name;
    }

    public String getDisplayName() {
        return _displayName;
    }

    public String getLafPrefix() {
        return _lafPrefix;
    }
    
    public boolean hasSettings() {
        return _hasSettings;
    }
    
    public void showSettings() {
        TransformManager.getDefault().openSet(_name);
    }    
    
    public boolean canRun() {
        return _isRunnable;
    }
    
    public void run(GraphID graphID, Set<EntityID> entities) {
        // An empty entity set ends the run before any filtering, event or request takes place.
        if (!entities.isEmpty()) {
            Set<TransformDefinition> trs = getTransforms();
            trs = RunWithAllFilter.filter(trs);
            if(!trs.isEmpty()) {
                RunTransformEvent.sendAsSet(trs);
                TransformRequestProcessor.getDefault().runTransforms(trs,
                        null, graphID, entities, true, TransformRunOrigin.fromSetRun(_name));
            }
        }
    }
        
    /**
     * Children whose getTransform returns null are skipped, and the HashSet keeps one copy of
     * definitions that are equal to each other.
     */
    Set<TransformDefinition> getTransforms() {
        Set<TransformDefinition> trs = new HashSet<>();
        
        for (TransformRunItem transformRunItem : _children) {
            TransformDefinition tr = transformRunItem.getTransform();
            if(tr != null){
                trs.add(tr);
            }
        }

        return trs;        
    }  
}
