/*
 * Stores a SimpleDateFormat as its pattern string and rebuilds it by handing that pattern back to
 * the SimpleDateFormat constructor; a null format or a null or empty string gives null.
 */
package com.dalnono.elnero.typing.formatting;

import com.dalnono.elnero.typing.FormatAdapter;
import com.dalnono.elnero.util.StringUtilities;

import java.text.Format;
import java.text.SimpleDateFormat;

public class SimpleDateFormatAdapter implements FormatAdapter {

    @Override
    public String getFormatString(Format format) {
        if(format == null) {
            return null;
        }
        SimpleDateFormat f = (SimpleDateFormat)format;
        return f.toPattern();
    }

    @Override
    public Format getFormat(String formatString) {
        if(StringUtilities.isNullOrEmpty(formatString)) {
            return null;
        }
        // An invalid pattern makes the constructor throw IllegalArgumentException.
        return new SimpleDateFormat(formatString);
    }
    
}
