/*
 * A leaf node in the import tree that shows one hub seed, prefixing installed ones and using the
 * first granted URL as its short description. It mirrors its checkbox state into the shared
 * HubSeedConfig selection. Both the seed and the node are placed in the node's lookup.
 */
package com.dalnono.elnero.seeds.ui.imex;

import com.dalnono.elnero.importexport.ConfigNode;
import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.HubSeedUrl;

import java.awt.Image;

import org.openide.nodes.Children;
import org.openide.util.ImageUtilities;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

class HubSeedNode extends ConfigNode {
    private HubSeedConfig _config;

    public HubSeedNode(HubSeedConfig config, HubSeedDescriptor seed, HubSeedInstalledInfo existInfo) {
        this(seed, new InstanceContent(), existInfo);
        // _config is set only after the private constructor returns, so nothing in that
        // constructor may use it.
        _config = config;
    }

    private HubSeedNode(HubSeedDescriptor seed, InstanceContent content, HubSeedInstalledInfo existInfo) {
        super(Children.LEAF, new AbstractLookup(content));
        content.add(seed);
        content.add(this);

        String displayName = seed.getDisplayName();
        if(existInfo != null && existInfo.exist(seed)) {
            displayName = "<installed> " + displayName;
        }
        setDisplayName(displayName);
        HubSeedUrl firstUrl = seed.getGrantedHubSeedUrls().isEmpty() ? null :  seed.getGrantedHubSeedUrls().get(0);
        final String shortDescription = firstUrl != null ?  firstUrl.getUrl() : "";
        setShortDescription(shortDescription);
    }

    @Override
    public void setSelectedNonRecursive(Boolean selected) {
        // Only a real change reaches the config, so repeated calls with the same state never
        // select or unselect twice.
        if (!isSelected().equals(selected)) {
            super.setSelectedNonRecursive(selected);
            
            // The seed is taken back from the lookup that the constructor filled.
            HubSeedDescriptor seed = getLookup().lookup(HubSeedDescriptor.class);
            if (selected) {
                _config.select(seed);
            } else {
                _config.unselect(seed);
            }
        }
    }

    @Override
    public Image getIcon(int type) {
        return ImageUtilities.loadImage("com/dalnono/elnero/transform/finder/wizard/TransformSeed.png");
    }

}
