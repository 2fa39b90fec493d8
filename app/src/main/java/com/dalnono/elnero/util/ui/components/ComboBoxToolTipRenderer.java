package com.dalnono.elnero.util.ui.components;

import java.awt.Component;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JList;

/**
 * Combo box renderer that gives each item the tooltip and icon at its index.
 */
public class ComboBoxToolTipRenderer extends DefaultListCellRenderer {

    private List<String> _tooltips;
    private List<ImageIcon> _icons;

    public void setTooltips(List<String> tooltips) {
        _tooltips = tooltips;
    }

    public void setIcons(List<ImageIcon> icons) {
        _icons = icons;
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // The closed combo renders its selection with index -1; it uses the selected index.
        int i = index >= 0 ? index : list.getSelectedIndex();
        if (_tooltips != null && i >= 0 && i < _tooltips.size()) {
            list.setToolTipText(_tooltips.get(i));
        }
        setIcon(_icons != null && i >= 0 && i < _icons.size() ? _icons.get(i) : null);
        return c;
    }
}
