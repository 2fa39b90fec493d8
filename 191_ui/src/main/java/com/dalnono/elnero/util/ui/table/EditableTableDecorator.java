/*
 * Adds button columns such as edit and delete to Swing tables and NetBeans Outline views. It wraps
 * the table's model in a TableModelDecorator, or the row model in a RowModelDecorator, carrying
 * one action command per button. It then registers one TableButtonCellEditor as both renderer and
 * editor for ModelDecorator.ActionDecorator cells. For plain tables it also gives the last columns
 * a fixed width. The edit/delete helpers build the buttons and merge the listeners into one
 * dispatcher keyed by action command. Their built-in delete listener removes rows from the
 * RowTableModel beneath the decorator, asking for confirmation first if requested. Button icons
 * are loaded on first use and shared through static fields.
 */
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
 * Decorator for JTables that allows to add edit and delete buttons
 * to edit and delete the rows of the table.
 */
public class EditableTableDecorator {

    /**
     * Action commands set on the created buttons; the dispatcher in addEditDelete routes clicks by
     * comparing against these exact strings.
     */
    private static final String ACTION_EDIT = "edit";
    private static final String ACTION_DELETE = "delete";
    /**
     * Lazily loaded, shared by every decorator instance; each is filled on the first call of its
     * getter below.
     */
    private static Icon _deleteIcon;
    private static Icon _deleteDisabledIcon;
    private static Icon _editIcon;
    private static Icon _editDisabledIcon;

    public void addDelete(final JTable table) {
        addDelete(table, null);
    }

    public void addDelete(final JTable table, TableButtonCallback callback) {
        addDelete(table, false, true, callback);
    }

    public void addDelete(final JTable table, boolean askSingleSelect, boolean askMulitSelect) {
        addEditDelete(table, askSingleSelect, askMulitSelect, null);
    }

    public void addDelete(final JTable table, boolean askSingleSelect, boolean askMulitSelect, TableButtonCallback callback) {
        addEditDelete(table, askSingleSelect, askMulitSelect, null, callback);
    }

    public void addEdit(final JTable table, TableButtonListener listener) {
        addEditDelete(table, null, listener);
    }

    public void addEdit(final JTable table, TableButtonListener listener, TableButtonCallback callback) {
        addEditDelete(table, null, listener, callback);
    }

    public void addEditDelete(final JTable table, boolean askSingleSelect, boolean askMulitSelect, TableButtonListener listener) {
        addEditDelete(table, askSingleSelect, askMulitSelect, listener, null);
    }

    public void addEditDelete(final JTable table, boolean askSingleSelect, boolean askMulitSelect, TableButtonListener listener, TableButtonCallback callback) {
        TableButtonListener deleteListener = new TableButtonListener() {
            @Override
            public void actionPerformed(TableButtonEvent event) {
                // A null or empty selection does nothing, so clicking delete with no row selected
                // removes no rows.
                if(event.getSelectedRows() != null && event.getSelectedRows().length > 0) {
                    TableModel model = table.getModel();
                    // The model is read at click time, not when the buttons are added; it is acted
                    // on only after addTableButtons has wrapped it in a TableModelDecorator. Any
                    // other model type is silently ignored.
                    if(model instanceof TableModelDecorator) {
                        model = ((TableModelDecorator)model).getDelegate();
                        if(model instanceof RowTableModel) {
                            RowTableModel rtm = (RowTableModel) model;
                            // The count of selected rows picks which confirmation flag applies:
                            // exactly one row uses askSingleSelect, two or more use
                            // askMulitSelect.
                            if(event.getSelectedRows().length == 1) {
                                if(askSingleSelect){
                                    if(ask()) {
                                        rtm.removeRow(event.getSelectedRows()[0]);
                                    }
                                } else {
                                    rtm.removeRow(event.getSelectedRows()[0]);
                                }
                            } else {
                                if(askMulitSelect){
                                    if(ask()) {
                                        rtm.removeRows(event.getSelectedRows());
                                    }
                                } else {
                                    rtm.removeRows(event.getSelectedRows());
                                }
                            }
                        }
                    }
                }
            }

            // Shows a yes/no/cancel question; only Yes returns true, so No, Cancel or closing the
            // dialog all keep the rows.
            private boolean ask() {
                NotifyDescriptor nd = new NotifyDescriptor(
                    "Delete selected row(s)?",
                    "Delete selection",
                    NotifyDescriptor.YES_NO_CANCEL_OPTION,
                    NotifyDescriptor.QUESTION_MESSAGE,
                    null,
                    NotifyDescriptor.YES_OPTION
                    );
                return DialogDisplayer.getDefault().notify(nd) == NotifyDescriptor.YES_OPTION;
            }
        };

        addEditDelete(table, deleteListener, listener, callback);

    }

    public void addEditDelete(final JTable table,
                              TableButtonListener deleteListener,
                              TableButtonListener listener) {
        addEditDelete(table, deleteListener, listener, null);
    }

