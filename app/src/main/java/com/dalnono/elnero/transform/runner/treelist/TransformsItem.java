/*
 * Serves as the fixed top-level "Transforms" category of the run tree, holding transform sets and
 * single transform run items as children and showing one shared icon. canRun always reports false,
 * yet run still collects every transform reachable one level down and filters it through
 * RunWithAllFilter. When entities and transforms remain, run logs an analytics event tied to the
 * root component and then submits the batch as a direct run.
 */
package com.dalnono.elnero.transform.runner.treelist;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.runregistry.item.AbstractRunCategoryItem;
import com.dalnono.elnero.runregistry.item.RunProviderItem;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.runner.TransformRequestProcessor;
import com.dalnono.elnero.transform.runner.analytics.RunTransformEvent;
import com.dalnono.elnero.transform.runner.api.TransformRunOrigin;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;

import org.openide.util.ImageUtilities;

public class TransformsItem extends AbstractRunCategoryItem {
    private final List<? extends RunProviderItem> _children;
    private static final String ICON_PATH = "com/dalnono/elnero/transform/manager/resources/";
    /**
     * Loaded once when the class initialises and shared by every instance.
     */
    private final static Icon TRANSFORM_ICON = ImageUtilities.loadImageIcon(ICON_PATH + "Transform.png", true);
    /**
     * Used only by the analytics event sent from run.
     */
    private final String rootComponent;

    public TransformsItem(List<? extends RunProviderItem> children, String rootComponent) {
        _children = children;
        this.rootComponent = rootComponent;
    }

    public List<? extends RunProviderItem> getChildren() {
        return Collections.unmodifiableList(_children);
    }

    @Override
    public String getName() {
        // With the fixed display name this always yields "elnero.builtin.Transforms".
        return "elnero.builtin."+getDisplayName();
    }

    public String getDisplayName() {
        return "Transforms";
    }

    public Icon getIcon() {
        return TRANSFORM_ICON;
    }

    public String getLafPrefix() {
        return "transforms-item-transforms";
    }
    
    public boolean canRun() {
        return false;
    }    
    
    public void run(GraphID graphID, Set<EntityID> entities) {
        if (!entities.isEmpty()) {
            Set<TransformDefinition> trs = getTransforms();
            trs = RunWithAllFilter.filter(trs);
            if(!trs.isEmpty()) {
                RunTransformEvent.send(trs, rootComponent);
                // Unlike a set run, the origin here is a direct run, and the event above carries
                // the root component rather than a set.
                TransformRequestProcessor.getDefault().runTransforms(trs,
                        null, graphID, entities, true, TransformRunOrigin.fromDirectRun());
            }
        }
    }
    
    /**
     * Flattens one level of the tree. Set children contribute their own run items' non-null
     * definitions, direct run items contribute theirs, and any other item type is ignored.
     */
    Set<TransformDefinition> getTransforms() {
        Set<TransformDefinition> trs = new HashSet<>();
        
        for (RunProviderItem runProviderItem : _children) {
            if(runProviderItem instanceof TransformSetItem) {
                TransformSetItem setItem = (TransformSetItem) runProviderItem;

                for (RunProviderItem transformItem : setItem.getChildren()) {
                    // The cast holds because a set item's children are the TransformRunItem list
                    // it was built with.
                    TransformRunItem transformRunItem = (TransformRunItem) transformItem;
                    TransformDefinition tr = transformRunItem.getTransform();
                    if(tr != null){
                        trs.add(tr);
                    }
                }                
            } else if(runProviderItem instanceof TransformRunItem) {
                trs.add(((TransformRunItem)runProviderItem).getTransform());
            }
        }

        return trs;        
    }
    
}
