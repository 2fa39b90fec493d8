package com.dalnono.elnero.ui.graph.view2d;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Body of the "Print Options" dialog: title, poster rows and columns, and the poster coordinate,
 * visible-area and footer switches.
 */
public class PrintOptionsForm extends JPanel {
    private final JTextField _titleField = new JTextField(20);
    /**
     * 1 to 100 in steps of 1, so a poster always has at least one page each way.
     */
    private final JSpinner _rowsSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 100, 1));
    private final JSpinner _columnsSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 100, 1));
    private final JCheckBox _posterCoordsCheckBox = new JCheckBox("Show poster coordinates");
    private final JCheckBox _clipVisibleCheckBox = new JCheckBox("Print only the visible area");
    private final JCheckBox _footerCheckBox = new JCheckBox("Show footer");

    public PrintOptionsForm() {
        super(new GridBagLayout());
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        addRow(0, new JLabel("Title:"), _titleField);
        addRow(1, new JLabel("Poster rows:"), _rowsSpinner);
        addRow(2, new JLabel("Poster columns:"), _columnsSpinner);
        addRow(3, null, _posterCoordsCheckBox);
        addRow(4, null, _clipVisibleCheckBox);
        addRow(5, null, _footerCheckBox);
    }

    /**
     * Label in column 0, field in column 1; with a null label column 0 stays empty, so the
     * checkboxes line up with the fields.
     */
    private void addRow(int row, JLabel label, java.awt.Component field) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.insets = new Insets(2, 2, 2, 2);
        c.anchor = GridBagConstraints.WEST;
        if (label != null) {
            c.gridx = 0;
            add(label, c);
        }
        c.gridx = 1;
        // Only the field stretches and takes the spare width; the label keeps its preferred size.
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        add(field, c);
    }

    /**
     * Fills the form from the options.
     */
    public void setPrintOptions(PrintOptions options) {
        _titleField.setText(options.getTitle());
        _rowsSpinner.setValue(options.getRows());
        _columnsSpinner.setValue(options.getColumns());
        _posterCoordsCheckBox.setSelected(options.getShowPosterCoords());
        _clipVisibleCheckBox.setSelected(options.getClipVisible());
        _footerCheckBox.setSelected(options.getShowFooter());
    }

    /**
     * Writes the form's values into the options.
     */
    public void getPrintOptions(PrintOptions options) {
        options.setTitle(_titleField.getText());
        // The cast holds because the model was built from int arguments and so holds Integer
        // values.
        options.setRows((Integer) _rowsSpinner.getValue());
        options.setColumns((Integer) _columnsSpinner.getValue());
        options.setShowPosterCoords(_posterCoordsCheckBox.isSelected());
        options.setClipVisible(_clipVisibleCheckBox.isSelected());
        options.setShowFooter(_footerCheckBox.isSelected());
    }
}
