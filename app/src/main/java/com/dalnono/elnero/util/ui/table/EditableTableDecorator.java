package com.dalnono.elnero.util.ui.table;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Arrays;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.tree.TreeModel;

import org.netbeans.swing.outline.DefaultOutlineModel;
import org.netbeans.swing.outline.Outline;
import org.netbeans.swing.outline.OutlineModel;
import org.netbeans.swing.outline.RowModel;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.ImageUtilities;

/**
 * Decorates a table's TableModel with additional "buttons" that can be of any
 * type of JButton.
 */
public class EditableTableDecorator {
    /**
     * These commands double as the names of the added button columns and are how the mapped
     * listener routes presses.
     */
    private static final String ACTION_EDIT = "edit";
    private static final String ACTION_DELETE = "delete";
    
    private static Icon _deleteIcon;
    private static Icon _deleteDisabledIcon;
    private static Icon _editIcon;
    private static Icon _editDisabledIcon;
    
    /**
     * Adds a delete button to each row that when pressed removes the row 
     * (without confirmation when only one row is selected).
     * 
     * @param table The table
     */
    public void addDelete(final JTable table) {
        addDelete(table, null);
    }
    
    /**
     * Adds a delete button to each row that when pressed removes the row 
     * (without confirmation when only one row is selected).
     * 
     * @param table The table
     * @param callback The callback
     */
    public void addDelete(final JTable table, TableButtonCallback callback) {
        addDelete(table, false, true, callback);
    }

    /**
     * Adds a delete button to each row that when pressed removes the row.
     * 
     * @param table The table
     * @param askSingleSelect When true, ask for confirmation when only one row is selected
     * @param askMultiSelect When true, ask for confirmation when multiple rows are selected
     */
    public void addDelete(final JTable table, boolean askSingleSelect, boolean askMultiSelect) {
        addEditDelete(table, askSingleSelect, askMultiSelect, null);
    }
    
    /**
     * Adds a delete button to each row that when pressed removes the row.
     * 
     * @param table The table
     * @param askSingleSelect When true, ask for confirmation when only one row is selected
     * @param askMultiSelect When true, ask for confirmation when multiple rows are selected
     * @param callback The callback
     */
    public void addDelete(final JTable table, boolean askSingleSelect, boolean askMultiSelect, TableButtonCallback callback) {
        addEditDelete(table, askSingleSelect, askMultiSelect, null, callback);
    }
    
    /**
     * Adds an edit button to each row.
     *
     * @param table The table
     * @param listener The TableButtonListener that does something with the button press
     */
    public void addEdit(final JTable table, final TableButtonListener listener) {
        addEditDelete(table, null, listener);
    }
    
    /**
     * Adds an edit button to each row.
     * 
     * @param table The table
     * @param listener The TableButtonListener that does something with the button press
     * @param callback The callback
     */
    public void addEdit(final JTable table, final TableButtonListener listener, TableButtonCallback callback) {
        addEditDelete(table, null, listener, callback);
    }
    
    
    /**
     * Adds a delete button to each row that when pressed removes the row, and
     * an edit button if a listener is given.
     *
     * @param table The table
     * @param askSingleSelect When true, ask for confirmation when only one row is selected
     * @param askMulitSelect When true, ask for confirmation when multiple rows are selected
     * @param listener The TableButtonListener that does something with the button press
     */
    public void addEditDelete(final JTable table, final boolean askSingleSelect, final boolean askMulitSelect, TableButtonListener listener) {
        addEditDelete(table, askSingleSelect, askMulitSelect, listener, null);
    }
    
    /**
     * Adds a delete button to each row that when pressed removes the row, and
     * an edit button if a listener is given.
     *
     * @param table The table
     * @param askSingleSelect When true, ask for confirmation when only one row is selected
     * @param askMulitSelect When true, ask for confirmation when multiple rows are selected
     * @param listener The TableButtonListener that does something with the button press
     * @param callback The callback
     */
    public void addEditDelete(final JTable table, final boolean askSingleSelect, final boolean askMulitSelect, TableButtonListener listener, TableButtonCallback callback) {
        // Deletion only works when the table's model is a TableModelDecorator wrapping a
        // RowTableModel; any other model makes the button do nothing.
        TableButtonListener deleteHandler = new TableButtonListener() {
            @Override
            public void actionPerformed(TableButtonEvent e) {
                // Row indices come straight from the event and are passed to the row model
                // unchanged.
                if(e.getSelectedRows() != null && e.getSelectedRows().length > 0) {
                    TableModel model = table.getModel();
                    if(model instanceof TableModelDecorator) {
                        TableModel delegate = ((TableModelDecorator)model).getDelegate();
                        if(delegate instanceof RowTableModel) {
                            RowTableModel rowModel = (RowTableModel)delegate;

                            if(e.getSelectedRows().length == 1) {
                                if(askSingleSelect) {
                                    if(ask())
                                        rowModel.removeRow(e.getSelectedRows()[0]);
                                }
                                else
                                    rowModel.removeRow(e.getSelectedRows()[0]);
                            } else {
                                if(askMulitSelect) {
                                    if(ask()) {
                                        rowModel.removeRows(e.getSelectedRows());
                                    }
                                }
                                else
                                    rowModel.removeRows(e.getSelectedRows());
                            }
                        }
                    }
                }
            }

            private boolean ask() {
                String msg = "Delete selected row(s)?";
                // Only an explicit Yes deletes; No, Cancel and closing the dialog all keep the
                // rows.
                NotifyDescriptor message = new NotifyDescriptor(msg, "Delete selection", NotifyDescriptor.YES_NO_CANCEL_OPTION, NotifyDescriptor.QUESTION_MESSAGE, null, NotifyDescriptor.YES_OPTION);
                return DialogDisplayer.getDefault().notify(message) == NotifyDescriptor.YES_OPTION;
            }
        };

        addEditDelete(table, deleteHandler, listener, callback);
    }
    
