/*
 * Prepares BOSH debug output by removing line breaks so that an XML body prints on one line, then
 * prefixing a minutes:seconds.millis timestamp. DEBUG is a global switch that the BOSH proxy's
 * listeners check.
 */
package com.dalnono.elnero.collab.session.xmpp.bosh;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BoshDebug {
    public static boolean DEBUG = false;
    
    public static String appendTime(String txt) {
        return new SimpleDateFormat("mm:ss.SSS ").format(new Date()) + txt;
    }
    
    public static String oneLine(String txt) {
        return txt.replaceAll("\n|\r", "");
    }
    
    public static String format(String txt) {
        return appendTime(oneLine(txt));
    }
}
