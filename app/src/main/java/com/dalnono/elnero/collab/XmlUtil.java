/*
 * Escapes text for XML by delegating to Smack's StringUtils.escapeForXML.
 */
package com.dalnono.elnero.collab;

import org.jivesoftware.smack.util.StringUtils;

class XmlUtil {
    private XmlUtil() {
    }

    public static String escape(String text){
        return StringUtils.escapeForXML(text);
    }
}
