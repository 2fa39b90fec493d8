/*
 * Shows a TimeSpan as text like 1d 2h3m4.500s and parses that same shape back into milliseconds.
 */
package com.dalnono.elnero.typing.editing.propertygrid.editors;

import com.dalnono.elnero.typing.types.TimeSpan;

import java.beans.PropertyEditorSupport;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeSpanPropertyEditor extends PropertyEditorSupport {
    public TimeSpanPropertyEditor() {
        super();
    }
    
    @Override
    public String getAsText() {
        // A missing value is shown as zero, 0d 0h0m0.000s.
        TimeSpan time = (TimeSpan) getValue();
        if (time == null)
            time = new TimeSpan(0L);
        long ms = time.getMilliseconds();
        long seconds = ms / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;
        minutes = minutes % 60;
        hours = hours % 24;
        // For 93,784,500 ms this gives 1 day; 26 hours mod 24 gives 2, and 1563 minutes mod 60
        // gives 3. 93,784,500 mod 60,000 leaves 4,500 ms, so the text is 1d 2h3m4.500s.
        double s = (ms % 60000) / 1000.0;
        return String.format("%dd %dh%dm%.3fs", days, hours, minutes, s);
    }

    @Override
    public void setAsText(String s) throws IllegalArgumentException {
        Pattern p = Pattern.compile("(\\d+)d (\\d+)h(\\d+)m(\\d+(?:\\.\\d+)?)s");
        Matcher m = p.matcher(s);
        // Text that does not match the pattern is ignored, and the value stays as it was.
        // Fractions of seconds finer than a millisecond are truncated by the long cast.
        if(m.matches()) {
            long days = Long.parseLong(m.group(1));
            long hours = Long.parseLong(m.group(2));
            long minutes = Long.parseLong(m.group(3));
            long ms = (long)(Double.parseDouble(m.group(4)) * 1000);
            long totalTime = ms + (1000 * (60 * (minutes + (60 * (hours + (24 * (days)))))));
            
            setValue(new TimeSpan(totalTime));
        }
    }


   
}
