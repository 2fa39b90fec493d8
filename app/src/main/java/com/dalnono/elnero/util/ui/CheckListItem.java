package com.dalnono.elnero.util.ui;

/**
 * An entry of a selection list: display name, description, an optional note shown after the
 * name, and the object it stands for.
 */
public class CheckListItem {

    private final String _name;
    private final String _description;
    private final Object _userObject;
    /**
     * Only the note can change after construction; the name, description and object stay fixed.
     */
    private String _note;

    public CheckListItem(String name, String description, Object userObject) {
        _name = name;
        _description = description;
        _userObject = userObject;
    }

    public String getName() {
        return _name;
    }

    public String getDescription() {
        return _description;
    }

    public Object getUserObject() {
        return _userObject;
    }

    public String getNote() {
        return _note;
    }

    public void setNote(String note) {
        _note = note;
    }
}
