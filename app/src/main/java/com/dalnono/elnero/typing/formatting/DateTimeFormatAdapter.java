/*
 * Converts between date-time pattern strings and SimpleDateFormat objects in both directions,
 * returning null for a null format or a null or empty pattern.
 */
package com.dalnono.elnero.typing.formatting;

import com.dalnono.elnero.typing.FormatAdapter;
import com.dalnono.elnero.util.StringUtilities;

import java.text.Format;
import java.text.SimpleDateFormat;

public class DateTimeFormatAdapter implements FormatAdapter
{
    @Override
    public String getFormatString(Format format)
    {
        if(format == null)
            return null;

        // Any non-null format must be a SimpleDateFormat, since any other Format subclass throws
        // ClassCastException here.
        SimpleDateFormat dateFormat = (SimpleDateFormat)format;
        return dateFormat.toPattern();
    }

    @Override
    public Format getFormat(String formatString)
    {
        if(StringUtilities.isNullOrEmpty(formatString))
            return null;

        return new SimpleDateFormat(formatString);
    }
}
