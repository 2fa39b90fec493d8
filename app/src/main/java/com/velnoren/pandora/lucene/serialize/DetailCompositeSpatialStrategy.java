package com.velnoren.pandora.lucene.serialize;

import com.velnoren.types.Converter;
import com.spatial4j.core.shape.Shape;
import com.spatial4j.core.shape.ShapeCollection;
import com.spatial4j.core.shape.jts.JtsGeometry;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.GeometryCollectionIterator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.lucene.document.Field;
import org.apache.lucene.spatial.composite.CompositeSpatialStrategy;
import org.apache.lucene.spatial.prefix.RecursivePrefixTreeStrategy;
import org.apache.lucene.spatial.serialized.SerializedDVStrategy;

/**
 * Indexes each part of a multi-part shape separately in the prefix tree, while keeping the full
 * shape for the geometry check.
 */
class DetailCompositeSpatialStrategy extends CompositeSpatialStrategy {
    public DetailCompositeSpatialStrategy(String fieldName, RecursivePrefixTreeStrategy indexStrategy, SerializedDVStrategy geometryStrategy) {
        super(fieldName, indexStrategy, geometryStrategy);
    }

    @Override
    public Field[] createIndexableFields(Shape shape) {
        List<Field> fields = new ArrayList<>();

        // index each inner shape separately, but store the whole shape as geometry
        for (Shape innerShape : decomposeShape(shape)) {
            Collections.addAll(fields, getIndexStrategy().createIndexableFields(innerShape));
        }
        // The undivided shape is serialized, so exact matching still sees the whole geometry.
        Collections.addAll(fields, getGeometryStrategy().createIndexableFields(shape));
        return fields.toArray(new Field[fields.size()]);
    }

    //<editor-fold defaultstate="collapsed" desc="Shape Parsing Methods">

    private ArrayList<Shape> decomposeShape(Shape shape) {
        ArrayList<Shape> list = new ArrayList<>();
        addInnerShapes(shape, list);
        return list;
    }

    //note: Collection<Shape> would be more OO but access to 'add' then requires casting.
    private void addInnerShapes(Shape shape, ArrayList<Shape> to) {
        if (shape instanceof ShapeCollection) {
            List shapes = ((ShapeCollection) shape).getShapes();
            // A single-member collection adds its member directly without recursing, so a nested
            // collection inside it is not split further.
            if (shapes.size() > 1) {
                for (Object s : shapes) {
                    addInnerShapes((Shape) s, to);
                }
            } else if (!shapes.isEmpty()) {
                to.add((Shape) shapes.get(0));
            }

        } else if (shape instanceof JtsGeometry) {
            Geometry geoGroup = ((JtsGeometry) shape).getGeom();
            // The iterator also returns the outer geometry itself, so a plain geometry yields
            // itself as its only part.
            GeometryCollectionIterator it = new GeometryCollectionIterator(geoGroup);
            Geometry prev = null;
            // collections are returned before their members; only the members are added
            while (it.hasNext()) {
                Geometry geo = (Geometry) it.next();

                if (geo instanceof GeometryCollection) {
                    //skip parents
                } else if (geo == prev) {
                    //skip geometry that was already returned by 'next'
                } else {
                    to.add(toShape(geo));
                }
                prev = geo;
            }
        } else {
            to.add(shape);
        }
    }

    /** Wraps a copy of the geometry as a shape. */
    private Shape toShape(Geometry value) {
        // Cloning stops the new shape from sharing a geometry with the source shape.
        return new JtsGeometry((Geometry) value.clone(), Converter.getSpatialContext(), true, false);
    }

    //</editor-fold>
}
