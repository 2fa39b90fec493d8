package com.dalnono.elnero.util.ui.components;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;

/**
 * A section header with a radio button and a title. Choosing it tells its callback, which
 * decides what the selection means for the other sections.
 */
public class RadioButtonHeaderControl extends JPanel {

    private final JRadioButton _radio = new JRadioButton();

    public RadioButtonHeaderControl(Border border, final ActionCallback callback) {
        super(new BorderLayout());
        setBorder(border);
        setOpaque(false);
        _radio.setOpaque(false);
        add(_radio, BorderLayout.CENTER);
        // Links the callback back to this header so setSelected can move the radio button; a
        // callback serves only the last header built with it.
        callback._header = this;
        // A user click always asks the callback to update the other sections as well.
        _radio.addActionListener(e -> callback.perform(callback, _radio.isSelected(), true));
    }

    public void setTitle(String title) {
        _radio.setText(title);
    }

    /**
     * Told when its header is chosen; keeps the components of the section it heads.
     */
    public abstract static class ActionCallback {

        private RadioButtonHeaderControl _header;
        private List _innerComponents = new ArrayList();

        /**
         * With changeSelectedStateOfOther the other sections are to be updated as well.
         */
        public abstract void perform(ActionCallback cb, boolean isSelected, boolean changeSelectedStateOfOther);

        /**
         * JRadioButton.setSelected fires no action event, so perform runs exactly once, here, with
         * the caller's flag.
         */
        public void setSelected(ActionCallback cb, boolean selected, boolean changeSelectedStateOfOther) {
            if (_header != null) {
                _header._radio.setSelected(selected);
            }
            perform(cb, selected, changeSelectedStateOfOther);
        }

        public List getInnerComponents() {
            return _innerComponents;
        }

        public void setInnerComponents(List innerComponents) {
            _innerComponents = innerComponents;
        }
    }
}
