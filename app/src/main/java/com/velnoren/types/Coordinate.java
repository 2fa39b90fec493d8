package com.velnoren.types;

/**
 * A point on the globe, in degrees.
 */
public class Coordinate {
    private final double _latitude;
    private final double _longitude;

    /**
     * Latitude first, then longitude; no range is checked. Tetragon passes (-90, -180).
     */
    public Coordinate(double latitude, double longitude) {
        _latitude = latitude;
        _longitude = longitude;
    }

    public double getLatitude() {
        return _latitude;
    }

    public double getLongitude() {
        return _longitude;
    }
}
