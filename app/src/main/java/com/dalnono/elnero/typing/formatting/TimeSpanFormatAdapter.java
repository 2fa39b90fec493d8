/*
 * Both methods return null for every input, so a time-span format is never turned into a string or
 * rebuilt from one.
 */
package com.dalnono.elnero.typing.formatting;

import com.dalnono.elnero.typing.FormatAdapter;

import java.text.Format;

public class TimeSpanFormatAdapter implements FormatAdapter {

    @Override
    public String getFormatString(Format format) {
        return null;
    }

    @Override
    public Format getFormat(String formatString) {
        return null;
    }
}
