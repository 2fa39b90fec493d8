/*
 * Acts as both cell renderer and cell editor for action cells, showing a button per registered
 * action command. Each button is copied twice into separate maps, one copy only for painting and
 * one live copy for editing. getTableCellEditorComponent records the table, row and command, and
 * marks the edit as pushed only if the button is enabled. A click on the live button stores the
 * ActionEvent and fires editing stopped, so JTable reads getCellEditorValue, which sends a
 * TableButtonEvent with all selected rows to the listener. stopCellEditing clears that state.
 * shouldSelectCell keeps an existing multi-row selection for buttons marked multi-select.
 */
package com.dalnono.elnero.util.ui.table;

import com.dalnono.elnero.util.ListMap;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.EventObject;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

final class TableButtonCellEditor extends DefaultCellEditor implements TableCellRenderer{
    
    /**
     * True only between starting an edit on an enabled button and the next getCellEditorValue or
     * stopCellEditing; gates the listener call.
     */
    private boolean _isPushed;
    private TableButtonListener _buttonListener;
    private JTable _editingTable;
    private int _editingRow;
    /**
     * Set by the live button's action listener. It must be present whenever _isPushed is true at
     * getCellEditorValue time.
     */
    private ActionEvent _editingEvent;
    private String _editingValue;
    private ButtonNameProvider _nameProvider;

    /**
     * Keyed by action command. The live copies get the listeners, while the render copies are
     * reused to paint every cell.
     */
    private final Map<String, ButtonPair> _editButtons = new ListMap<String, ButtonPair>();
    private final Map<String, ButtonPair> _renderButtons = new ListMap<String, ButtonPair>();
        
    /** Creates a new instance of TableButtonCellEditor */

    public TableButtonCellEditor() {
        this(null, new JButton[]{} );
    }
    
    public TableButtonCellEditor(TableButtonListener listener, JButton[] buttons) {
        this(listener, buttons, new boolean[buttons.length], new boolean[buttons.length]);
    }
    
    public TableButtonCellEditor(TableButtonListener listener, JButton[] buttons, boolean[] multiSelects, boolean[] drawBorders){
        this(listener, buttons, multiSelects, drawBorders, new TableButtonCallback[buttons.length], null);
    }
    
    public TableButtonCellEditor(TableButtonListener listener, JButton[] buttons, boolean[] multiSelects, 
            boolean[] drawBorders, TableButtonCallback[] callbacks, ButtonNameProvider nameProvider){
        // DefaultCellEditor needs a component, but the checkbox is never shown because
        // getTableCellEditorComponent returns the button instead.
        super( new JCheckBox() );
        _buttonListener = listener;
        if(buttons.length != multiSelects.length)
            throw new IllegalArgumentException("buttons and multiSelect arrays must be of equal length");
        if(buttons.length != drawBorders.length)
            throw new IllegalArgumentException("buttons and drawBorder arrays must be of equal length");
        // callbacks is indexed the same way, so it needs at least as many entries as buttons.
        for(int i = 0; i < buttons.length; i++){
            addButton(buttons[i], multiSelects[i], drawBorders[i], callbacks[i]);
        }
        _nameProvider = nameProvider;
    }
    
    @Override
    public Component getTableCellEditorComponent(final JTable table, final Object value, boolean isSelected, final int row,
            final int column) {
        
        // The cell value must be an ActionDecorator; an action command with no registered button
        // throws immediately.
        _editingValue = ((ModelDecorator.ActionDecorator)value).getCommand();
        ButtonPair pair = _editButtons.get(_editingValue);
        if(pair == null)
            throw new NullPointerException("No button registered to handle action " + _editingValue);
        JButton button = pair.getButton();
        // Enabled state is decided per row by the button's callback; without one it is always
        // enabled.
        button.setEnabled(pair.getCallback().isButtonEnabled(table, _editingValue, row));
        if(!pair.isDrawBorder()){
            if (isSelected) {
                button.setForeground(table.getSelectionForeground());
                button.setBackground(table.getSelectionBackground());
            } else {
                button.setForeground(table.getForeground());
                button.setBackground(table.getBackground());
            }
        }
        
        // A disabled button starts an edit that never notifies the listener.
        _isPushed = button.isEnabled();
        _editingTable = table;
        _editingRow = row;
        setName(button, row, column);
        return button;
    }

    /**
     * Without a name provider the button text is left unchanged. With one, a null name restores
     * the original text that copyButton stored as a client property.
     */
    private void setName(JButton button, final int row, final int column) {
        if(_nameProvider != null){
            String name = _nameProvider.getName(row, column);
            if(name != null)
                button.setText(name);
            else
                button.setText((String)button.getClientProperty(TableButtonCellEditor.class));
        }
    }
    
    @Override
    public boolean shouldSelectCell(EventObject e) {
        // Needs the table and row recorded by getTableCellEditorComponent. For example, with rows
        // 2 and 5 selected, clicking delete on row 5 returns false, keeping both rows. Clicking
        // edit there returns true, so the selection becomes row 5 alone.
        if(_editingTable.isRowSelected(_editingRow)){
            return !allowMultiSelect(_editingValue);
        }
        return true;
    }

    @Override
    public Object getCellEditorValue() {
        if (_isPushed){
            if(_buttonListener != null){
                // The event carries every row selected at this moment, not just the clicked row.
                _buttonListener.actionPerformed(new TableButtonEvent(
                            _editingTable,
                            _editingEvent.getID(), 
                            _editingEvent.getActionCommand(),
                            _editingTable.getSelectedRows()));
            }
        }
        // Cleared so a second read of the value does not fire the listener again.
        _isPushed = false;
        return null;
    }

