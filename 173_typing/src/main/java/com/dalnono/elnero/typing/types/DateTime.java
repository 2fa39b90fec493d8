/*
 * Wraps a java.util.Date with a fixed text form, yyyy-MM-dd HH:mm:ss.S, which toString prints and
 * parse tries first.
 */
package com.dalnono.elnero.typing.types;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTime
{
    private Date _date;

    public DateTime()
    {
        // The no-argument constructor takes the current time.
        _date = new Date();
    }

    public DateTime(Date d)
    {
        _date = d;
    }

    public Date getDate()
    {
        return _date;
    }

    public void setDate(Date d)
    {
        _date = d;
    }

    @Override
    public String toString()
    {
        return getDefaultFormat().format(_date);
    }

    public static SimpleDateFormat getDefaultFormat()
    {
        // A new SimpleDateFormat is made on each call so no instance is shared, since that class
        // is not thread-safe. S is a millisecond count, so ".5" reads as 5 ms, not 500.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
    }

    public static DateTime parse(String dateString)
    {
        DateTime result = null;
        Date date = null;
        try
        {
            date = getDefaultFormat().parse(dateString);
        }
        catch(ParseException ex)
        {
            // Fall back to the form that carries a time zone suffix.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S z");
            try
            {
                date = format.parse(dateString);
            }
            catch(ParseException ex1)
            {
                //ignore
            }
        }
        // Null whenever neither format could parse the text.
        if(date != null)
            result = new DateTime(date);
        return result;
    }
}
