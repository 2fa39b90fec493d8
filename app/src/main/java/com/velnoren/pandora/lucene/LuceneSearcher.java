/*
 * Runs searches, counts and min/max lookups against a Lucene index through a shared
 * LuceneConnection. Callers build a query with query(), and its list and count methods call
 * listArtifacts or countArtifacts. These turn filters and sorters into a Lucene Query and Sort
 * through the schema's QueryHelper, borrow a searcher from the connection, run the search and turn
 * the hits into Artifacts with IndexSerializer. With auto refresh on, searcher and schema are
 * refreshed on every access; otherwise only once after refresh(). Each SearchQuery keeps its last
 * ScoreDoc and hit count, so a later page can continue with searchAfter instead of reading again
 * from the start.
 */
package com.velnoren.pandora.lucene;

import com.velnoren.pandora.Artifact;
import com.velnoren.pandora.PandoraException;
import com.velnoren.pandora.PandoraFilter;
import com.velnoren.pandora.PandoraQuery;
import com.velnoren.pandora.PandoraQueryResult;
import com.velnoren.pandora.PandoraSearch;
import com.velnoren.pandora.lucene.serialize.IndexSerializer;
import com.velnoren.utils.bean.ObjectIntrospector;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TopDocs;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class LuceneSearcher implements PandoraSearch {
   private final LuceneConnection _connection;
   private static final Logger LOG = LoggerFactory.getLogger(LuceneSearcher.class);

   /**
    * The two refresh-now flags are one-shot requests: refresh() sets them, and getSearcher and
    * getSchema clear them after their next forced refresh.
    */
   private boolean _autoRefresh = true;
   private boolean _refreshSearchNow = true;
   private boolean _refreshSchemaNow = true;
   private final ObjectIntrospector _introspector;

   public LuceneSearcher(LuceneConnection connection) {
      this(connection, true);
   }

   public LuceneSearcher(LuceneConnection connection, boolean autoRefresh) {
      _connection = connection;
      _autoRefresh = autoRefresh;
      _introspector = new ObjectIntrospector();

      // Lucene's clause limit is global for the JVM, so raising it here affects every
      // BooleanQuery, letting filters that expand into many clauses run without hitting the limit.
      BooleanQuery.setMaxClauseCount(Integer.MAX_VALUE - 10);
      LOG.debug("Created IndexSearcher with auto refresh {}", _autoRefresh);
   }

   public Artifact getArtifact(long key) throws PandoraException {
      // Construct the full query and return the first result
      PandoraQueryResult result = query().keys(new long[]{key}).list(1);
      // The result carries Lucene's total hit count, so a duplicate key is caught here even though
      // only one artifact was loaded.
      if (result.getHitCount() > 1) {
         LOG.error("Multiple artifacts found in index with key={}. This should NEVER happen!", key);
         throw new PandoraException(String.format("Multiple artifacts found in index with key=%s. This should NEVER happen!", key));
      }
      return result.getFirst();
   }

   public Artifact getArtifactSkeleton(long key) throws PandoraException {
      // Construct the full query and return the first result
      PandoraQueryResult result = query().keys(new long[]{key}).includeKeyOnly().list(1);
      if (result.getHitCount() > 1) {
         LOG.error("Multiple artifacts found in index with key={}. This should NEVER happen!", key);
         throw new PandoraException(String.format("Multiple artifacts found in index with key=%s. This should NEVER happen!", key));
      }
      return result.getFirst();
   }

   private PandoraQueryResult listArtifacts(SearchQuery query, int from, int maxResults) throws PandoraException {
      LOG.debug("Searching for artifacts in index with query: {}", query);
      IndexSearcher searcher = null;
      try {
         if (from < 0 || maxResults <= 0) {
            throw new IllegalArgumentException("From cannot be negative and maxResults must be greater than 0.");
         }

         // Continue after the last paged document when reading past it
         int offset = from;
         ScoreDoc afterDoc = null;
         if (from > query.getLastPagingIndex()) {
            offset = from - (query.getLastPagingIndex() + 1);
            afterDoc = query.getLastPagingScoreDoc();
         }

         // Results are collected from the start of the read window and the first offset of them
         // are dropped later, so the window must hold offset plus maxResults docs.
         int limit = offset + maxResults;
         if (limit <= 0) {
            // offset + maxResults overflowed
            limit = Integer.MAX_VALUE;
         }

         Sort sort = createSort(query.getSorters());
         Query luceneQuery = createQuery(query.getFilters());

         // Execute the query and return results
         searcher = getSearcher();
         TopDocs topDocs;
         // A null sort means no sorters produced fields, so the search keeps Lucene's relevance
         // order; the sorted call skips computing scores.
         if (sort == null) {
            topDocs = searcher.searchAfter(afterDoc, luceneQuery, limit);
         } else {
            topDocs = searcher.searchAfter(afterDoc, luceneQuery, limit, sort, false, false);
         }

         // The stored index is a count of docs read so far, including skipped offset docs; when
         // resuming, the new hits are added to the previous count.
         if (topDocs.scoreDocs.length > 0) {
            if (afterDoc == null) {
               query.setLastPagingResult(topDocs.scoreDocs[topDocs.scoreDocs.length - 1], topDocs.scoreDocs.length);
            } else {
               query.setLastPagingResult(topDocs.scoreDocs[topDocs.scoreDocs.length - 1], query.getLastPagingIndex() + topDocs.scoreDocs.length);
            }
         }
         return populateHits(searcher, query, topDocs, offset);
      } catch (IOException ex) {
         throw new PandoraException("Index artifact search failed.", ex);
      } finally {
         // The searcher is null when the argument check or a failure happens before it is
         // acquired; any other path hands it back to the connection here.
         releaseSearcher(searcher);
      }
   }

   private PandoraQueryResult populateHits(IndexSearcher searcher, SearchQuery query, TopDocs hits, int offset) throws PandoraException, IOException {
      PandoraQueryImpl.IncludeProperty[] returnProperties = query.getProperties();

      IndexSerializer serializer = new IndexSerializer();
      // Clamped at zero when the window held fewer docs than the offset, e.g. 3 hits with offset
      // 10 gives an empty array.
      Artifact[] results = new Artifact[Math.max((hits.scoreDocs.length - offset), 0)];
      int index = 0;
      for (int i = offset; i < hits.scoreDocs.length; ++i) {
         ScoreDoc scoreDoc = hits.scoreDocs[i];

         // Load either the whole document or only the requested properties
         Document document;
         if (returnProperties.length == 0) {
            document = searcher.doc(scoreDoc.doc);
         } else {
            // With requested properties, only those stored fields are read into the document,
            // using the current schema.
            PropertyFieldVisitor visitor = new PropertyFieldVisitor(getSchema(), returnProperties);
            searcher.doc(scoreDoc.doc, visitor);
            document = visitor.getDocument();
         }
         Map<String, Object> map = serializer.readAll(document);
         
         // The reserved fields go into the Artifact's own fields and are removed from the map, so
         // the map keeps only ordinary properties.
         long key = (Long)map.get("__key");
         Date indexDate = (Date)map.get("__index-date");
         Date birthDate = (Date)map.get("__birth-date");
         
         map.remove("__key");
         map.remove("__index-date");
         map.remove("__birth-date");
         
         Artifact artifact = new Artifact(key, map, birthDate, indexDate);
   
         
         results[index] = artifact;
         index++;
      }

      // The hit count is Lucene's total match count, not the number of artifacts in the array.
      return new PandoraQueryResultImpl(results, hits.totalHits);
   }

   private long countArtifacts(PandoraFilter [] searchFilter) throws PandoraException {
      LOG.debug("Counting artifacts in index with searchFilter: {}", (Object)searchFilter);
      IndexSearcher searcher = null;
      try {
         searcher = getSearcher();

         // Without filters, use the reader's document count
         if (searchFilter == null || searchFilter.length == 0) {
            return searcher.getIndexReader().numDocs();
         }
         return searcher.count(createQuery(searchFilter));
      } catch (IOException ex) {
         throw new PandoraException("Index artifact count failed.", ex);
      } finally {
         releaseSearcher(searcher);
      }
   }

   public Object getMinimumValue(String dottedProperty) throws PandoraException {
      try {
         return getMinMaxValue(dottedProperty, null, true);
      } catch (IOException ex) {
         throw new PandoraException(String.format("Error while getting minimum value for property %s from the index.", dottedProperty), ex);
      }
   }


   public Object getMaximumValue(String dottedProperty) throws PandoraException {
      try {
         return getMinMaxValue(dottedProperty, null, false);
      } catch (IOException ex) {
         throw new PandoraException(String.format("Error while getting maximum value for property %s from the index.", dottedProperty), ex);
      }
   }


   /**
    * Takes the single first hit among docs with a non-empty value, sorted by the property in the
    * direction set by minimum. The base property is loaded too, so array values can be read back
    * whole.
    */
   private Object getMinMaxValue(String dottedProperty, Class type, boolean minimum) throws IOException, PandoraException {
      LOG.debug("Getting min/max index value for property: {}, type: {}", dottedProperty, type);
      String baseProperty = LuceneSchema.getMainPropertyName(dottedProperty);
      Artifact artifact = query()
              .filterNotEmpty(dottedProperty)
              .include(baseProperty) // Include baseProperty for array values
              .sort(dottedProperty, minimum, type)
              .list(1).getFirst();
      if (artifact != null) {
         switch (dottedProperty) {
            // Reserved names are read from the Artifact's own fields because populateHits removed
            // them from the property map.
            case "__key":
               return artifact.getKey();

            case "__index-date":
               return artifact.getIndexDate();

            case "__birth-date":
               return artifact.getBirthDate();

            default: {
               Object value = _introspector.get(artifact, dottedProperty);
               // The sort placed the doc by one element, but the array holds every element, so the
               // extreme is chosen again here.
               if (value != null && value.getClass().isArray()) {
                  // Pick the min/max element of the array
                  return getMinMaxValue(value, minimum);
               }
               return value;
            }
         }
      }

      return null;
   }

   /**
    * Elements that are null or not Comparable are skipped, and null is returned when none remain.
    * Example: [4, 1, 7] gives 1 for minimum and 7 otherwise. Comparable elements of mixed types
    * make compareTo fail with ClassCastException.
    */
   public Object getMinMaxValue(Object array, boolean minimum) {
      // Pick the min/max among the comparable elements of the array
      Comparable result = null;
      for (int i=0; i<Array.getLength(array); ++i) {
         Object element = Array.get(array, i);
         if (element instanceof Comparable) {
            Comparable c = (Comparable)element;
            if (result == null) {
               result = c;
            } else if (minimum) {
               if (result.compareTo(c) > 0) {
                  result = c;
               }
            } else if (result.compareTo(c) < 0) {
               result = c;
            }
         }
      }
      return result;
   }


   /**
    * One sorter may give several SortFields; they are joined in sorter order, so earlier sorters
    * take priority.
    */
   private Sort createSort(PandoraQueryImpl.SortProperty... sorters) throws PandoraException {
      if (sorters.length == 0) {
         return null;
      }

      List<SortField> allFields = new ArrayList<>();
      for (PandoraQueryImpl.SortProperty sorter : sorters) {
         SortField[] sortFields = getQueryHelper().createSortFields(sorter);
         allFields.addAll(Arrays.asList(sortFields));
      }

      if (allFields.isEmpty()) {
         return null;
      }

      return new Sort(allFields.toArray(new SortField[] {}));
   }

   /**
    * Several filters are wrapped in one And filter; null or empty filters give MatchAllDocsQuery,
    * so counting or listing then covers every document.
    */
   private Query createQuery(PandoraFilter [] searchFilters) throws PandoraException, IOException {
      Query filter = null;
      if (searchFilters != null && searchFilters.length > 0) {
         if (searchFilters.length == 1) {
            filter = getQueryHelper().createQuery(searchFilters[0]);
         } else {
            filter = getQueryHelper().createQuery((PandoraFilter) new PandoraFilter.And(searchFilters));
         }
      } else {
         filter = new MatchAllDocsQuery();
      }

      return filter;
   }

   private LuceneSchema.QueryHelper getQueryHelper() throws PandoraException {
      return getSchema().getQueryHelper();
   }

   /**
    * Synchronized, so concurrent callers can't both see the refresh flag set before it is cleared.
    */
   private synchronized LuceneSchema getSchema() throws PandoraException {
      LuceneSchema schema;
      if (_refreshSchemaNow || _autoRefresh) {
         // Note:  Optimization.  Only upgrade/force refresh once
         schema = _connection.getSchema(true);
         _refreshSchemaNow = false;
      } else {
         schema = _connection.getSchema(false);
      }
      return schema;
   }


   /**
    * Only flags the refresh; the next getSearcher and getSchema calls do the actual work.
    */
   public void refresh() throws PandoraException {
      _refreshSearchNow = true;
      _refreshSchemaNow = true;
   }


   public boolean isAutoRefresh() {
      return _autoRefresh;
   }


   public void setAutoRefresh(boolean auto) {
      _autoRefresh = auto;
      LOG.info("Changed IndexSearcher to auto refresh {}", _autoRefresh);
   }


   /**
    * Every searcher returned here must go back through releaseSearcher, which listArtifacts and
    * countArtifacts do in their finally blocks.
    */
   private IndexSearcher getSearcher() throws IOException {
      if (_autoRefresh || _refreshSearchNow) {
         // Note:  Optimization.  Only upgrade/force refresh once
         _refreshSearchNow = false;
         return _connection.acquireWithRefresh();
      }

      return _connection.acquire();
   }


   private void releaseSearcher(IndexSearcher searcher) throws PandoraException {
      if (searcher != null) {
         _connection.release(searcher);
      }
   }


   public PandoraQuery query() {
      return new SearchQuery();
   }


   /**
    * Being an inner class, each query calls back into this searcher, and its paging position
    * belongs to that query object alone.
    */
   private class SearchQuery extends PandoraQueryImpl {
      private ScoreDoc _lastDoc;  // For deep paging
      private int _lastIndex;     // For deep paging

      public PandoraQueryResult list() throws PandoraException {
         return listArtifacts(this, 0, Integer.MAX_VALUE);
      }

      @Override
      public PandoraQueryResult list(int maxResults) throws PandoraException {
         return listArtifacts(this, 0, maxResults);
      }

      public PandoraQueryResult list(int from, int maxResults) throws PandoraException {
         return listArtifacts(this, from, maxResults);
      }


      /**
       * Starts one past the recorded count, which listArtifacts reads as a request to continue
       * after the last paged doc with offset 0.
       */
      public PandoraQueryResult listNext(int maxResults) throws PandoraException {
         return listArtifacts(this, getLastPagingIndex()+1, maxResults);
      }

      @Override
      public long count() throws PandoraException {
         return countArtifacts(getFilters());
      }


      /**
       * The index is the number of docs read up to and including lastScoreDoc, not a zero-based
       * position.
       */
      public void setLastPagingResult(ScoreDoc lastScoreDoc, int index) {
         setPagingMode();

         _lastDoc = lastScoreDoc;
         _lastIndex = index;
      }


      public ScoreDoc getLastPagingScoreDoc() {
         // After a reset the index is -1, so any from of 0 or more counts as beyond it, with
         // afterDoc null and offset equal to from: a plain read from the start.
         if (mustResetPaging()) {
            _lastDoc = null;
            _lastIndex = -1;
         }
         return _lastDoc;
      }


      public int getLastPagingIndex() {
         if (mustResetPaging()) {
            _lastDoc = null;
            _lastIndex = -1;
         }
         return _lastIndex;
      }
   }
}
