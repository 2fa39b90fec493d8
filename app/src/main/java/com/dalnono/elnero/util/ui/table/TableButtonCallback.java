/*
 * Lets a caller decide, per command and row, whether a table button is enabled.
 */
package com.dalnono.elnero.util.ui.table;

import javax.swing.JTable;

public interface TableButtonCallback {
    boolean isButtonEnabled(JTable table, String command, int row);
}
