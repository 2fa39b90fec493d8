package com.dalnono.elnero.java.config;

/**
 * One Java 2D rendering pipeline launcher option ("-J-D" system property) and whether it is on.
 */
public class Java2DProperty {
    private static final String OPENGL = "-J-Dsun.java2d.opengl";
    private static final String D3D = "-J-Dsun.java2d.d3d";

    private final String _key;
    private final boolean _prefer;

    public Java2DProperty(String key, boolean prefer) {
        _key = key;
        _prefer = prefer;
    }

    /** The OpenGL pipeline at its Java default (off). */
    public static Java2DProperty getOpenGL() {
        // Off by default, so a file without the flag reads back as off.
        return new Java2DProperty(OPENGL, false);
    }

    /** The Direct3D pipeline at its Java default (on). */
    public static Java2DProperty getD3D() {
        // On by default, so a file without the flag reads back as on.
        return new Java2DProperty(D3D, true);
    }

    public String getKey() {
        return _key;
    }

    public boolean isPrefer() {
        return _prefer;
    }
}
