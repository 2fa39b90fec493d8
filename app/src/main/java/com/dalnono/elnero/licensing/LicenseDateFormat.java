/*
 * Formats license timestamps as day, abbreviated month and four-digit year, using one shared
 * SimpleDateFormat with the default locale and time zone.
 */
package com.dalnono.elnero.licensing;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LicenseDateFormat {
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd MMM yyyy");
    
    public static String format(long millis){
        return format(new Date(millis));
    }
    
    /**
     * SimpleDateFormat is not thread-safe, so the shared instance is used only inside this
     * synchronized method; the long overload delegates here.
     */
    public static synchronized String format(Date date){
        return DATE_FORMAT.format(date);
    }
}
