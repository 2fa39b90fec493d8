package com.velnoren.pandora.lucene.serialize;

import com.velnoren.pandora.PandoraException;
import com.velnoren.pandora.PandoraFilter;
import com.velnoren.pandora.TypeUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.SortField;
import org.apache.lucene.util.BytesRef;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for converting property values to and from Lucene fields.
 */
public abstract class AbstractTypeConverter<T> extends TypeConverter {
	
	private final String _type;
	private final Class<? extends T> _class;
		
	/**
	 * The logger is shared by all subclasses, so messages come out under the base class name.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(AbstractTypeConverter.class);

	/**
	 * The type name is part of every index field name ("property[type]") and decides equality
	 * between converters.
	 */
	public AbstractTypeConverter(String typeName, Class<? extends T> clazz) {
		_type = typeName;
		_class = clazz;
	}
	
	@Override
	public String getType() {
		return _type;
	}

	@Override
	public Class getClassType() {
		return _class;
	}

	@Override
	public boolean isApplicable(Object input) {
		// Null is never applicable, because its type cannot be resolved.
		if (input == null) {
			return false;
		}
		return isApplicable(input, _class);
	}
	
	@Override
	public boolean isApplicable(Class type) {
		return isApplicableClass(type, _class);
	}
		
	protected boolean isApplicableClass(Class type, Class to) {
		// An array is matched by its component type, so the converter for T also handles T[].
		if (type.isArray()) {
			type = type.getComponentType();
		}
		return to.isAssignableFrom(type);
	}
	
	protected boolean isApplicable(Object input, Class to) {
		// The deep type is used so that array values are matched by their element type as well.
		Class type = TypeUtils.getDeepType(input);
		return to.isAssignableFrom(type);
	}
	
	@Override
	public boolean isApplicable(String field) {
		// A field matches when its bracketed type equals this converter's type, for example
		// "name[string]" matches "string".
		return _type.equals(getFieldType(field));
	}

	protected abstract void writeImpl(T value, String property, Document to) throws PandoraException;

	@Override
	public void write(Object value, String property, Document to) throws PandoraException {
		try {
			if (value != null) {
				LOG.debug("Writing field: {}, value: {}", property, value);
				if (!value.getClass().isArray()) {
					// A non-array value is written once; an array is written once per non-null
					// element under the same field name, which makes the field multi-valued.
					writeImpl((T)value, property, to);
				} else {
					for (int i = 0; i < Array.getLength(value); i++) {
						Object val = Array.get(value, i);
						if (val != null) {
							writeImpl((T)val, property, to);
						}
					}
				}
			}
		} catch (PandoraException | IllegalArgumentException | ArrayIndexOutOfBoundsException ex) {
			// The message holds the whole original value, even when the failure came from a single
			// array element.
			throw new PandoraException(String.format("Error writing field: %s with value: %s using converter: %s.", 
					property, value, _type), ex);
		}
	}
		
	protected abstract T readImpl(IndexableField field) throws PandoraException;

	@Override
	public Object read(List<IndexableField> from) throws PandoraException {
		// The prefix is used only for logging and in the error message.
		return read(from, "");
	}
	
	@Override
	public Object read(List<IndexableField> from, String prefix) throws PandoraException {		
		if (from == null || from.isEmpty()) {
			// An empty list reads as null, not as an empty array.
			return null;
		}
		
		IndexableField field = null;
		
		try {
			// One field is returned as a scalar, and two or more come back as an array of _class.
			// An array with a single element therefore reads back as a scalar.
			if (from.size() == 1) {
				field = from.get(0);
				LOG.debug("Reading field: {}, prefix: {}", field.name(), prefix);
				return readImpl(field);
			} else {
				// This can fail with IllegalArgumentException if readImpl returns a type the array
				// cannot hold; that case is wrapped below.
				Object values = createArray(from.size());
				for (int i = 0; i < from.size(); i++) {
					field = from.get(i);
					LOG.debug("Reading field: {}, prefix: {}", field.name(), prefix);
					Array.set(values, i, readImpl(field));
				}
				return values;
			}
		} catch (PandoraException | IllegalArgumentException | ArrayIndexOutOfBoundsException ex) {
			throw new PandoraException(String.format("Error reading field: %s with prefix: %s using converter: %s.", 
					((field != null) ? field.name() : "null"), prefix, _type), ex);
		}
	}

