/*
 * Receives the TableButtonEvent sent when a button cell in a table is pushed.
 */
package com.dalnono.elnero.util.ui.table;

public interface TableButtonListener {
    public void actionPerformed(TableButtonEvent buttonEvent);
}
