/*
 * Wraps a CheckList in a scroll pane and passes selection, item and listener calls straight to it.
 * Callers can therefore treat the scrolling wrapper as the list itself, and listeners receive
 * events from the inner list.
 */
package com.dalnono.elnero.util.ui;

import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionListener;

public class ScrollableCheckList extends JScrollPane
{
    private CheckList _list;

    public ScrollableCheckList()
    {
        _list = new CheckList();
        setViewportView(_list);
    }
    
    public ScrollableCheckList(Object[] items)
    {
        _list = new CheckList(items);
        setViewportView(_list);
    }
    
    public Object[] getSelectedItems()
    {
        return _list.getSelectedItems();
    }
    
    public void setSelectedItems(Object[] selectedItems)
    {
        _list.setSelectedItems(selectedItems);
    }
    
    public void addListSelectionListener(ListSelectionListener l)
    {
        _list.addListSelectionListener(l);
    }
    
    public void removeListSelectionListener(ListSelectionListener l)
    {
        _list.removeListSelectionListener(l);
    }
    
    /**
     * Takes String items only, unlike the Object[] constructor.
     */
    public void setItems(String[] items)
    {
        _list.setItems(items);
    }
}
