/*
 * Turns a BooleanFormat into a string for storage and back again. The true and false texts are
 * packed as a two-element string array through Converter, and parsing unpacks that array to
 * rebuild the format.
 */
package com.dalnono.elnero.typing.formatting;

import com.dalnono.elnero.typing.Converter;
import com.dalnono.elnero.typing.FormatAdapter;
import com.dalnono.elnero.typing.editors.BooleanFormat;
import com.dalnono.elnero.util.StringUtilities;

import java.text.Format;

public class BooleanFormatAdapter implements FormatAdapter {
    @Override
    public String getFormatString(Format format) {
        if(format == null) {
            return null;
        }
        // The cast throws ClassCastException for any other Format, so callers must pass only
        // BooleanFormat instances.
        BooleanFormat bf = (BooleanFormat)format;
        String[] values = new String[]{bf.getTrueValue(), bf.getFalseValue()};
        return Converter.convertTo(values, String[].class);
    }

    @Override
    public Format getFormat(String formatString) {
        if(StringUtilities.isNullOrEmpty(formatString)) {
            return null;
        }
        String[] values = (String[]) Converter.convertFrom(formatString, String[].class);
        if(values != null && values.length == 2) {
            return new BooleanFormat(values[0], values[1]);
        }
        return null;
    }
    
}
