package com.dalnono.elnero.util.yfiles;

/**
 * Tiled export to JPEG, carrying the quality chosen for the export.
 */
public class JPGIOHandlerJai extends IOHandlerJai {
    /**
     * Defaults to 0.75. The setter does not check the range.
     */
    private float _quality = 0.75f;

    public float getQuality() {
        return _quality;
    }

    public void setQuality(float quality) {
        _quality = quality;
    }
}
