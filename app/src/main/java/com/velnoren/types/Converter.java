package com.velnoren.types;

import com.spatial4j.core.context.jts.JtsSpatialContext;
import com.spatial4j.core.shape.Point;
import com.spatial4j.core.shape.Shape;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;
import com.vividsolutions.jts.io.WKTWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts geographies to spatial shapes and to and from WKT text.
 */
public class Converter {
    static final GeometryFactory FACTORY = new GeometryFactory();

    private Converter() {
    }

    public static JtsSpatialContext getSpatialContext() {
        return JtsSpatialContext.GEO;
    }

    /** One shape covering all the given geographies. */
    public static Shape toShape(Geography... values) {
        List<Geometry> geometries = new ArrayList<>(values.length);
        for (Geography value : values) {
            geometries.add(value.getGeometry());
        }
        return JtsSpatialContext.GEO.makeShape(FACTORY.buildGeometry(geometries), true, true);
    }

    public static Point toShape(Coordinate coordinate) {
        return JtsSpatialContext.GEO.makePoint(coordinate.getLongitude(), coordinate.getLatitude());
    }

    public static String write(Geography value) {
        return new WKTWriter().write(value.getGeometry());
    }

    public static Geography read(String wkt) throws SpatialException {
        try {
            return new Geography(new WKTReader(FACTORY).read(wkt));
        } catch (ParseException ex) {
            throw new SpatialException("Invalid WKT: " + wkt, ex);
        }
    }
}
