package com.velnoren.pandora;

import java.util.Date;

/**
 * Builder-style query. Most methods return a PandoraQuery so that calls can be chained.
 */
public interface PandoraQuery {

    /**
     * List all results.
     *
     * @return Set of query results.
     * @throws com.velnoren.pandora.PandoraException
     */
    PandoraQueryResult list() throws PandoraException;

    /**
     * Get a list of results with given size.
     *
     * @param count Number of results.
     * @return List of results.
     * @throws com.velnoren.pandora.PandoraException
     */
    PandoraQueryResult list(int count) throws PandoraException;

    /**
     * Get a list of results with given limit and offset.
     *
     * @param offset Offset of first item.
     * @param count Number of results.
     * @return Set of query results.
     * @throws com.velnoren.pandora.PandoraException
     */
    PandoraQueryResult list(int offset, int count) throws PandoraException;

    /**
     * List next results relative to current position.
     *
     * @param count Number of next results to get.
     * @return List of next results.
     * @throws com.velnoren.pandora.PandoraException
     */
    PandoraQueryResult listNext(int count) throws PandoraException;

    /**
     * Count total number of hits.
     *
     * @return Hit count.
     * @throws com.velnoren.pandora.PandoraException
     */
    long count() throws PandoraException;

    /**
     * Set a limit to the number of returned items.
     * 
     * @param count Max number of items to return (subset).
     * @return Query for chaining.
     */
    @Deprecated
    PandoraQuery limit(int count);

    /**
     * Sort on specific properties, can be combined and chained.
     *
     * @param property Name of property.
     * @param ascending Ascending or not.
     */
    PandoraQuery sort(String property, boolean ascending);

    /**
     * Sort on specific properties, can be combined and chained.
     *
     * @param property Name of property.
     * @param ascending Ascending or not.
     * @param lowercase Whether to ignore case (use lowercase) when sorting.
     */
    PandoraQuery sort(String property, boolean ascending, boolean lowercase);

    /**
     * Sort on specific string-sortable properties of any type, can be combined and chained.
     *
     * @param property Name of property.
     * @param ascending Ascending or not.
     * @param propertyType Sort property type.
     */
    PandoraQuery sort(String property, boolean ascending, Class propertyType);

    /**
     * Sort on specific string-sortable properties of any type, can be combined and chained.
     *
     * @param property Name of property.
     * @param ascending Ascending or not.
     * @param lowercase Whether to ignore case (use lowercase) when sorting.
     * @param propertyType Sort property type.
     */
    PandoraQuery sort(String property, boolean ascending, boolean lowercase, Class propertyType);

    /**
     * Sort on key.
     *
     * @param ascending Ascending or not.
     */
    PandoraQuery sortKey(boolean ascending);

    /**
     * Sort on index date if available.
     *
     * @param ascending Ascending or not.
     */
    PandoraQuery sortIndexDate(boolean ascending);

    /**
     * Sort on birth date if available.
     *
     * @param ascending Ascending or not.
     */
    PandoraQuery sortBirthDate(boolean ascending);

    /**
     * Include the given property in all results for this query.
     *
     * @param property Name of properties to include.
     * @param type Type of property to include
     */
    PandoraQuery include(String property, Class type);

    /**
     * Include the given property in all results for this query.
     *
     * @param property Name of properties to include.
     */
    PandoraQuery include(String property);

    /**
     * Exclude this property in value retrieval.
     *
     * @param property Name of property to exclude.
     * @param type Type of property to exclude.
     */
    PandoraQuery exclude(String property, Class type);

    /**
     * Excludes property in value retrieval.
     *
     * @param property Name of property to exclude.
     */
    PandoraQuery exclude(String property);

    /**
     * Include all properties in results.
     */
    PandoraQuery includeAll();

    /**
     * Only get keys.
     */
    PandoraQuery includeKeyOnly();

    /**
     * Add filters for given properties.
     * Filters will be applied in AND combination.
     *
     * @param filters One of or more PandoraFilter.
     */
    PandoraQuery filter(PandoraFilter... filters);

    /**
     * Filter on property for all of the given values to be contained (strict).
     *
     * @param <T> Type of value; all values must be of the same type.
     * @param property Name of property to filter.
     * @param values Values to contain.
     * @return Filter query for chaining.
     */
    <T> PandoraQuery filterContains(String property, T... values);

