/*
 * Filters discovered icons against the default IconRegistry and imports the ones that are new or,
 * under the REPLACE merging rule, differ from what is stored. getNewAndMerged walks category, then
 * icon name, then size, and decides for each category and name whether to import it. It returns a
 * new IconDiscoveryItems holding only the chosen icons, with the original metadata and context.
 * apply resolves the hub seed name from the context's seed URL, runs the same filter and hands the
 * result to an IconImporter.
 */
package com.dalnono.elnero.customicons.imex;

import com.dalnono.elnero.discovery.DiscoveryContext;
import com.dalnono.elnero.discovery.DiscoveryMergingRules;
import com.dalnono.elnero.discovery.DiscoveryProvider;
import com.dalnono.elnero.imgfactoryapi.IconRegistry;
import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.registry.HubSeedRegistry;
import com.dalnono.elnero.util.IconSize;
import com.dalnono.elnero.util.ImageUtils;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.openide.util.Exceptions;

public class IconDiscoveryProvider implements DiscoveryProvider<IconDiscoveryItems>{
    @Override
    public IconDiscoveryItems getNewAndMerged(IconDiscoveryItems items) {     
        CategorizedIcons icons = items.getIcons();
        // Under any rule other than REPLACE, an icon that already exists is skipped without
        // comparing images.
        DiscoveryMergingRules.IconRule rule = items.getContext().getMergingRules().getIconRule();
        IconRegistry registry = IconRegistry.getDefault();
       
        List<IconRegistryIcon> newIcons = new ArrayList<>();
        // The outer key is the category even though the variable is named nameIconsPair; the inner
        // map is keyed by icon name, then by size.
        for (Map.Entry<String, Map<String, Map<IconSize, Image>>> nameIconsPair : icons.entrySet()) {
            String category = nameIconsPair.getKey();
            Map<String, Map<IconSize, Image>> sizeImageMap = nameIconsPair.getValue();

            for (Map.Entry<String, Map<IconSize, Image>> sizeImageMapEntry : sizeImageMap.entrySet()) {
                String name = sizeImageMapEntry.getKey();
                Map<IconSize, Image> sizeImage = sizeImageMapEntry.getValue();
                
                boolean mustImport = false;
                // The lookup ignores case, so an incoming "tools"/"save" matches an existing
                // "Tools"/"Save" and falls through to the rule check instead of being imported as
                // new.
                if (!registry.existsCaseInsensitive(category, name)) {
                    mustImport = true;
                }     else if(rule.equals(DiscoveryMergingRules.IconRule.REPLACE)){ //replace rule; do image check
                    // The scan stops at the first size that is missing or differs. For example,
                    // with sizes 16 and 32 where 16 matches and 32 is absent, the loop breaks at
                    // 32 and the import decision is made.
                    for(Map.Entry<IconSize, Image> sizeIconEntry: sizeImage.entrySet()){
                        IconSize iconSize = sizeIconEntry.getKey();
                        Image image = sizeIconEntry.getValue();
                        
                        Image oldImage = registry.loadImage(category, name, iconSize, null).orElse(null);
                        // A size that the registry does not have counts as a change.
                        if(oldImage == null){
                            mustImport = true;
                            break;
                        }
                        // Both images are converted to BufferedImage before ImageUtils.equals
                        // compares them.
                        BufferedImage newBuffImg = ImageUtils.createBufferedImage(image);
                        BufferedImage oldBuffImg = ImageUtils.createBufferedImage(oldImage);
                        if (!ImageUtils.equals(newBuffImg, oldBuffImg)) {
                            mustImport = true;
                            break;
                        }
                    }
                }
                if(mustImport){
                    // Once an icon must be imported, all of its sizes are taken, not only the
                    // changed ones.
                    for (Map.Entry<IconSize, Image> sizeIconEntry : sizeImage.entrySet()) {
                        IconSize iconSize = sizeIconEntry.getKey();
                        Image image = sizeIconEntry.getValue();
                        // Each size becomes a separate IconRegistryIcon entry sharing the same
                        // category and name.
                        IconRegistryIcon icon = new IconRegistryIcon(category, name, iconSize, image);
                        newIcons.add(icon);
                    }
                }
               
            }

        }
        // Metadata is passed on in full, including entries for icons that were filtered out.
        return new IconDiscoveryItems(this, CategorizedIcons.fromList(newIcons, icons.getMetadatas()), items.getContext());
    }     

    @Override
    public void apply(IconDiscoveryItems icons) {
        try {
            DiscoveryContext ctx = icons.getContext(); 
            String seedUrl = ctx.getSeedUrl();
            // The seed URL is looked up in the default HubSeedRegistry; its name, if found, goes
            // to the importer.
            HubSeedDescriptor hubSeed = HubSeedRegistry.getDefault().getHubSeed(seedUrl);
            // null when the seed URL has no registered hub seed.
            String hubItem = hubSeed == null ? null : hubSeed.getName();
           
            IconImporter importer = new IconImporter();
            // Filters again here, so callers passing unfiltered items still import only new or
            // changed icons.
            importer.apply(IconRegistry.getDefault(), getNewAndMerged(icons).getIcons(), hubItem);
        }catch(IOException ex){
            // An import failure is only printed, and the caller is not told that nothing or only
            // part was imported.
            Exceptions.printStackTrace(ex);
        }

    }   
}