    public void addEditDelete(final JTable table,
                              TableButtonListener deleteListener,
                              TableButtonListener listener,
                              TableButtonCallback callback) {
        // One slot per non-null listener. For example, with both listeners there are two slots,
        // and with only a delete listener there is one.
        int numButtons = 0;
        if (deleteListener != null) {
            numButtons++;
        }
        if (listener != null) {
            numButtons++;
        }
        JButton[] buttons = new JButton[numButtons];
        boolean[] multiSelects = new boolean[numButtons];
        boolean[] drawBorders = new boolean[numButtons];

        int i = 0;
        // Edit comes before delete, so with both present the arrays are buttons [edit, delete] and
        // multiSelects [false, true]. Delete therefore keeps a multi-row selection, while edit
        // works on a single row.
        if (listener != null) {
            buttons[i] = createEditButton();
            multiSelects[i] = false;
            drawBorders[i] = false;
            i++;
        }
        if (deleteListener != null) {
            buttons[i] = createDeleteButton();
            multiSelects[i] = true;
            drawBorders[i] = false;
            i++;
        }

        // Routes each click by the button's action command. A command is only dispatched to a
        // listener whose button was created above, so a null listener is never reached.
        TableButtonListener realListener = new TableButtonListener() {
            @Override
            public void actionPerformed(TableButtonEvent event) {
                if (ACTION_DELETE.equals(event.getActionCommand())) {
                    deleteListener.actionPerformed(event);
                } else if (ACTION_EDIT.equals(event.getActionCommand())) {
                    listener.actionPerformed(event);
                }
            }
        };

        // The same callback is used for every button; a null callback gives buttons that are
        // always enabled.
        TableButtonCallback[] callbacks = new TableButtonCallback[buttons.length];
        Arrays.fill(callbacks, callback);
        
        addTableButtons(table, realListener, buttons, multiSelects, drawBorders, callbacks, null);
    }

    public JButton createEditButton() {
        return createButton(ACTION_EDIT, editIcon(), editDisabledIcon());
    }

    public JButton createDeleteButton() {
        return createButton(ACTION_DELETE, deleteIcon(), deleteDisabledIcon());
    }

    /**
     * Gives a borderless, margin-free button whose preferred, minimum and maximum size all equal
     * the icon's dimensions. The icon must therefore be loaded, or the size comes out as the
     * image's reported size.
     */
    private static JButton createButton(String actionCommand, Icon icon, Icon disabledIcon) {
        JButton btn = new JButton(icon);
        btn.setDisabledIcon(disabledIcon);
        btn.setMargin(new Insets(0, 0, 0, 0));
        btn.setBorderPainted(false);
        btn.setActionCommand(actionCommand);
        btn.setContentAreaFilled(false);

        final Dimension size = new Dimension(icon.getIconWidth(), icon.getIconHeight());
        btn.setPreferredSize(size);
        btn.setMinimumSize(size);
        btn.setMaximumSize(size);

        return btn;
    }

    /**
     * Loads the image by classpath resource path through ImageUtilities on first call and reuses
     * it afterwards.
     */
    private static Icon deleteIcon() {
        if(_deleteIcon == null) {
            _deleteIcon = new ImageIcon(ImageUtilities.loadImage("com/dalnono/elnero/util/ui/table/delete.png"));
        }
        return _deleteIcon;
    }

    private static Icon deleteDisabledIcon() {
        if(_deleteDisabledIcon == null) {
            _deleteDisabledIcon = new ImageIcon(ImageUtilities.loadImage("com/dalnono/elnero/util/ui/table/deleteDisabled.png"));
        }
        return _deleteDisabledIcon;
    }

    private static Icon editIcon() {
        if(_editIcon == null) {
            _editIcon = new ImageIcon(ImageUtilities.loadImage("com/dalnono/elnero/util/ui/table/edit.png"));
        }
        return _editIcon;
    }

    private static Icon editDisabledIcon() {
        if(_editDisabledIcon == null) {
            _editDisabledIcon = new ImageIcon(ImageUtilities.loadImage("com/dalnono/elnero/util/ui/table/editDisabled.png"));
        }
        return _editDisabledIcon;
    }
    
    public void addTableButtons(final JTable table, TableButtonListener listener, JButton[] buttons, boolean[] multiSelects, 
                                boolean[] drawBorders, ButtonNameProvider nameProvider){
        // An array of nulls means every button gets the default, always-enabled callback.
        addTableButtons(table, listener, buttons, multiSelects, drawBorders, new TableButtonCallback[buttons.length], nameProvider);
    }
    
