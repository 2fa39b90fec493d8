package com.dalnono.elnero.customicons.add;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalnono.elnero.imgfactory.icons.IconLayerRegistry;
import com.dalnono.elnero.imgfactoryapi.IconRegistry;
import com.dalnono.elnero.imgfactoryapi.RegistryIcon;
import com.dalnono.elnero.util.IconSize;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.Test;

/** Icons added from image files by the icon manager, renamed and deleted again from its registry. */
public class IconManagerTest {

    /**
     * Writes a blank transparent PNG of the given size.
     */
    private static File png(File dir, String name, int width, int height) throws Exception {
        File file = new File(dir, name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", file);
        return file;
    }

    @Test
    public void iconAddedFromFilesIsRenamedAndDeletedInTheManager() throws Exception {
        File dir = Files.createTempDirectory("icons").toFile();
        // a tiny icon without a size suffix and a large one: the sizes in between are made from
        // the biggest, each scaled to its exact size
        File tiny = png(dir, "Harbour.png", 20, 10);
        File large = png(dir, "Harbour48.png", 48, 48);
        // Both files become the one icon "Harbour", with the "48" suffix taken as its size.
        AddIconsHelper.addImageFiles("Places", List.of(tiny, large));

        IconRegistry registry = IconRegistry.getDefault();
        assertTrue(registry.getIconNames("Places").contains("Harbour"));
        Image small = registry.loadImage("Places", "Harbour", IconSize.SMALL, null).get();
        // The scaled images have exactly the size asked for: the SMALL width and the TINY height.
        assertEquals(IconSize.SMALL.getSize(), small.getWidth(null));
        assertEquals(IconSize.TINY.getSize(), registry.loadImage("Places", "Harbour", IconSize.TINY, null).get().getHeight(null));

        // the same file again: a second icon under a free name, the first one kept
        AddIconsHelper.addImageFiles("Places", List.of(tiny));
        assertEquals(Set.of("Harbour", "Harbour_"), registry.getIconNames("Places"));

        // the icon name panel renames an icon, its files with it
        IconLayerRegistry.getDefault().rename(registry.findRegistryIcon("Harbour").get(), "Quay");
        assertEquals(Set.of("Quay", "Harbour_"), registry.getIconNames("Places"));
        assertEquals(IconSize.SMALL.getSize(), registry.loadImage("Places", "Quay", IconSize.SMALL, null).get().getWidth(null));

        // the icon node deletes an icon from the layer registry
        for (RegistryIcon icon : registry.getIcons("Places")) {
            IconLayerRegistry.getDefault().remove(icon);
        }
        assertTrue(registry.getIconNames("Places").isEmpty());
    }

    @Test
    public void fileNamesSplitIntoIconNameAndSize() {
        // A trailing number that is an icon size is split off as the size, and the extension is
        // dropped.
        assertArrayEquals(new String[]{"a/icon", "32"}, AddIconsHelper.parseName("a/icon32.png"));
        assertArrayEquals(new String[]{"a/icon", null}, AddIconsHelper.parseName("a/icon.png"));
        // a number that is no icon size stays part of the name
        assertArrayEquals(new String[]{"a/icon33", null}, AddIconsHelper.parseName("a/icon33.png"));
        // A name without an extension gives null.
        assertNull(AddIconsHelper.parseName("a/icon"));
    }
}