    @Override
    public boolean stopCellEditing() {
        // State is cleared before super.stopCellEditing. The editing-stopped notification it sends
        // leads JTable to read getCellEditorValue, which then finds _isPushed false. So stopping
        // via mouse release fires no listener; only the action path does.
        _isPushed = false;
        _editingTable = null;
        _editingRow = -1;
        _editingValue = null;
        _editingEvent = null;
        return super.stopCellEditing();
    }
    
    @Override
    protected void fireEditingStopped() {
        super.fireEditingStopped();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Same lookup and colouring as the editor, but on the render copy; this copy also has its
        // border painting switched off when drawBorder is false.
        final ModelDecorator.ActionDecorator action = (ModelDecorator.ActionDecorator)value;
        
        ButtonPair pair = _renderButtons.get(action.getCommand());
        if(pair == null)
            throw new NullPointerException("No button registered to handle action " + action.getCommand());
        JButton button = pair.getButton();
        button.setEnabled(pair.getCallback().isButtonEnabled(table, action.getCommand(), row));
        if(!pair.isDrawBorder()){
            if (isSelected) {
                button.setForeground(table.getSelectionForeground());
                button.setBackground(table.getSelectionBackground());
            } else {
                button.setForeground(table.getForeground());
                button.setBackground(table.getBackground());
            }
            button.setBorderPainted(false);
        }
        setName(button, row, column);
        return button;
    }

    public TableButtonListener getButtonListener() {
        return _buttonListener;
    }

    public void setButtonListener(TableButtonListener buttonListener) {
        _buttonListener = buttonListener;
    }

    private boolean allowMultiSelect(String action) {
        ButtonPair pair = _editButtons.get(action);
        
        if(pair == null)
            throw new NullPointerException("No button registered to handle action " + action);
        
        return pair.isMultiSelect();
    }
    
    /**
     * Shorthand registering a button with no border drawing and the default, always-enabled
     * callback.
     */
    public void addButton(JButton button, boolean multiSelect){
        addButton(button, multiSelect, false, null);
    }
    
    public void addButton(final JButton button, boolean multiSelect, boolean drawBorder, TableButtonCallback callback){
        
        // The original button is never placed in the table; only copies are. Registering a second
        // button with the same action command replaces the earlier entry.
        final JButton editButton = copyButton(button);
        
        _editButtons.put(button.getActionCommand(), new ButtonPair(editButton, multiSelect, drawBorder, callback));
        editButton.addMouseListener(new MouseListener(){

            @Override
            public void mouseClicked(MouseEvent e) {}

            @Override
            public void mousePressed(MouseEvent e) {}

            // Releasing the mouse on the live button ends the edit through stopCellEditing.
            @Override
            public void mouseReleased(MouseEvent e) {
                TableButtonCellEditor.this.stopCellEditing();
            }

            @Override
            public void mouseEntered(MouseEvent e) {}

            @Override
            public void mouseExited(MouseEvent e) {}
            
        });
        // A click records its event and stops editing, so JTable then calls getCellEditorValue,
        // which forwards the click to the listener.
        editButton.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                _editingEvent = e;
                fireEditingStopped();
            }            
        });
        
        _renderButtons.put(button.getActionCommand(), new ButtonPair(copyButton(button), multiSelect, drawBorder, callback));
    }
    
    public void removeButton(JButton button){
        _editButtons.remove(button.getActionCommand());
    }
    
    /**
     * Copies the visual properties and the action command but no listeners. The original text is
     * kept under this class's client property key for setName to restore.
     */
    private JButton copyButton(JButton copyFrom){
        JButton button = new JButton();
        button.setText(copyFrom.getText());
        button.putClientProperty(TableButtonCellEditor.class, copyFrom.getText());
        button.setBorder(copyFrom.getBorder());
        button.setIcon(copyFrom.getIcon());
        button.setForeground(copyFrom.getForeground());
        button.setFont(copyFrom.getFont());
        button.setBackground(copyFrom.getBackground());
        button.setActionCommand(copyFrom.getActionCommand());
        button.setDisabledIcon(copyFrom.getDisabledIcon());
        button.setMargin(copyFrom.getMargin());
        button.setBorderPainted(copyFrom.isBorderPainted());
        button.setOpaque(copyFrom.isOpaque());
        button.setContentAreaFilled(copyFrom.isContentAreaFilled());
        
        return button;
    }
    
    private static class ButtonPair{
        private boolean _multiSelect;
        private final boolean _drawBorder;
        private JButton _button;
        private TableButtonCallback _callback;

        /**
         * Shared fallback used for every button registered without a callback; it enables the
         * button on every row.
         */
        private static final TableButtonCallback defaultCallback = new TableButtonCallback() {

                @Override
                public boolean isButtonEnabled(JTable table, String action,int row) {
                    return true;
                }

                
            };
        
        /** Creates a new instance of ButtonPair */
        public ButtonPair(JButton button, boolean multiSelect, boolean drawBorder, TableButtonCallback callback){
            _button = button;
            _multiSelect = multiSelect;
            _drawBorder = drawBorder;
            _callback = callback;
            
            if(_callback == null)
                _callback = defaultCallback;
        }

        public boolean isMultiSelect() {
            return _multiSelect;
        }

        public boolean isDrawBorder() {
            return _drawBorder;
        }
        
        public void setMultiSelect(boolean multiSelect){
            _multiSelect = multiSelect;
        }

        public JButton getButton() {
            return _button;
        }

        public void setButton(JButton button) {
            _button = button;
        }

        public TableButtonCallback getCallback() {
            return _callback;
        }

        public void setCallback(TableButtonCallback callback) {
            _callback = callback;
        }

    }

    
}
