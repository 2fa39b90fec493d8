/*
 * Stand-in for com.velnoren.api.flamingo.ResizableIcons of the NetBeans ribbon integration module (not
 * served by any registry): ribbon icons from resources and images.
 */
package com.velnoren.api.flamingo;

import com.dalnono.elnero.officelaf.DiscreteResizableIcon;
import java.awt.Dimension;
import java.awt.Image;
import org.pushingpixels.flamingo.api.common.icon.ImageWrapperResizableIcon;
import org.pushingpixels.flamingo.api.common.icon.ResizableIcon;

/**
 * Factory methods for ribbon icons.
 */
public final class ResizableIcons {

    private ResizableIcons() {
    }

    /**
     * Icon loaded from a resource path, e.g. "com/dalnono/elnero/ui/graph/actions/Icon.png".
     */
    public static ResizableIcon fromResource(String resource) {
        return new DiscreteResizableIcon(resource);
    }

    /**
     * Icon drawing the given image, starting at the image's own size.
     */
    public static ResizableIcon fromImage(Image image) {
        return ImageWrapperResizableIcon.getIcon(image, new Dimension(image.getWidth(null), image.getHeight(null)));
    }
}
