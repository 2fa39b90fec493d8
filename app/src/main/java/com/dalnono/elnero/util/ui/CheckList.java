/*
 * Shows arbitrary objects as a list of check boxes, wrapping each one in a private holder that
 * carries a checked flag. A click on a row flips that row's flag, repaints and sends list
 * selection listeners an event for that index only. The normal JList selection notifications are
 * suppressed, so listeners hear only about toggles. Callers read and write the checked set through
 * the wrapped data objects, and setItems starts every row unchecked.
 */
package com.dalnono.elnero.util.ui;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

public class CheckList extends JList {
    public CheckList() {
        this(new Object[0]);
    }

    public CheckList(Object[] items) {
        setItems(items);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setCellRenderer(new CheckListRenderer());
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // locationToIndex returns -1 only for an empty list; otherwise a click below the
                // last row maps to the nearest row, which is then toggled.
                int index = locationToIndex(e.getPoint());
                if (index < 0) return;
                Object obj = getModel().getElementAt(index);
                // Every model element must be a CheckItem, which setItems guarantees.
                CheckItem item = (CheckItem) obj;
                item.setChecked(!item.isChecked());
                repaint();
                // Reports only this row, e.g. clicking row 2 calls valueChanged with first and
                // last index 2 and isAdjusting false.
                fireCheckedChanged(index);
            }
        });
    }

    /**
     * Builds a fresh model, so earlier checked states are dropped and each element, a null one
     * included, becomes an unchecked row in input order.
     */
    public void setItems(Object[] items) {
        DefaultListModel model = new DefaultListModel();
        for (Object item : items) {
            model.addElement(new CheckItem(item));
        }
        setModel(model);
    }

    protected void fireCheckedChanged(int index) {
        super.fireSelectionValueChanged(index, index, false);
    }

    /**
     * Swallows the events JList raises when its selection model changes, so highlighting a row
     * notifies nobody.
     */
    @Override
    protected void fireSelectionValueChanged(int firstIndex, int lastIndex, boolean isAdjusting) {
        //do nothing
    }

    /**
     * Returns the data of checked rows in list order, or an empty array when none is checked.
     */
    public Object[] getSelectedItems() {
        ArrayList itemList = new ArrayList();
        ListModel model = getModel();
        for (int i = 0; i < model.getSize(); i++) {
            CheckItem item = (CheckItem) model.getElementAt(i);
            if (item.isChecked()) {
                itemList.add(item.getData());
            }
        }
        return itemList.toArray();
    }

    /**
     * Checks exactly the rows whose data equals some entry of items and unchecks the rest; a null
     * array unchecks every row.
     */
    public void setSelectedItems(Object[] items) {
        ListModel model = getModel();
        for (int i = 0; i < model.getSize(); i++) {
            CheckItem item = (CheckItem) model.getElementAt(i);
            boolean checked = contains(items, item.getData());
            item.setChecked(checked);
        }
    }

    public void selectAll() {
        setAllChecked(true);
    }

    public void selectNone() {
        setAllChecked(false);
    }

    private void setAllChecked(boolean checked) {
        ListModel model = getModel();
        for (int i = 0; i < model.getSize(); i++) {
            ((CheckItem) model.getElementAt(i)).setChecked(checked);
        }
        repaint();
    }

    private static boolean contains(Object[] data, Object val) {
        if (data == null) return false;
        for (int i = 0; i < data.length; i++) {
            if (data[i].equals(val)) return true;
        }
        return false;
    }

    private static class CheckItem {
        private Object _data;
        private boolean _checked;

        public CheckItem(Object data) {
            _data = data;
        }

        public Object getData() {
            return _data;
        }

        public void setData(Object data) {
            _data = data;
        }

        public boolean isChecked() {
            return _checked;
        }

        public void setChecked(boolean checked) {
            _checked = checked;
        }

        @Override
        public String toString() {
            return _data.toString();
        }
    }

    /**
     * One check box instance paints every row. Its background copies the list's, so the selection
     * highlight never shows and only the tick marks state. Rows with null data get empty text
     * instead of calling toString on the holder.
     */
    private static class CheckListRenderer extends JCheckBox implements ListCellRenderer {
        @Override
        public Component getListCellRendererComponent(JList lst, Object o, int i, boolean isSelected, boolean cellHasFocus) {
            CheckItem item = (CheckItem) o;
            setSelected(item.isChecked());
            if(item.getData() == null){
                setText("");
            }
            else{
                setText(o.toString());
            }
            setBackground(lst.getBackground());
            return this;
        }
    }
}
