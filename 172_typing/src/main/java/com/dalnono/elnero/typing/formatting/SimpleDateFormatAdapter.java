/*
 * Converts between SimpleDateFormat objects and their pattern strings in both directions, treating
 * a null format, or a null or empty pattern, as no format.
 */
package com.dalnono.elnero.typing.formatting;

import com.dalnono.elnero.typing.FormatAdapter;
import com.dalnono.elnero.util.StringUtilities;

import java.text.Format;
import java.text.SimpleDateFormat;

public class SimpleDateFormatAdapter implements FormatAdapter
{
    public String getFormatString(Format format)
    {
        if(format == null)
            return null;
        // Any other Format subclass fails this cast with ClassCastException.
        return ((SimpleDateFormat)format).toPattern();
    }

    public Format getFormat(String formatString)
    {
        if(StringUtilities.isNullOrEmpty(formatString))
            return null;
        return new SimpleDateFormat(formatString);
    }
}
