/*
 * Provides a Swing panel for editing an ordered list of values. A ControlAdapter supplies the
 * input widget; Add appends its value, Update replaces the selected entry with it, and Remove, Up
 * and Down change the list. Every button, adapter event and selection event ends in a call to
 * checkButtons, so the enabled state of the buttons always follows the input and the selection.
 * Registered ChangeListeners are notified on any change to the list model, whether from the
 * buttons or from setValue. The list must hold a DefaultListModel, because getModel and every edit
 * cast to it.
 */
package com.dalnono.elnero.typing.editing.controls;

import com.dalnono.elnero.typing.editing.UnsupportedEditorException;
import com.dalnono.elnero.typing.editing.form.ControlAdapter;
import com.dalnono.elnero.typing.editing.form.adapters.DefaultAdapterFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.Format;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.openide.util.ChangeSupport;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;

/**
 * Control to edit array of fixed types
 *
 */
public class ArrayEditorPanel extends JPanel {
    /**
     * Reads and clears the input component; it decides what counts as empty input and what value
     * is produced.
     */
    private ControlAdapter _adapter;
    private Component _inputComponent;
    /**
     * Created only when the first listener is added, so fireChange does nothing until then.
     */
    private ChangeSupport _changeSupport;
    /**
     * Optional; when non-null, list cells are rendered through it instead of with their default
     * string form.
     */
    private Format _itemFormat;
    
    public ArrayEditorPanel() {
        this(createDefaultAdapter());
    }
       
    public ArrayEditorPanel(Format itemFormat) {
        this(createDefaultAdapter(), itemFormat);
    }

    public ArrayEditorPanel(ControlAdapter adapter) {
        this(adapter, null);
    }

    /**
     * Uses the fixed label "Item" in front of the input component.
     */
    public ArrayEditorPanel(ControlAdapter adapter, Format itemFormat) {
        this("Item" , adapter, itemFormat);
    }

    public ArrayEditorPanel(String label, ControlAdapter adapter) {
        this(label, adapter, null);
    }

