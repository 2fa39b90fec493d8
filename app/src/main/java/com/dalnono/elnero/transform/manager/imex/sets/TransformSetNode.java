/*
 * A leaf tree node that shows one TransformSet in the import/export selection tree. The set and
 * the node itself are put into the node's lookup. Selection changes are passed on to the owning
 * TransformSetConfig, so ticking or unticking the node adds the set to, or removes it from, the
 * config's selection.
 */
package com.dalnono.elnero.transform.manager.imex.sets;

import com.dalnono.elnero.importexport.ConfigNode;
import com.dalnono.elnero.transform.descriptor.TransformSet;

import java.awt.Image;

import org.openide.nodes.Children;
import org.openide.util.ImageUtilities;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

class TransformSetNode extends ConfigNode {
    private TransformSetConfig _config;

    /**
     * The private constructor runs first, so _config is still null while it sets up the lookup and
     * the display name. It is assigned only after that.
     */
    public TransformSetNode(TransformSetConfig config, TransformSet set, TransformSetExistInfo existInfo) {
        this(set, new InstanceContent(), existInfo);
        _config = config;
    }

    /**
     * The lookup is backed by the InstanceContent. Adding the set here is what lets
     * setSelectedNonRecursive find it again later through getLookup.
     */
    private TransformSetNode(TransformSet set, InstanceContent content, TransformSetExistInfo existInfo) {
        super(Children.LEAF, new AbstractLookup(content));
        content.add(set);
        content.add(this);
        
        String displayName = set.getName();
        // With no existInfo (null), the marker is never added. Otherwise, for example, a set named
        // "Web" that already exists is shown as "<exist> Web".
        if(existInfo != null && existInfo.exist(set)) {
            displayName = "<exist> " + displayName;
        }
        setDisplayName(displayName);
        setShortDescription(set.getDescription());
    }

    @Override
    public void setSelectedNonRecursive(Boolean selected) {
        // The config is only told about real changes, so selecting a node that is already selected
        // does not call select again.
        if(!isSelected().equals(selected)){
            super.setSelectedNonRecursive(selected);
            
            TransformSet set = getLookup().lookup(TransformSet.class);
            if(selected){
                _config.select(set);
            }
            else {
                _config.unselect(set);
            }
        }
    }

    @Override
    public Image getIcon(int type) {
        return ImageUtilities.loadImage(
                "com/dalnono/elnero/transform/manager/sets/TransformSet.png");
    }
}
