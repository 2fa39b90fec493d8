/*
 * Exposes the property structure of the index, derived from the names of its stored fields, and
 * turns Pandora filters and sort requests into Lucene queries and sort fields. readSchema takes a
 * refreshed searcher from the connection and feeds the stored field names of every segment to a
 * SchemaPropertyCollector. It also records the connection's version, so the cached schema is
 * re-read when it is empty or, with auto refresh on, whenever that version has moved. Dotted names
 * such as a.b are resolved one segment at a time through nested SchemaProperty collectors.
 * QueryHelper and FieldHelper are inner classes that reach the same cached schema through the
 * outer instance.
 */
package com.velnoren.pandora.lucene;

import com.velnoren.pandora.PandoraException;
import com.velnoren.pandora.PandoraFilter;
import com.velnoren.pandora.PandoraProperty;
import com.velnoren.pandora.PandoraSchema;
import com.velnoren.pandora.TypeUtils;
import com.velnoren.pandora.lucene.serialize.FilterHelper;
import com.velnoren.pandora.lucene.serialize.TypeConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.SortField;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class LuceneSchema implements PandoraSchema {
    private final LuceneConnection _connection;
    /**
     * The constructors always overwrite this default.
     */
    private boolean _autoRefresh = true;
    /**
     * Null until the first read; readSchema replaces it whole rather than changing it in place.
     */
    private SchemaPropertyCollector _schema;
    /**
     * Connection version recorded at the last schema read; any write on the connection makes the
     * two differ.
     */
    private long _version = 0;
    private static final Logger LOG = LoggerFactory.getLogger(LuceneSchema.class);
    private final QueryHelper _queryHelper = new QueryHelper();
    private final FieldHelper _fieldHelper = new FieldHelper();

    public LuceneSchema(LuceneConnection connection) {
        this(connection, true);
    }

    public LuceneSchema(LuceneConnection connection, boolean autoRefresh) {
        _connection = connection;
        _autoRefresh = autoRefresh;
        _schema = null;
        LOG.info("Created IndexSchema with auto refresh {}", _autoRefresh);
    }

    QueryHelper getQueryHelper() {
        return _queryHelper;
    }

    FieldHelper getFieldHelper() {
        return _fieldHelper;
    }

    /**
     * Unlike getSchema, this reads only when dirty. On a fresh schema both versions are 0, so
     * nothing is read here; the first getSchema call still reads because the cache is null.
     */
    public void refresh() throws PandoraException {
        if (isDirty()) {
            readSchema();
        }
    }

    @Override
    public boolean isAutoRefresh() {
        return _autoRefresh;
    }

    @Override
    public void setAutoRefresh(boolean auto) {
        _autoRefresh = auto;
        LOG.info("Changed IndexSchema to auto commit {}", _autoRefresh);
    }

    private boolean isDirty() {
        return _version != _connection.getVersion();
    }

    /**
     * Re-reads on first use and whenever the collector is empty, so an index with no stored fields
     * is read again on every call; a changed version triggers a read only with auto refresh on.
     */
    private SchemaPropertyCollector getSchema() throws PandoraException {
        if (_schema == null || _schema.isEmpty() || (_autoRefresh && isDirty())) {
            readSchema();
        }

        return _schema;
    }

    private synchronized void readSchema() throws PandoraException {
        IndexSearcher searcher = null;
        try {
            LOG.debug("Reading index schema");

            // The version is taken before the searcher, so a write made during this read leaves
            // the schema dirty and it is read again later.
            _version = _connection.getVersion();
            searcher = _connection.acquireWithRefresh();
            IndexReader reader = searcher.getIndexReader();
            SchemaPropertyCollector collector = new SchemaPropertyCollector();
            // Each segment is scanned separately, so a field present in several segments is passed
            // to collect once per segment.
            for (LeafReaderContext context : reader.leaves()) {
                for(Iterator<String> it = context.reader().fields().iterator(); it.hasNext(); ) {
                    String fieldName = it.next();
                    if (TypeConverter.isStored(fieldName)) {
                        collector.collect(fieldName);
                    }
                }
            }

            // Assigned only after every segment has been scanned, so a failure keeps the previous
            // schema.
            _schema = collector;
        } catch (IOException ex) {
            throw new PandoraException("Error while reading index schema.", ex);
        } finally {
            if (searcher != null) {
                // The searcher is released even when reading fails, because the connection
                // requires every acquired searcher to be handed back.
                _connection.release(searcher);
            }
        }
    }

    @Override
    public List<PandoraProperty> getMainProperties() throws PandoraException {
        return toPandoraProperties(getSchema().getSchemaProperties());
    }

    @Override
    public List<PandoraProperty> getMainProperties(Class type) throws PandoraException {
        return toPandoraProperties(getSchema().getSchemaProperties(type));
    }

    @Override
    public List<PandoraProperty> getProperties(String dottedName) throws PandoraException {
        return getProperties(dottedName, null);
    }

    @Override
    public PandoraProperty getProperty(String dottedName) throws PandoraException {
        return getProperty(dottedName, null);
    }

    @Override
    public List<PandoraProperty> getProperties(String dottedName, Class type) throws PandoraException {
        return toPandoraProperties(getSchemaProperties(dottedName, type));
    }

    @Override
    public PandoraProperty getProperty(String dottedName, Class type) throws PandoraException {
        // One match is returned as is, no match gives null, and two or more matches are reported
        // as ambiguous.
        List<PandoraProperty> props = getProperties(dottedName, type);
        if (props.size() == 1) {
            return props.get(0);
        } else if (props.isEmpty()) {
            return null;
        }

        throw new PandoraException(String.format("Property %s is ambiguous and cannot be resolved to a unique property.", dottedName));
    }

    private List<SchemaProperty> getSchemaProperties(String dottedProperty, Class type) throws PandoraException {
        List<SchemaProperty> result = new ArrayList<>(1);
        getSchemaProperties(dottedProperty, type, getSchema(), result);
        return result;
    }

    private SchemaProperty getUniqueSchemaProperty(String dottedProperty, Class type) throws PandoraException {
        List<SchemaProperty> props = getSchemaProperties(dottedProperty, type);
        if (props.size() == 1) {
            return props.get(0);
        } else if (props.isEmpty()) {
            return null;
        }

        throw new PandoraException(String.format("Property %s is ambiguous and cannot be resolved to a unique property.", dottedProperty));
    }

    /**
     * The name is split at its first dot only, so a.b.c becomes a and b.c. The type is applied
     * only to the last segment, and earlier segments match by name alone. If a matches two
     * properties, b.c is looked up under both and every hit goes into the same result list.
     */
    private void getSchemaProperties(String shortName, Class type, SchemaPropertyCollector fromSchema, List<SchemaProperty> result) throws PandoraException {
        String[] names = shortName.split("\\.", 2);
        boolean end = names.length == 1;

        List<SchemaProperty> subSchemas;
        if (!end) {
            subSchemas = getSchemaProperties(names[0], null, fromSchema);
        } else {
            subSchemas = getSchemaProperties(names[0], type, fromSchema);
        }

        for (SchemaProperty subSchema : subSchemas) {
            if (!end) {
                getSchemaProperties(names[1], type, subSchema, result);
            } else if (subSchema != null) {
                result.add(subSchema);
            }
        }
    }

    private List<SchemaProperty> getSchemaProperties(String shortName, Class type, SchemaPropertyCollector fromSchema) throws PandoraException {
        if (type != null) {
            // getSchemaProperty may return null here; callers drop that entry.
            return Collections.singletonList(fromSchema.getSchemaProperty(shortName, type));
        } else {
            return fromSchema.getSchemaProperties(shortName);
        }
    }

    private List<PandoraProperty> toPandoraProperties(List<SchemaProperty> schemaProperties) {
        ArrayList<PandoraProperty> properties = new ArrayList<>();
        for (SchemaProperty schemaProp : schemaProperties) {
            properties.add(toPandoraProperty(schemaProp));
        }
        return properties;
    }

    /**
     * A null property maps to a null entry, and children are converted recursively into the nested
     * PandoraProperty tree.
     */
    private PandoraProperty toPandoraProperty(SchemaProperty schemaProp) {
        if (schemaProp == null) {
            return null;
        }

        List<PandoraProperty> children = toPandoraProperties(schemaProp.getSchemaProperties());
        return new PandoraProperty(schemaProp.getName(), schemaProp.getType(), children);
    }

    /**
     * For example, a.b.c yields a, and a name without a dot is returned unchanged.
     */
    public static String getMainPropertyName(String dottedProperty) throws PandoraException {
        int dot = dottedProperty.indexOf(".");
        if (dot >= 0) {
            return dottedProperty.substring(0, dot);
        } else {
            return dottedProperty;
        }
    }

    protected class QueryHelper {
        public SortField[] createSortFields(PandoraQueryImpl.SortProperty sorter) throws PandoraException {
            // Descending order is passed on as reverse = true.
            return createSortFields(sorter.getProperty(), sorter.getType(), !sorter.isAscending(), sorter.isEmptyFirst());
        }

        /**
         * An unknown property yields an empty array, so sorting on it has no effect instead of
         * failing; a known one is sorted by its full field name.
         */
        private SortField[] createSortFields(String dottedProperty, Class type, boolean reverse, boolean emptyFirst) throws PandoraException {
            SchemaProperty schemaProp = getUniqueSchemaProperty(dottedProperty, type);
            if (schemaProp == null) {
                LOG.debug("Creating empty sort fields for property {} of type {} because no such property found in index.", dottedProperty, type);
                return new SortField[0];
            } else {
                return TypeConverter.getSortFields(schemaProp.getType(), schemaProp.getFullName(), reverse, emptyFirst);
            }
        }

        /**
         * Inner filters are built first, so an unsupported inner filter fails before its wrapper
         * is checked. A SingleWrapper other than Not, a BooleanWrapper other than And or Or, or
         * any other filter class leaves the result null and is rejected below.
         */
        public Query createQuery(PandoraFilter descriptor) throws PandoraException {
            Query filter = null;

            if (descriptor instanceof PandoraFilter.SingleWrapper) {
                Query innerfilter = createQuery(((PandoraFilter.SingleWrapper) descriptor).getFilter());
                if (descriptor instanceof PandoraFilter.Not) {
                    filter = FilterHelper.createNotFilter(innerfilter);
                }
            } else if (descriptor instanceof PandoraFilter.BooleanWrapper) {
                Query[] innerFilters = createQueries(((PandoraFilter.BooleanWrapper) descriptor).getFilters());
                if (descriptor instanceof PandoraFilter.And) {
                    filter = FilterHelper.createAndFilter(innerFilters);
                } else if (descriptor instanceof PandoraFilter.Or) {
                    filter = FilterHelper.createOrQuery(innerFilters);
                }
            } else if (descriptor instanceof PandoraFilter.Simple) {
                filter = toPropertyAwareQuery((PandoraFilter.Simple) descriptor);
            }

            if (filter == null) {
                throw new PandoraException("Filter of type " + descriptor.getClass() + " is not supported.");
            }

            return filter;
        }

        private Query[] createQueries(PandoraFilter[] descriptors) throws PandoraException {
            Query[] filters = new Query[descriptors.length];
            int i = 0;
            for (PandoraFilter d : descriptors) {
                filters[i] = createQuery(d);
                i++;
            }
            return filters;
        }

        private Query toPropertyAwareQuery(PandoraFilter.Simple descriptor) throws PandoraException {
            Query filter = null;
            SchemaProperty schemaProp = getUniqueSchemaProperty(descriptor.getProperty(), descriptor.getPropertyType());
            if (schemaProp != null) {
                // The descriptor is cloned so that the caller's filter keeps its original name
                // while the clone carries the resolved full field name.
                PandoraFilter.Simple cloneParameters = (PandoraFilter.Simple) descriptor.clone();
                cloneParameters.setProperty(schemaProp.getFullName());
                filter = TypeConverter.getFilter(schemaProp.getType(), cloneParameters);
            } else {
                LOG.debug("Creating dummy filter for {} because no such property found in index.", descriptor);

                // With no matching property, the type comes from the explicit property type, else
                // from the deep type of the value. It falls back to String when neither yields one
                // or the result is Object, and the filter is then built from the unchanged
                // descriptor.
                Class type = null;
                if (descriptor.getPropertyType() != null) {
                    type = descriptor.getPropertyType();
                } else if (descriptor.getType() != null) {
                    Object values = descriptor.getValueAsObject();

                    if (values != null) {
                        type = TypeUtils.getDeepType(values);
                    }
                }

                if (type == null || type == Object.class) {
                    type = String.class;
                }

                filter = TypeConverter.getFilter(type, descriptor);
            }

            // TypeConverter may return null for a type it cannot filter on; that is reported as a
            // missing property.
            if (filter == null) {
                throw new PandoraException("Could not create filter " + descriptor + " because the property does not exists. Try specifying the filter property type if you want to do this.");
            }
            return filter;
        }
    }

    protected class FieldHelper {
        public Set<String> getFields() throws PandoraException {
            return getSchema().getFields();
        }

        public Set<String> getFields(String dottedProperty) throws PandoraException {
            return getFields(dottedProperty, null);
        }

        /**
         * Returns the fields of the property found by the ancestor walk below, or an empty set
         * when the walk finds nothing.
         */
        public Set<String> getFields(String dottedProperty, Class type) throws PandoraException {
            SchemaProperty prop = getSchemaPropertyReadableAncestor(dottedProperty, type);
            if (prop != null) {
                return prop.getFields();
            } else {
                return Collections.emptySet();
            }
        }

        /**
         * Splits on every dot and walks down segment by segment. It stops at the first property
         * that cannot read its children and returns that one, so a.b.c returns a in that case. A
         * segment that is not found, before such a stop, makes the result null.
         */
        private SchemaProperty getSchemaPropertyReadableAncestor(String dottedProperty, Class type) throws PandoraException {
            String[] names = dottedProperty.split("\\.");
            SchemaPropertyCollector schema = getSchema();
            for (int i = 0; i < names.length; i++) {
                if (i < names.length - 1) {
                    schema = getUniqueSchemaProperty(names[i], null, schema);
                } else {
                    schema = getUniqueSchemaProperty(names[i], type, schema);
                }

                if (schema == null || !schema.canReadChildren()) {
                    break;
                }
            }

            return (SchemaProperty) schema;
        }

        /**
         * Same rule as the outer uniqueness check, but looked up in the given collector instead of
         * the root schema.
         */
        private SchemaProperty getUniqueSchemaProperty(String shortName, Class type, SchemaPropertyCollector fromSchema) throws PandoraException {
            List<SchemaProperty> props = getSchemaProperties(shortName, type, fromSchema);
            if (props.size() == 1) {
                return props.get(0);
            } else if (props.isEmpty()) {
                return null;
            }

            throw new PandoraException(String.format("Property %s is ambiguous and cannot be resolved to a unique property.", shortName));
        }
    }
}
