/*
 * A leaf tree node for one transform descriptor in the import selection tree. The descriptor and
 * the node itself are put into its lookup. Ticking or unticking the node calls select or unselect
 * on the owning TransformConfig, and TransformConfig.nodeToType reads the descriptor back from
 * that same lookup.
 */
package com.dalnono.elnero.transform.manager.imex.transforms;

import com.dalnono.elnero.importexport.ConfigNode;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;

import java.awt.Image;

import org.openide.nodes.Children;
import org.openide.util.ImageUtilities;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

class TransformNode extends ConfigNode {
    private TransformConfig _config;

    /**
     * _config is assigned only after the private constructor has finished, so it is null while the
     * lookup and labels are being set up.
     */
    public TransformNode(TransformConfig config, TransformDescriptor transform, TransformExistInfo existInfo) {
        this(transform, new InstanceContent(), existInfo);
        _config = config;
    }

    private TransformNode(TransformDescriptor transform, InstanceContent content, TransformExistInfo existInfo) {
        super(Children.LEAF, new AbstractLookup(content));
        content.add(transform);
        content.add(this);
        
        // Uses the descriptor's display name, not its internal name, and prefixes "<exist> " only
        // when an existInfo is given and reports the transform as installed.
        String displayName = transform.getDisplayName();
        if(existInfo != null && existInfo.exist(transform)) {
            displayName = "<exist> " + displayName;
        }
        setDisplayName(displayName);
        setShortDescription(transform.getDescription());
    }

    @Override
    public void setSelectedNonRecursive(Boolean selected) {
        // The call goes through only on a real change, so the config is never asked to select a
        // transform that is already selected or to unselect one that is not.
        if(!isSelected().equals(selected)){
            super.setSelectedNonRecursive(selected);
            
            TransformDescriptor transform = getLookup().lookup(TransformDescriptor.class);
            if(selected){
                _config.select(transform);
            }
            else {
                _config.unselect(transform);
            }
        }
    }

    @Override
    public Image getIcon(int type) {
        // Every transform node shows the same icon, loaded from the classpath.
        return ImageUtilities.loadImage(
                "com/dalnono/elnero/transform/finder/wizard/Transform.png");
    }
}
