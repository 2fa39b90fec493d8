/*
 * Builds Lucene queries for Pandora filters: createSimpleQuery maps Contains, Between, GreaterThan
 * and LessThan onto term, term-range or numeric-range queries chosen by the runtime class of the
 * value, and the other static methods combine queries with boolean clauses or express empty,
 * not-empty and match-nothing conditions. String values are lower-cased before they reach a term
 * or range, so they match only terms that were indexed in lower case. createLikeQuery runs free
 * text through PunctuationQueryHelper, rewrites lone pipes, parses the text with the standard
 * parser using the text analyzer and AND as the default operator, and adds a match-all clause to a
 * parsed boolean query whose clauses are all negations.
 */
package com.velnoren.pandora.lucene.serialize;

import com.velnoren.pandora.PandoraException;
import com.velnoren.pandora.PandoraFilter;
import com.velnoren.pandora.lucene.PandoraConstants;
import com.velnoren.pandora.lucene.analysis.PunctuationQueryHelper;

import java.util.List;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.lucene.index.Term;
import org.apache.lucene.queries.TermsQuery;
import org.apache.lucene.queryparser.flexible.core.QueryNodeException;
import org.apache.lucene.queryparser.flexible.standard.StandardQueryParser;
import org.apache.lucene.queryparser.flexible.standard.config.StandardQueryConfigHandler;
import org.apache.lucene.queryparser.simple.SimpleQueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.FieldValueQuery;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.MatchNoDocsQuery;
import org.apache.lucene.search.NumericRangeQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TermRangeQuery;

public class FilterHelper {

	protected FilterHelper() {
	}

	/**
	 * Each filter value is first converted to fieldClass with commons-beanutils ConvertUtils, so a
	 * Between filter from "5" to "10" on an Integer field becomes an integer NumericRangeQuery
	 * from 5 to 10 rather than a string range. Filter kinds other than the four handled here, or
	 * values whose class has no range mapping, leave query null and end in
	 * UnsupportedOperationException.
	 */
	public static <T> Query createSimpleQuery(String field, Class fieldClass, PandoraFilter<T> parameters) {
		Query query = null;
		if (parameters instanceof PandoraFilter.Contains) {
			PandoraFilter.Contains<T> params = (PandoraFilter.Contains<T>) parameters;
			Object val = ConvertUtils.convert(params.getValue(), fieldClass);
			query = createContainsQuery(field, val);
		} else if (parameters instanceof PandoraFilter.Between) {
			PandoraFilter.Between<T> params = (PandoraFilter.Between<T>) parameters;
			Object valFrom = ConvertUtils.convert(params.getFrom(), fieldClass);
			Object valTo = ConvertUtils.convert(params.getTo(), fieldClass);
			query = createRangeQuery(field, valFrom, valTo, params.isIncluding());
		} else if (parameters instanceof PandoraFilter.GreaterThan) {
			PandoraFilter.GreaterThan<T> params = (PandoraFilter.GreaterThan<T>) parameters;
			Object val = ConvertUtils.convert(params.getValue(), fieldClass);
			query = createGreaterQuery(field, val, params.isIncluding());
		} else if (parameters instanceof PandoraFilter.LessThan) {
			PandoraFilter.LessThan<T> params = (PandoraFilter.LessThan<T>) parameters;
			Object val = ConvertUtils.convert(params.getValue(), fieldClass);
			query = createLessQuery(field, val, params.isIncluding());
		}
		if (query != null) {
			return query;
		} else {
			throw new UnsupportedOperationException("This type of filter is not supported: " + parameters.toString());
		}
	}

