package com.dalnono.elnero.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Utility class that provides methods to prevent injection and escape special
 * characters.
 * <p/>
 */
public class XMLEscapeUtils {

    private XMLEscapeUtils() {
    }

    /**
     * Process the string so that it is XML safe.
     * <p/>
     * @param str the input string
     *
     * @return the XML safe string
     */
    public static String escape(String str) {
        if (str == null) {
            return null;
        }

        // Non-ASCII, control and bracket characters become decimal references first, so
        // escapeXml11 then only has the five XML entities and its own reserved characters left to
        // handle. For example, "é" becomes "&#233;".
        str = escapeUnicode(str);
        return StringEscapeUtils.escapeXml11(str);
    }

    /**
     * Unescape the input string. Note that StringEscapeUtils.unescapeXml will
     * not unescape unknown XML sequences. Therefore, we run it as last.
     * <p/>
     * @param str the input string.
     *
     * @return the unescaped string.
     */
    public static String unescape(String str) {
        if (str == null) {
            return null;
        }

        // Entities are decoded before the numeric references, so "&amp;#65;" first turns into
        // "&#65;" and is then turned into "A" by unescapeUnicode.
        str = StringEscapeUtils.unescapeXml(str);
        return unescapeUnicode(str);
    }

    /**
     * Process the string so that the unicode requires 1 byte, when UTF-8
     * encoded.
     * <p/>
     * @param str the input string.
     *
     * @return the string with control, non-ASCII and bracket characters
     * replaced by numeric character references.
     */
    public static String escapeUnicode(String str) {
        if (str == null) {
            return null;
        }

        // Each UTF-16 char is handled on its own, so a supplementary character comes out as two
        // surrogate references. For example, U+1F600 becomes "&#55357;&#56832;".
        StringBuilder buf = new StringBuilder();
        int pos = 0;
        while (pos < str.length()) {
            char ch = str.charAt(pos);
            if (ch < 0x20 || ch >= 0x7F || ch == '[' || ch == ']') {
                int intValue = ch;
                buf.append("&#");
                buf.append(intValue);
                buf.append(';');
            } else {
                buf.append(ch);
            }
            pos++;
        }
        return buf.toString();
    }

    /**
     * Inverse of {@link #escapeUnicode(java.lang.String) }.
     * <p/>
     * @param str the escaped string.
     *
     * @return the unescaped string.
     */
    public static String unescapeUnicode(String str) {
        if (str == null) {
            return null;
        }

        StringBuilder buf = new StringBuilder(str.length());
        // Only decimal references are matched, so hex forms such as "&#x41;" pass through
        // unchanged.
        Pattern p = Pattern.compile("&#(\\d+);", Pattern.MULTILINE);
        Matcher matcher = p.matcher(str);
        int pos = 0;
        while (matcher.find()) {
            String normal = str.substring(pos, matcher.start());
            buf.append(normal);
            // The value is cast to char, so a number above 65535 wraps, and a number too big for
            // an int makes parseInt throw NumberFormatException.
            buf.append((char) Integer.parseInt(matcher.group(1)));
            pos = matcher.end();
        }
        buf.append(str.substring(pos));

        return buf.toString();
    }
}