	/**
	 * Create an array of this converter's class with the given size.
	 * @param size The size of the array to create.
	 * @return An array of this converter's class with the given size.
	 */
	protected Object createArray(int size) {
		// For a primitive _class this makes a primitive array, which Array.set fills by unboxing.
		return Array.newInstance(_class, size);
	}
	
	/**
	 * Get the field type from the field metadata
	 * @param field The name of the field
	 * @return The field type.
	 */
	protected String getFieldType(String field) {
		// When there is no "[", indexOf gives -1 and start becomes 0. The end > start check then
		// rejects names with no brackets or an empty "[]".
		int start = field.indexOf("[") + 1;
		int end = field.indexOf("]");
		if (end > start) {
			return field.substring(start, end);
		} else {
			return null;
		}
	}
	
	/**
	 * Creates the Lucene field name save in Lucene's index.
	 * <p>
	 * The field name is the property name concatenated with
	 * the Lucene type that will be used in the index.
	 * @param property The name of the property.
	 * @return The name of the field in the Lucene index.
	 */
	@Override
	protected String getIndexField(String property) {
		StringBuilder builder = new StringBuilder();
		builder.append(property);
		builder.append("[");
		builder.append(_type);
		builder.append("]");
		// For example, property "title" with type "string" gives "title[string]". getFieldType and
		// getProperty parse this format back.
		return builder.toString();
	}
	
	@Override
	public String getProperty(String field) {
		// This throws StringIndexOutOfBoundsException if the field has no "[".
		return field.substring(0, field.indexOf("["));
	}
	
	@Override
    public Query createFilter(PandoraFilter.Simple descriptor) throws PandoraException {
	    Query result = null;
        
        // Handle multivalue filters. If it's match all, convert it to a 
        // set of simple filters "AND"ed together. If none then use 
        // a terms query to find any match of the array. Do OR here.
        if(descriptor.isMultiValued()) {
            // The double cast through Object gets past the compiler's check between the two types;
            // the descriptor must really be a MultiValue.
            PandoraFilter.MultiValue pf = (PandoraFilter.MultiValue) (Object) descriptor;

            if (pf.isMatchAll()) {
                // Match-all means every value must match, so each single-valued filter is built
                // through createFilter and the results are ANDed.
                Query[] filters = toFilters((PandoraFilter.Simple[]) (Object) pf.toSingleValuedFilters());
                result = FilterHelper.createAndFilter(filters);
            } else {
                if (isFilterTermsSupported()) {
                    // One terms query does the OR over all values; it is used only when the
                    // subclass provides createFilterTerm.
                    result = createAnyTermsFilter(pf.getProperty(), (T[])pf.getValues());
                    if (descriptor.includeEmpty()) {
                        result = FilterHelper.createOrQuery(result, createEmptyFilter(pf.getProperty()));
                    }
                } else {
                    Query[] filters = toFilters((PandoraFilter.Simple[]) (Object) pf.toSingleValuedFilters());
                    // Without term support, the OR is built from the single-valued filters
                    // instead.
                    result = FilterHelper.createOrQuery(filters);
                }
            }
        }
        else {
            result =  createSingleFilter(descriptor);
        }
        
        if (result == null) {
            // This is reached only when a FilterHelper call returned null; createSingleFilter
            // throws on its own null.
            throw new UnsupportedOperationException(String.format("Filter of type %s is not supported.", descriptor.getClass()));
        }
        
        return result;
    }
	
    private Query[] toFilters(PandoraFilter.Simple[] descriptors) throws PandoraException {
        Query[] filters = new Query[descriptors.length];
        int i = 0;

        for (PandoraFilter.Simple d :  descriptors) {
            // This goes back through createFilter, so each single-valued filter still gets its
            // empty and include-empty handling.
            filters[i] = createFilter(d);
            i++;
        }
        
        return filters;
    }
	
