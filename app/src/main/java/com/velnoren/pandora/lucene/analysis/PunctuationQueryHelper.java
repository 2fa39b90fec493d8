package com.velnoren.pandora.lucene.analysis;

public class PunctuationQueryHelper {
    
    /**
     * Translate a query that has punctuation and escaping into a query that is ready for lucene query-time analysis
     * using the PunctuationAnalyzer. 
     *  
     * @param query query intended for indexed text with punctuation and escaping
     * @return query escaped and normalized
     */
    public static String translate(String query){
        // Punctuation is surrounded by spaces so that at query time it forms separate tokens, the
        // way PunctuationTokenFilter splits it at index time.
        StringBuilder fix = new StringBuilder();
        boolean escapeNext = false;
        int c;

        for (int i = 0; i < query.length(); i += Character.charCount(c)) {
            // The loop steps i by one code point, so a surrogate pair is visited once.
            c = query.codePointAt(i);
            if (escapeNext) {
                write(escapeNext, c, fix);
                escapeNext = false;
            } else if (isEscapeChar(c)) {
                // hold the escape and write it with the next character
                escapeNext = true;
            } else {
                write(escapeNext, c, fix);
            }
        }

        // orphaned \
        if (escapeNext) {
            // A trailing backslash with nothing after it is emitted as a separate token.
            fix.append(" \\ ");
        }

        // Only one pass of double-space removal is done, so three or more spaces in a row can
        // leave a double space.
        return fix.toString().trim().replace("  ", " ");
    }
    
    private static void write(boolean escaped, int c, StringBuilder fix) {
        // An escaped Lucene operator keeps its backslash and is spaced out as a literal token, for
        // example "a\+b" becomes "a \+ b".
        if (escaped && isOperator(c)) {
            append(escaped, true, c, fix);
        } else if (isPunctuation(c) && !isOperator(c)) {
            // An unescaped non-operator punctuation character is spaced out with no backslash, for
            // example "a,b" becomes "a , b".
            append(escaped, true, c, fix);
        } else {
            if (escaped){
                // An escaped letter, digit, whitespace or unescaped operator drops the escape to a
                // standalone " \ " token before the character.
                fix.append(" \\ ");
            }
            fix.append(Character.toChars(c));
        }
    }
    
    private static void append(boolean escaped, boolean space, int c, StringBuilder fix){
        if (space) {
            fix.append(' ');
        }
        if (escaped) {
            fix.append('\\');
        }
        fix.append(Character.toChars(c));
        if (space) {
            fix.append(' ');
        }
    }
    
    private static boolean isEscapeChar(int c) {
        return c=='\\';
    }
    
    private static boolean isPunctuation(int c) {
        // Anything that is neither a letter, a digit nor whitespace counts, including the
        // operators.
        return !Character.isLetterOrDigit(c) && !Character.isWhitespace(c);
    }
    
    /**
     * Match characters that have to be escaped in Lucene
     */
    private static boolean isOperator(int c) {
        return c=='+' || c=='-' || c=='!' || c=='(' || c==')' || c==':' || c=='^' 
                || c=='[' || c==']' || c=='\"' || c=='{' || c=='}' || c=='~' || c=='*' 
                || c=='?' || c=='|' || c=='&' || c=='/';
    }
}
