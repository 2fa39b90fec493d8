/*
 * Builds a query description through chained calls, where each sort, include, exclude and filter
 * method appends to a list and returns the same object. Subclasses read the accumulated lists back
 * as arrays through the protected getters. Adding a sorter, adding a filter or wrapping the last
 * filter with not() sets a changed flag. mustResetPaging reports that flag until setPagingMode
 * clears it, and include, exclude and limit calls leave it alone. The property list depends on
 * order: an empty list means every property, and the first include call seeds it with the key and
 * both date fields.
 */
package com.velnoren.pandora.lucene;

import com.velnoren.pandora.PandoraFilter;
import com.velnoren.pandora.PandoraQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.lucene.queryparser.flexible.standard.QueryParserUtil;

abstract class PandoraQueryImpl implements PandoraQuery {

    /**
     * Starts at Integer.MAX_VALUE, so no cap applies unless limit() is called.
     */
    private int _maxResults = Integer.MAX_VALUE;
    private final List<SortProperty> _sorters = new ArrayList<>();
    private final List<PandoraFilter> _filters = new ArrayList<>();
    /**
     * Empty means all properties; entries are kept in call order, and PropertyFieldVisitor treats
     * the first entry as deciding whether the list names fields to load or fields to skip.
     */
    private List<IncludeProperty> _properties = new ArrayList<>();
    /**
     * Set by both sort overloads that add, by filter and by not; only setPagingMode clears it.
     */
    private boolean _changed = false;

    public boolean mustResetPaging() {
        return _changed;
    }

    /**
     * After this, mustResetPaging returns false until another sorter or filter is added.
     */
    public void setPagingMode() {
        _changed = false;
    }

    @Deprecated
    public PandoraQuery limit(int maxResults) {
        // Only stores the cap read through getMaxResults; unlike sort and filter it does not mark
        // the query as changed.
        _maxResults = maxResults;
        return this;
    }

    public PandoraQuery sort(String property, boolean ascending) {
        this.sort(property, ascending, false);
        return this;
    }

    public PandoraQuery sort(String property, boolean ascending, boolean emptyFirst) {
        // Sorters accumulate in call order, so the first call gives the primary ordering; this
        // overload stores a null type.
        _sorters.add(new SortProperty(property, ascending, emptyFirst));
        _changed = true;
        return this;
    }

    @Override
    public PandoraQuery sort(String property, boolean ascending, Class type) {
        this.sort(property, ascending, false, type);
        return this;
    }

    public PandoraQuery sort(String property, boolean ascending, boolean emptyFirst, Class type) {
        _sorters.add(new SortProperty(property, type, ascending, emptyFirst));
        _changed = true;
        return this;
    }

    public PandoraQuery sortKey(boolean ascending) {
        // The three double-underscore names are the system fields that includeKeyOnly always adds
        // and exclude refuses.
        return sort("__key", ascending);
    }

    public PandoraQuery sortIndexDate(boolean ascending) {
        return sort("__index-date", ascending);
    }

    public PandoraQuery sortBirthDate(boolean ascending) {
        return sort("__birth-date", ascending);
    }

    @Override
    public PandoraQuery include(String property) {
        return include(property, null);
    }

    public PandoraQuery include(String property, Class type) {
        // Seeding happens only on an empty list, so a fresh query given include("name") ends up
        // with __key, __index-date, __birth-date and name, while a list already holding exclude
        // entries gets no seed.
        if (_properties.isEmpty()) {
            includeKeyOnly();
        }
        _properties.add(new IncludeProperty(property, type, true));
        return this;
    }

    public PandoraQuery exclude(String property) {
        return exclude(property, null);
    }

    public PandoraQuery exclude(String property, Class type) {
        // The check is on the exact names before anything is stored, so the system fields can
        // never appear as exclude entries.
        if (property.equals("__index-date")
                || property.equals("__birth-date")
                || property.equals("__key")) {
            throw new IllegalArgumentException("Excluding the key or index date is not allowed.");
        }
        // On an empty list this makes an exclude the first entry, which switches the field visitor
        // to skip mode with every other field loaded.
        _properties.add(new IncludeProperty(property, type, false));
        return this;
    }

    public PandoraQuery includeAll() {
        // Clearing also drops earlier exclude entries, returning to the load-everything state.
        _properties.clear();
        return this;
    }

    @Override
    public PandoraQuery includeKeyOnly() {
        _properties.clear();
        _properties.add(new IncludeProperty("__key", true));
        _properties.add(new IncludeProperty("__index-date", true));
        _properties.add(new IncludeProperty("__birth-date", true));
        return this;
    }

    public PandoraQuery filter(PandoraFilter... filter) {
        // Each argument becomes its own list entry; calling with no arguments adds nothing but
        // still sets the changed flag.
        _filters.addAll(Arrays.asList(filter));
        _changed = true;
        return this;
    }

    @Override
    public <T> PandoraQuery filterContains(String property, T... values) {
        return this.filter(new PandoraFilter.Contains(property, values));
    }

    public <T> PandoraQuery filterContainsAny(String property, T... values) {
        return this.filter(new PandoraFilter.ContainsAny(property, values));
    }

    public PandoraQuery filterEmpty(String property) {
        return this.filter(new PandoraFilter.Empty(property));
    }

    @Override
    public PandoraQuery filterNotEmpty(String property) {
        return this.filter(new PandoraFilter.NotEmpty(property));
    }

    public <T> PandoraQuery filterWithin(String property, T... value) {
        return this.filter(new PandoraFilter.Within(property, value));
    }

    public <T> PandoraQuery filterWithinAny(String property, T... values) {
        return this.filter(new PandoraFilter.WithinAny(property, values));
    }

