package com.dalnono.elnero.ui.graph;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkID;

import java.util.Set;

import javax.swing.event.ChangeListener;

/**
 * Names the selection key and its never and always values, and gives the selected model parts
 * with change notification.
 */
public interface SelectionProvider
{
    public static final String SELECTION = "selection";
    public static final String SELECTION_NEVER = "never";
    public static final String SELECTION_ALWAYS = "always";
    
    Set<EntityID> getSelectedModelEntities();
    Set<LinkID> getSelectedModelLinks();
    void addSelectionChangeListener(ChangeListener listener);
    void removeSelectionChangeListener(ChangeListener listener);
}