    /**
     * initComponents must run first, since the steps below fill _topPanel and configure _list,
     * which it creates.
     */
    public ArrayEditorPanel(String label, ControlAdapter adapter, Format itemFormat) {
        initComponents();

        _adapter = adapter;
        _itemFormat = itemFormat;

        _adapter.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only actions with the command EditingFinished append the current input; any
                // other adapter action is ignored.
                if ("EditingFinished".equals(e.getActionCommand()))
                    add();
            }
        });

        _adapter.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // The buttons are re-evaluated whenever the input changes, so Add and Update are
                // enabled only while the input is non-empty.
                checkButtons();
            }
        });

        _inputComponent = adapter.createComponent();
        _inputComponent.setMinimumSize(new Dimension(75,10));
        _topPanel.add(new JLabel(label), BorderLayout.WEST);
        _topPanel.add(_inputComponent, BorderLayout.CENTER);

        // Replaces the placeholder model from initComponents. getModel casts to DefaultListModel,
        // so any later model must be of that type too.
        _list.setModel(new DefaultListModel());
        _list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        if(_itemFormat != null){
            _list.setCellRenderer(new FormattingListCellRenderer(_itemFormat));
        }
        
        _list.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                checkButtons();
            }
        });
        // The listener is attached to this particular model; replacing the model with setModel
        // would silently stop fireChange from running.
        _list.getModel().addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) {
                fireChange();
            }

            public void intervalRemoved(ListDataEvent e) {
                fireChange();
            }

            public void contentsChanged(ListDataEvent e) {
                fireChange();
            }
        });

        // Sets the initial state: nothing is selected, so only Add can be enabled, and only if the
        // adapter already holds input.
        checkButtons();
    }

    public void addChangeListener(ChangeListener listener) {
        changeSupport().addChangeListener(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        changeSupport().removeChangeListener(listener);
    }

    /**
     * Creates the support object lazily, with this panel as the source of the events it fires.
     */
    private ChangeSupport changeSupport() {
        if (_changeSupport == null)
            _changeSupport = new ChangeSupport(this);
        return _changeSupport;
    }

    protected void fireChange() {
        if (_changeSupport != null)
            _changeSupport.fireChange();
    }

    /**
     * Clears the list before copying, so a null array leaves the list empty. Each element added
     * fires its own change event.
     */
    public void setValue(Object[] values) {
        DefaultListModel model = getModel();

        model.clear();
        if(values!=null){
            for (Object o : values) {
                model.addElement(o);
            }
        }
    }

    /**
     * The array must hold at least getItemCount() elements, or the model's copyInto throws. The
     * same array is returned for chaining.
     */
    public Object[] copyInto(Object[] array){
        getModel().copyInto(array);
        return array;
    }
    
    public int getItemCount(){
        return getModel().getSize();
    }
    
    public Object[] getValue() {
        return getModel().toArray();
    }

    /**
     * If the factory rejects String, the stack trace is printed and null is returned. A
     * constructor given that null would then fail when it registers listeners on the adapter.
     */
    private static ControlAdapter createDefaultAdapter(){
        try {
            return DefaultAdapterFactory.instance().create(String.class, null);
        } catch (UnsupportedEditorException ex) {
            Exceptions.printStackTrace(ex);
            return null;
        }
    }
    
    /** Creates and lays out the form's components.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {

        _leftPanel = new JPanel();
        _topPanel = new JPanel();
        _bottomPanel = new JPanel();
        jScrollPane1 = new JScrollPane();
        _list = new JList<>();
        _listTitle = new JLabel();
        _rightPanel = new JPanel();
        _addButton = new JButton();
        _updateButton = new JButton();
        _removeButton = new JButton();
        _moveUpButton = new JButton();
        _moveDownButton = new JButton();
        jSeparator1 = new JSeparator();

        setLayout(new BorderLayout());

        _leftPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        _leftPanel.setLayout(new BorderLayout());

        _topPanel.setLayout(new BorderLayout(10, 0));
        _leftPanel.add(_topPanel, BorderLayout.PAGE_START);

        _bottomPanel.setBorder(BorderFactory.createEmptyBorder(10, 1, 1, 1));
        _bottomPanel.setLayout(new BorderLayout(0, 5));

        // A placeholder only; the constructor replaces it with a DefaultListModel straight after
        // this method returns.
        _list.setModel(new AbstractListModel() {
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        });
        _list.setMinimumSize(new Dimension(150, 80));
        jScrollPane1.setViewportView(_list);

        _bottomPanel.add(jScrollPane1, BorderLayout.CENTER);

        // The list title and the button captions come from the class's resource bundle under the
        // keys shown.
        _listTitle.setText(NbBundle.getMessage(ArrayEditorPanel.class, "ArrayEditorPanel._listTitle.text")); // NOI18N
        _bottomPanel.add(_listTitle, BorderLayout.PAGE_START);

        _leftPanel.add(_bottomPanel, BorderLayout.CENTER);

        add(_leftPanel, BorderLayout.CENTER);

        _rightPanel.setBorder(BorderFactory.createEmptyBorder(10, 2, 2, 2));

        _addButton.setText(NbBundle.getMessage(ArrayEditorPanel.class, "ArrayEditorPanel._addButton.text")); // NOI18N
        _addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _addButtonActionPerformed(evt);
            }
        });

        _updateButton.setText(NbBundle.getMessage(ArrayEditorPanel.class, "ArrayEditorPanel._updateButton.text")); // NOI18N
        _updateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _updateButtonActionPerformed(evt);
            }
        });

        _removeButton.setText(NbBundle.getMessage(ArrayEditorPanel.class, "ArrayEditorPanel._removeButton.text")); // NOI18N
        _removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _removeButtonActionPerformed(evt);
            }
        });

        _moveUpButton.setText(NbBundle.getMessage(ArrayEditorPanel.class, "ArrayEditorPanel._moveUpButton.text")); // NOI18N
        _moveUpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _moveUpButtonActionPerformed(evt);
            }
        });

        _moveDownButton.setText(NbBundle.getMessage(ArrayEditorPanel.class, "ArrayEditorPanel._moveDownButton.text")); // NOI18N
        _moveDownButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _moveDownButtonActionPerformed(evt);
            }
        });

        GroupLayout _rightPanelLayout = new GroupLayout(_rightPanel);
        _rightPanel.setLayout(_rightPanelLayout);
        _rightPanelLayout.setHorizontalGroup(
            _rightPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, _rightPanelLayout.createSequentialGroup()
                .addContainerGap(14, Short.MAX_VALUE)
                .addGroup(_rightPanelLayout.createParallelGroup(Alignment.LEADING, false)
                    .addComponent(jSeparator1, Alignment.TRAILING)
                    .addComponent(_addButton, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(_updateButton, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(_removeButton, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(_moveUpButton, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(_moveDownButton, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        _rightPanelLayout.setVerticalGroup(
            _rightPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(_rightPanelLayout.createSequentialGroup()
                .addGap(6, 6, 6)
                .addComponent(_addButton)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(_updateButton)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(_removeButton)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 4, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(_moveUpButton)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(_moveDownButton)
                .addContainerGap(23, Short.MAX_VALUE))
        );

        add(_rightPanel, BorderLayout.EAST);
    }// </editor-fold>//GEN-END:initComponents

    private void _addButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event__addButtonActionPerformed
        add();
    }//GEN-LAST:event__addButtonActionPerformed

    private void _updateButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event__updateButtonActionPerformed
        update();
    }//GEN-LAST:event__updateButtonActionPerformed

    private void _removeButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event__removeButtonActionPerformed
        remove();
    }//GEN-LAST:event__removeButtonActionPerformed

    private void _moveUpButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event__moveUpButtonActionPerformed
        up();
    }//GEN-LAST:event__moveUpButtonActionPerformed

    private void _moveDownButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event__moveDownButtonActionPerformed
        down();
    }//GEN-LAST:event__moveDownButtonActionPerformed

    /**
     * Empty input is ignored, and the input is cleared only after a successful append, so a failed
     * add keeps what the user typed.
     */
    private void add() {
        Object input = getInput();
        if (input != null) {
            getModel().addElement(input);
            clearInput();
        }
    }

    /**
     * Replaces the selected entry in place, keeping its position. Example: with [a, b, c], index 1
     * selected and input x, b is removed and x is inserted at 1, giving [a, x, c]. With nothing
     * selected, index -1 becomes 0 and x is inserted at the front. Unlike add, the input is not
     * cleared.
     */
    private void update() {
        Object input = getInput();
        if (input != null) {
            int index = _list.getSelectedIndex();
            if (index >= 0)
                getModel().remove(index);
            
            if (index > getModel().getSize())
                index = getModel().getSize() - 1;
            if (index < 0)
                index = 0;
            
            getModel().add(index, input);
        }
    }

    /**
     * After removal, the selection moves to the same position, or to the new last item. Example:
     * with 3 items and index 2 removed, the size becomes 2, so index 1 is selected. Removing the
     * only item gives index -1, and the selection stays empty.
     */
    private void remove() {
        int index = _list.getSelectedIndex();
        if (index >= 0)
            getModel().remove(index);
        
        if (index >= getModel().getSize())
            index = getModel().getSize() - 1;

        if (index >= 0)
            _list.setSelectedIndex(index);
    }

    /**
     * Index 0 (already at the top) and -1 (nothing selected) both fail the check, so nothing
     * moves. The selection and scroll position follow the moved item.
     */
    private void up() {
        int moveMe = _list.getSelectedIndex();
        if (moveMe > 0) {
            swap(moveMe, moveMe - 1);
            _list.setSelectedIndex(moveMe - 1);
            _list.ensureIndexIsVisible(moveMe - 1);
        }
    }

    private void down() {
        int moveMe = _list.getSelectedIndex();
        // Example: with 3 items, only indices 0 and 1 pass (less than 2), so the last item stays
        // in place.
        if (moveMe < getModel().getSize() - 1) {
            swap(moveMe, moveMe + 1);
            _list.setSelectedIndex(moveMe + 1);
            _list.ensureIndexIsVisible(moveMe + 1);
        }
    }

    protected DefaultListModel getModel() {
        return (DefaultListModel) _list.getModel();
    }
    
    /**
     * Example with 3 items: at index 0, Up is disabled and Down is enabled; at index 2, Down is
     * disabled. Update needs both a selection and non-empty input, while Add needs only input.
     */
    private void checkButtons() {
        int index = _list.getSelectedIndex();

        if (index < 0) {
            _updateButton.setEnabled(false);
            _removeButton.setEnabled(false);
            _moveUpButton.setEnabled(false);
            _moveDownButton.setEnabled(false);
        } else {
            _removeButton.setEnabled(true);
            _moveUpButton.setEnabled(index > 0);
            _moveDownButton.setEnabled(index < _list.getModel().getSize() - 1);
            _updateButton.setEnabled(inputAvailable());
        }
        checkAddButton();
    }

    private void checkAddButton() {
        _addButton.setEnabled(inputAvailable());
    }

    /**
     * Returns null for empty input, which add and update treat as "do nothing".
     */
    private Object getInput() {
        if (_adapter.isEmpty(_inputComponent))
            return null;
        else
            return _adapter.getValue(_inputComponent);
    }

    private boolean inputAvailable() {
        return !_adapter.isEmpty(_inputComponent);
    }

    private void clearInput() {
        _adapter.clearValue(_inputComponent);
    }

    /**
     * Each set fires contentsChanged, so one swap notifies ChangeListeners twice.
     */
    private void swap(int a, int b) {
        DefaultListModel model = getModel();
        Object aObject = model.getElementAt(a);
        Object bObject = model.getElementAt(b);

        model.set(a, bObject);
        model.set(b, aObject);
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton _addButton;
    private JPanel _bottomPanel;
    private JPanel _leftPanel;
    private JList _list;
    private JLabel _listTitle;
    private JButton _moveDownButton;
    private JButton _moveUpButton;
    private JButton _removeButton;
    private JPanel _rightPanel;
    private JPanel _topPanel;
    private JButton _updateButton;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator1;
    // End of variables declaration//GEN-END:variables
}
