/*
 * Builds one analysis chain for every field, ignoring the field name: whitespace splitting, then
 * splitting off single punctuation characters, then lower-casing.
 */
package com.velnoren.pandora.lucene.analysis;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.core.LowerCaseFilter;
import org.apache.lucene.analysis.core.WhitespaceTokenizer;

public class PunctuationAnlayzer extends Analyzer {
    
    @Override
    protected TokenStreamComponents createComponents(String fieldName) {
        Tokenizer tokenizer = new WhitespaceTokenizer();
        TokenStream filter = new PunctuationTokenFilter(tokenizer);
        
        // Lower-casing goes last, so it applies to both the "word" tokens and the one-character
        // "extra" tokens.
        filter = new LowerCaseFilter(filter);
        
        return new TokenStreamComponents(tokenizer, filter);
    }
}
