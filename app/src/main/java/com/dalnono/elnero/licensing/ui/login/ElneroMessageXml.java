/*
 * Wraps text in ElneroMessage tags and pulls text back out by plain substring search, without XML
 * parsing.
 */
package com.dalnono.elnero.licensing.ui.login;

class ElneroMessageXml {
    public static String extractMessageBody(String s) {
        return extractElement(s, "ElneroMessage");
    }    

    public static String extractBetween(String s, String head, String tail) {
        if (s == null) {
            return null;
        }
        int index = s.indexOf(head);
        if (index >= 0) {
            index += head.length();
        } else {
            index = 0;
        }

        // The last closing tag is used, so nested same-named elements keep their inner tags. With
        // no tail the final character is dropped, e.g. "<A>xy" gives "x".
        int lastIndex = s.lastIndexOf(tail);
        if (lastIndex < 0) {
            lastIndex = s.length() - 1;
        }

        return s.substring(index, lastIndex);
    }
    
    public static String extractElement(String s, String elementName) {
        String head = "<" + elementName + ">";
        String tail = "</" + elementName + ">";        
        return extractBetween(s, head, tail);
    }    

    public static String wrapMessage(String response) {
        return "<ElneroMessage>\n" + response + "\n</ElneroMessage>";
    }
}
