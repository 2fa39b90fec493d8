/*
 * A QuickFilter with readable, replaceable text, which OutlineSearchPanel sets before each search.
 */
package com.dalnono.elnero.util.ui.outline;

import org.netbeans.swing.etable.QuickFilter;

public interface TextQuickFilter extends QuickFilter
{
    public String getText();

    public void setText(String text);
}
