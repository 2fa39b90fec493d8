package com.dalnono.elnero.util.yfiles;

/**
 * Tiled export to GIF.
 */
public class GIFIOHandlerJai extends IOHandlerJai {
}
