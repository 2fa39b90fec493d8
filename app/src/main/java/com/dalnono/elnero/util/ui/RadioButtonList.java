package com.dalnono.elnero.util.ui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * A scrolled list of items of which one can be chosen with radio buttons. Change listeners hear
 * of every new choice.
 */
public class RadioButtonList extends JScrollPane {

    private final JPanel _panel = new JPanel();
    private final EventListenerList _listeners = new EventListenerList();
    private final List<CheckListItem> _items = new ArrayList<>();
    private final List<JRadioButton> _buttons = new ArrayList<>();

    public RadioButtonList() {
        _panel.setLayout(new BoxLayout(_panel, BoxLayout.Y_AXIS));
        setViewportView(_panel);
    }

    public void setListItems(CheckListItem[] items) {
        _panel.removeAll();
        _items.clear();
        _buttons.clear();
        ButtonGroup group = new ButtonGroup();
        for (CheckListItem item : items) {
            String text = item.getNote() != null ? item.getName() + " " + item.getNote() : item.getName();
            JRadioButton button = new JRadioButton(text);
            button.setToolTipText(item.getDescription());
            button.addActionListener(e -> fireChange());
            group.add(button);
            _panel.add(button);
            _items.add(item);
            _buttons.add(button);
        }
        _panel.revalidate();
        _panel.repaint();
    }

    public CheckListItem getSelectedItem() {
        for (int i = 0; i < _buttons.size(); i++) {
            if (_buttons.get(i).isSelected()) {
                return _items.get(i);
            }
        }
        return null;
    }

    /**
     * Selects the item with the same user object as the given one.
     */
    public void setSelectedItem(CheckListItem item) {
        for (int i = 0; i < _items.size(); i++) {
            Object userObject = _items.get(i).getUserObject();
            if (item != null && userObject != null && userObject.equals(item.getUserObject())) {
                _buttons.get(i).setSelected(true);
                fireChange();
                return;
            }
        }
    }

    private void fireChange() {
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener l : _listeners.getListeners(ChangeListener.class)) {
            l.stateChanged(event);
        }
    }

    public void addChangeListener(ChangeListener l) {
        _listeners.add(ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l) {
        _listeners.remove(ChangeListener.class, l);
    }
}
