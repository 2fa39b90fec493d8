package com.dalnono.elnero.util.yfiles;

import javax.imageio.ImageWriter;

/**
 * Tiled export through an ImageIO writer (PNG, BMP, ...); PNG exports can keep transparency.
 */
public class ImageIoOutputHandlerJai extends IOHandlerJai {
    private final ImageWriter _writer;
    /**
     * Off unless set. Turning it on makes createImage return TYPE_INT_ARGB for every tile, so set
     * it before the export starts.
     */
    private boolean _transparencyEnabled = false;

    public ImageIoOutputHandlerJai(ImageWriter writer) {
        _writer = writer;
    }

    public ImageWriter getWriter() {
        return _writer;
    }

    public void setTransparencyEnabled(boolean transparencyEnabled) {
        _transparencyEnabled = transparencyEnabled;
    }

    @Override
    public boolean isTransparencyEnabled() {
        return _transparencyEnabled;
    }
}