    /**
     * Adds a delete and/or edit button to each row, one for each handler that
     * is not null.
     *
     * @param table The table
     * @param deleteHandler Table button listeners that deletes the rows
     * @param editHandler Table button listeners that edit rows
     */
    public void addEditDelete(JTable table, TableButtonListener deleteHandler, TableButtonListener editHandler) {
        addEditDelete(table, deleteHandler, editHandler, null);
    }
    
    /**
     * Adds a delete and/or edit button to each row, one for each handler that
     * is not null.
     *
     * @param table The table
     * @param editHandler Listens to the edit button
     * @param deleteHandler Listens to the delete button
     * @param callback
     */
    public void addEditDelete(JTable table, TableButtonListener deleteHandler, TableButtonListener editHandler, TableButtonCallback callback) {
        // One button column per non-null handler, so passing two nulls adds the decorator with
        // zero button columns.
        int size = 0;
        if (deleteHandler != null) {
            size++;
        }
        if (editHandler != null) {
            size++;
        }
        JButton buttons[] = new JButton[size];
        boolean visible[] = new boolean[size];
        int i = 0;
        // The edit button comes first and the delete button last, so delete is the rightmost
        // column; edit is hidden in the name column while delete is shown there.
        if(editHandler != null) {
            buttons[i] = createEditButton();
            visible[i] = false;
            i++;
        }
        if(deleteHandler != null) {
            buttons[i] = createDeleteButton();
            visible[i] = true;
            i++;
        }

        // Dispatches on the button's action command; a command whose handler was null never
        // reaches here because that button was not created.
        TableButtonListener mapped = new TableButtonListener() {
            @Override
            public void actionPerformed(TableButtonEvent e) {
                if(ACTION_DELETE.equals(e.getActionCommand())) {
                    deleteHandler.actionPerformed(e);
                } else if(ACTION_EDIT.equals(e.getActionCommand())) {
                    editHandler.actionPerformed(e);
                }
            }
        };
        
        // The same callback, possibly null, is shared by every button.
        TableButtonCallback[] callbacks = new TableButtonCallback[buttons.length];
        Arrays.fill(callbacks, callback);
        addTableButtons(table, mapped, buttons, visible, callbacks);
    }

    public JButton createEditButton() {
        return createButton(ACTION_EDIT, editIcon(), editDisabledIcon());
    }
    
    public JButton createDeleteButton() {
        return createButton(ACTION_DELETE, deleteIcon(), deleteDisabledIcon());
    }
    
    private static JButton createButton(String actionCommand, Icon buttonIcon, Icon disabledIcon) {
        JButton button = new JButton(buttonIcon);
        button.setDisabledIcon(disabledIcon);
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setBorderPainted(false);
        button.setActionCommand(actionCommand);
        button.setContentAreaFilled(false);
        // The button is fixed to exactly the icon's size so the column can be sized to it.
        Dimension dim = new Dimension(buttonIcon.getIconWidth(), buttonIcon.getIconHeight());
        button.setPreferredSize(dim);
        button.setMinimumSize(dim);
        button.setMaximumSize(dim);
        return button;
    }

    private static Icon deleteIcon() {
        // Icons are loaded once on first use and then shared by every button, for every table.
        if(_deleteIcon == null) {
            String imageResource = "com/dalnono/elnero/util/ui/table/delete.png";
            _deleteIcon = new ImageIcon(ImageUtilities.loadImage(imageResource));
        }
        return _deleteIcon;
    }

    private static Icon deleteDisabledIcon() {
        if(_deleteDisabledIcon == null) {
            String imageResourceDisabled = "com/dalnono/elnero/util/ui/table/deleteDisabled.png";
            _deleteDisabledIcon = new ImageIcon(ImageUtilities.loadImage(imageResourceDisabled));
        }
        return _deleteDisabledIcon;
    }

    private static Icon editIcon() {
        if(_editIcon == null) {
            String imageResource = "com/dalnono/elnero/util/ui/table/edit.png";
            _editIcon = new ImageIcon(ImageUtilities.loadImage(imageResource));
        }
        return _editIcon;
    }

    private static Icon editDisabledIcon() {
        if(_editDisabledIcon == null) {
            String imageResourceDisabled = "com/dalnono/elnero/util/ui/table/editDisabled.png";
            _editDisabledIcon = new ImageIcon(ImageUtilities.loadImage(imageResourceDisabled));
        }
        return _editDisabledIcon;
    }