	/**
	 * Same dispatch as the overload above but without conversion, so the runtime class of the
	 * filter values alone picks the query type.
	 */
	public static <T> Query createSimpleQuery(String field, PandoraFilter<T> parameters) {
		Query query = null;
		if (parameters instanceof PandoraFilter.Contains) {
			PandoraFilter.Contains<T> params = (PandoraFilter.Contains<T>) parameters;
			query = createContainsQuery(field, params.getValue());
		} else if (parameters instanceof PandoraFilter.Between) {
			PandoraFilter.Between<T> params = (PandoraFilter.Between<T>) parameters;
			query = createRangeQuery(field, params.getFrom(), params.getTo(), params.isIncluding());
		} else if (parameters instanceof PandoraFilter.GreaterThan) {
			PandoraFilter.GreaterThan<T> params = (PandoraFilter.GreaterThan<T>) parameters;
			query = createGreaterQuery(field, params.getValue(), params.isIncluding());
		} else if (parameters instanceof PandoraFilter.LessThan) {
			PandoraFilter.LessThan<T> params = (PandoraFilter.LessThan<T>) parameters;
			query = createLessQuery(field, params.getValue(), params.isIncluding());
		}
		if (query != null) {
			return query;
		} else {
			throw new UnsupportedOperationException("This type of filter is not supported: " + parameters.toString());
		}
	}

	/**
	 * The class of whichever bound is non-null picks the query kind, and a null bound becomes an
	 * open end; include applies to both ends, so Between 1 and 5 on integers matches 1 through 5
	 * when true and 2 through 4 when false. An unmapped class returns null, which the callers turn
	 * into UnsupportedOperationException.
	 */
	private static <T> Query createRangeQuery(String property, T from, T to, boolean include) {
		Class clazz;
		if (from != null) {
			clazz = from.getClass();
		} else {
			clazz = to.getClass();
		}
		if (clazz == String.class) {
			// Both string bounds are lower-cased, the same way createContainsQuery lower-cases its
			// term.
			return TermRangeQuery.newStringRange(property, from == null ? null : ((String) from).toLowerCase(), to == null ? null : ((String) to).toLowerCase(), include, include);
		} else if (clazz == Integer.class) {
			return NumericRangeQuery.newIntRange(property, (Integer) from, (Integer) to, include, include);
		} else if (clazz == Double.class) {
			return NumericRangeQuery.newDoubleRange(property, (Double) from, (Double) to, include, include);
		} else if (clazz == Long.class) {
			return NumericRangeQuery.newLongRange(property, (Long) from, (Long) to, include, include);
		} else if (clazz == Float.class) {
			return NumericRangeQuery.newFloatRange(property, (Float) from, (Float) to, include, include);
		}
		return null;
	}

	private static <T> Query createGreaterQuery(String property, T from, boolean include) {
		return createRangeQuery(property, from, null, include);
	}

	private static <T> Query createLessQuery(String property, T to, boolean include) {
		return createRangeQuery(property, null, to, include);
	}

	private static <T> Query createContainsQuery(String property, T value) {
		// Strings become an exact term on the lower-cased value; any other value becomes a range
		// from the value to itself with both ends included, so Contains 7 on an Integer field
		// matches exactly 7.
		if (value.getClass() == String.class) {
			return new TermQuery(new Term(property, ((String) value).toLowerCase()));
		} else {
			return createRangeQuery(property, value, value, true);
		}
	}

	protected static Query createTermsQuery(List<Term> terms) {
		return new TermsQuery(terms);
	}

	/**
	 * Every clause is SHOULD with no other clause kind, so a document matches when at least one
	 * query matches; with no arguments the built query has no clauses at all.
	 */
	public static Query createOrQuery(Query... queries) {
		BooleanQuery.Builder builder = new BooleanQuery.Builder();
		for (Query filter : queries) {
			builder.add(filter, BooleanClause.Occur.SHOULD);
		}
		return builder.build();
	}

	/**
	 * FILTER clauses must all match but contribute no score, so this narrows results without
	 * changing ranking.
	 */
	public static Query createAndFilter(Query... queries) {
		BooleanQuery.Builder builder = new BooleanQuery.Builder();
		for (Query filter : queries) {
			builder.add(filter, BooleanClause.Occur.FILTER);
		}
		return builder.build();
	}

