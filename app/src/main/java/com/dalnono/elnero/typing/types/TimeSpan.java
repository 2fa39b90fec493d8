/*
 * Holds a duration as a count of milliseconds, written and read as a plain decimal number, for
 * example 1500 for one and a half seconds.
 */
package com.dalnono.elnero.typing.types;

public class TimeSpan
{
    private long _milliseconds;

    public TimeSpan(long milliseconds)
    {
        _milliseconds = milliseconds;
    }

    public long getMilliseconds()
    {
        return _milliseconds;
    }

    public void setMilliseconds(long milliseconds)
    {
        _milliseconds = milliseconds;
    }

    @Override
    public String toString()
    {
        return Long.toString(_milliseconds);
    }

    public static TimeSpan parse(String string)
    {
        try
        {
            long l = Long.parseLong(string);
            return new TimeSpan(l);
        }
        catch(NumberFormatException nfEx)
        {
            // Non-numeric text, including null, makes Long.parseLong throw NumberFormatException,
            // so parse returns null.
            return null;
        }
    }
}