    public void addTableButtons(JTable table, TableButtonListener listener, JButton[] buttons, boolean[] nameColBtnVis) {
        // Supplies an all-null callback array, one slot per button.
        addTableButtons(table, listener, buttons, nameColBtnVis, new TableButtonCallback[buttons.length]);
    }
    
    public void addTableButtons(JTable table, TableButtonListener listener, JButton[] buttons, boolean[] nameColBtnVis, TableButtonCallback[] callbacks) {
        TableModel model = table.getModel();
        // Wraps the current model, so calling this twice on a table stacks two decorators and two
        // sets of button columns.
        table.setModel(new TableModelDecorator(model, getActions(buttons)));

        TableButtonCellEditor cellEditor = new TableButtonCellEditor(listener, buttons, nameColBtnVis, callbacks);
        // Renderer and editor are bound to the marker class that ModelDecorator reports for button
        // columns, so only those columns get buttons.
        table.setDefaultRenderer(ModelDecorator.ActionDecorator.class, cellEditor);
        table.setDefaultEditor(ModelDecorator.ActionDecorator.class, cellEditor);
        
        sizeColumnsToButtons(table, buttons);
    }

    private void sizeColumnsToButtons(JTable table, JButton[] buttons) {
        TableColumnModel model = table.getColumnModel();
        int colCnt = model.getColumnCount();
        // Assumes the button columns are the last ones in the view and in button order; moving or
        // hiding columns first would size the wrong ones. For example, 5 columns and 2 buttons
        // sizes view columns 3 and 4.
        int firstBtnCol = colCnt - buttons.length;
        for (int i = 0 ; i < buttons.length; i++) {
            TableColumn col = model.getColumn(i + firstBtnCol);
            col.setHeaderRenderer(new HeaderRenderer());
            int width = buttons[i].getPreferredSize().width;
            col.setResizable(false);
            // Min and max equal the icon width, so these columns cannot be resized.
            col.setMaxWidth(width);
            col.setMinWidth(width);
        }
    }

    /**
     * Only installs the renderer and editor; the outline's model must already be built with
     * createDecoratedOutlineModel.
     */
    public void addTableButtons(Outline outline, TableButtonListener listener, JButton[] buttons, boolean[] nameColBtnVis) {

        TableButtonCellEditor cellEditor = new TableButtonCellEditor(listener, buttons, nameColBtnVis);
        outline.setDefaultRenderer(ModelDecorator.ActionDecorator.class, cellEditor);
        outline.setDefaultEditor(ModelDecorator.ActionDecorator.class, cellEditor);
    }

    public OutlineModel createDecoratedOutlineModel(TreeModel treeModel, RowModel rowModel, boolean isLeafExpanded, String formStringValue, JButton[] buttons) {
        return DefaultOutlineModel.createOutlineModel(treeModel, new RowModelDecorator(rowModel, getActions(buttons)), isLeafExpanded, formStringValue);
    }
    public void addTableButtons(Outline outline, TreeModel treeModel, RowModel rowModel, boolean isLeafExpanded, String formStringValue, TableButtonListener listener, JButton[] buttons, boolean[] nameColBtnVis) {
        OutlineModel decoratedOutlineModel = createDecoratedOutlineModel(treeModel, rowModel, isLeafExpanded, formStringValue, buttons);
        outline.setModel(decoratedOutlineModel);
        addTableButtons(outline, listener, buttons, nameColBtnVis);
    }

    /**
     * Each button's action command becomes the name and marker of its added column, in button
     * order.
     */
    private String[] getActions(JButton[] buttons) {
        String[] actions = new String[buttons.length];
        for(int i=0; i<buttons.length; i++)
            actions[i] = buttons[i].getActionCommand();

        return actions;
    }

    /**
     * Header for button columns: it copies the table header's look but always shows an empty
     * title.
     */
    class HeaderRenderer extends DefaultTableCellRenderer {
        public HeaderRenderer() {
            setHorizontalAlignment(CENTER);
            setOpaque(true);
        }
        
        @Override
        public void updateUI() {
            super.updateUI();
        }

        @Override
        public Component getTableCellRendererComponent(JTable table,
                        Object value, boolean isSelected, boolean hasFocus,
                        int row, int column) {
            
            JTableHeader tableHeader = (table != null) ? table.getTableHeader() : null;
            if (tableHeader != null) {
                setEnabled(tableHeader.isEnabled());
                setComponentOrientation(tableHeader.getComponentOrientation());
                setForeground(tableHeader.getForeground());
                setBackground(tableHeader.getBackground());
                setFont(tableHeader.getFont());
            }
            else {
                setEnabled(true);
                setComponentOrientation(ComponentOrientation.UNKNOWN);

                setForeground(UIManager.getColor("TableHeader.foreground"));
                setBackground(UIManager.getColor("TableHeader.background"));
                setFont(UIManager.getFont("TableHeader.font"));
            }

            // The header value is the action command; clearing it leaves the narrow button column
            // untitled.
            setValue("");

            return this;
        }
    }
}
