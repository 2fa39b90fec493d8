package com.dalnono.elnero.java.config;

/**
 * The Java 2D rendering pipeline launcher options.
 */
public class Java2DSettings {
    private final Java2DProperty _openGL;
    private final Java2DProperty _d3d;

    /** Both pipelines at their Java defaults. */
    public Java2DSettings() {
        this(Java2DProperty.getOpenGL(), Java2DProperty.getD3D());
    }

    /**
     * Fields are final; a change means building a new Java2DSettings, as the reader and panel do.
     */
    public Java2DSettings(Java2DProperty openGL, Java2DProperty d3d) {
        _openGL = openGL;
        _d3d = d3d;
    }

    public Java2DProperty getOpenGL() {
        return _openGL;
    }

    public Java2DProperty getD3D() {
        return _d3d;
    }
}
