/*
 * Indexes serialized spatial shapes as sorted-set doc values, so one field can hold several shapes
 * per document, and reads them back for function queries. createIndexableFields keeps the parent's
 * fields but replaces the first with a SortedSetDocValuesField carrying the same name and bytes.
 * makeShapeValueSource returns a value source that reads that field. For each segment, the value
 * source's FunctionValues copies the byte values of the last requested document into reusable
 * builders. It then decodes them into a single shape, or into a collection when there are several.
 */
package org.apache.lucene.spatial.serialized;

import com.spatial4j.core.context.SpatialContext;
import com.spatial4j.core.io.BinaryCodec;
import com.spatial4j.core.shape.Shape;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.apache.lucene.document.Field;
import org.apache.lucene.document.SortedSetDocValuesField;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.index.SortedSetDocValues;
import org.apache.lucene.queries.function.FunctionValues;
import org.apache.lucene.queries.function.ValueSource;
import org.apache.lucene.search.Explanation;
import org.apache.lucene.util.BytesRefBuilder;

/**
 * A SpatialStrategy for indexing and querying serialized Shapes that uses
 * {@link org.apache.lucene.index.SortedSetDocValues} for retrieval, supporting multi-valued fields.
 *
 * This strategy is largely the same as {@link SerializedDVStrategy}, except it uses SortedSetDocValues
 * instead of BinaryDocValues for storage.
 *
 */
public class SerializedSortedSetDVStrategy extends SerializedDVStrategy
{
    public SerializedSortedSetDVStrategy(SpatialContext ctx, String fieldName)
    {
        super(ctx, fieldName);
    }

    @Override
    public Field[] createIndexableFields(Shape shape) {
        // The first parent field's name and binary value are copied into a sorted-set doc-values
        // field, so the shape stays under the same name but may be one of several values per
        // document; the other fields are returned unchanged.
        Field[] fields = super.createIndexableFields(shape);

        // override the first field with our own type (SortedSetDocValuesField)
        fields[0] = new SortedSetDocValuesField(fields[0].name(), fields[0].binaryValue());
        return fields;
    }

    @Override
    public ValueSource makeShapeValueSource() {
        // ctx is the strategy's spatial context; its binary codec is used to decode the stored
        // bytes back into shapes.
        return new ShapeSortedSetDocValueSource(getFieldName(), ctx.getBinaryCodec());
    }

    /**
     * This class is very similar to {@link org.apache.lucene.spatial.serialized.SerializedDVStrategy.ShapeDocValueSource}
     * except it uses SortedSetDocValue instead of BinaryDocValue
     */
    class ShapeSortedSetDocValueSource extends ValueSource
    {
        private final String fieldName;
        private final BinaryCodec binaryCodec;

        private ShapeSortedSetDocValueSource(String fieldName, BinaryCodec binaryCodec)
        {
            this.fieldName = fieldName;
            this.binaryCodec = binaryCodec;
        }

        @Override
        public FunctionValues getValues(Map context, LeafReaderContext readerContext) throws IOException
        {
            // docValues is null when the segment has no such field; fillBytes then reports no
            // values for every document.
            final SortedSetDocValues docValues = readerContext.reader().getSortedSetDocValues(fieldName);

            return new FunctionValues()
            {
                // bytesRefDoc of -1 means no document has been loaded yet. builders only grows and
                // is reused across documents, and count tells how many entries belong to the
                // current one; entries past count hold bytes from an earlier document.
                int bytesRefDoc = -1;

                ArrayList<BytesRefBuilder> builders = new ArrayList<>();
                int count = 0;

                /** Returns true if there are any values for this document */
                boolean fillBytes(int doc)
                {
                    if (docValues == null)
                        return false;
                    // Values are reloaded only for a different document, so calling exists and
                    // then objectVal on the same doc reads the ordinals once.
                    if (bytesRefDoc != doc)
                    {
                        docValues.setDocument(doc);
                        count = 0;
                        bytesRefDoc = doc;

                        // read only the ordinals of this document
                        long ord;
                        while ((ord = docValues.nextOrd()) != SortedSetDocValues.NO_MORE_ORDS)
                        {
                            // For example, a doc with 3 values after a doc with 1 grows builders
                            // from 1 to 3 entries; a later doc with 2 values reuses the first two
                            // and sets count to 2.
                            if (builders.size() <= count)
                                builders.add(new BytesRefBuilder());

                            BytesRefBuilder bytesRef = builders.get(count);
                            // The looked-up bytes are copied, so each builder keeps its own value
                            // while later ordinals are looked up.
                            bytesRef.copyBytes(docValues.lookupOrd(ord));
                            count++;
                        }
                    }

                    return count != 0;
                }

                @Override
                public boolean exists(int doc) {
                    return fillBytes(doc);
                }

                @Override
                public boolean bytesVal(int doc, BytesRefBuilder target) {
                    throw new UnsupportedOperationException();
                }

                @Override
                public Object objectVal(int docId) {
                    if (!fillBytes(docId))
                    {
                        return null;
                    }
                    try
                    {
                        // A single value is returned as the bare shape rather than as a collection
                        // of one.
                        if (count == 1)
                            return readShape(builders.get(0));

                        ArrayList shapes = new ArrayList(count);
                        for (int i = 0; i<count; i++)
                        {
                            BytesRefBuilder bytesRef = builders.get(i);
                            shapes.add(readShape(bytesRef));
                        }

                        // The strategy's spatial context combines the decoded shapes into one
                        // collection shape.
                        return getSpatialContext().makeCollection(shapes);
                    }
                    catch (IOException e) {
                        // objectVal cannot throw a checked exception, so decoding failures are
                        // rethrown unchecked.
                        throw new RuntimeException(e);
                    }
                }

                private Shape readShape(BytesRefBuilder bytesRef) throws IOException
                {
                    // Only the first length bytes are read, because the builder's backing array
                    // may be longer than the value.
                    DataInputStream dataInput = new DataInputStream(new ByteArrayInputStream(
                            bytesRef.bytes(), 0, bytesRef.length()));
                    return binaryCodec.readShape(dataInput);
                }

                @Override
                public Explanation explain(int doc) {
                    // No numeric score applies, so the explanation carries NaN and the textual
                    // value.
                    return Explanation.match(Float.NaN, toString(doc), new Explanation[0]);
                }

                @Override
                public String toString(int doc) {
                    return description() + '=' + objectVal(doc);
                }
            };
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            ShapeSortedSetDocValueSource that = (ShapeSortedSetDocValueSource) o;

            // Only fieldName decides equality, which matches hashCode; binaryCodec is not
            // compared.
            if (!fieldName.equals(that.fieldName))
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = fieldName.hashCode();
            return result;
        }

        @Override
        public String description() {
            return "shapeSortedSetDocVal(" + fieldName + ")";
        }
    }
}
