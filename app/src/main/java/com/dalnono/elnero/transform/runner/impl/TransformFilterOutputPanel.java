package com.dalnono.elnero.transform.runner.impl;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Lets the user choose which severities of transform messages the output window shows.
 */
public class TransformFilterOutputPanel extends JPanel {
    private final JCheckBox _debug = new JCheckBox("Debug");
    private final JCheckBox _info = new JCheckBox("Info");
    private final JCheckBox _warning = new JCheckBox("Warning");
    private final JCheckBox _error = new JCheckBox("Error");

    public TransformFilterOutputPanel() {
        // One checkbox per row, in Debug, Info, Warning, Error order. All start unselected, so
        // every isShow method returns false until a setter or the user selects one.
        super(new GridLayout(4, 1));
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        add(_debug);
        add(_info);
        add(_warning);
        add(_error);
    }

    /**
     * The getters read the checkbox state each time, so they reflect the user's clicks without
     * needing a listener.
     */
    public boolean isShowDebug() {
        return _debug.isSelected();
    }

    public void setShowDebug(boolean show) {
        _debug.setSelected(show);
    }

    public boolean isShowInfo() {
        return _info.isSelected();
    }

    public void setShowInfo(boolean show) {
        _info.setSelected(show);
    }

    public boolean isShowWarning() {
        return _warning.isSelected();
    }

    public void setShowWarning(boolean show) {
        _warning.setSelected(show);
    }

    public boolean isShowError() {
        return _error.isSelected();
    }

    public void setShowError(boolean show) {
        _error.setSelected(show);
    }
}
