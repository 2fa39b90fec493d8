package com.dalnono.elnero.view.customization.ui.binding;

import com.dalnono.elnero.util.ui.table.RowTableModel;

import java.awt.Image;

import javax.swing.Icon;

import org.openide.util.ImageUtilities;

public class TestResultsTableModel extends RowTableModel<TestResult> {
    private static final String[] COLUMNS = new String[] {
        "", "Entity", "Type", "Result"
    };

    public TestResultsTableModel() {
        super(COLUMNS);
    }

    /**
     * Column 0 is declared as Image so that the Image renderer set in TestPanel draws it; the
     * result's icon is handed over as an image.
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        if(columnIndex == 0){
            return Image.class;
        }

        return String.class;
    }

    @Override
    public Object getValueFor(TestResult testResult, int column) {
        switch(column){
            case 0:
                Icon icon = testResult.getImage();
                return icon == null ? null : ImageUtilities.icon2Image(icon);
            case 1:
                return testResult.getDisplayName();
            case 2:
                return testResult.getTypeName();
            case 3:
                return testResult.getResultText();
        }
        return null;
    }
}
