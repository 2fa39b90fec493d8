package com.velnoren.pandora.lucene.serialize;

import org.apache.lucene.document.Field;
import org.apache.lucene.document.FloatField;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.search.SortField;
import org.apache.lucene.util.NumericUtils;

class FloatConverter extends NumericTypeConverter<Float> {

	/**
	 * Float.MIN_VALUE is the smallest positive float, not the most negative one, so the most
	 * negative finite float is used as this bound.
	 */
	private static final Float MIN_SORT_VALUE = -Float.MAX_VALUE;
	private static final Float MAX_SORT_VALUE = Float.MAX_VALUE;
	
	public FloatConverter() {
		super("float", Float.class, Float.TYPE, SortField.Type.FLOAT);
	}

	@Override
	IndexableField createNumberField(Float value, String fieldName) {
		return new FloatField(fieldName, value, Field.Store.YES);
	}

	@Override
	long toSortableLong(Float value) {
		// The sortable int is widened to long; the sign is kept, so order is preserved.
		return (long) NumericUtils.floatToSortableInt(value);
	}

	@Override
	protected Float getMinSortField() {
		return MIN_SORT_VALUE;
	}

	@Override
	protected Float getMaxSortField() {
		return MAX_SORT_VALUE;
	}

	@Override
	Float toType(Number number) {
		return number.floatValue();
	}
	
}
