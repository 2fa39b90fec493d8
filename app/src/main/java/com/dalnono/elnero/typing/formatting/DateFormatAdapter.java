/*
 * Converts a SimpleDateFormat to its pattern string and builds one back from a pattern, mapping
 * null (or an empty pattern) to null.
 */
package com.dalnono.elnero.typing.formatting;

import com.dalnono.elnero.typing.FormatAdapter;
import com.dalnono.elnero.util.StringUtilities;

import java.text.Format;
import java.text.SimpleDateFormat;

public class DateFormatAdapter implements FormatAdapter
{
    @Override
    public String getFormatString(Format format)
    {
        if(format == null)
        {
            return null;
        }
        // Any non-null Format that is not a SimpleDateFormat makes this cast throw
        // ClassCastException.
        SimpleDateFormat dateFormat = (SimpleDateFormat)format;
        return dateFormat.toPattern();
    }

    @Override
    public Format getFormat(String formatString)
    {
        if (StringUtilities.isNullOrEmpty(formatString))
        {
            return null;
        }
        // An invalid pattern throws IllegalArgumentException here.
        return new SimpleDateFormat(formatString);
    }

}
