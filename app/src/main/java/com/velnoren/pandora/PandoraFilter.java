package com.velnoren.pandora;

import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * A filter can be used to filter for specific property values.
 *
 */
public interface PandoraFilter<T> extends Cloneable {

    /**
     * Get name of property to filter.
     *
     * @return Property name.
     */
    String getProperty();

    /**
     * Get type filter is based on.
     *
     * @return Type of filter.
     */
    Class getPropertyType();

    /**
     * Indicate whether to include empty properties.
     *
     * @return True for including empty properties.
     */
    boolean includeEmpty();

    /**
     * Indicate whether to include empty properties.
     *
     * @param include True for including empty properties.
     */
    void setIncludeEmpty(boolean include);

    /**
     * Set name of property to filter.
     *
     * @param property Property name to filter.
     */
    void setProperty(final String property);

    /**
     * Clone this object.
     *
     * @return Clone of this object.
     */
    Object clone();

    /**
     * Simple filter which has a name and (possibly) multiple values (for multi-valued fields).
     *
     * @param <T> Type of values, e.g. String, Date, etc.
     */
    public abstract static class Simple<T> implements PandoraFilter {

        /**
         * Starts false in every constructor. Empty and NotEmpty cannot change it, because their
         * setter throws.
         */
        private boolean _includeEmpty;
        private String _property;
        /**
         * May be null when no type is given. getDisplay then leaves out the bracketed type.
         */
        private Class _propertyType;

        /**
         * Constructor.
         *
         * @param property Name of property to filter on.
         */
        public Simple(String property) {
            // The property type stays null, so only the value's runtime type, from getType,
            // describes the filter.
            this(property, null);
        }

        /**
         * Constructor.
         *
         * @param property Name of property to filter on.
         * @param propertyType Type of property to filter on.
         */
        public Simple(String property, Class propertyType) {
            _property = property;
            _includeEmpty = false;
            _propertyType = propertyType;
        }

        @Override
        public String getProperty() {
            return _property;
        }

        /**
         * Get supplied type to filter on.
         *
         * @return Type.
         */
        @Override
        public Class getPropertyType() {
            return _propertyType;
        }

        @Override
        public void setProperty(String property) {
            _property = property;
        }

        @Override
        public boolean includeEmpty() {
            return _includeEmpty;
        }

        @Override
        public void setIncludeEmpty(boolean include) {
            _includeEmpty = include;
        }

        /**
         * Check whether this filter is multi-valued (e.g. allows and array of values).
         *
         * @return True if multi-valued.
         * @see #getValue()
         */
        public abstract boolean isMultiValued();

        /**
         * Get value of this filter if single-valued, e.g. a String or an Integer.
         *
         * @return Value of this filter.
         * @see #isMultiValued()
         * @see #getValueAsObject()
         */
        public abstract T getValue();

        /**
         * Get value of this filter, typed as an object to support array types for
         * multi-valued filters (String[], Integer[], etc.)
         *
         * @return Value of this filter.
         * @see #isMultiValued()
         * @see #getValue()
         */
        public abstract Object getValueAsObject();

        /**
         * Get the type of this filter.
         *
         * @return Type of this filter.
         */
        public abstract Class getType();

