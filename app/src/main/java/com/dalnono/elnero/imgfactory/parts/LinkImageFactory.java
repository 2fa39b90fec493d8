package com.dalnono.elnero.imgfactory.parts;

import com.dalnono.elnero.entity.api.ElneroLinkSpec;

import java.awt.Image;

/**
 * Builds the type icon shown for a link.
 */
public class LinkImageFactory
{
    /**
     * Holds only static methods, so it is never instantiated.
     */
    private LinkImageFactory()
    {
    }

    /**
     * The spec's icon for the smallest size bucket that fits. A link type with no registered spec
     * (null) gets the manual link icon.
     */
    public static Image getImage(ElneroLinkSpec spec, int size)
    {
        if (spec == null)
        {
            spec = ElneroLinkSpec.getManualSpec();
        }
        // Choosing the icon for the given size is left to the spec.
        return spec.getIcon(size);
    }
}
