/*
 * Declares notes text, a show-notes flag in boxed and primitive forms, and the adding and removing
 * of property change listeners. PROP_NOTES and PROP_SHOW_NOTES are the property names for the two
 * values.
 */
package com.dalnono.elnero.core;

import java.beans.PropertyChangeListener;

public interface NotesProvider {
    public static final String PROP_NOTES = "notesChanged";
    public static final String PROP_SHOW_NOTES = "showNotesChanged";

    public String getNotes();
    public void setNotes(String notes);
    
    public Boolean isShowNotesValue();
    public boolean isShowNotes();
    public void setShowNotes(Boolean isShowNotes);
    
    public void addNotesListener(PropertyChangeListener listener);
    public void removeNotesListener(PropertyChangeListener listener);
}