    public void addTableButtons(final JTable table, 
                                TableButtonListener listener, 
                                JButton[] buttons, 
                                boolean[] multiSelects, 
                                boolean[] drawBorders,
                                TableButtonCallback[] callbacks,
                                ButtonNameProvider nameProvider){
        TableModel originalTableModel = table.getModel();
        // The decorator keeps the original model as its delegate and receives the buttons' action
        // commands in button order.
        TableModel buttonGridModel = 
            new TableModelDecorator(originalTableModel, getActions(buttons));
        // The model is replaced before sizing, so the button columns must already exist in the
        // column model when sizeColumnsToButtons runs. This relies on the table recreating its
        // columns from the new model.
        table.setModel(buttonGridModel);
        
        TableButtonCellEditor renderAndEdit = new TableButtonCellEditor(listener, buttons, multiSelects, drawBorders, callbacks, nameProvider);
        
        // JTable picks renderers and editors by column class, so this one object serves every
        // column whose class is ModelDecorator.ActionDecorator.
        table.setDefaultRenderer(ModelDecorator.ActionDecorator.class, renderAndEdit);
        table.setDefaultEditor(ModelDecorator.ActionDecorator.class, renderAndEdit);
        
        sizeColumnsToButtons(table, buttons);
    }

    private void sizeColumnsToButtons(final JTable table, JButton[] buttons) {
        TableColumnModel cm = table.getColumnModel();
        // Assumes the button columns are the last ones. For example, 3 data columns plus 2 buttons
        // give 5 columns, ai = 3, and columns 3 and 4 are sized.
        int ai = cm.getColumnCount() - buttons.length;
        for(int i = 0; i < buttons.length; i++){
            TableColumn buttonColumn = cm.getColumn(ai + i);
            HeaderRenderer renderer = new HeaderRenderer();
            buttonColumn.setHeaderRenderer(renderer);
            // Two pixels wider than the button. With min and max width equal and resizing off, the
            // column stays fixed; a button 16 wide gives a column of 18.
            int columnWidth = buttons[i].getPreferredSize().width + 2;
            buttonColumn.setResizable(false);
            buttonColumn.setMaxWidth(columnWidth);
            buttonColumn.setMinWidth(columnWidth);
        }
    }
    
    /**
     * Registers only the renderer and editor. The Outline's model must already carry the action
     * columns, for example from createDecoratedOutlineModel. No column sizing, callbacks or name
     * provider are applied here.
     */
    public void addTableButtons(final Outline outline, TableButtonListener listener, 
            JButton[] buttons, 
            boolean[] multiSelects,
            boolean[] drawBorders){
        
        TableButtonCellEditor renderAndEdit = new TableButtonCellEditor(listener, buttons, multiSelects, drawBorders);
        outline.setDefaultRenderer(ModelDecorator.ActionDecorator.class, renderAndEdit);
        outline.setDefaultEditor(ModelDecorator.ActionDecorator.class, renderAndEdit);
    }
    
    public OutlineModel createDecoratedOutlineModel(final TreeModel mdl, 
            RowModel rowModel, 
            boolean largeModel, 
            String nodesColumnLabel,
            JButton[] buttons){
        RowModel buttonGridModel = 
            new RowModelDecorator(rowModel, getActions(buttons));
        OutlineModel outlineModel = DefaultOutlineModel.createOutlineModel(
            mdl, buttonGridModel, largeModel, nodesColumnLabel);
        return outlineModel;
    }
    
    public void addTableButtons(final Outline outline, final TreeModel mdl, 
            RowModel rowModel, 
            boolean largeModel, 
            String nodesColumnLabel,
            TableButtonListener listener, 
            JButton[] buttons, 
            boolean[] multiSelects,
            boolean[] drawBorders){
        // Sets the decorated model before registering the renderer and editor, so the action
        // columns are present when the buttons are wired.
        outline.setModel(createDecoratedOutlineModel(mdl, rowModel, largeModel, nodesColumnLabel, buttons));
        addTableButtons(outline, listener, buttons, multiSelects, drawBorders);
    }
    
    /**
     * Collects each button's action command in array order; these strings become the cell values
     * and the keys the editor uses to find a button.
     */
    private String[] getActions(JButton[] buttons){
        String[] result = new String[buttons.length];
        for(int i = 0; i < buttons.length; i++){
            result[i] = buttons[i].getActionCommand();
        }
        return result;
    }
    
    /**
     * Header renderer for button columns: it matches the table header's look but always shows an
     * empty title.
     */
    class HeaderRenderer extends DefaultTableCellRenderer {
        
        /** Creates a new instance of HeaderRenderer */
        public HeaderRenderer() {
            setHorizontalAlignment(CENTER);
            setOpaque(true);
        }
        
        @Override
        public void updateUI() {
            super.updateUI();
        }
        
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
        boolean hasFocus, int row, int column) {
            
            // With no table or no header, the colours, font and orientation fall back to the
            // UIManager table-header defaults.
            JTableHeader header = (table != null ? table.getTableHeader() : null);
            if( header != null ) {
                setEnabled(header.isEnabled());
                setComponentOrientation(header.getComponentOrientation());
                setForeground(header.getForeground());
                setBackground(header.getBackground());
                setFont(header.getFont());
            } else {
                setEnabled(true);
                setComponentOrientation(ComponentOrientation.UNKNOWN);
                setForeground(UIManager.getColor("TableHeader.foreground"));
                setBackground(UIManager.getColor("TableHeader.background"));
                setFont(UIManager.getFont("TableHeader.font"));
            }
            
            // The header value passed in is ignored.
            setValue("");
            return this;
        }
    }
}
