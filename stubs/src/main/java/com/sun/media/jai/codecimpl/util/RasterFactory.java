/*
 * Stand-in for com.sun.media.jai.codecimpl.util.RasterFactory of JAI's codec (not served as a
 * jar): the one factory method callers use, on top of java.awt.image.Raster.
 */
package com.sun.media.jai.codecimpl.util;

import java.awt.Point;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.SampleModel;

public class RasterFactory {
    public static Raster createRaster(SampleModel sampleModel, DataBuffer dataBuffer, Point location) {
        return Raster.createRaster(sampleModel, dataBuffer, location);
    }
}