	/**
	 * andQuery goes in as a FILTER, so the result is andQuery minus notQuery and carries no score
	 * from either.
	 */
	public static Query createAndNotFilter(Query andQuery, Query notQuery) {
		BooleanQuery.Builder builder = new BooleanQuery.Builder();
		builder.add(andQuery, BooleanClause.Occur.FILTER);
		builder.add(notQuery, BooleanClause.Occur.MUST_NOT);
		return builder.build();
	}
	
	public static Query createNotFilter(Query notQuery) {
		// MatchAllDocsQuery supplies the positive clause, because a boolean query holding only a
		// MUST_NOT clause matches nothing.
		return createAndNotFilter(new MatchAllDocsQuery(), notQuery);
	}

	public static Query createEmptyFilter(String field) {
		// FieldValueQuery matches documents that have doc values for the field, so this returns
		// every document without doc values for it.
		return createAndNotFilter(new MatchAllDocsQuery(), new FieldValueQuery(field));
	}

	public static Query createNotEmptyFilter(String field) {
		return new FieldValueQuery(field);
	}

	public static Query createMatchNothingFilter() {
		return new MatchNoDocsQuery();
	}

	public static Query createLikeQuery(String field, String queryString) throws PandoraException {
		// Punctuation is translated first so that the standard parser receives the rewritten text.
		queryString = PunctuationQueryHelper.translate(queryString);
		return createLikeQueryWithStandardParser(field, queryString);
	}

	private static Query createLikeQueryWthSimpleParser(String field, String queryString) throws PandoraException {
		SimpleQueryParser parser = new SimpleQueryParser(PandoraConstants.getTextAnalyzer(), field);
		parser.setDefaultOperator(BooleanClause.Occur.MUST);
		return parser.parse(queryString);
	}

	private static Query createLikeQueryWithStandardParser(String field, String queryString) throws PandoraException {
		try {
			queryString = singleToDoublePipe(queryString);
			StandardQueryParser parser = new StandardQueryParser(PandoraConstants.getTextAnalyzer());
			// AND as the default operator makes "red blue" require both words, and allowing
			// leading wildcards lets a pattern such as "*blue" parse instead of raising a parse
			// error.
			parser.setDefaultOperator(StandardQueryConfigHandler.Operator.AND);
			parser.setAllowLeadingWildcard(true);
			Query query = parser.parse(queryString, field);
			query = fixOnlyNotClauses(query);
			return query;
		} catch (QueryNodeException ex) {
			throw new PandoraException(String.format("Error creating Like query for field %s and query %s.", field, queryString), ex);
		}
	}

	// A boolean query made only of MUST_NOT clauses matches nothing, so such queries get a match-all clause added
	private static Query fixOnlyNotClauses(Query query) {
		// Only the top-level query is inspected, so an all-negative boolean query nested inside
		// another one is left as it is; an empty boolean query also counts as all negations and
		// ends up with just the match-all clause.
		if (query instanceof BooleanQuery) {
			BooleanQuery bool = (BooleanQuery) query;
			boolean allNots = true;
			for (BooleanClause clause : bool) {
				if (clause.getOccur() != BooleanClause.Occur.MUST_NOT) {
					allNots = false;
					break;
				}
			}
			if (allNots) {
				// The match-all clause is a FILTER, so it supplies the documents to subtract from
				// without adding score, and the original clauses are copied after it unchanged.
				BooleanQuery.Builder builder = new BooleanQuery.Builder();
				builder.add(new MatchAllDocsQuery(), BooleanClause.Occur.FILTER);
				for (BooleanClause clause : bool) {
					builder.add(clause);
				}
				query = builder.build();
			}
			return query;
		} else {
			return query;
		}
	}

	// Turns a single '|' preceded by whitespace into the parser's '||' operator
	private static String singleToDoublePipe(String text) {
		// The lookahead skips pipes that are already doubled and the whitespace run collapses to
		// one space, so "a   | b" becomes "a || b", while "a || b" and "a|b" stay unchanged.
		text = text.replaceAll("\\s+\\|(?![\\|])", " ||");
		return text;
	}

}
