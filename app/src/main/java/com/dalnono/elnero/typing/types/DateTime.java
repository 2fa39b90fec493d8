/*
 * Wraps a java.util.Date and converts it to and from text. toString writes the default pattern
 * with a numeric zone offset. parse tries that pattern first, then the same pattern with a zone
 * name, then with no zone, and returns null if none matches. Equality and hash code follow the
 * wrapped Date, null included.
 */
package com.dalnono.elnero.typing.types;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Class describing a date and time value.
 */
public class DateTime
{
    /**
     * Can be set to null through the constructor or setDate, in which case getTime throws
     * NullPointerException.
     */
    private Date _date;

    public DateTime()
    {
        _date = new Date();
    }

    public DateTime(Date date)
    {
        _date = date;
    }

    public DateTime(long time)
    {
        this(new Date(time));
    }

    public Date getDate()
    {
        return _date;
    }

    public void setDate(Date date)
    {
        _date = date;
    }

    public long getTime()
    {
        return _date.getTime();
    }

    @Override
    public String toString()
    {
        return getDefaultFormat().format(_date);
    }

    /**
     * The date in this machine's time zone without the zone, for example "2024-01-05 13:04:09".
     */
    public String toLocalString()
    {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(_date);
    }

    public static SimpleDateFormat getDefaultFormat()
    {
        // A new instance is built on each call because SimpleDateFormat holds mutable state and is
        // not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S Z");
    }

    public static DateTime parse(String s)
    {
        Date date = null;

        try
        {
            date = getDefaultFormat().parse(s);
        }
        catch (ParseException ex)
        {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S z");

            try
            {
                date = df.parse(s);
            }
            catch (ParseException ex2)
            {
                // With no zone in the text, the time is read in this machine's default time zone.
                df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
                try
                {
                    date = df.parse(s);
                }
                catch (ParseException ex3)
                {
                }
            }
        }

        DateTime result = null;
        // Stays null only when all three patterns failed, so callers get null rather than an
        // exception.
        if(date != null)
        {
            result = new DateTime(date);
        }
        return result;
    }

    @Override
    public int hashCode()
    {
        int hash = 7;
        // A null date adds 0, which keeps this consistent with equals treating two null dates as
        // equal.
        hash = 37 * hash + (this._date != null ? this._date.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }

        if (getClass() != obj.getClass())
        {
            return false;
        }

        final DateTime other = (DateTime) obj;
        if (this._date != other._date && (this._date == null || !this._date.equals(other._date)))
        {
            return false;
        }

        return true;
    }
}
