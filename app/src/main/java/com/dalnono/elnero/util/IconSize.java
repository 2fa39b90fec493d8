/*
 * Maps pixel sizes to five icon buckets (16, 24, 32, 48, 96) and picks the largest icon available
 * for a requested size. A size or a width/height pair is bucketed by getSize. getIconTypeSizes
 * splits the buckets into a small group (TINY, SMALL) and a large group (MEDIUM and up). The three
 * getBiggestForIconType variants search a map of files, a map of FileObjects, or resource paths
 * built with addPostfix. Each searches the requested group first and then every bucket, always
 * from largest to smallest.
 */
package com.dalnono.elnero.util;

import java.awt.Image;
import java.io.File;
import java.util.EnumMap;

import org.openide.filesystems.FileObject;
import org.openide.util.ImageUtilities;

public enum IconSize {

    TINY(16),
    SMALL(24),
    MEDIUM(32),
    LARGE(48),
    MASSIVE(96);
    private final int _size;

    private IconSize(int size) {
        _size = size;
    }

    public int getSize() {
        return _size;
    }

    /**
     * TINY has an empty postfix, so its resource names carry no size; the others use their pixel
     * count, e.g. SMALL gives "24".
     */
    public String getPostfix() {
        return TINY.equals(this) ? "" : Integer.toString(_size);
    }

    /**
     * If base is "folder.png", returns "folder(postfix).png".
     *
     * @param filename to add the postfix to.
     * @return file name with reference to the size, if null, or not specified,
     * returns passed filename
     */
    public String addPostfix(String filename) {
        // The regex captures the last extension, so "folder.png" with MEDIUM becomes
        // "folder32.png" and "a.b.png" becomes "a.b32.png"; a name without a dot does not match
        // and comes back unchanged, as it does for TINY.
        String postfix = getPostfix();
        if (filename != null && !postfix.isEmpty()) {
            return filename.replaceFirst("(\\.[^\\.]*)$", postfix + "$1");
        }
        return filename;
    }

    public static IconSize getSize(String size) {
        if (StringUtilities.isNullOrEmpty(size)) {
            return TINY;
        }
        // Null or empty maps to TINY; Integer.valueOf throws NumberFormatException for text that
        // is not a number.
        return getSize(Integer.valueOf(size));
    }

    public static IconSize getSize(int width, int height) {
        return getSize(positiveMin(width, height));
    }

    /**
     * Thresholds fall between bucket sizes: up to 20 is TINY, 21 to 28 SMALL, 29 to 38 MEDIUM, 39
     * to 48 LARGE, above 48 or negative MASSIVE.
     */
    public static IconSize getSize(int size) {
        if (size >= 0) {
            if (size <= 20) {
                return TINY;
            } else if (size <= 28) {
                return SMALL;
            } else if (size <= 38) {
                return MEDIUM;
            } else if (size <= 48) {
                return LARGE;
            } else {
                return MASSIVE;
            }
        } else {
            return MASSIVE;
        }
    }

    /**
     * A negative side is ignored: (-1, 40) gives 40, (24, 64) gives 24, and two negatives give -1,
     * which getSize maps to MASSIVE.
     */
    private static int positiveMin(int a, int b) {
        if (a < 0 && b < 0) {
            return -1;
        } else if (a < 0 && b > 0) {
            return b;
        } else if (a > 0 && b < 0) {
            return a;
        } else {
            return Math.min(a, b);
        }
    }

    /**
     * Example: a MEDIUM request with only TINY and SMALL files finds nothing in the large group,
     * so the fallback over all sizes returns the SMALL file.
     */
    public static File getBiggestForIconType(EnumMap<IconSize, File> sizes, IconSize iconSize) {
        File file = getBiggest(sizes, getIconTypeSizes(iconSize));
        if (file == null) {
            file = getBiggest(sizes, IconSize.values());
        }
        return file;
    }

    private static File getBiggest(EnumMap<IconSize, File> sizes, IconSize[] values) {
        // The size arrays are in ascending order, so walking backwards returns the largest size
        // present.
        for (int i = values.length - 1; i >= 0; i--) {
            File file = sizes.get(values[i]);
            if (file != null) {
                return file;
            }
        }
        return null;
    }

    /**
     * Two passes: the first accepts only SVG files within the requested group, the second any file
     * in the group and then in all sizes, so an SVG in the group wins over a larger bitmap there.
     */
    public static FileObject getBiggestForIconType(IconSize iconSize, EnumMap<IconSize, FileObject> sizes) {
        FileObject fo = getBiggestForIconType(sizes, iconSize, true);
        if (fo == null) {
            fo = getBiggestForIconType(sizes, iconSize, false);
        }
        return fo;
    }

    private static FileObject getBiggestForIconType(EnumMap<IconSize, FileObject> sizes, IconSize iconSize, boolean preferSVG) {
        FileObject fo = getBiggest(sizes, getIconTypeSizes(iconSize), preferSVG);
        // The all-sizes fallback runs only on the non-SVG pass, so an SVG outside the requested
        // group is never preferred over a file inside it.
        if (fo == null && !preferSVG) {
            fo = getBiggest(sizes, IconSize.values(), preferSVG);
        }
        return fo;
    }

    private static FileObject getBiggest(EnumMap<IconSize, FileObject> sizes, IconSize[] values, boolean preferSVG) {
        for (int i = values.length - 1; i >= 0; i--) {
            FileObject fo = sizes.get(values[i]);
            if (fo != null) {
                if (preferSVG && ImageUtils.isSVGFile(fo)) {
                    return fo;
                } else if (!preferSVG) {
                    return fo;
                }
            }
        }
        return null;
    }

    /**
     * Loads the resource path with each size's postfix, group of iconSize first, then every size,
     * largest first. Returns null if none loads.
     */
    public static Image getBiggestForIconType(String resourcePath, IconSize iconSize) {
        Image img = getBiggest(resourcePath, getIconTypeSizes(iconSize));
        if (img == null) {
            img = getBiggest(resourcePath, IconSize.values());
        }
        return img;
    }

    private static Image getBiggest(String resourcePath, IconSize[] values) {
        for (int i = values.length - 1; i >= 0; i--) {
            Image img = ImageUtilities.loadImage(values[i].addPostfix(resourcePath));
            if (img != null) {
                return img;
            }
        }
        return null;
    }

    public static IconSize[] getIconTypeSizes(IconSize iconSize) {
        // Sizes up to 24 form the small group; every larger bucket gets the large group.
        if (iconSize.getSize() <= IconSize.SMALL.getSize()) {
            return new IconSize[]{TINY, SMALL};
        }
        return new IconSize[]{MEDIUM, LARGE, MASSIVE};
    }
}
