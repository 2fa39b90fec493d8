/*
 * Adds a fixed number of trailing marker columns after the columns of a wrapped model. Subclasses
 * expose that model through the three abstract delegate methods.
 */
package com.dalnono.elnero.util.ui.table;

/**
 * Helper class for decorating a TableModel or OutlineModel to add additional
 * columns.
 * 
 */
public abstract  class ModelDecorator {
    private ActionDecorator[] _markers;

    /**
     * One ActionDecorator is created per name, in order, and the name becomes both the column name
     * and the marker's command.
     */
    public ModelDecorator(String... decoratorNames) {
        _markers = new ActionDecorator[decoratorNames.length];
        for(int i=0; i<decoratorNames.length; i++)
            _markers[i] = new ActionDecorator(decoratorNames[i]);
    }

    protected abstract int getDelegateColumnCount();
    protected abstract String getDelegateColumnName(int index);
    protected abstract Class<?> getDelegateColumnClass(int index);

    private int getButtonCount() {
        return _markers.length;
    }

    public int getColumnCount() {
        return getDelegateColumnCount() + getButtonCount();
    }

    public String getColumnName(int c) {
        String name;
        // Example: with 3 delegate columns and the names edit and delete, column 4 is named
        // delete.
        if(c >= getDelegateColumnCount()) {
            name = _markers[c - getDelegateColumnCount()].getCommand();
        }
        else
            name = getDelegateColumnName(c);
        return name;
    }

    /**
     * Every extra column reports ActionDecorator.class, which lets a table bind a renderer and an
     * editor to these columns by class.
     */
    public Class<?> getColumnClass(int c) {
        Class<?> clazz;
        if(c < getDelegateColumnCount())
            clazz = getDelegateColumnClass(c);
        else
            clazz = ActionDecorator.class;
        return clazz;
    }

    /**
     * The index is the offset past the delegate columns, not a table row; the same marker object
     * is returned for every row.
     */
    public ActionDecorator getDecorator(int rowIndex) {
        return _markers[rowIndex];
    }

    public static class ActionDecorator {
        private String _command;

        public ActionDecorator(String name) {
            _command = name;
        }

        public String getCommand() {
            return _command;
        }
    }
}
