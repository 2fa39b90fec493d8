package com.velnoren.pandora.lucene;

import com.velnoren.pandora.lucene.analysis.PunctuationAnlayzer;

import org.apache.lucene.LucenePackage;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.codecs.Codec;
import org.apache.lucene.codecs.lucene50.Lucene50StoredFieldsFormat;
import org.apache.lucene.codecs.lucene54.Lucene54Codec;

/**
 * Lucene Pandora constants.
 */
public class PandoraConstants {

	/** Reserved key used when storing the key of an artifact inside the lucene index. */
	public final static String KEY = "__key";

	/** Reserved key used when storing the index date inside the lucene index. This is the date the document was indexed in the lucene index, not the logical artifact date */
	public final static String INDEX_DATE = "__index-date";

	/** Reserved key used when storing the birth date inside the lucene index. This is the logical artifact date, while `INDEX_DATE` holds the date the document was indexed into the lucene index */
	public final static String BIRTH_DATE = "__birth-date";

	/** Lucene field text analyzer. */
	private static Analyzer _analyzer;

	/** The maximum length of a string to be used for exact matching. */
	private static int _stringLimit = 1000;

	/**
	 * Get the text {@link Analyzer}.
	 *
	 * @return Text analyzer,
	 */
	public static Analyzer getTextAnalyzer() {
		// Lazy initialization without synchronization, so concurrent first calls may each create
		// an analyzer and one will be replaced.
		if (_analyzer == null) {
			_analyzer = new PunctuationAnlayzer();
		}
		return _analyzer;
	}

	public static int getExactMatchStringLimit() {
		return _stringLimit;
	}

	public static void setExactMatchStringLimit(int limit) {
		// The value is not checked, and being static it changes the limit for every connection in
		// the process.
		_stringLimit = limit;
	}

	public static Codec getCodec() {
		// A new codec instance is returned on each call, set to favour stored field speed over
		// compression.
		return new Lucene54Codec(Lucene50StoredFieldsFormat.Mode.BEST_SPEED);
	}

	public static String getLuceneVersion() {
		return LucenePackage.get().getSpecificationVersion();
	}
}
