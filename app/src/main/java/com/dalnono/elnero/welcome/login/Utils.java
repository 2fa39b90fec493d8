package com.dalnono.elnero.welcome.login;

class Utils {

    /**
     * Uses the default "ElneroMessage" element as the wrapper to strip.
     */
    public static String stripMessageHeader(String response) {
        return stripMessageHeader(response, "ElneroMessage");
    }

    /**
     * Returns the text between the first start marker and the last end marker. For example,
     * "<A>x</A>" with "<A>" and "</A>" gives "x". A missing start marker means the text is taken
     * from index 0. A null response gives null.
     */
    public static String stripMessageHeader(String response, String start, String end) {
        if (response == null) {
            return null;
        }
        int sIdx = response.indexOf(start);
        if (sIdx >= 0) {
            sIdx += start.length();
        } else {
            sIdx = 0;
        }
        int eIdx = response.lastIndexOf(end);
        if (eIdx < 0) {
            eIdx = response.length() - 1;
        }
        return response.substring(sIdx, eIdx);
    }
    public static String stripMessageHeader(String response, String type) {
        return stripMessageHeader(response, "<" + type + ">", "</" + type + ">");
    }
    /**
     * Inverse of stripMessageHeader(String): wraps the xml in ElneroMessage tags on separate
     * lines.
     */
    public static String addHeader(String xml) {
        return "<ElneroMessage>\n" + xml + "\n</ElneroMessage>";
    }

}
