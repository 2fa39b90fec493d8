/*
 * Maps Geography values to Lucene fields and back. write indexes each value's shape through a
 * cached per-field composite strategy, a geohash prefix tree for candidate matching plus
 * serialized doc values for the exact geometry, and also stores each value's text form, from which
 * readImpl rebuilds the value with Converter.read. The same cached strategy serves spatial filters
 * and distance sorting, so writes and queries on one field share one strategy instance. Contains,
 * Within and Intersects filters map onto the matching spatial operations, and a whole-world area
 * is answered without any spatial query.
 */
package com.velnoren.pandora.lucene.serialize;

import com.velnoren.pandora.PandoraException;
import com.velnoren.pandora.PandoraFilter;
import com.velnoren.types.Converter;
import com.velnoren.types.Coordinate;
import com.velnoren.types.Geography;
import com.velnoren.types.SpatialException;
import com.velnoren.types.Tetragon;
import com.spatial4j.core.shape.Point;
import com.spatial4j.core.shape.Shape;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.queries.function.ValueSource;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.SortField;
import org.apache.lucene.spatial.SpatialStrategy;
import org.apache.lucene.spatial.composite.CompositeSpatialStrategy;
import org.apache.lucene.spatial.prefix.RecursivePrefixTreeStrategy;
import org.apache.lucene.spatial.prefix.tree.GeohashPrefixTree;
import org.apache.lucene.spatial.prefix.tree.SpatialPrefixTree;
import org.apache.lucene.spatial.query.SpatialArgs;
import org.apache.lucene.spatial.query.SpatialOperation;
import org.apache.lucene.spatial.serialized.SerializedDVStrategy;
import org.apache.lucene.spatial.serialized.SerializedSortedSetDVStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class GeographyConverter extends AbstractTypeConverter<Geography> {

	protected static final String DETAIL_COLUMN = "*detail";
	private static final Logger LOG = LoggerFactory.getLogger(GeographyConverter.class);

	/**
	 * Index error 0.2 lets indexed shapes be approximated with coarser grid cells, while search
	 * error 0.025 keeps query shapes much closer to their actual outline.
	 */
	private static final float GRID_INDEX_ERROR = 0.2f, GRID_SEARCH_ERROR = 0.025f;
	private static final int GRID_MAX_LEVELS = 11;
	private final SpatialPrefixTree _grid;
	/**
	 * One strategy per index field name, created on first use by getStrategy and reused for later
	 * writes, filters and sorts.
	 */
	private final Map<String, SpatialStrategy> _strategies = new HashMap<>();

	protected GeographyConverter(String typeName, Class<? extends Geography> clazz) {
		super(typeName, clazz);
		_grid = new GeohashPrefixTree(Converter.getSpatialContext(), GRID_MAX_LEVELS);
	}

	public GeographyConverter() {
		this("geo", Geography.class);
	}

	@Override
	public void write(Object value, String field, Document to) throws PandoraException {
		try {
			// A null value writes nothing; an array is indexed as one shape but each element is
			// stored on its own.
			if (value != null) {
				LOG.debug("Writing field: {}, value: {}", field, value);
				if (!value.getClass().isArray()) {
					writeImpl((Geography) value, field, to);
				} else {
					Geography[] multi = (Geography[]) value;
					writeArrayImpl(multi, field, to);
				}
			}
		} catch (IllegalArgumentException | ArrayIndexOutOfBoundsException ex) {
			throw new PandoraException(String.format("Error writing field: %s with value: %s using converter: %s.", field, value, this.getType()), ex);
		}
	}

	@Override
	protected void writeImpl(Geography value, String field, Document to) {
		writeMultiImpl(field, to, value);
	}

	protected void writeArrayImpl(Geography[] values, String field, Document to) {
		writeMultiImpl(field, to, values);
	}

	private void writeMultiImpl(String field, Document to, Geography... values) {
		// All values are converted together by Converter.toShape into a single indexed shape, so
		// spatial queries test the field as a whole; the stored fields share the index field name,
		// one per value, in array order.
		String fieldName = getIndexField(field);
		Shape indexArea = Converter.toShape(values);
		for (Field indexField : getStrategy(fieldName).createIndexableFields(indexArea)) {
			to.add(indexField);
		}
		for (Geography value : values) {
			String storeValue = Converter.write(value);
			LOG.debug("Writing geography: {} to index", storeValue);
			StoredField storeField = new StoredField(fieldName, storeValue);
			to.add(storeField);
		}
	}

	private void print(Field indexField) {
		try {
			TokenStream stream = indexField.tokenStreamValue();
			displayTokens(stream);
		} catch (IOException ex) {
			java.util.logging.Logger.getLogger(GeographyConverter.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	public static void displayTokens(TokenStream stream) throws IOException {
		// A TokenStream needs reset before the first incrementToken and end after the last one;
		// each token's attributes are printed to standard output.
		stream.reset();
		while (stream.incrementToken()) {
			System.out.println(stream.reflectAsString(false));
		}
		stream.end();
	}

	@Override
	protected Geography readImpl(IndexableField field) throws PandoraException {
		String storeValue = field.stringValue();
		LOG.debug("Reading geography: {} from index", storeValue);
		try {
			Geography result = Converter.read(storeValue);
			// Stored text that parses to a Geography of a kind other than this converter's class
			// is rejected; only SpatialException is wrapped in PandoraException, so this
			// IllegalArgumentException passes through unwrapped.
			if (!getClassType().isAssignableFrom(result.getClass())) {
				throw new IllegalArgumentException("Converter cannot read value. Value must be of type " + getClassType());
			}
			return result;
		} catch (SpatialException ex) {
			throw new PandoraException("Error while reading geography from WKT: " + storeValue, ex);
		}
	}

	private SpatialStrategy getStrategy(String field) {
		SpatialStrategy s = _strategies.get(field);
		if (s == null) {
			// The prefix-tree strategy and the serialized doc-values strategy are built on the
			// same field name and combined, and the result is cached so later calls for the field
			// reuse it.
			s = new CompositeSpatialStrategy(field, createIndexStrategy(field), createDetailStrategy(field));
			_strategies.put(field, s);
		}
		return s;
	}

	private RecursivePrefixTreeStrategy createIndexStrategy(String field) {
		RecursivePrefixTreeStrategy s = new RecursivePrefixTreeStrategy(_grid, field);
		s.setDistErrPct(GRID_INDEX_ERROR);
		return s;
	}

	private SerializedDVStrategy createDetailStrategy(String field) {
		return new SerializedSortedSetDVStrategy(Converter.getSpatialContext(), field);
	}

	@Override
	public SortField[] getSortFieldsImpl(String property, boolean reverse, boolean emptyFirst) {
		// Sorts by distance from the point at coordinate (0, 0), ascending unless reverse is set.
		return new SortField[]{getSortField(property, new Coordinate(0D, 0D), reverse)};
	}

	private SortField getSortField(String property, Coordinate fromPoint, boolean reverse) {
		Point zeroPoint = Converter.toShape(fromPoint);
		// The property is mapped to its index field before the strategy is fetched, so sorting
		// uses the same strategy the field was written with.
		ValueSource valueSource = getStrategy(getIndexField(property)).makeDistanceValueSource(zeroPoint);
		return valueSource.getSortField(reverse);
	}

	@Override
	protected Query createFilterImpl(PandoraFilter.Simple parameters) {
		// Returns null when the filter type is not a Geography or the filter is none of Contains,
		// Within and Intersects.
		if (Geography.class.isAssignableFrom(parameters.getType())) {
			String property = parameters.getProperty();
			if (parameters instanceof PandoraFilter.Contains) {
				PandoraFilter.Contains<Geography> params = (PandoraFilter.Contains<Geography>) parameters;
				return createFilter(property, params.getValue(), SpatialOperation.Contains);
			} else if (parameters instanceof PandoraFilter.Within) {
				PandoraFilter.Within<Geography> params = (PandoraFilter.Within<Geography>) parameters;
				return createFilter(property, params.getValue(), SpatialOperation.IsWithin);
			} else if (parameters instanceof PandoraFilter.Intersects) {
				PandoraFilter.Intersects<Geography> params = (PandoraFilter.Intersects<Geography>) parameters;
				return createFilter(property, params.getValue(), SpatialOperation.Intersects);
			}
		}
		return null;
	}

	private Query createFilter(String property, Geography area, SpatialOperation operation) {
		String field = getIndexField(property);
		// A whole-world area needs no spatial query: Within and Intersects become a check that the
		// field has doc values, and Contains is treated as matching nothing.
		if (area.equals(Tetragon.wholeWorld())) {
			if (operation == SpatialOperation.IsWithin || operation == SpatialOperation.Intersects) {
				return FilterHelper.createNotEmptyFilter(field);
			} else {
				return FilterHelper.createMatchNothingFilter();
			}
		} else {
			SpatialArgs args = new SpatialArgs(operation, Converter.toShape(area));
			// The query shape uses the finer search error rather than the coarser index error.
			args.setDistErrPct((double) GRID_SEARCH_ERROR);
			Query roughFilter = getStrategy(field).makeQuery(args);
			return roughFilter;
		}
	}

}
