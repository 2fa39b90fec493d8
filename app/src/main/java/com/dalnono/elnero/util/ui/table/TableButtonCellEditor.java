/*
 * Acts as both renderer and editor for cells whose value is a ModelDecorator.ActionDecorator,
 * drawing the registered button that matches that decorator's command string. Each registered
 * button is copied twice, once for rendering and once for editing, and both copies are keyed by
 * action command. When the editing copy fires, its ActionEvent is stored and editing stops.
 * getCellEditorValue then sends a TableButtonEvent with the table's selected rows to the listener
 * if the button was enabled. stopCellEditing clears the per-edit state.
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

class TableButtonCellEditor extends DefaultCellEditor implements TableCellRenderer {

    private boolean _isPushed;
    private TableButtonListener _buttonListener;
    private JTable _editingTable;
    private int _editingRow;
    private ActionEvent _editingEvent;
    private String _editingValue;
    /**
     * Separate copies for editing and rendering mean that drawing other cells never changes the
     * colours, enabled state or border of the live editor button.
     */
    private Map<String, ButtonPair> _editButtons = new ListMap<String, ButtonPair>();
    private Map<String, ButtonPair> _renderButtons = new ListMap<String, ButtonPair>();
    
    public TableButtonCellEditor() {
        // Starts with no listener and no buttons; buttons must be added with addButton before a
        // cell is drawn or edited, or the lookups throw.
        this(null, new JButton[]{ });
    }
    
    public TableButtonCellEditor(TableButtonListener listener, JButton[] buttons) {
        // multiSelect defaults to all false.
        this(listener, buttons, new boolean[buttons.length]);
    }
    
    public TableButtonCellEditor(TableButtonListener listener, JButton[] buttons, boolean[] multiSelect) {
        // Null callbacks are replaced in ButtonPair by one that always enables the button.
        this(listener, buttons, multiSelect, new TableButtonCallback[buttons.length]);
    }
    
    public TableButtonCellEditor(TableButtonListener listener, JButton[] buttons, boolean[] multiSelect, TableButtonCallback[] callbacks) {
        super(new JCheckBox());
        _buttonListener = listener;
        
        // The arrays are matched by index: button i uses multiSelect[i] and callbacks[i].
        if(buttons.length != multiSelect.length)
            throw new IllegalArgumentException("buttons and multiSelect arrays must be of equal length");
            
        for (int i = 0; i < buttons.length; i++) {
            this.addButton(buttons[i], multiSelect[i], callbacks[i]);
        }
    }
    
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        
        // The cell value must be an ActionDecorator; any other value fails the cast.
        _editingValue = ((ModelDecorator.ActionDecorator)value).getCommand();
        ButtonPair pair = _editButtons.get(_editingValue);
        if(pair == null)
            throw new NullPointerException("No button registered to handle action "+_editingValue);
            
        JButton button = pair.getButton();
        button.setEnabled(pair.getCallback().isButtonEnabled(table, _editingValue, row));
        if (isSelected) {
            button.setForeground(table.getSelectionForeground());
            button.setBackground(table.getSelectionBackground());
        }
        else {
            button.setForeground(table.getForeground());
            button.setBackground(table.getBackground());
        }
        // Only an enabled button can count as pushed, so a click on a disabled button never
        // reaches the listener.
        _isPushed = button.isEnabled();
        _editingTable = table;
        _editingRow = row;
        return button;
    }

    @Override
    public boolean shouldSelectCell(EventObject o) {
        // If the clicked row is already selected and its command allows multi-select, returning
        // false leaves the selection as it is, so the action gets all selected rows; otherwise the
        // row is selected.
        if(_editingTable.isRowSelected(_editingRow)){
            return !this.allowMultiSelect(_editingValue);
        }
        
        return true;
    }
  
    @Override
    public Object getCellEditorValue() {
        // The event carries the stored ActionEvent's id and command plus the currently selected
        // rows; clearing the flag afterwards makes one press fire only once.
        if(_isPushed) {
            if(_buttonListener != null)
                _buttonListener.actionPerformed(new TableButtonEvent(_editingTable, _editingEvent.getID(), _editingEvent.getActionCommand(), _editingTable.getSelectedRows()));
        }
        _isPushed = false;
        return null;
    }

    @Override
    public boolean stopCellEditing() {
        // State is reset before the superclass fires editing-stopped, so a getCellEditorValue call
        // made while handling that stop sees nothing pushed.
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
        ModelDecorator.ActionDecorator ad = (ModelDecorator.ActionDecorator)value;
        ButtonPair pair = _renderButtons.get(ad.getCommand());
        if(pair == null)
            throw new NullPointerException("No button registered to handle action "+ad.getCommand());
        JButton button = pair.getButton();
        
        // Renderer and editor ask the same callback, so the drawn button and the editing button
        // agree on enabled state.
        button.setEnabled(pair.getCallback().isButtonEnabled(table, ad.getCommand(), row));
        if (isSelected) {
            button.setForeground(table.getSelectionForeground());
            button.setBackground(table.getSelectionBackground());
        }
        else {
            button.setForeground(table.getForeground());
            button.setBackground(table.getBackground());
        }
        
        // Rendered copies never paint a border, whatever the source button's setting; the editing
        // copy keeps the source's setting.
        button.setBorderPainted(false);
        return button;
    }

    public TableButtonListener getButtonListener() {
        return _buttonListener;
    }

    public void setButtonListener(TableButtonListener buttonListener) {
        _buttonListener = buttonListener;
    }

    private boolean allowMultiSelect(String command){
        ButtonPair pair = _editButtons.get(command);
        if(pair == null)
            throw new NullPointerException("No button registered to handle action "+command);
        
        return pair.isMultiSelect();
    }
    
    public void addButton(JButton button, boolean allowMultiSelect){
        this.addButton(button, allowMultiSelect, null);
    }
    
    public void addButton(final JButton button, boolean allowMultiSelect, TableButtonCallback callback) {
        JButton editButton = this.copyButton(button);
        // The key is the source button's command, which copyButton also copies onto the new
        // button.
        _editButtons.put(button.getActionCommand(), new ButtonPair(editButton, allowMultiSelect, callback));
        editButton.addMouseListener(new MouseListener() {

            @Override
            public void mouseClicked(MouseEvent me) {
            }

            @Override
            public void mousePressed(MouseEvent me) {
            }

            @Override
            public void mouseReleased(MouseEvent me) {
                // Releasing the mouse on the editing button ends editing.
                TableButtonCellEditor.this.stopCellEditing();
            }

            @Override
            public void mouseEntered(MouseEvent me) {
            }

            @Override
            public void mouseExited(MouseEvent me) {
            }
        });
        
        editButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // The event is stored before editing stops because getCellEditorValue, called
                // while the table handles the stop, reads its id and command.
                _editingEvent = ae;
                fireEditingStopped();
            }
        });
        _renderButtons.put(button.getActionCommand(), new ButtonPair(this.copyButton(button), allowMultiSelect, callback));
    }
    
    public void removeButton(JButton button){
        // Only the editing entry is removed; the rendering map keeps its copy under the same
        // command.
        _editButtons.remove(button.getActionCommand());
    }

    /**
     * Copies appearance and the action command but no listeners, so a copy fires only the
     * listeners this class adds.
     */
    private JButton copyButton(JButton from){
        JButton button = new JButton();
        
        button.setText(from.getText());
        button.setBorder(from.getBorder());
        button.setIcon(from.getIcon());
        button.setForeground(from.getForeground());
        button.setFont(from.getFont());
        button.setBackground(from.getBackground());
        button.setActionCommand(from.getActionCommand());
        button.setDisabledIcon(from.getDisabledIcon());
        button.setMargin(from.getMargin());
        button.setBorderPainted(from.isBorderPainted());
        button.setOpaque(from.isOpaque());
        button.setContentAreaFilled(from.isContentAreaFilled());
        
        return button;
    }
    
    /**
     * Holds one button copy with its multi-select flag and enabled-state callback; the constructor
     * swaps a null callback for the shared default.
     */
    private static class ButtonPair{
        private boolean _multiSelect;
        private JButton _button;
        private TableButtonCallback _callback;

        /**
         * Shared fallback for a missing callback: it enables every button on every row.
         */
        private static final TableButtonCallback defaultCallback = new TableButtonCallback() {
            @Override
            public boolean isButtonEnabled(JTable table, String command, int row) {
                return true;
            }
        };
        
        public ButtonPair(JButton button, boolean multiSelect, TableButtonCallback callback) {
            _button = button;
            _multiSelect = multiSelect;
            
            _callback = callback;
            
            if (_callback == null) {
                _callback = defaultCallback;
            }
        }

        public boolean isMultiSelect() {
            return _multiSelect;
        }

        public void setMultiSelect(boolean multiSelect) {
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
