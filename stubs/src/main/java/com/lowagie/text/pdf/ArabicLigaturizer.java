/*
 * Stand-in for com.lowagie.text.pdf.ArabicLigaturizer of a patched itext 2.1.7 that adds the
 * instance method process(String). It shadows the served class and keeps what the served BidiLine
 * uses from it (arabic_shape, processNumbers) and its public option constants, with the served
 * values. Shaping picks the contextual forms of Unicode's Arabic Presentation Forms and the
 * lam-alef ligatures.
 */
package com.lowagie.text.pdf;

public class ArabicLigaturizer {
    public static final int ar_nothing = 0;
    public static final int ar_novowel = 1;
    public static final int ar_composedtashkeel = 4;
    public static final int ar_lig = 8;
    public static final int DIGITS_EN2AN = 32;
    public static final int DIGITS_AN2EN = 64;
    public static final int DIGITS_EN2AN_INIT_LR = 96;
    public static final int DIGITS_EN2AN_INIT_AL = 128;
    public static final int DIGITS_MASK = 224;
    public static final int DIGIT_TYPE_AN = 0;
    public static final int DIGIT_TYPE_AN_EXTENDED = 256;
    public static final int DIGIT_TYPE_MASK = 256;

    /** Number of presentation forms (isolated, final, initial, medial) of U+0621..U+064A. */
    private static final String FORMS = "122224242444442222444444440000004444444224";
    /** Isolated form of U+0621..U+064A; the forms follow one another from U+FE80 on. */
    private static final char[] ISOLATED = new char[FORMS.length()];

    static {
        char next = '\ufe80';
        for (int i = 0; i < FORMS.length(); i++) {
            int n = FORMS.charAt(i) - '0';
            ISOLATED[i] = n == 0 ? 0 : next;
            next += n;
        }
    }

    /** The text shaped, and in the left-to-right order in which it is drawn. */
    public String process(String s) {
        char[] shaped = new char[s.length()];
        int n = arabic_shape(s.toCharArray(), 0, s.length(), shaped, 0, shaped.length, ar_lig);
        return HebrewLigaturizer.visualOrder(new String(shaped, 0, n));
    }

    private static int forms(char c) {
        if (c >= '\u0621' && c <= '\u064a') {
            return FORMS.charAt(c - '\u0621') - '0';
        }
        switch (c) {
            case '\u0698': return 2;
            case '\u067e': case '\u0686': case '\u06a9': case '\u06af': case '\u06cc': return 4;
            default: return 0;
        }
    }

    private static char isolated(char c) {
        switch (c) {
            case '\u067e': return '\ufb56';
            case '\u0686': return '\ufb7a';
            case '\u0698': return '\ufb8a';
            case '\u06a9': return '\ufb8e';
            case '\u06af': return '\ufb92';
            case '\u06cc': return '\ufbfc';
            default: return ISOLATED[c - '\u0621'];
        }
    }

    /** Marks that joining looks through. */
    private static boolean transparent(char c) {
        return (c >= '\u064b' && c <= '\u065f') || c == '\u0670' || (c >= '\u06d6' && c <= '\u06ed');
    }

    private static boolean joinCausing(char c) {
        return c == '\u0640' || c == '\u200d';
    }

    private static int neighbour(char[] text, int i, int step) {
        for (int j = i + step; j >= 0 && j < text.length; j += step) {
            if (!transparent(text[j])) {
                return j;
            }
        }
        return -1;
    }

    private static char lamAlef(char alef) {
        switch (alef) {
            case '\u0622': return '\ufef5';
            case '\u0623': return '\ufef7';
            case '\u0625': return '\ufef9';
            case '\u0627': return '\ufefb';
            default: return 0;
        }
    }

    /**
     * Writes the shaped text of src[srcoffset, srcoffset + srclength) into dest from destoffset on
     * (dest may be src) and returns its length. level: ar_novowel drops the vowel marks.
     */
    static int arabic_shape(char[] src, int srcoffset, int srclength, char[] dest, int destoffset, int destlength, int level) {
        char[] in = new char[srclength];
        System.arraycopy(src, srcoffset, in, 0, srclength);
        StringBuilder out = new StringBuilder(srclength);
        // Only the ar_novowel bit of level is read. itext also honours ar_composedtashkeel, which
        // merges shadda with a following vowel mark into one character; this stub ignores that
        // bit.
        boolean novowel = (level & ar_novowel) != 0;
        for (int i = 0; i < in.length; i++) {
            char c = in[i];
            if (novowel && c >= '\u064b' && c <= '\u0652') {
                continue;
            }
            int forms = forms(c);
            if (forms == 0) {
                out.append(c);
                continue;
            }
            int prev = neighbour(in, i, -1);
            int next = neighbour(in, i, 1);
            boolean joinsPrev = prev >= 0 && (forms(in[prev]) == 4 || joinCausing(in[prev])) && forms > 1;
            if (c == '\u0644' && next >= 0 && lamAlef(in[next]) != 0) {
                out.append((char) (lamAlef(in[next]) + (joinsPrev ? 1 : 0)));
                for (int k = i + 1; k < next; k++) {
                    if (!novowel) {
                        out.append(in[k]);
                    }
                }
                i = next;
                continue;
            }
            boolean joinsNext = forms == 4 && next >= 0 && (forms(in[next]) > 1 || joinCausing(in[next]));
            int form = joinsPrev ? (joinsNext ? 3 : 1) : (joinsNext ? 2 : 0);
            out.append((char) (isolated(c) + form));
        }
        int n = Math.min(out.length(), destlength);
        out.getChars(0, n, dest, destoffset);
        return n;
    }

    /**
     * Converts digits as options ask: DIGITS_EN2AN European to Arabic-Indic, DIGITS_AN2EN back,
     * DIGITS_EN2AN_INIT_LR / _INIT_AL European to Arabic-Indic only after Arabic letters (the
     * text starting in a left-to-right / Arabic context). DIGIT_TYPE_AN_EXTENDED uses the
     * extended Arabic-Indic digits.
     */
    static void processNumbers(char[] text, int offset, int length, int options) {
        int digits = options & DIGITS_MASK;
        if (digits == 0) {
            return;
        }
        char zero = (options & DIGIT_TYPE_MASK) == DIGIT_TYPE_AN_EXTENDED ? '\u06f0' : '\u0660';
        boolean arabic = digits == DIGITS_EN2AN_INIT_AL;
        for (int i = offset; i < offset + length; i++) {
            char c = text[i];
            if (digits == DIGITS_AN2EN) {
                if (c >= zero && c <= zero + 9) {
                    text[i] = (char) (c - zero + '0');
                }
            } else if (c >= '0' && c <= '9') {
                if (digits == DIGITS_EN2AN || arabic) {
                    text[i] = (char) (c - '0' + zero);
                }
            } else {
                byte d = Character.getDirectionality(c);
                if (d == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
                    arabic = true;
                } else if (d == Character.DIRECTIONALITY_LEFT_TO_RIGHT || d == Character.DIRECTIONALITY_RIGHT_TO_LEFT) {
                    arabic = false;
                }
            }
        }
    }
}
