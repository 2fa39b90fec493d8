/*
 * Loads icon configurations either from an archive or from a previous configuration folder, checks
 * them, and then installs the selected icons into the default IconLayerRegistry. Both load paths
 * turn descriptors and metadata into SelectableCategory objects through createConfig. That method
 * removes null entries, validates sizes and images, and preselects only icons that do not yet
 * exist. applyConfig later adds every selected icon, replacing any registry icon with the same
 * category and name. For archive imports it then deletes the source files. The _doCleanup flag
 * decides whether that deletion happens, and it is only ever switched off, by loadPreviousConfig.
 */
package com.dalnono.elnero.customicons.imex;

import com.dalnono.elnero.archive.mtz.ElneroArchiveReader;
import com.dalnono.elnero.imgfactory.icons.DefaultIconLayerRegistry;
import com.dalnono.elnero.imgfactory.icons.IconExistInfo;
import com.dalnono.elnero.imgfactory.icons.IconLayerRegistry;
import com.dalnono.elnero.imgfactoryapi.RegistryIcon;
import com.dalnono.elnero.imgfactoryapi.VirtualIcon;
import com.dalnono.elnero.importexport.Config;
import com.dalnono.elnero.importexport.ConfigImporter;
import com.dalnono.elnero.util.IconSize;
import com.dalnono.elnero.util.ImageUtils;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.openide.filesystems.FileObject;
import org.openide.util.Exceptions;

public class IconConfigImporter extends ConfigImporter {

    /**
     * Starts as true and is set to false by loadPreviousConfig; nothing resets it, so after a
     * previous-config load this instance never deletes source files.
     */
    private boolean _doCleanup = true;

    @Override
    public Config loadConfig(ElneroArchiveReader reader) throws IOException {
        // Metadata is read first because IconEntryFactory needs the list to attach it to each icon
        // entry.
        List<IconMetadata> metadatas = reader.readAll(new IconMetadataEntryFactory(), "Graph1");
        List<IconDescriptor> icons = reader.readAll(new IconEntryFactory(metadatas), "Graph1");

        return createConfig(icons, metadatas);
    }

    @Override
    public Config loadPreviousConfig(FileObject configRoot) throws IOException {
        DefaultIconLayerRegistry oldRegistry = new DefaultIconLayerRegistry(configRoot, true);
        List<IconDescriptor> icons = Util.createDescriptors(oldRegistry);
        List<IconMetadata> metadatas = Util.getIconMetadatas(oldRegistry);

        // Files of a previous configuration folder belong to that folder, so applyConfig must not
        // delete them.
        _doCleanup = false;
        return createConfig(icons, metadatas);
    }

    private Config createConfig(List<IconDescriptor> icons, List<IconMetadata> metadatas) throws IOException {
        // List.remove(Object) drops one null per pass, so the loop repeats until every null entry
        // is gone.
        while (icons.contains(null)) {
            icons.remove(null);
        }

        if (icons.isEmpty()) {
            // An empty result returns null rather than an empty config.
            return null;
        }

        List<SelectableCategory> selectableCategories = Util.createSelectables(icons, metadatas);
        verify(selectableCategories);

        IconExistInfo existInfo = new IconExistInfo();

        for (SelectableCategory selectableCategory : selectableCategories) {
            boolean oneSelected = false;
            for (SelectableIcon selectableIcon : selectableCategory.getIcons()) {
                String iconName = selectableIcon.getIconName();
                // An icon is preselected only when the exist info does not already know its
                // category and name, and a category is selected when at least one of its icons is.
                // For example, a category with three icons, two of which already exist, ends up
                // selected with only the third icon checked.
                boolean iconSelected = !existInfo.exist(selectableCategory.getName(), iconName);
                selectableIcon.setSelected(iconSelected);
                oneSelected |= iconSelected;
            }

            selectableCategory.setSelected(oneSelected);
        }

        return new IconConfig(selectableCategories);
    }

