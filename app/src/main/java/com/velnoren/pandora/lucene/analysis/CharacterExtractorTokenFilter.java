package com.velnoren.pandora.lucene.analysis;

import java.io.IOException;

import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.analysis.tokenattributes.TypeAttribute;

/**
 * Token filter that will split out a set of characters so that each character
 * appears as it's own token. This makes it possible to separate characters such
 * as commas (,), periods (.), parentheses (()), etc. from other contiguous characters, 
 * and also extract individual characters so they can be processed by the tokenizer as 
 * punctuation. 
 * <p>
 * The token type is set to "extra" for extracted characters and "word" for everything else.
 */
abstract class CharacterExtractorTokenFilter extends TokenFilter {

   /**
    * The "extra" type is set by the filter on tokens that consist of a single extracted character.
    */
   public static final String EXTRACTED = "extra";

   /**
    * The offset attribute.
    */
   private final OffsetAttribute _offsetAttr = addAttribute(OffsetAttribute.class);

   /**
    * The type attribute.
    */
   private final TypeAttribute _typeAttr = addAttribute(TypeAttribute.class);

   /**
    * The actual token term attribute.
    */
   private final CharTermAttribute _termAttr = addAttribute(CharTermAttribute.class);
   
   /**
    * The current input buffer or null when a token needs to be read.
    */
   private char[] _inputBuffer = null;
   
   /**
    * The current index into the input buffer.
    */
   private int _inputIndex;
   
   /**
    * The length of the current input buffer.
    */
   private int _inputLength;
   
   /**
    * The start offset of the current input token in the original text.
    */
   private int _baseOffset;
   
   /**
    * Creates the filter and sets the input token stream.
    * @param input The input tokenstream.
    */
   public CharacterExtractorTokenFilter(TokenStream input) {
      // The filter keeps its own cursor into the current term buffer, so one upstream token can
      // yield several tokens over successive calls.
      super(input);
   }
   
   @Override
   public void reset() throws IOException {
      // Clearing the buffer forces the next call to pull a fresh upstream token instead of
      // continuing a stale one from a previous stream.
      _inputBuffer = null;
      super.reset();
   }
   
   /**
    * Increments the current token in the token stream to the next one.
    * <p>
    * If there are no opening puncuation characters before a word character the type
    * of the token is "word" otherwise the token will just contain a token character
    * and the type will be "extra".
    * <p>
    * If there are no closing punctuation or other characters after the last word 
    * character in the token, the token will be "word", otherwise the token before the
    * extra characters will be "word" and then each character as a seperate token.
    */
   @Override
   public boolean incrementToken() throws IOException {
      
      // If the current buffer is null or the 
      // input index is past the end of the
      // input buffer, load then next token
      // from the underlying token stream.
      //
      if (_inputBuffer == null || _inputIndex >= _inputLength) {
         
         // Check for a next token and return false if there isn't one.
         if (!input.incrementToken()) {
            // No token is produced from partial state here, because a new token is read only once
            // the previous one is fully consumed.
            return false;
         }
         
         // Set up the buffer, length and index for the new input.
         _inputBuffer = _termAttr.buffer();
         // The buffer is the term attribute's own array, so the text is rewritten in place as
         // tokens are carved out of it.
         _inputLength = _termAttr.length();
         // Tokens shorter than the buffer are tracked by length, since the buffer may be larger
         // than the term.
         _inputIndex = 0;
         _baseOffset = _offsetAttr.startOffset();
      }
      
      // The token starts at the current input index.
      int start = _inputIndex;
      
      // Loop from the current input index to the input length.
      while (_inputIndex < _inputLength) {
         
         // Get the actual code point of the character at the input index.
         int ch = Character.codePointAt(_inputBuffer, _inputIndex, _inputLength);
         
         // If the character is a splitter extract the current token. A
         // splitter at the start of the token becomes its own token,
         // otherwise it is left to be read by the next call.
         if (isExtractableCharacter(ch)) {
            
            // The default type is "word"
            String type = "word";
            
            // If the token has no characters yet, the splitter itself is the
            // token of type "extra" and the index moves past it. Otherwise the
            // characters read so far form a "word" and the splitter is read
            // as an "extra" token on the next call.
            if (_inputIndex == start) {
               // A lone splitter is one token, e.g. "(abc" gives "(" as extra and then "abc" as
               // word.
               type = EXTRACTED;
               // This step moves by one char, not one code point, so a supplementary splitter
               // would be split across two calls.
               _inputIndex++;
            }
            
            // Update the term attribute with the buffer, start index, type and
            // end index. END INDEX should point to the first character after
            // the token.
            updateAttribute(type, start, _inputIndex);
            
            // This token is done, a new token will be read when incrementToken
            // is called again.
            return true;
         }
         
         // Increment the input index and read the next character.
         _inputIndex++;
      }
      
      // End of word reached. Update the term attribute with the buffer, 
      // start index, type and end index. The token is type "word" and 
      // end at the end of the input index which is one past the
      // end of the input string.
      updateAttribute("word", start, _inputIndex);
      
      // This token is done, a new token will be read when incrementToken
      // is called again.
      return true;
   }
   
   /**
    * Decides per code point whether a character becomes its own "extra" token; everything else
    * stays in word runs.
    */
   public abstract boolean isExtractableCharacter(int codePoint);
   
   /**
    * Update the term atttribute from the buffer, start index, type and end index.
    * @param type The type that the token should be.
    * @param start The start index of the token in the input buffer.
    * @param end The end index of the token in the input buffer, points to the 
    * character after the end of the token.
    */
   private void updateAttribute(String type, int start, int end) {

      // Start offset of the token in the original text, taken before any shift.
      int offset = _baseOffset + start;

      // If start is greater than 0 some characters have been 
      // at the beginning of the input string and need to be 
      // dropped and the rest of the string shifted to the
      // beginning of the array. The end needs to be adjust
      // just like start.
      if(start > 0) {
         // The source and the target can be the same array here; System.arraycopy handles overlap
         // as if through a temporary copy. For example, start=3 and end=6 move three chars to
         // index 0.
         System.arraycopy(_inputBuffer, start, _termAttr.buffer(), 0, end-start);
         // After the shift the token sits at index 0; the offsets were already taken relative to
         // the original text.
         end -= start;
         start = 0;
      }

      // Set the type on the type attribute.
      _typeAttr.setType(type);
      
      // Set the start and end offset in the term attribute.
      _offsetAttr.setOffset(offset, offset + end - start);
      
      // Set the length of the token in the term attribute. This
      // should be the same as the index of the last character after
      // the token.
      _termAttr.setLength(end - start);
   }
}
