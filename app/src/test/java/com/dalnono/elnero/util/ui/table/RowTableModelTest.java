package com.dalnono.elnero.util.ui.table;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The editable tables (viewlets, bindings, entity types): deleting the selected rows. */
public class RowTableModelTest {

    @Test
    public void deletingSelectedRowsKeepsEqualRowsThatWereNotSelected() {
        RowTableModel<String> model = new RowTableModel<String>(new String[] {"Name"}) {
            @Override
            public Object getValueFor(String row, int column) {
                return row;
            }
        };
        // "a" is there twice; removal goes by index, so the "a" at index 2 must stay.
        model.setRows(new ArrayList<>(List.of("a", "b", "a", "c")));
        int[] deleted = {0};
        // Adds up the rows reported removed, whether they come in one event or in several.
        model.addTableModelListener(e -> deleted[0] += e.getLastRow() - e.getFirstRow() + 1);
        // Indices 0 and 3 remove the first "a" and "c".
        model.removeRows(new int[] {0, 3});
        assertEquals(List.of("b", "a"), model.getRows());
        assertEquals(2, deleted[0]);
    }
}