    public <T> PandoraQuery filterOverlaps(String property, T... values) {
        return this.filter(new PandoraFilter.Intersects(property, values));
    }

    public <T> PandoraQuery filterOverlapsAny(String property, T... values) {
        return this.filter(new PandoraFilter.IntersectsAny(property, values));
    }

    public <T> PandoraQuery filterBetween(String property, T from, T to) {
        return this.filter(new PandoraFilter.Between(property, from, to, true));
    }

    public <T> PandoraQuery filterGreaterThan(String property, T from) {
        // The strict and the "or equal" comparison methods differ only in this last flag: false
        // here, true in filterGreaterOrEqual and filterLessOrEqual.
        return this.filter(new PandoraFilter.GreaterThan(property, from, false));
    }

    public <T> PandoraQuery filterLessThan(String property, T to) {
        return this.filter(new PandoraFilter.LessThan(property, to, false));
    }

    public <T> PandoraQuery filterGreaterOrEqual(String property, T from) {
        return this.filter(new PandoraFilter.GreaterThan(property, from, true));
    }

    public <T> PandoraQuery filterLessOrEqual(String property, T to) {
        return this.filter(new PandoraFilter.LessThan(property, to, true));
    }

    public PandoraQuery filterLike(String property, String query) {
        return this.filter(new PandoraFilter.Like(property, query));
    }

    public String escape(String query) {
        // Uses Lucene's query parser escaping so special syntax characters in the text are treated
        // literally, for example before passing it to filterLike.
        return QueryParserUtil.escape(query);
    }

    public PandoraQuery not() {
        // not() wraps only the most recent filter in place; for example, filterEmpty("a").not()
        // replaces Empty(a) with Not(Empty(a)), and a second not() wraps it again.
        if (_filters.isEmpty()) {
            throw new UnsupportedOperationException("A not filter must follow another filter.");
        }
        PandoraFilter lastFilter = _filters.get(_filters.size() - 1);
        PandoraFilter.Not not = new PandoraFilter.Not(lastFilter);
        _filters.set(_filters.size() - 1, not);
        _changed = true;
        return this;
    }

    public PandoraQuery andAny(PandoraFilter... filters) {
        // The given filters become one Or entry appended to the list, so a following not() negates
        // the whole group.
        PandoraFilter orGroup = new PandoraFilter.Or(filters);
        return this.filter(orGroup);
    }

    @Override
    public PandoraQuery keys(long... values) {
        // One key goes through a Contains filter and any other count, including zero, through
        // ContainsAny.
        if (values.length == 1) {
            return filterContains("__key", values[0]);
        } else {
            return filterContainsAny("__key", values);
        }
    }

    public PandoraQuery keyBetween(long from, long to) {
        return this.filterBetween("__key", from, to);
    }

    public PandoraQuery indexDateBetween(Date from, Date to) {
        return this.filterBetween("__index-date", from, to);
    }

    public PandoraQuery birthDateBetween(Date from, Date to) {
        return this.filterBetween("__birth-date", from, to);
    }

    @Deprecated
    protected int getMaxResults() {
        return _maxResults;
    }

    /**
     * Each getter copies the list into a new array, so changing the returned array does not change
     * the query.
     */
    protected SortProperty[] getSorters() {
        return _sorters.toArray(new SortProperty[0]);
    }

    protected IncludeProperty[] getProperties() {
        return _properties.toArray(new IncludeProperty[0]);
    }

    protected PandoraFilter[] getFilters() {
        return _filters.toArray(new PandoraFilter[0]);
    }

    @Override
    public String toString() {
        return "PandoraQuery{"
                + "\n sorters=" + _sorters
                + "\n filters=" + _filters
                + "\n properties=" + _properties
                + "\n}";
    }

    /**
     * One sort criterion; a null type means the sort is not tied to a particular value class, and
     * emptyFirst decides where entries without a value go.
     */
    public static class SortProperty {

        private String _property;
        private boolean _ascending;
        private Class _type;
        private boolean _emptyFirst;

        public SortProperty(String property, boolean ascending, boolean emptyFirst) {
            this(property, null, ascending, emptyFirst);
        }

        public SortProperty(String property, Class type, boolean ascending, boolean emptyFirst) {
            _property = property;
            _ascending = ascending;
            _type = type;
            _emptyFirst = emptyFirst;
        }

        public String getProperty() {
            return _property;
        }

        public boolean isAscending() {
            return _ascending;
        }

        public boolean isEmptyFirst() {
            return _emptyFirst;
        }

        public Class getType() {
            return _type;
        }

        @Override
        public String toString() {
            if (_type == null) {
                return _property + " " + (_ascending ? "asc" : "desc")
                        + " " + (_emptyFirst ? "emptyFirst" : "emptyLast");
            } else {
                return _property + " (" + _type + ") " + (_ascending ? "asc" : "desc")
                        + " " + (_emptyFirst ? "emptyFirst" : "emptyLast");
            }
        }

    }

    /**
     * One entry of the property list; the include flag separates include entries from exclude
     * entries, and a null type means no type restriction.
     */
    public static class IncludeProperty {

        private final String _property;
        private final Class _type;
        private final boolean _include;

        public IncludeProperty(String property, boolean include) {
            this(property, null, include);
        }

        public IncludeProperty(String property, Class type, boolean include) {
            _property = property;
            _include = include;
            _type = type;
        }

        public String getProperty() {
            return _property;
        }

        public Class getType() {
            return _type;
        }

        public boolean isIncluded() {
            return _include;
        }

        @Override
        public String toString() {
            String type = _type == null ? "" : ("[" + _type + "]");
            return (_include ? "include" : "exclude") + "{" + _property + type + "}";
        }
    }

}
