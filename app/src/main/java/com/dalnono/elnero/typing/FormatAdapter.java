/*
 * Converts between a java.text.Format and its string form, both ways.
 */
package com.dalnono.elnero.typing;

import java.text.Format;

public interface FormatAdapter {
    String getFormatString(Format format);
    
    Format getFormat(String formatString);
}
