package com.velnoren.types;

import com.vividsolutions.jts.geom.Geometry;

/**
 * An area or shape on the globe (longitude as x, latitude as y).
 */
public class Geography {
    private final Geometry _geometry;

    public Geography(Geometry geometry) {
        _geometry = geometry;
    }

    public Geometry getGeometry() {
        return _geometry;
    }

    @Override
    public boolean equals(Object obj) {
        // Exact equality: the same vertices in the same order.
        return obj instanceof Geography && _geometry.equalsExact(((Geography) obj)._geometry);
    }

    @Override
    public int hashCode() {
        // Equal geometries share an envelope, so this hash agrees with equals.
        return _geometry.getEnvelopeInternal().hashCode();
    }
}
