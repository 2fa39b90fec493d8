package com.velnoren.types;

import com.vividsolutions.jts.geom.Envelope;

/**
 * A four-cornered area between two latitudes and two longitudes.
 */
public class Tetragon extends Geography {

    public Tetragon(Coordinate lowerLeft, Coordinate upperRight) {
        // The envelope takes the x bounds then the y bounds, so longitudes come before latitudes.
        super(Converter.FACTORY.toGeometry(new Envelope(lowerLeft.getLongitude(), upperRight.getLongitude(),
                lowerLeft.getLatitude(), upperRight.getLatitude())));
    }

    /** The whole globe. */
    public static Tetragon wholeWorld() {
        // Lower left is latitude -90, longitude -180.
        return new Tetragon(new Coordinate(-90, -180), new Coordinate(90, 180));
    }
}
