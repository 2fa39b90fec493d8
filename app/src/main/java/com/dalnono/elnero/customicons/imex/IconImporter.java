/*
 * Reads icons and their metadata from an archive and installs them into an icon registry.
 * readIcons loads image entries and metadata entries under the name "Graph1" and groups them
 * through CategorizedIcons. apply walks category, icon name and size-to-image maps and skips icons
 * with missing sizes. It replaces any registry icon with the same category and name, keeps that
 * icon's hub items and adds the given one, then sets aliases from matching metadata. Both methods
 * synchronize on the importer instance.
 */
package com.dalnono.elnero.customicons.imex;

import com.dalnono.elnero.archive.mtz.ElneroArchiveReader;
import com.dalnono.elnero.imgfactoryapi.IconRegistry;
import com.dalnono.elnero.imgfactoryapi.RegistryIcon;
import com.dalnono.elnero.imgfactoryapi.VirtualIcon;
import com.dalnono.elnero.util.Args;
import com.dalnono.elnero.util.IconSize;

import java.awt.Image;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Exceptions;

public class IconImporter {
    public synchronized CategorizedIcons readIcons(ElneroArchiveReader reader) throws IOException {
        List<IconRegistryIcon> iconRegistryIcons = reader.readAll(new IconRegistryIconFactory(), "Graph1");
        List<IconMetadata> metadata = reader.readAll(new IconMetadataEntryFactory(), "Graph1");
        
        return CategorizedIcons.fromList(iconRegistryIcons, metadata);
    }

    public synchronized void apply(IconRegistry registry, CategorizedIcons icons, String hubItem) throws IOException {
        Args.notNull(registry, "registry");
        Args.notNull(icons, "icons");

        List<IconMetadata> metadatas = icons.getMetadatas();
        for (Map.Entry<String, Map<String, Map<IconSize, Image>>> categoryEntry : icons.entrySet()) {
            String category = categoryEntry.getKey();
            for (Map.Entry<String, Map<IconSize, Image>> iconEntry : categoryEntry.getValue().entrySet()) {
                String iconName = iconEntry.getKey();
                Map<IconSize, Image> iconImages = iconEntry.getValue();
                int iconSizes = iconImages.size();
                // An icon passes when it has every IconSize, or when exactly one size is absent
                // and that size is MASSIVE. For example, a map missing only MASSIVE is imported,
                // while a map missing any other single size is logged and skipped.
                if (iconSizes != IconSize.values().length
                        && !(iconSizes == IconSize.values().length - 1 && iconImages.get(IconSize.MASSIVE) == null)) {
                    Logger.getLogger(IconImporter.class.getName()).log(Level.WARNING, "Missing sizes for icon: {0}", iconEntry.getKey());
                    continue;
                }

                // The LinkedHashSet keeps hub items in insertion order and drops duplicates, so
                // re-adding a hub item the old icon already had leaves one copy.
                Set<String> hubItems = new LinkedHashSet<>();
                Optional<RegistryIcon> existingIcon = registry.findRegistryIcon(new VirtualIcon(category, iconName));
                if(existingIcon.isPresent()) {
                    RegistryIcon icon = existingIcon.get();
                    // The old icon is removed and its hub items collected before the replacement
                    // is added from the new images.
                    registry.remove(icon);
                    hubItems.addAll(icon.getHubItems());
                }
                
                // With a null hub item the new icon gets only the hub items inherited from the
                // icon it replaced, or none.
                if(hubItem != null) {
                    hubItems.add(hubItem);
                }
                
                RegistryIcon icon = registry.addFromImages(category, iconName, iconImages);
                registry.setHubItems(icon, hubItems);
                
                this.applyMetadata(registry, metadatas, icon);
            }
        }
    }

    /**
     * Does nothing when no metadata matches the icon. An IOException from setting aliases is
     * printed and does not stop the rest of the import.
     */
    private void applyMetadata(IconRegistry registry, List<IconMetadata> metadatas, RegistryIcon icon) {
        Util.getIconMetadata(metadatas, icon).map(meta -> meta.getAliases()).ifPresent(aliases -> {
            try {
                registry.setAliases(icon, aliases);
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        });
    }
}
