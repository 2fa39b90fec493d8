/*
 * Leaf node for one seed in the import/export tree, keeping its check box in step with the owning
 * SeedConfig's selection. The seed and the node sit in the node's lookup, where
 * setSelectedNonRecursive finds the seed to select or unselect.
 */
package com.dalnono.elnero.transform.manager.imex.seeds;

import com.dalnono.elnero.importexport.ConfigNode;
import com.dalnono.elnero.transform.descriptor.TransformSeed;

import java.awt.Image;

import org.openide.nodes.Children;
import org.openide.util.ImageUtilities;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

/**
 * Node representing a single seed.
 *
 * @see SeedConfigNode
 * @see ConfigNode
 *
 *
 */
class SeedNode extends ConfigNode {
    private SeedConfig _config;

    public SeedNode(SeedConfig config, TransformSeed seed, SeedExistInfo existInfo) {
        this(seed, new InstanceContent(), existInfo);

        _config = config;
    }

    private SeedNode(TransformSeed seed, InstanceContent content, SeedExistInfo existInfo) {
        super(Children.LEAF, new AbstractLookup(content));
        content.add(seed);
        content.add(this);

        // With an exist checker, a seed whose URL is already in the repository gets the "<exist> "
        // prefix, and a null checker leaves the name as is.
        String displayName = seed.getDisplayName();
        if(existInfo != null && existInfo.exist(seed))
            displayName = "<exist> " + displayName;
        setDisplayName(displayName);
        setShortDescription(seed.getUrl().toString());
    }
    
    @Override
    public void setSelectedNonRecursive(Boolean selected) {
        // When the requested state equals the current one, neither the node nor the config is
        // changed, so repeated calls cause no extra select or unselect.
        if(!isSelected().equals(selected)) {
            super.setSelectedNonRecursive(selected);
            TransformSeed seed = getLookup().lookup(TransformSeed.class);
            if(selected)
                _config.select(seed);
            else
                _config.unselect(seed);
        }
    }

    @Override
    public Image getIcon(int type) {
        return ImageUtilities.loadImage("com/dalnono/elnero/transform/finder/wizard/TransformSeed.png");
    }
}