        /**
         * Shallow copy: reference fields are shared with the original. For MultiValue this means
         * the values array is shared.
         */
        @Override
        public Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException ex) {
                // Cannot normally happen, since PandoraFilter extends Cloneable, so it is raised
                // as an Error rather than a checked exception.
                throw new Error("Error cloning PandoraFilter", ex);
            }
        }

        /**
         * Produces "{name}", or "{name[class ...]}" when a property type is set. Subclasses add
         * their values.
         */
        String getDisplay() {
            final String type = (_propertyType == null ? "" : ("[" + _propertyType + "]"));
            return "{" + _property + type + "}";
        }

    }

    /**
     * Filter with a single value, e.g. a String or an Integer.
     *
     * @param <T> Type of value, e.g. String, Date, etc.
     */
    public abstract static class SingleValue<T> extends Simple {

        /**
         * Never null after construction, because the constructor rejects null.
         */
        private T _value;

        /**
         * Constructor.
         *
         * @param property Name of property to filter on.
         * @param value Single filter value.
         */
        public SingleValue(final String property, T value) {
            this(property, null, value);
        }

        /**
         * Constructor.
         *
         * @param property Name of property to filter on.
         * @param propertyType Type of the property to filter on.
         * @param value Single filter value.
         */
        public SingleValue(final String property, Class propertyType, T value) {
            super(property, propertyType);
            // Rejected so that getType can always report a concrete class.
            if (value == null) throw new IllegalArgumentException("Value cannot be null.");
            // A bare new Object() gives no usable type for the filter, so it is refused.
            if (value.getClass() == Object.class) throw new IllegalArgumentException("Value of type Object is not supported. Use the diamond operator <> in stead.");
            // Arrays belong in MultiValue, which keeps its own values array and its all/any mode.
            if (value.getClass().isArray()) throw new IllegalArgumentException("Array value not allowed.");
            _value = value;
        }

        /**
         * @return the value
         */
        @Override
        public T getValue() {
            return _value;
        }

        /**
         * @param value the value to set
         */
        private void setValue(T value) {
            // Private and never called by the shown code, so the value is effectively fixed once
            // constructed.
            _value = value;
        }

        @Override
        public Object getValueAsObject() {
            return _value;
        }

        @Override
        public boolean isMultiValued() {
            return false; // Hard-coded.
        }

        /**
         * Gives the runtime class of the value, which can be a subclass of T, not the declared
         * property type.
         */
        @Override
        public Class getType() {
            if (_value != null)
                return _value.getClass();
            return null;
        }

        @Override
        String getDisplay() {
            final String type = (getPropertyType() == null ? "" : ("[" + getPropertyType() + "]"));
            return "{" + getProperty() + type + "=" + getValue() + "}";
        }

    }

    /**
     * Filter with multiple values.
     *
     * @param <T> Type of values, e.g. String, Date, etc.
     */
    public abstract static class MultiValue<T> extends Simple {

        // Remember value(s) as array of <T>.
        private T[] _values;
        /**
         * True means every value must match; false means any one value may match.
         */
        private boolean _all = true;

        /**
         * Constructor.
         *
         * @param all Contains-all or contains-any?
         * @param property Name of property to filter on.
         * @param values Filter value(s).
         */
        public MultiValue(boolean all, final String property, T... values) {
            this(all, property, null, values);
        }

        /**
         * Constructor.
         *
         * @param all Contains-all or contains-any?
         * @param property Name of property to filter on.
         * @param propertyType Type of property to filter on.
         * @param value Filter value(s).
         */
        public MultiValue(boolean all, final String property, Class propertyType, T... value) {
            // setValue throws if the array is null or empty, so a MultiValue always holds at least
            // one value.
            super(property, propertyType);
            setValue(value);
            _all = all;
        }

        /**
         * @return the values
         */
        public T[] getValues() {
            return _values;
        }

        /**
         * For simple usage where a multi-value filter is just used as a single filter but
         * provided as an array, we use this getter to just return value 0.
         * 
         * @return the value.
         */
        @Override
        public T getValue() {
            // Always true after construction, because setValue rejects empty arrays. The null
            // branch only guards that rule.
            if (_values.length > 0)
                return _values[0];
            return null;
        }

        @SafeVarargs
        private void setValue(T... values) {
            // Per its comment, this replaces a primitive array with its boxed form, so later code
            // can treat every element as an object.
            values = TypeUtils.toObject(values); // Replace native with boxed arrays.
            // The check runs after conversion, so both a null array and a zero-length array end in
            // IllegalArgumentException.
            if (values == null || values.length == 0)
                throw new IllegalArgumentException("Values cannot be empty.");
            _values = values;
        }

        /**
         * Create a set of individual filters for each value.
         *
         * @return Array of newly created filters.
         */
        public MultiValue<T>[] toSingleValuedFilters() {
            // Builds one filter per stored value. For example, values {"a","b"} give two filters,
            // holding {"a"} and {"b"}.
            MultiValue[] filters = new MultiValue[_values.length];
            int i = 0;
            for (T val : _values)
                filters[i++] = createSingleFilter(getProperty(), getPropertyType(), toArray(val));
            return filters;
        }

        private T[] toArray(T value) {
            // The array element type is the value's runtime class, so a String gives a String[] of
            // length 1. A null element throws NullPointerException here.
            Object array = Array.newInstance(value.getClass(), 1); // Runtime Object to react to typed values array.
            Array.set(array, 0, value);
            return (T[])array;
        }

        /**
         * Subclasses choose the concrete filter type for each split-off value.
         */
        protected abstract MultiValue<T> createSingleFilter(String property, Class propertyType, T[] values);

        /**
         * Get the values of this filter as an Object to support arrays.
         *
         * @return Value of this filter as object.
         */
        @Override
        public Object getValueAsObject() {
            // Returns the internal array itself, so changes to it alter this filter and any
            // shallow clone of it.
            return _values;
        }

        /**
         * Check whether this filter holds more than one value.
         *
         * @return True if more than one value is set.
         */
        @Override
        public boolean isMultiValued() {
            // False for exactly one value, even though this is a MultiValue.
            return (_values.length > 1);
        }

        /**
         * Check whether this is a contains all or any filter.
         *
         * @return True for all.
         */
        public boolean isMatchAll() {
            return _all;
        }

        @Override
        public Class getType() {
            // The type is worked out from the array by TypeUtils, not from the property type.
            return TypeUtils.getDeepType(_values);
        }

        @Override
        String getDisplay() {
            final String type = (getPropertyType() == null ? "" : ("[" + getPropertyType() + "]"));
            // Example: "ALL {tags=[a, b]}", or "ANY ..." when the all flag is false.
            return (isMatchAll() ? "ALL" : "ANY") + " {" + getProperty() + type + "=" + Arrays.toString(getValues()) + '}';
        }

    }

    /**
     * A filter that checks for existence in values.
     *
     * @param <T> Type of values.
     */
    public static class Contains<T> extends MultiValue<T> {

        /**
         * All of these values must be contained.
         *
         * @param property Name of property to filter.
         * @param values Array of values
         */
        public Contains(String property, T... values) {
            // Always match-all. ContainsAny uses the protected constructors to pass false.
            super(true, property, values);
        }

        /**
         * All of these values must be contained.
         *
         * @param property Name of property to filter.
         * @param propertyType Type of property to filter on.
         * @param values Array of values
         */
        public Contains(String property, Class propertyType, T... values) {
            super(true, property, propertyType, values);
        }

        protected Contains(boolean all, String property, T... values) {
            super(all, property, null, values);
        }

        protected Contains(boolean all, String property, Class propertyType, T... values) {
            super(all, property, propertyType, values);
        }

        @Override
        protected MultiValue<T> createSingleFilter(String property, Class propertyType, T[] value) {
            // Split-off filters are always plain Contains (match-all), even when this is a
            // ContainsAny. With a single value, all and any select the same.
            return new Contains(property, propertyType, value);
        }

        @Override
        public String toString() {
            return "Contains " + getDisplay();
        }

    }

    /**
     * A filter that checks for existence in any of the values.
     *
     * @param <T> Type of values.
     */
    public static class ContainsAny<T> extends Contains<T> {

        /**
         * Any of these values must be contained.
         *
         * @param property Name of property to filter.
         * @param values Array of values
         */
        public ContainsAny(String property, T... values) {
            super(false, property, values);
        }

        /**
         * Any of these values must be contained.
         *
         * @param property Name of property to filter.
         * @param propertyType Type of property to filter on.
         * @param values Array of values
         */
        public ContainsAny(String property, Class propertyType, T... values) {
            super(false, property, propertyType, values);
        }

    }

    /**
     * A filter that checks for the value being within a set.
     *
     * @param <T> Type of values.
     */
    public static class Within<T> extends MultiValue<T> {

        /**
         * All of these values must be within this property.
         *
         * @param property Name of property to filter.
         * @param values Array of values
         */
        public Within(String property, T... values) {
            // Always match-all. WithinAny passes false through the protected constructors.
            super(true, property, values);
        }

        /**
         * All of these values must be within this property.
         *
         * @param property Name of property to filter.
         * @param propertyType Type of property to filter on.
         * @param values Array of values
         */
        public Within(String property, Class propertyType, T... values) {
            super(true, property, propertyType, values);
        }

        protected Within(boolean all, String property, T... values) {
            super(all, property, null, values);
        }

        protected Within(boolean all, String property, Class propertyType, T... values) {
            super(all, property, propertyType, values);
        }

        @Override
        protected MultiValue<T> createSingleFilter(String property, Class propertyType, T[] value) {
            // Split-off filters are plain Within, which is match-all, whatever the original mode
            // was.
            return new Within(property, propertyType, value);
        }

        @Override
        public String toString() {
            return "Within " + getDisplay();
        }

    }

    /**
     * A filter that checks for the value being within any subset of the set.
     *
     * @param <T> Type of values.
     */
    public static class WithinAny<T> extends Within<T> {

        /**
         * Any of these values must be within this property.
         *
         * @param property Name of property to filter.
         * @param values Array of values
         */
        public WithinAny(String property, T... values) {
            super(false, property, values);
        }

        /**
         * Any of these values must be within this property.
         *
         * @param property Name of property to filter.
         * @param propertyType Type of property to filter on.
         * @param values Array of values
         */
        public WithinAny(String property, Class propertyType, T... values) {
            super(false, property, propertyType, values);
        }

    }

    /**
     * A filter that checks for values to overlap with the set.
     *
     * @param <T> Type of values.
     */
    public static class Intersects<T> extends MultiValue<T> {

        /**
         * All of these values must intersect this property.
         *
         * @param property Name of property to filter.
         * @param values Array of values
         */
        public Intersects(String property, T... values) {
            // Always match-all. IntersectsAny passes false through the protected constructors.
            super(true, property, values);
        }

        /**
         * All of these values must intersect this property.
         *
         * @param property Name of property to filter.
         * @param propertyType Type of property to filter on.
         * @param values Array of values
         */
        public Intersects(String property, Class propertyType, T... values) {
            super(true, property, propertyType, values);
        }

        protected Intersects(boolean all, String property, T... values) {
            super(all, property, null, values);
        }

        protected Intersects(boolean all, String property, Class propertyType, T... values) {
            super(all, property, propertyType, values);
        }

        @Override
        protected MultiValue<T> createSingleFilter(String property, Class propertyType, T[] value) {
            // Split-off filters are plain Intersects, which is match-all, whatever the original
            // mode was.
            return new Intersects(property, propertyType, value);
        }

        @Override
        public String toString() {
            return "Intersects " + getDisplay();
        }

    }

    /**
     * A filter that checks for values to overlap with the set.
     *
     * @param <T> Type of values.
     */
    public static class IntersectsAny<T> extends Intersects<T> {

        /**
         * Any of these values must intersect this property.
         *
         * @param property Name of property to filter.
         * @param values Array of values
         */
        public IntersectsAny(String property, T... values) {
            super(false, property, values);
        }

        /**
         * Any of these values must intersect this property.
         *
         * @param property Name of property to filter.
         * @param propertyType Type of property to filter on.
         * @param values Array of values
         */
        public IntersectsAny(String property, Class propertyType, T... values) {
            super(false, property, propertyType, values);
        }

    }

    /**
     * Check if a value is between two given values.
     *
     * @param <T> Type of values.
     */
    public static class Between<T> extends Simple {

        /**
         * Both bounds are inclusive unless the constructor says otherwise. Unlike SingleValue,
         * neither bound is checked for null.
         */
        private boolean _including = true;
        private T _from, _to;

        /**
         * Constructor.
         *
         * @param property Name of property to filter.
         * @param from From value.
         * @param to To value.
         * @param including Including values on boundaries or not.
         */
        public Between(String property, T from, T to, boolean including) {
            this(property, null, from, to, including);
        }

        /**
         * Constructor.
         *
         * @param property Name of property to filter.
         * @param propertyType Type of the property to filter on.
         * @param from From value.
         * @param to To value.
         * @param including Including values on boundaries or not.
         */
        public Between(String property, Class propertyType, T from, T to, boolean including) {
            // from and to are not compared, so from may be greater than to.
            super(property, propertyType);
            _from = from;
            _to = to;
            _including = including;
        }

        public boolean isIncluding() {
            return _including;
        }

        /**
         * @return the from
         */
        public T getFrom() {
            return _from;
        }

        /**
         * @param from the from to set
         */
        public void setFrom(T from) {
            _from = from;
        }

        /**
         * @return the to
         */
        public T getTo() {
            return _to;
        }

        /**
         * @param to the to to set
         */
        public void setTo(T to) {
            _to = to;
        }

        /**
         * Always a two-element array ordered {from, to}. Either element may be null.
         */
        @Override
        public Object getValueAsObject() {
            return new Object[] { _from, _to };
        }

        @Override
        public Class getType() {
            // The type comes from whichever bound is non-null, checking from first. It is null
            // when both bounds are null.
            if (_from != null)
                return _from.getClass();
            if (_to != null)
                return _to.getClass();
            return null;
        }

        @Override
        public String toString() {
            final String type = (getPropertyType() == null ? "" : ("[" + getPropertyType() + "]"));
            return "Between{" + getProperty() + type + " from=" + _from + ", to=" + _to + '}';
        }

        @Override
        public boolean isMultiValued() {
            return false; // Hard-coded.
        }

        /**
         * This method is not supported.
         *
         * @return throws exception.
         */
        @Override
        public Object getValue() {
            // A range has no single value, so callers must use getFrom and getTo instead.
            throw new UnsupportedOperationException("Use getFrom and getTo.");
        }

    }

    /**
     * Check if a value is greater than the given value.
     *
     * @param <T> Type of values.
     */
    public static class GreaterThan<T> extends SingleValue<T> {

        /**
         * Exclusive by default. The constructors always set it explicitly.
         */
        private boolean _including = false;

        /**
         * Constructor.
         * 
         * @param property Name of property to filter.
         * @param value Filter value.
         * @param including Inclusive boundary.
         */
        public GreaterThan(final String property, T value, boolean including) {
            this(property, null, value, including);
        }

        /**
         * Constructor.
         * 
         * @param property Name of property to filter.
         * @param propertyType Type of property to filter on.
         * @param value Filter value.
         * @param including Inclusive boundary.
         */
        public GreaterThan(final String property, Class propertyType, T value, boolean including) {
            // The inherited checks apply here: null and array values throw
            // IllegalArgumentException.
            super(property, propertyType, value);
            _including = including;
        }

        @Override
        public String toString() {
            return "GreaterThan " + getDisplay();
        }

        public boolean isIncluding() {
            return _including;
        }
    }

    /**
     * Check if a value is less than the given value.
     *
     * @param <T> Type of values.
     */
    public static class LessThan<T> extends SingleValue<T> {

        /**
         * Exclusive by default. The constructors always set it explicitly.
         */
        private boolean _including = false;

        /**
         * Constructor.
         * 
         * @param property Name of property to filter.
         * @param value Filter value.
         * @param including Inclusive boundary.
         */
        public LessThan(final String property, T value, boolean including) {
            this(property, null, value, including);
        }

        /**
         * Constructor.
         * 
         * @param property Name of property to filter.
         * @param propertyType Type of property to filter on.
         * @param value Filter value.
         * @param including Inclusive boundary.
         */
        public LessThan(final String property, Class propertyType, T value, boolean including) {
            // The inherited checks apply here: null and array values throw
            // IllegalArgumentException.
            super(property, propertyType, value);
            _including = including;
        }

        @Override
        public String toString() {
            return "LessThan " + getDisplay();
        }

        public boolean isIncluding() {
            return _including;
        }
    }

    /**
     * Check whether a property is empty.
     */
    public static class Empty extends Simple {

        public Empty(final String property) {
          super(property);
        }

        public Empty(final String property, Class propertyType) {
            super(property, propertyType);
        }

        /**
         * Unsupported, will trigger a runtime exception.
         *
         * @param include Whatever.
         */
        @Override
        public void setIncludeEmpty(boolean include) {
            // The includeEmpty flag has no meaning when the filter itself tests for emptiness. The
            // field stays false from the Simple constructor.
            throw new UnsupportedOperationException("Cannot set IncludeEmpty on Empty filter.");
        }

        /**
         * This filter matches any type.
         *
         * @return Object.class.
         */
        @Override
        public Class getType() {
            // Reports Object.class instead of null, because there is no value to take a type from.
            return Object.class;
        }

        @Override
        public String toString() {
            return "Empty" + getDisplay();
        }

        @Override
        public Object getValueAsObject() {
            // No value: the filter only tests whether the property is absent.
            return null;
        }

        @Override
        public boolean isMultiValued() {
            return false;
        }

        @Override
        public Object getValue() {
            return null;
        }

    }

    /**
     * Check whether a property is not empty.
     */
    public static class NotEmpty extends Simple {

        public NotEmpty(final String property) {
            super(property);
        }

        public NotEmpty(final String property, Class propertyType) {
            super(property, propertyType);
        }

        /**
         * Unsupported, will trigger a runtime exception.
         *
         * @param include Whatever.
         */
        @Override
        public void setIncludeEmpty(boolean include) {
            // The includeEmpty flag has no meaning when the filter itself tests for presence. The
            // field stays false from the Simple constructor.
            throw new UnsupportedOperationException("Cannot set IncludeEmpty on NotEmpty filter.");
        }

        /**
         * This filter matches any type.
         *
         * @return Object.class.
         */
        @Override
        public Class getType() {
            // Reports Object.class instead of null, because there is no value to take a type from.
            return Object.class;
        }


        @Override
        public Object getValueAsObject() {
            // No value: the filter only tests whether the property is present.
            return null;
        }

        @Override
        public boolean isMultiValued() {
            return false;
        }

        @Override
        public Object getValue() {
            return null;
        }

        @Override
        public String toString() {
            return "NotEmpty" + getDisplay();
        }

    }

    /**
     * Check whether a String property is LIKE the query.
     */
    public static class Like extends SingleValue<String> {

        /**
         * Constructor.
         *
         * @param property Name of property to filter,
         * @param query Query string, probably with wildcards; *?
         */
        public Like(String property, String query) {
            // The query passes through the SingleValue checks, so a null query throws
            // IllegalArgumentException.
            super(property, query);
        }

        /**
         * Constructor.
         *
         * @param property Name of property to filter,
         * @param propertyType Type of the property to filter on.
         * @param query Query string, probably with wildcards; *?
         */
        public Like(final String property, Class propertyType, String query) {
            super(property, propertyType, query);
        }

        @Override
        public String toString() {
            return "Like " + getDisplay();
        }

    }

    /**
     * A wrapper filter adds some logic to another filter but does not do any
     * filtering itself.
     */
    public abstract static class SingleWrapper implements PandoraFilter {

        /**
         * Encapsulated filter.
         */
        protected final PandoraFilter _filter;

        /**
         * Constructor.
         *
         * @param filter Single filter to wrap.
         */
        public SingleWrapper(PandoraFilter filter) {
            // Not checked for null. A null filter makes every delegating method throw
            // NullPointerException.
            _filter = filter;
        }

        public PandoraFilter getFilter() {
            return _filter;
        }

        @Override
        public String getProperty() {
            return _filter.getProperty();
        }

        @Override
        public Class getPropertyType() {
            return _filter.getPropertyType();
        }

        @Override
        public boolean includeEmpty() {
            return _filter.includeEmpty();
        }

        /**
         * Changes the wrapped filter itself, which may also be reachable from other places.
         */
        @Override
        public void setIncludeEmpty(boolean include) {
            _filter.setIncludeEmpty(include);
        }

        @Override
        public void setProperty(String property) {
            _filter.setProperty(property);
        }

        /**
         * Shallow copy: the clone shares the same wrapped filter instance.
         */
        @Override
        public Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException ex) {
                throw new Error("Error cloning PandoraFilter", ex);
            }
        }

        String getDisplay() {
            // Displays the wrapped filter through its toString, in parentheses.
            return "(" + getFilter() + ")";
        }

    }

    /**
     * Negates the wrapped filter.
     */
    public static class Not extends SingleWrapper {

        public Not(PandoraFilter filter) {
            super(filter);
        }

        @Override
        public String toString() {
            return "Not " + getDisplay();
        }

    }

    /**
     * A boolean wrapper filter adds some logic to other filters but does not do any
     * filtering itself. It can encapsulate multiple filters and define a relationship
     * between them, for instance a logical AND or OR.
     * This type of filter is different from the other wrapper types in that it does not
     * support simple filter method calls from the PandoraFilter interface.
     */
    public abstract static class BooleanWrapper implements PandoraFilter {

        /**
         * The caller's array is kept as passed, so later changes to it change this filter.
         */
        private final PandoraFilter[] _filters;

        /**
         * Constructor.
         *
         * @param filters Filters to wrap.
         */
        public BooleanWrapper(PandoraFilter... filters) {
            _filters = filters;
        }

        public PandoraFilter[] getFilters() {
            return _filters;
        }

        /**
         * A boolean group spans several filters and has no single property, so all the
         * single-property methods throw.
         */
        @Override
        public String getProperty() {
            throw new UnsupportedOperationException(String.format("BooleanWrapper Filter of type %s does not support this getProperty.", getClass()));
        }

        @Override
        public Class getPropertyType() {
            throw new UnsupportedOperationException(String.format("BooleanWrapper Filter of type %s does not support this getPropertyType.", getClass()));
        }

        @Override
        public boolean includeEmpty() {
            throw new UnsupportedOperationException(String.format("BooleanWrapper Filter of type %s does not support this includeEmpty.", getClass()));
        }

        @Override
        public void setIncludeEmpty(boolean include) {
            throw new UnsupportedOperationException(String.format("BooleanWrapper Filter of type %s does not support this setIncludeEmpty.", getClass()));
        }

        @Override
        public void setProperty(String property) {
            throw new UnsupportedOperationException(String.format("BooleanWrapper Filter of type %s does not support this setProperty.", getClass()));
        }

        /**
         * Shallow copy: the clone shares the same filters array.
         */
        @Override
        public Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException ex) {
                throw new Error("Error cloning PandoraFilter", ex);
            }
        }

        /**
         * Joins the filters with the operator. For example, filters A and B with "+" give "(A +
         * B)". An empty array gives "()".
         */
        String getDisplay(String operator) {
            StringBuilder build = new StringBuilder("(");
            boolean first = true;
            for (PandoraFilter f : getFilters()) {
                if (first) {
                    build.append(f);
                    first = false;
                } else {
                    build.append(" ");
                    build.append(operator);
                    build.append(" ");
                    build.append(f);
                }
            }
            build.append(")");
            return build.toString();
        }

    }

    /**
     * Combines filters by AND combination, e.g. all of the given filters should match.
     */
    public static class And extends BooleanWrapper {

        /**
         * Constructor.
         *
         * @param filters Filters to combine by AND logic.
         */
        public And(PandoraFilter... filters) {
            super(filters);
        }

        /**
         * Get a string representation of this filter.
         *
         * @return String representation of this filter.
         */
        @Override
        public String toString() {
            // "+" marks AND in the display string.
            return getDisplay("+");
        }

    }

    /**
     * Combines filters by OR combination, e.g. any of the given filter should match.
     */
    public static class Or extends BooleanWrapper {

        /**
         * Constructor.
         *
         * @param filters Filters to combine by OR logic.
         */
        public Or(PandoraFilter... filters) {
            super(filters);
        }

        /**
         * Get a string representation of this filter.
         *
         * @return String representation of this filter.
         */
        @Override
        public String toString() {
            // "|" marks OR in the display string.
            return getDisplay("|");
        }

    }

}
