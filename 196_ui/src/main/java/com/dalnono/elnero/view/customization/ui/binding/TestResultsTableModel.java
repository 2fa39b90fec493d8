package com.dalnono.elnero.view.customization.ui.binding;

import com.dalnono.elnero.util.ui.table.RowTableModel;

import java.awt.Image;

public class TestResultsTableModel extends RowTableModel<TestResult> {
    private static final String[] COLUMNS = new String[] {
        "", "Entity", "Type", "Result"
    };

    public TestResultsTableModel() {
        super(COLUMNS);
    }

    /**
     * Column 0 is declared as Image so that the Image renderer set in TestPanel draws it. The
     * value is actually an Icon.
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
                return testResult.getImage();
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
