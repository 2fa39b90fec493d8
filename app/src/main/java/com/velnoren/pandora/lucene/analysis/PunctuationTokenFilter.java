/*
 * Marks every code point that is not a letter or digit as extractable, so each becomes its own
 * "extra" token.
 */
package com.velnoren.pandora.lucene.analysis;

import org.apache.lucene.analysis.TokenStream;

public final class PunctuationTokenFilter extends CharacterExtractorTokenFilter {

   public PunctuationTokenFilter(TokenStream input) {
      super(input);
   }

   @Override
   public boolean isExtractableCharacter(int ch) {
      return !Character.isLetterOrDigit(ch);
   }
}
