/*
 * Converts between strings and java.util.Date. Reading tries three readings in turn: the
 * registry's default date pattern, then a fixed pattern with milliseconds and zone, then the text
 * as epoch milliseconds. If all three fail it logs a warning and returns null rather than
 * throwing. Writing uses only the registry pattern.
 */
package com.dalnono.elnero.typing.convert;

import com.dalnono.elnero.typing.TypeRegistry;
import com.dalnono.elnero.util.StringUtilities;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DateStringConverter implements StringConverter
{
    private static final Logger LOG = Logger.getLogger(DateStringConverter.class.getName());
    private SimpleDateFormat _format;

    /**
     * Builds the shared format on first use from TypeRegistry's default pattern and keeps it, so a
     * later change to that default is not seen by this instance. The lock matters because
     * SimpleDateFormat keeps mutable state and is not safe for concurrent use.
     */
    private synchronized SimpleDateFormat getFormat()
    {
        if(_format == null)
        {
            _format = new SimpleDateFormat(TypeRegistry.getDefaultDateFormat());
        }
        return _format;
    }

    private synchronized Date parse(String value) throws ParseException
    {
        return getFormat().parse(value);
    }

    private synchronized String format(Date date)
    {
        return getFormat().format(date);
    }

    @Override
    public Object convertFrom(String value, Class to) throws IllegalArgumentException
    {
        if(!StringUtilities.isNullOrEmpty(value))
        {
            Date date = null;
            try
            {
                date = parse(value);
            }
            catch(ParseException ex)
            {
                // Built fresh on each call, so it needs no locking.
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S z");
                try
                {
                    date = df.parse(value);
                }
                catch(ParseException e)
                {
                }
            }

            if(date == null)
            {
                try
                {
                    // Last resort: a string of digits such as 1000 becomes the instant 1000 ms
                    // after the epoch, while non-numeric text throws here and is ignored.
                    long millis = Long.parseLong(value);
                    date = new Date(millis);
                }
                catch(Exception e)
                {
                }
            }

            if(date == null)
            {
                LOG.log(Level.WARNING, "Could not convert string '{0}' to Date", value);
            }

            return date;
        }
        else
            return null;
    }

    @Override
    public String convertTo(Object value, Class from) throws IllegalArgumentException
    {
        if(value instanceof Date)
        {
            return format((Date)value);
        }
        else
        {
            return DefaultStringConverter.instance().convertTo(value, from);
        }
    }
}
