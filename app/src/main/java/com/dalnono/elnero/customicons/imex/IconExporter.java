/*
 * Exports icons from the default IconLayerRegistry. getCurrentConfig builds the selectable
 * categories from the registry's descriptors and metadata. For every selected icon in a selected
 * category, saveConfig writes one IconFileEntry per size file, followed by an IconMetadataEntry
 * when the icon has metadata.
 */
package com.dalnono.elnero.customicons.imex;

import com.dalnono.elnero.archive.mtz.ElneroArchiveWriter;
import com.dalnono.elnero.imgfactory.icons.IconLayerRegistry;
import com.dalnono.elnero.importexport.Config;
import com.dalnono.elnero.importexport.ConfigExporter;

import java.io.IOException;
import java.util.List;
import java.util.Optional;

public class IconExporter extends ConfigExporter {

    @Override
    public Config getCurrentConfig() {
        IconLayerRegistry iconRegistry = IconLayerRegistry.getDefault();
    
        List<IconDescriptor> icons = Util.createDescriptors(iconRegistry);
        List<IconMetadata> metadatas = Util.getIconMetadatas(iconRegistry);
        List<SelectableCategory> selectableCategories = Util.createSelectables(icons, metadatas);
        return new IconConfig(selectableCategories);
    }

    @Override
    public int saveConfig(ElneroArchiveWriter writer, Config config) throws IOException {
        int num = 0;

        // Any Config other than an IconConfig throws ClassCastException here.
        IconConfig iconConfig = (IconConfig) config;

        for (SelectableCategory selectableCategory : iconConfig.getSelectedCategories()) {
            for (SelectableIcon selectableIcon : selectableCategory.getSelectedIcons()) {
                for (IconDescriptor iconSize : selectableIcon.getIcons()) {
                    IconFileEntry iconEntry = new IconFileEntry(iconSize);
                    writer.write(iconEntry);
                }
                Optional<IconMetadata> metadataOpt = selectableIcon.getMetadata();
                if(metadataOpt.isPresent()) {
                    IconMetadataEntry medataEntry = new IconMetadataEntry(metadataOpt.get());
                    writer.write(medataEntry);
                }
                
                // The count is per icon, not per written entry; an icon with three sizes and
                // metadata adds one while writing four entries.
                num++;
            }
        }

        return num;
    }
}