    /**
     * Filter on property for any of the given values to be contained (strict).
     *
     * @param <T> Type of value; all values must be of the same type.
     * @param property Name of property to filter.
     * @param values Values to contain.
     * @return Filter query for chaining.
     */
    <T> PandoraQuery filterContainsAny(String property, T... values);

    /**
     * Filter property for not existing, e.g. be empty.
     *
     * @param property Name of property to filter.
     */
    PandoraQuery filterEmpty(String property);

    /**
     * Filter property for existing, e.g. be not empty.
     *
     * @param property Name of property to filter.
     */
    PandoraQuery filterNotEmpty(String property);

    /**
     * Filter property for all of the given values to be within the property (strict).
     *
     * @param <T> Type of value; all values must be of the same type.
     * @param property Name of property to filter.
     * @param values Values to contain.
     * @return Filter query for chaining.
     */
    <T> PandoraQuery filterWithin(String property, T... values);

    /**
     * Filter property for any of the given values to be within the property (strict).
     *
     * @param <T> Type of value; all values must be of the same type.
     * @param property Name of property to filter.
     * @param values Values to contain.
     * @return Filter query for chaining.
     */
    <T> PandoraQuery filterWithinAny(String property, T... values);

    /**
     * Filter property for values to overlap with the property set.
     *
     * @param <T> Type of value; all values must be of the same type.
     * @param property Name of property to filter.
     * @param values Values to contain.
     * @return Filter query for chaining.
     */
    <T> PandoraQuery filterOverlaps(String property, T... values);

    /**
     * Filter property for values to overlap with the property set.
     *
     * @param <T> Type of value; all values must be of the same type.
     * @param property Name of property to filter.
     * @param values Values to contain.
     * @return Filter query for chaining.
     */
    <T> PandoraQuery filterOverlapsAny(String property, T... values);

    /**
     * Filter for a property to be between a range of values (inclusive).
     *
     * @param <T> Type of values.
     * @param property Name of property to filter.
     * @param from Lower bound of range.
     * @param to Upper bound of range.
     */
    <T> PandoraQuery filterBetween(String property, T from, T to);

    /**
     * Filter for a property to have a value greater than given value.
     *
     * @param <T> Type of value.
     * @param property Name of property to filter.
     * @param value Lower bound of range.
     */
    <T> PandoraQuery filterGreaterThan(String property, T value);

    /**
     * Filter for a property to have a value less than given value.
     *
     * @param <T> Type of value.
     * @param property Name of property to filter.
     * @param value Upper bound of range.
     */
    <T> PandoraQuery filterLessThan(String property, T value);

    /**
     * Filter for a property to have a value greater or equal to the given value.
     *
     * @param <T> Type of value.
     * @param property Name of property to filter.
     * @param value Lower bound of range.
     */
    <T> PandoraQuery filterGreaterOrEqual(String property, T value);

    /**
     * Filter for a property to have a value less or equal to the given value.
     *
     * @param <T> Type of value.
     * @param property Name of property to filter.
     * @param value Upper bound of range.
     */
    <T> PandoraQuery filterLessOrEqual(String property, T value);

    /**
     * Filter for a property to be like the given query string.
     *
     * @param property Name of property to filter.
     * @param value Query string.
     */
    PandoraQuery filterLike(String property, String value);

    /**
     * Escape a query string.
     *
     * @param value Query string to escape.
     * @return Escaped query string.
     */
    String escape(String value);

    /**
     * Filter on given keys.
     *
     * @param keys Keys to filter on.
     */
    PandoraQuery keys(long... keys);

    /**
     * Filter on keys be between the given values (inclusive).
     *
     * @param from Lower bound of range.
     * @param to Upper bound of range.
     */
    PandoraQuery keyBetween(long from, long to);

    /**
     * Filter for index date based on range.
     *
     * @param from Start date (inclusive).
     * @param to End date (inclusive).
     */
    PandoraQuery indexDateBetween(Date from, Date to);

    /**
     * Filter for birth date based on range.
     *
     * @param from Start date (inclusive).
     * @param to End date (inclusive).
     */
    PandoraQuery birthDateBetween(Date from, Date to);

    /**
     * Negate the current filter set.
     */
    PandoraQuery not();

    /**
     * Add any of these filters to the existing selection.
     *
     * @param filters Filters of which any should match.
     */
    PandoraQuery andAny(PandoraFilter... filters);

}
