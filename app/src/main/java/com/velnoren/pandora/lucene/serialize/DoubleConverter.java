package com.velnoren.pandora.lucene.serialize;

import org.apache.lucene.document.DoubleField;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.search.SortField;
import org.apache.lucene.util.NumericUtils;

class DoubleConverter extends NumericTypeConverter<Double> {

	/**
	 * Double.MIN_VALUE is the smallest positive double, not the most negative one, so the
	 * most negative finite double is used as this bound.
	 */
	private static final Double MIN_SORT_VALUE = -Double.MAX_VALUE;
	private static final Double MAX_SORT_VALUE = Double.MAX_VALUE;
	
	public DoubleConverter() {
		super("double", Double.class, Double.TYPE, SortField.Type.DOUBLE);
	}

	@Override
	IndexableField createNumberField(Double value, String fieldName) {
		return new DoubleField(fieldName, value, Field.Store.YES);
	}

	@Override
	long toSortableLong(Double value) {
		// Maps the double to a long whose signed order matches numeric order, so longs can be
		// compared directly.
		return NumericUtils.doubleToSortableLong(value);
	}

	@Override
	protected Double getMinSortField() {
		return MIN_SORT_VALUE;
	}

	@Override
	protected Double getMaxSortField() {
		return MAX_SORT_VALUE;
	}

	@Override
	Double toType(Number number) {
		return number.doubleValue();
	}

}
