package com.dalnono.elnero.util.ui.fonts;

/**
 * The font size of the components that have no font size of their own.
 */
public class OtherComponentsFontSize extends FontSizeDescriptor {

    public static final int DEFAULT = 12;

    @Override
    public String getName() {
        // FontSizeRegistry looks for this name to decide whether to add this descriptor itself.
        return "otherComponentsFontSize";
    }

    @Override
    public String getDisplayName() {
        return "Other components";
    }

    @Override
    public int getDefaultFontSize() {
        return DEFAULT;
    }

    @Override
    public int getMinFontSize() {
        return 8;
    }

    @Override
    public int getMaxFontSize() {
        return 24;
    }

    @Override
    public boolean isRestartRequired() {
        return true;
    }
}
