/*
 * Single-column table model over a transform source's file paths. Edits and deletes build a
 * changed source from the one held here and pass it to the source repository; the model's own rows
 * are not touched.
 */
package com.dalnono.elnero.transforms.tabular.ui.details.files;

import com.dalnono.elnero.transforms.tabular.TabularTransformSourceRepository;
import com.dalnono.elnero.transforms.tabular.data.TabularTransformSource;
import com.dalnono.elnero.util.Args;
import com.dalnono.elnero.util.ui.table.RowTableModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TabularFilesTableModel extends RowTableModel<String> {
    public static final String[] COLUMNS = new String[] {
        "Source File(s)"
    };
    private final TabularTransformSource transformSource;

    public TabularFilesTableModel(TabularTransformSource transformSource) {
        // Rows are taken from the source's file list once, at construction.
        super(COLUMNS, transformSource.getSourceFiles());
        this.transformSource = transformSource;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return column == 0;
    }

    @Override
    public Object getValueFor(String row, int column) {
        // Each row is the path string itself, so it is returned for any column index.
        return row;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if (aValue != null) {
            String strValue = aValue.toString();
            if (StringUtils.isNotBlank(strValue)) {
                // Null or blank values are ignored. The file list is copied so that set replaces
                // one entry without changing the list returned by the source. For example,
                // changing row 1 of [a.csv, b.csv] to c.csv stores [a.csv, c.csv].
                List files = new ArrayList<>(transformSource.getSourceFiles());
                files.set(rowIndex, strValue);
                TabularTransformSourceRepository.getInstance().update(
                    transformSource.setSourceFiles(files)
                );
            }
        }
    }

    public void removeRow(int index) {
        this.removeRows(new int[]{index});
    }

    public void removeRows(int[] indices) {
        // Selected rows are turned into their path strings, and those paths are then removed by
        // value through removeSourceFiles.
        List files = this.getRows(indices);
        this.remove(files);
    }

    private void remove(List<String> files) {
        Args.notNull(files, "files");
        TabularTransformSourceRepository.getInstance().update(transformSource.removeSourceFiles(files));
    }
}
