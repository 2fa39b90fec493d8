package com.dalnono.elnero.ui.graph;

/**
 * Names the selection key and its never and always values.
 */
public interface SelectionProvider
{
    public static final String SELECTION = "selection";
    public static final String SELECTION_NEVER = "never";
    public static final String SELECTION_ALWAYS = "always";
    
}