    private void verify(List<SelectableCategory> selectableCategories) throws IOException {
        // Declared outside every loop: once any icon seen so far has an SVG file, missing sizes
        // are skipped for that icon and for all icons checked after it.
        boolean svgAvailable = false;
        for (SelectableCategory selectableCategory : selectableCategories) {
            for (SelectableIcon selectableIcon : selectableCategory.getIcons()) {
                for (IconSize size : IconSize.values()) {
                    IconDescriptor iconSize = selectableIcon.getIcon(size);
                    if (null != iconSize) {
                        if (ImageUtils.isSVGFile(iconSize.getFileObject())) {
                            svgAvailable = true;
                        }
                    }
                }

                for (IconSize size : IconSize.values()) {
                    IconDescriptor iconSize = selectableIcon.getIcon(size);
                    // A missing MASSIVE file falls back to the LARGE one, and applyConfig's
                    // cleanup uses the same fallback.
                    if (iconSize == null && size == IconSize.MASSIVE) {
                        iconSize = selectableIcon.getIcon(IconSize.LARGE);
                    }
                    if (iconSize == null) {
                        if (svgAvailable) {
                            continue;
                        }
                        throw new IOException(size.getSize() + "x" + size.getSize() + " icon missing for " + selectableIcon.getIconName() + " with category " + selectableCategory.getName());
                    } else {
                        FileObject icon = iconSize.getFileObject();
                        if (icon == null) {
                            throw new IOException("Could not open icon " + iconSize.getIconName());
                        }

                        try (InputStream is = icon.getInputStream()) {
                            BufferedImage img = ImageIO.read(is);
                            // ImageIO.read returns null when no installed reader accepts the
                            // stream, and that case is reported as an invalid image.
                            if (img == null) {
                                throw new IOException(icon.getNameExt() + " is not a valid image file");
                            }
                            if (!ImageUtils.isSVGFile(icon)) {
                                int width = img.getWidth();
                                int height = img.getHeight();
                                //Check with the width since some icons are not exactly squares
                                if (size.getSize() != width && (size != IconSize.MASSIVE || size == IconSize.MASSIVE && width != height && IconSize.MASSIVE.getSize() != width && IconSize.LARGE.getSize() != width)) {
                                    throw new IOException(icon.getNameExt() + " has width " + width + " instead of expected " + size.getSize());
                                }
                            }
                        }

                    }
                }
            }
        }
    }

    @Override
    public int applyConfig(Config config) {
        int importNum = 0;

        IconConfig iconConfig = (IconConfig) config;
        IconLayerRegistry iconRegistry = IconLayerRegistry.getDefault();

        for (SelectableCategory selectableCategory : iconConfig.getSelectedCategories()) {
            for (SelectableIcon selectableIcon : selectableCategory.getSelectedIcons()) {
                try {
                    String catName = selectableCategory.getName();
                    String name = selectableIcon.getIconName();
                    // A registry icon that already has this category and name is removed first,
                    // and its own category is reused, so the new files replace it in place.
                    Optional<RegistryIcon> iconOpt = iconRegistry.findRegistryIcon(new VirtualIcon(catName, name));
                    if(iconOpt.isPresent()) {
                        RegistryIcon icon = iconOpt.get();
                        catName = icon.getCategory();
                        iconRegistry.remove(icon);
                    }
                    
                    // Collectors.toMap throws IllegalStateException if two descriptors of one icon
                    // share a size.
                    Map<IconSize, FileObject> icons = selectableIcon.getIcons().stream().collect(Collectors.toMap(IconDescriptor::getSize, IconDescriptor::getFileObject));
                    RegistryIcon icon = iconRegistry.addFromFiles(catName, name, icons);
                    Optional<IconMetadata> metadataOpt = selectableIcon.getMetadata();
                    if(metadataOpt.isPresent()) {
                        iconRegistry.setAliases(icon, metadataOpt.get().getAliases());
                    }
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
                // The counter is increased even when adding the icon threw an IOException, so it
                // counts attempted icons rather than successful ones.
                importNum++;
            }
        }

        if (_doCleanup) {
            // One IOException anywhere in this block ends the cleanup for all icons that remain.
            try {
                for (SelectableCategory selectableCategory : iconConfig.getSelectedCategories()) {
                    for (SelectableIcon selectableIcon : selectableCategory.getSelectedIcons()) {
                        FileObject iconFile = null;
                        for (IconSize size : IconSize.values()) {
                            IconDescriptor iconSize = selectableIcon.getIcon(size);
                            if (iconSize == null && size == IconSize.MASSIVE) {
                                iconSize = selectableIcon.getIcon(IconSize.LARGE);
                            }

                            if (iconSize != null) {
                                // iconFile keeps the file of the last size found, and its parent
                                // folder is taken as the category folder.
                                iconFile = iconSize.getFileObject();
                                if (iconFile != null && iconFile.canWrite()) {
                                    iconFile.delete();
                                }
                            }
                        }
                        if (iconFile == null) {
                            continue;
                        }
                        FileObject catFolder = iconFile.getParent();
                        if (catFolder == null) {
                            continue;
                        }
                        // The folder is only removed once all of its files are gone.
                        if (catFolder.getChildren().length == 0) {
                            catFolder.delete();
                        }
                    }
                }
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }

        return importNum;
    }
}
