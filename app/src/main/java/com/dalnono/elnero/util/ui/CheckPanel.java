/*
 * Panel for picking a subset of items, with a heading, a scrollable CheckList of checkable items,
 * and two buttons that check every item or none. Callers fill it with setAllItems, then set or
 * read the checked subset and listen through addChangeListener. Click selection events and both
 * buttons feed one ChangeEventPropagator, which holds the registered listeners. setChildrenEnabled
 * switches the list and both buttons together.
 */
package com.dalnono.elnero.util.ui;

import com.dalnono.elnero.util.ui.dialog.ChangeEventPropagator;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.openide.util.NbBundle;

public class CheckPanel extends JPanel 
{
    private CheckList _checkList = new CheckList();
    /**
     * Every change notification from this panel goes through this one object, whether it starts in
     * the list or at a button.
     */
    private ChangeEventPropagator _changeSupport = new ChangeEventPropagator(this);
    /**
     * These components are created in initComponents, so they are null until the constructor has
     * called it.
     */
    private JPanel _body;
    private JPanel _buttonPanel;
    private JLabel _heading;
    private JButton _selectAll;
    private JButton _selectNone;

    
    public CheckPanel() 
    {
        // This must run first because it creates _body, and the scroller is added to _body on the
        // next lines.
        initComponents();
        
        JScrollPane scroller = new JScrollPane(_checkList);
        _body.add(scroller, BorderLayout.CENTER);
        
        // CheckList reports only click toggles. setSelectedItems and setAllItems change the
        // checks without reaching change listeners; both buttons notify them directly.
        _checkList.addListSelectionListener(new ListSelectionListener() 
        {

            public void valueChanged(ListSelectionEvent event) 
            {
                // Each selection event from the list becomes one change notification.
                _changeSupport.stateChanged(new ChangeEvent(this));
            }
        });
    }
    
    
    /**
     * The given text replaces the heading that initComponents loaded from the bundle.
     */
    public CheckPanel(String heading)
    {
        this();
        _heading.setText(heading);
    }
    
    
    public void addChangeListener(ChangeListener listener)
    {
        _changeSupport.addChangeListener(listener);
    }


    public void removeChangeListener(ChangeListener listener)
    {
        _changeSupport.removeChangeListener(listener);
    }


    public Object[] getSelectedItems()
    {
        return _checkList.getSelectedItems();
    }


    public void setSelectedItems(Object[] values)
    {
        _checkList.setSelectedItems(values);
    }

    
    public void setAllItems(Object[] values)
    {
        _checkList.setItems(values);
    }

    
    /**
     * Only the list and the two buttons change; the heading keeps its state.
     */
    public void setChildrenEnabled(boolean enabled)
    {
        _checkList.setEnabled(enabled);
        _selectAll.setEnabled(enabled);
        _selectNone.setEnabled(enabled);
    }
    
    /**
     * Lays out the heading at the top, _body in the centre (it later receives the list's
     * scroller), and a right-aligned button row at the bottom. The texts come from the bundle that
     * belongs to this class.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        _heading = new JLabel();
        _body = new JPanel();
        _buttonPanel = new JPanel();
        _selectNone = new JButton();
        _selectAll = new JButton();

        // The panel has a 5-pixel margin. The body is indented further, by 15 pixels on the left,
        // so the list sits under the heading.
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setLayout(new BorderLayout());

        _heading.setText(NbBundle.getMessage(CheckPanel.class, "CheckPanel._heading.text"));
        add(_heading, BorderLayout.NORTH);

        _body.setBorder(BorderFactory.createEmptyBorder(10, 15, 5, 5));
        _body.setLayout(new BorderLayout());
        add(_body, BorderLayout.CENTER);

        // The select-none button is added before select-all, so it appears to the left in the
        // right-aligned row.
        _buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        _selectNone.setText(NbBundle.getMessage(CheckPanel.class, "CheckPanel._selectNone.text"));
        _selectNone.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _selectNoneActionPerformed(evt);
            }
        });

        _buttonPanel.add(_selectNone);

        _selectAll.setText(NbBundle.getMessage(CheckPanel.class, "CheckPanel._selectAll.text"));
        _selectAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _selectAllActionPerformed(evt);
            }
        });

        _buttonPanel.add(_selectAll);

        add(_buttonPanel, BorderLayout.PAGE_END);
    }//GEN-END:initComponents

    /**
     * The list is rebuilt without a change event, so listeners are told of this here.
     */
    private void _selectNoneActionPerformed(ActionEvent evt) {//GEN-FIRST:event__selectNoneActionPerformed
        _checkList.selectNone();
        _changeSupport.stateChanged(new ChangeEvent(this));
    }//GEN-LAST:event__selectNoneActionPerformed

    /**
     * This works like the select-none handler: the list changes without raising an event, so
     * listeners are told here.
     */
    private void _selectAllActionPerformed(ActionEvent evt) {//GEN-FIRST:event__selectAllActionPerformed
        _checkList.selectAll();
        _changeSupport.stateChanged(new ChangeEvent(this));
    }//GEN-LAST:event__selectAllActionPerformed
    
}