	/**
	 * This is internal method that does the actual work of creating Lucene filters from single-valued
	 * filter descriptors. 
	 * 
	 * @param parameters filter descriptor affecting one value
	 * @return for field if one is supported
	 * @throws PandoraException
	 */
	private Query createSingleFilter(PandoraFilter.Simple parameters) throws PandoraException {
	    // Handle empty filters. These are just global across all.
	    if (parameters instanceof PandoraFilter.Empty) {
	        // Empty and NotEmpty are handled the same way for every type, so subclasses never see
	        // them in createFilterImpl.
	        return createEmptyFilter(parameters.getProperty());
	    } 
	    else if (parameters instanceof PandoraFilter.NotEmpty) {
	        return createNotEmptyFilter(parameters.getProperty());
	    }
	    else {		
    	    Query filter = createFilterImpl(parameters);
    		if (filter == null) {
    		    throw new UnsupportedOperationException(String.format(
    		            "Filter %s of type %s is not supported on TypeConverter of type %s.", parameters, parameters.getType(), _type)); 
    		}
    		
    		// Also match documents where the field is empty.
    		if (parameters.includeEmpty()) {
    			Query emptyFilter = createEmptyFilter(parameters.getProperty());
    			// The OR keeps documents that either match the filter or have no value for the
    			// field.
    			filter = FilterHelper.createOrQuery(filter, emptyFilter);
    		}
    		return filter;
	    }
	}

	/**
	 * Create a not empty filter for the field created from the property..
	 * @param property The property for which to create the filter.
	 * @return The filter created for the not empty bound query.
	 */
	protected Query createNotEmptyFilter(String property) throws PandoraException {
		String field = getIndexField(property);
		return FilterHelper.createNotEmptyFilter(field);
	}
	
    /**
     * Create a empty filter for the field created from the property.
     * @param property The property for which to create the filter.
     * @return The filter created for the empty bound query.
     */
    protected Query createEmptyFilter(String property) throws PandoraException {
        String field = getIndexField(property);
        return FilterHelper.createEmptyFilter(field);
    }
	
	/**
	 * Create a Lucene filter from the filter parameters.
	 * @param parameters The filter parameters for creating the Lucene filter.
	 * @return The Lucene filter to use for filtering results from field.
	 * @throws PandoraException Thrown if there is an error generating the filter.
	 */
	protected abstract Query createFilterImpl(PandoraFilter.Simple parameters) throws PandoraException;
	
	/**
	 * A helper for implementing TypeConverters that have at least one filter
	 * type which can efficient update to a terms query, like range filters.
	 * The property is converted to the index field using getIndexField and 
	 * then each value is converted to bytes using createFilterTerm then added 
	 * to the list of terms. Finally a Lucene TermsQuery is created with the 
	 * terms.
	 * @param property The property for which to create the filter.
	 * @param values The array of values to filter for.
	 * @return The terms filter for the field and values.
	 */
	protected Query createAnyTermsFilter(String property, T[] values) {
		// Every term goes on the same index field, so a document matches if any one value matches.
		String field = getIndexField(property);
		List<Term> terms = new ArrayList<Term>();

		for (T value : values) {
			BytesRef bytes = createFilterTerm(value);
			terms.add(new Term(field, bytes));
		}

		return FilterHelper.createTermsQuery(terms);
	}

	/**
	 * Create the term value for a filter parameter.
	 * <p>
	 * A helper for implementing TypeConverters that have at 
	 * least one filter type which can efficiently update to a terms 
	 * query, like range filters.
	 * @param value The value to converter to a term value.
	 * @return The Lucene term.
	 */
	protected BytesRef createFilterTerm(T value) {
		// Subclasses that override isFilterTermsSupported to return true must also override this;
		// otherwise multi-value filters throw here.
		throw new UnsupportedOperationException(String.format(
		        "TypeConverter of type %s does not support filter terms.", 
		        _type));
	}
	
	/**
	 * Returns true if the type converter supports filter terms.
	 * @return True if the type converter supports terms queries through createFilterTerm.
	 */
	protected boolean isFilterTermsSupported() {
		// When this returns false, multi-value OR filters fall back to combining single-valued
		// queries.
		return false;
	}

	@Override
	public SortField[] getSortFields(String property, boolean reverse, boolean emptyFirst) {
		return getSortFieldsImpl(property, reverse, emptyFirst);
	}

	protected abstract SortField[] getSortFieldsImpl(String property, boolean reverse, boolean emptyFirst);

	@Override
	public String toString() {
		return "TypeConverter{" + "type=" + _type + ", class=" + _class + '}';
	}
	
	@Override
	public int hashCode() {
		int hash = 5;
		// Only _type is hashed, matching equals; converters of the same class and type name are
		// equal even if their _class differs.
		hash = 31 * hash + Objects.hashCode(this._type);
		return hash;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		// Comparing exact classes keeps a subclass from equalling its parent with the same type
		// name.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final AbstractTypeConverter<?> other = (AbstractTypeConverter<?>) obj;
		return Objects.equals(this._type, other._type);
	}
}
