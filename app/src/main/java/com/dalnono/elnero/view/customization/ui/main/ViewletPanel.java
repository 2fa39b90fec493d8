/*
 * A Swing panel for editing a view's viewlets in an upper table and the bindings of the selected
 * viewlet in a lower table. Selecting a viewlet reloads the binding table, picks which card the
 * lower area shows and enables or disables the buttons. Selecting bindings in turn decides the up,
 * down, copy and paste buttons. Copy keeps the selected bindings in `_copiedBindings`, and paste
 * appends clones of them to whichever viewlet is selected at that moment. A read-only viewlet
 * blocks adding, reordering, pasting and deleting, but its bindings can still be copied and
 * viewed. The constructor must build the widgets before it installs the models, and then sync the
 * state once.
 */
package com.dalnono.elnero.view.customization.ui.main;

import com.dalnono.elnero.imgfactory.icons.IconSelector;
import com.dalnono.elnero.imgfactoryapi.IconRegistry;
import com.dalnono.elnero.imgfactoryapi.RegistryIcon;
import com.dalnono.elnero.imgfactoryapi.VirtualIcon;
import com.dalnono.elnero.util.IconSize;
import com.dalnono.elnero.util.ui.ListUtil;
import com.dalnono.elnero.util.ui.dialog.EditDialogDescriptor;
import com.dalnono.elnero.util.ui.laf.ElneroLAF;
import com.dalnono.elnero.util.ui.table.EditableTableDecorator;
import com.dalnono.elnero.util.ui.table.ImageTableCellRenderer;
import com.dalnono.elnero.util.ui.table.PaddedTableCellRenderer;
import com.dalnono.elnero.util.ui.table.TableButtonCallback;
import com.dalnono.elnero.util.ui.table.TableButtonEvent;
import com.dalnono.elnero.util.ui.table.TableButtonListener;
import com.dalnono.elnero.view.customization.api.Binding;
import com.dalnono.elnero.view.customization.api.CustomizableRegistry;
import com.dalnono.elnero.view.customization.api.CustomizableView;
import com.dalnono.elnero.view.customization.api.Viewlet;
import com.dalnono.elnero.view.customization.ui.binding.BindingController;
import com.dalnono.elnero.view.customization.ui.binding.BindingImpl;
import com.dalnono.elnero.view.customization.ui.binding.BindingTableModel;
import com.dalnono.elnero.view.customization.ui.script.BindingScriptImpl;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import org.netbeans.swing.etable.ETable;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;

@SuppressWarnings({"unchecked", "rawtypes"})
public class ViewletPanel extends javax.swing.JPanel {
    // Static, so every panel reads the same look-and-feel defaults; the colours and font below are
    // still looked up per instance.
    private static final UIDefaults LAF = ElneroLAF.getLookAndFeelDefaults();
    private final Color gridColor =
            LAF.getColor("viewlet-manager-grid-color");
    private final Color panelBackground3 =
            LAF.getColor("viewlet-manager-panel-bg3");
    private final Color bindingTableReadonlyColor =
            LAF.getColor("viewlet-manager-binding-table-readonly");
    // The normal foreground of a plain JTable, used to restore the binding table's text colour
    // after it has shown a read-only viewlet.
    private final Color bindingTableReadWriteColor =
            new JTable().getForeground();
    private final Color borderColor =
            LAF.getColor("7-border-color");
    private final Font labelFont =
            LAF.getFont("Label.font");

    // Card names; these must match the names used when the cards are added in initComponents and
    // chosen in updateBindingsCardLayout.
    private static final String CARD_SHOW_BINDINGS = "ShowBindingsCard";
    private static final String CARD_SELECT_VIEWLET = "SelectViewletCard";
    private static final String CARD_NO_BINDINGS = "NoBindingsCard";

    // Its customizable view ID decides which customizables the binding dialog offers.
    private final CustomizableView _view;
    private BindingTableModel _bindingTableModel;
    private ViewletTableModel _viewletTableModel;
    // Set only by the copy action and never cleared, so one copy can be pasted many times and into
    // different viewlets; each paste makes fresh clones.
    private List<Binding> _copiedBindings;

    /**
     * Creates new form ViewletPanel
     */
    public ViewletPanel(CustomizableView view) {
        _view = view;
        // Must run first, because the table and button fields used by the init methods below are
        // created here.
        initComponents();
	
        initViewletTable();
        initBindingTable();
	
        initKeyboardShortcuts();
        
        // Syncs the initial state: nothing is selected yet, so the select-viewlet card shows and
        // the viewlet-dependent buttons are disabled.
        onSelectedViewletChanged();
    }
    
    // Replaces the placeholder model and configures the viewlet table; the column indexes 0 to 5
    // assume the model has at least six columns.
    private void initViewletTable() {
        _viewletTableModel = new ViewletTableModel();
        _viewletTable.setModel(_viewletTableModel);
        
        EditableTableDecorator decorator = new EditableTableDecorator();
        // Only a delete action is wired here (the edit listener is null); the callback enables the
        // delete button per row.
        decorator.addEditDelete(_viewletTable, new ViewletTableDeleteButtonListener(), null, new ViewletTableDeleteButtonCallback());
        	
        _viewletTable.setDefaultRenderer(Image.class, new ImageTableCellRenderer());
        _viewletTable.setDefaultRenderer(String.class, new PaddedTableCellRenderer());
        TableColumnModel columnModel = _viewletTable.getColumnModel();
        // Column 5 is drawn as a centred checkbox, so its values must be Booleans.
        columnModel.getColumn(5).setCellRenderer(new DisabledCheckboxRenderer());
        columnModel.getColumn(0).setPreferredWidth(20);
        columnModel.getColumn(0).setMaxWidth(20);
        columnModel.getColumn(1).setPreferredWidth(300);
        columnModel.getColumn(2).setPreferredWidth(50);
        columnModel.getColumn(3).setPreferredWidth(70);
        columnModel.getColumn(4).setPreferredWidth(60);
        columnModel.getColumn(5).setPreferredWidth(70);
        
        // Turned off only after setModel has built the columns, so later structure changes in the
        // model keep the renderers and widths set above.
        _viewletTable.setAutoCreateColumnsFromModel(false);
        // Single selection, because getSelectedViewlet reads only one selected row.
        _viewletTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _viewletTable.getSelectionModel().addListSelectionListener(new ViewletTableSelectionListener());
    }

    // Installs the binding model, edit and delete buttons, renderer, widths and selection
    // listener; the same column-model rule as for the viewlet table applies to columns 0 to 2.
    private void initBindingTable() {
        _bindingTableModel = new BindingTableModel();
        _bindingTable.setModel(_bindingTableModel);
        
        EditableTableDecorator decorator = new EditableTableDecorator();
        TableButtonListener deleteListener = new BindingTableDeleteListener();
        TableButtonListener editListener = new BindingTableEditListener();
        // Both edit and delete are wired here; the callback gates only delete on whether the
        // viewlet is writable.
        decorator.addEditDelete(_bindingTable, deleteListener, editListener, new BindingTableButtonCallback());
       
        _bindingTable.setDefaultRenderer(String.class, new ViewletPaddedTableCellRenderer());
        _bindingTable.setAutoCreateColumnsFromModel(false);
        TableColumnModel columnModel = _bindingTable.getColumnModel();
        columnModel.getColumn(0).setPreferredWidth(50);
        columnModel.getColumn(0).setMaxWidth(50);
        columnModel.getColumn(1).setPreferredWidth(100);
        columnModel.getColumn(2).setPreferredWidth(400);
        
        _bindingTable.getSelectionModel().addListSelectionListener(new BindingTableSelectionListener());
    }
  
    // Ctrl+C and Ctrl+V are registered on the panel for the whole focused window and again on each
    // table, so the keystrokes reach ClipboardListener even while a table has focus. Delete is
    // bound only per table, so it acts on whichever table holds focus.
    private void initKeyboardShortcuts() {
	KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK, false);
	KeyStroke paste = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK, false);
	ClipboardListener clipboardListener = new ClipboardListener();
        registerKeyboardAction(clipboardListener, "Copy", copy, WHEN_IN_FOCUSED_WINDOW);
        registerKeyboardAction(clipboardListener, "Paste", paste, WHEN_IN_FOCUSED_WINDOW);
	_viewletTable.registerKeyboardAction(clipboardListener, "Copy", copy, WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	_viewletTable.registerKeyboardAction(clipboardListener, "Paste", paste, WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	_bindingTable.registerKeyboardAction(clipboardListener, "Copy", copy, WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	_bindingTable.registerKeyboardAction(clipboardListener, "Paste", paste, WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	
	KeyStroke delete = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false);
	_viewletTable.registerKeyboardAction(new ViewletDeleteKeyListener(), "Delete", delete, WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	_bindingTable.registerKeyboardAction(new BindingDeleteKeyListener(), "Delete", delete, WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }
    
    // Sorts a new list copy by the viewlets' natural ordering, so the caller's collection is not
    // reordered.
    public void setViewlets(Collection<Viewlet> viewlets) {
        List<Viewlet> list = new ArrayList(viewlets);
        Collections.sort(list);
        _viewletTableModel.setRows(list);
    }
    
    // The new-viewlet and delete actions change this list and then pass it back through
    // setViewlets to be sorted again.
    public List<Viewlet> getViewlets() {
        return _viewletTableModel.getRows();
    }    
    
    // Null is accepted, as deleteSelectedViewlet passes it to clear the active viewlet; the row
    // then stays -1 and is passed to the selection model unchanged.
    public void setActiveViewlet(Viewlet viewlet) {
        _viewletTableModel.setActive(viewlet);
        
        int row = _viewletTableModel.getRows().indexOf(viewlet);
        if(row != -1) {
            // The table may be sorted, so the model row is mapped to its view row.
            row = _viewletTable.convertRowIndexToView(row);
        }
        // Selecting the row fires ViewletTableSelectionListener, which reloads the bindings for
        // this viewlet.
        _viewletTable.getSelectionModel().setSelectionInterval(row, row);
    }
    
    public Viewlet getActiveViewlet() {
        return _viewletTableModel.getActive();
    }
    
    // Maps the selected view row back to a model row because the ETable may be sorted; returns
    // null when no row is selected.
    public Viewlet getSelectedViewlet() {
        int selectedRow = _viewletTable.getSelectedRow();
        Viewlet viewlet = null;
        if(selectedRow != -1) {
            int row = _viewletTable.convertRowIndexToModel(selectedRow);
            viewlet = _viewletTableModel.getRow(row);
        }
        return viewlet;
    }

    // Always returns a list, empty when nothing is selected; its order follows the view order of
    // the selected rows, and each entry is looked up through its model index.
    private List<Binding> getSelectedBindings() {
        List<Binding> selectedBindings = new ArrayList<>();
        int[] selectedRows = _bindingTable.getSelectedRows();
        for (int row : selectedRows) {
            selectedBindings.add(_bindingTableModel.getRow(_bindingTable.convertRowIndexToModel(row)));
        }
        return selectedBindings;
    }

    // Central refresh for a viewlet selection change. It loads the rows only when a viewlet is
    // selected; with no selection the old rows stay in the model but are hidden behind the
    // select-viewlet card.
    private void onSelectedViewletChanged() {
        Viewlet selected = getSelectedViewlet();
        if(selected != null) {
            _bindingTableModel.setRows(selected.getBindings());
            boolean readOnly = selected.isReadOnly();
            // A read-only viewlet's bindings use the read-only colour, for both normal and
            // selected rows.
            Color fg = readOnly ? this.bindingTableReadonlyColor : this.bindingTableReadWriteColor;
            _bindingTable.setForeground(fg);
            _bindingTable.putClientProperty("selectionForeground", fg);
        }
        
        updateBindingsCardLayout();
        _changeIconButton.setEnabled(selected != null);
        // The add button needs a writable viewlet, while change icon works on read-only viewlets
        // too.
        _addBindingButton.setEnabled(selected != null && !selected.isReadOnly());
        // The rows may have changed, so the binding-dependent buttons are recomputed as well.
        onSelectedBindingsChanged();
    }
    
    // Skips events while the selection is still adjusting; setSelection relies on this so the
    // buttons are recomputed only once, after it finishes.
    private void onSelectedBindingsChanged() {
        if(_bindingTable.getSelectionModel().getValueIsAdjusting()) {
            return;
        }
        
        boolean canUp;
        boolean canDown;
        
        Viewlet viewlet = getSelectedViewlet();
        if(viewlet == null || viewlet.isReadOnly()) {
            canUp = false;
            canDown = false;
        }
        else {
            int selectedRowCount = _bindingTable.getSelectedRowCount();
            // With one row the position decides: for example, model row 0 of 3 gives up disabled
            // and down enabled, and row 2 of 3 gives the reverse.
            if(selectedRowCount == 1) {
                int row = _bindingTable.convertRowIndexToModel(_bindingTable.getSelectedRow());
                canUp = row != 0;
                canDown = row != _bindingTableModel.getRowCount() - 1;
            }
            else {
                // With several rows both directions are enabled whenever anything is selected, and
                // ListUtil deals with the edges; zero rows disables both.
                canUp = selectedRowCount > 0;
                canDown = canUp;
            }
        }
        _upButton.setEnabled(canUp);
        _downButton.setEnabled(canDown);
        updateClipboardButtons();
    }

    // Example: a selected viewlet with an empty binding list shows the no-bindings card, and
    // adding its first binding switches it to the table card.
    private void updateBindingsCardLayout() {
        CardLayout layout = (CardLayout)_bindingsCardPanel.getLayout();
        String card;
        Viewlet selected = getSelectedViewlet();
        if(selected == null) {
            card = CARD_SELECT_VIEWLET;
        }
        else if(selected.getBindings().isEmpty()) {
            card = CARD_NO_BINDINGS;
        }
        else {
            card = CARD_SHOW_BINDINGS;
        }
        layout.show(_bindingsCardPanel, card);
    }
    
    // Opens a modal dialog on the binding; only when OK is pressed does controller.update write
    // the edits back, and its result is returned. Cancel returns false without calling update.
    private boolean addOrEditBinding(Binding binding, String title, boolean readonly) {
        // Raw list from the registry, looked up by this view's customizable ID.
        List customizables = CustomizableRegistry.getDefault().get(_view.getCustomizableViewID());
        BindingController controller = new BindingController(binding, customizables, readonly);
        NotifyDescriptor nd = new EditDialogDescriptor(title, controller);
        if (DialogDescriptor.OK_OPTION.equals(DialogDisplayer.getDefault().notify(nd))) {
            return controller.update(binding);
        }

        return false;
    }
    
    // Copy needs only a selection, even in a read-only viewlet; paste also needs a non-empty
    // clipboard and a writable target viewlet.
    private void updateClipboardButtons() {
        Viewlet selectedViewlet = getSelectedViewlet();
        List<Binding> selectedBindings = getSelectedBindings();
        _copyButton.setEnabled(selectedBindings != null && !selectedBindings.isEmpty());
        _pasteButton.setEnabled(_copiedBindings != null && !_copiedBindings.isEmpty() && selectedViewlet != null && !selectedViewlet.isReadOnly());
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {

        jSplitPane1 = new JSplitPane();
        jPanel1 = new JPanel();
        jScrollPane2 = new JScrollPane();
        _viewletTable = new ETable();
        jPanel5 = new JPanel();
        jPanel8 = new JPanel();
        jLabel1 = new JLabel();
        jPanel3 = new JPanel();
        _newViewletButton = new JButton();
        _changeIconButton = new JButton();
        jPanel4 = new JPanel();
        jPanel6 = new JPanel();
        jPanel7 = new JPanel();
        jLabel2 = new JLabel();
        jPanel2 = new JPanel();
        _addBindingButton = new JButton();
        _upButton = new JButton();
        _downButton = new JButton();
        _copyButton = new JButton();
        _pasteButton = new JButton();
        _bindingsCardPanel = new JPanel();
        jScrollPane1 = new JScrollPane();
        _bindingTable = new ETable();
        jPanel10 = new JPanel();
        jLabel3 = new JLabel();
        jPanel11 = new JPanel();
        jLabel4 = new JLabel();

        setPreferredSize(new Dimension(600, 500));
        setLayout(new BorderLayout());

        // The divider starts 280 pixels down, and a resize weight of 0.5 shares any extra height
        // equally between the two tables.
        jSplitPane1.setDividerLocation(280);
        jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
        jSplitPane1.setResizeWeight(0.5);

        jPanel1.setLayout(new BorderLayout());

        // Placeholder model, replaced in initViewletTable.
        _viewletTable.setModel(new DefaultTableModel(new Object[][] {{null, null, null, null}, {null, null, null, null}, {null, null, null, null}, {null, null, null, null}},
                new String [] {"Title 1", "Title 2", "Title 3", "Title 4"}));
        _viewletTable.setFillsViewportHeight(true);
        _viewletTable.setGridColor(this.gridColor);
        jScrollPane2.setViewportView(_viewletTable);

        jPanel1.add(jScrollPane2, "Center");

        jPanel5.setLayout(new BorderLayout());

        jPanel8.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, this.borderColor));
        jPanel8.setLayout(new FlowLayout(FlowLayout.CENTER, 2, 3));

        jLabel1.setFont(new Font(this.labelFont.getFamily(), Font.BOLD, this.labelFont.getSize()+1));
        jLabel1.setText(NbBundle.getMessage(ViewletPanel.class, "ViewletPanel.jLabel1.text")); // NOI18N
        jPanel8.add(jLabel1);

        jPanel5.add(jPanel8, "North");

        jPanel3.setLayout(new GridBagLayout());

        _newViewletButton.setText(NbBundle.getMessage(ViewletPanel.class, "ViewletPanel._newViewletButton.text")); // NOI18N
        _newViewletButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                _newViewletButtonActionPerformed(evt);
            }
        });
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 6, 6, 6);
        jPanel3.add(_newViewletButton, gridBagConstraints);

        _changeIconButton.setText(NbBundle.getMessage(ViewletPanel.class, "ViewletPanel._changeIconButton.text")); // NOI18N
        _changeIconButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                _changeIconButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        // weightx of 1.0 lets this cell take the spare width, which pushes the change icon button
        // to the right edge.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(6, 0, 6, 6);
        jPanel3.add(_changeIconButton, gridBagConstraints);

        jPanel5.add(jPanel3, "Center");

        jPanel1.add(jPanel5, "North");

        jSplitPane1.setTopComponent(jPanel1);

        jPanel4.setLayout(new BorderLayout());

        jPanel6.setLayout(new BorderLayout());

        jPanel7.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, this.borderColor));
        jPanel7.setLayout(new FlowLayout(FlowLayout.CENTER, 3, 3));

        jLabel2.setFont(new Font(this.labelFont.getFamily(), Font.BOLD, this.labelFont.getSize()+1));
        jLabel2.setText(NbBundle.getMessage(ViewletPanel.class, "ViewletPanel.jLabel2.text")); // NOI18N
        jPanel7.add(jLabel2);

        jPanel6.add(jPanel7, "North");

        jPanel2.setLayout(new GridBagLayout());

        _addBindingButton.setIcon(new ImageIcon(getClass().getResource("/com/dalnono/elnero/view/customization/ui/resources/Add.png")  // NOI18N
));
        _addBindingButton.setText(NbBundle.getMessage(ViewletPanel.class, "ViewletPanel._addBindingButton.text")); // NOI18N
        _addBindingButton.setToolTipText(NbBundle.getMessage(ViewletPanel.class, "ViewletPanel._addBindingButton.toolTipText")); // NOI18N
        _addBindingButton.setFocusPainted(false);
        _addBindingButton.setMargin(new Insets(2, 5, 2, 5));
        _addBindingButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                _addBindingButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(6, 6, 6, 6);
        jPanel2.add(_addBindingButton, gridBagConstraints);

        _upButton.setIcon(new ImageIcon(getClass().getResource("/com/dalnono/elnero/view/customization/ui/resources/Up.png")  // NOI18N
));
        _upButton.setText(NbBundle.getMessage(ViewletPanel.class, "ViewletPanel._upButton.text")); // NOI18N
        _upButton.setToolTipText(NbBundle.getMessage(ViewletPanel.class, "ViewletPanel._upButton.toolTipText")); // NOI18N
        _upButton.setFocusPainted(false);
        _upButton.setMargin(new Insets(2, 5, 2, 5));
        _upButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                _upButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 6, 6, 6);
        jPanel2.add(_upButton, gridBagConstraints);

        _downButton.setIcon(new ImageIcon(getClass().getResource("/com/dalnono/elnero/view/customization/ui/resources/Down.png")  // NOI18N
));
        _downButton.setText(NbBundle.getMessage(ViewletPanel.class, "ViewletPanel._downButton.text")); // NOI18N
        _downButton.setToolTipText(NbBundle.getMessage(ViewletPanel.class, "ViewletPanel._downButton.toolTipText")); // NOI18N
        _downButton.setFocusPainted(false);
        _downButton.setMargin(new Insets(2, 5, 2, 5));
        _downButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                _downButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 6, 6, 6);
        jPanel2.add(_downButton, gridBagConstraints);

        _copyButton.setIcon(new ImageIcon(getClass().getResource("/com/dalnono/elnero/view/customization/ui/resources/Copy.png")  // NOI18N
));
        _copyButton.setText(NbBundle.getMessage(ViewletPanel.class, "ViewletPanel._copyButton.text_1")); // NOI18N
        _copyButton.setToolTipText(NbBundle.getMessage(ViewletPanel.class, "ViewletPanel._copyButton.toolTipText")); // NOI18N
        _copyButton.setFocusPainted(false);
        _copyButton.setMargin(new Insets(2, 5, 2, 5));
        _copyButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                _copyButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 6, 6, 6);
        jPanel2.add(_copyButton, gridBagConstraints);

        _pasteButton.setIcon(new ImageIcon(getClass().getResource("/com/dalnono/elnero/view/customization/ui/resources/Paste.png")  // NOI18N
));
        _pasteButton.setText(NbBundle.getMessage(ViewletPanel.class, "ViewletPanel._pasteButton.text")); // NOI18N
        _pasteButton.setToolTipText(NbBundle.getMessage(ViewletPanel.class, "ViewletPanel._pasteButton.toolTipText")); // NOI18N
        _pasteButton.setFocusPainted(false);
        _pasteButton.setMargin(new Insets(2, 5, 2, 5));
        _pasteButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                _pasteButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        // weighty of 1.0 on the last button in the column takes the spare height, so the buttons
        // stay packed at the top.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 6, 6, 6);
        jPanel2.add(_pasteButton, gridBagConstraints);

        jPanel6.add(jPanel2, "West");

        _bindingsCardPanel.setLayout(new CardLayout());

        jScrollPane1.setBorder(null);

        _bindingTable.setModel(new DefaultTableModel(new Object[][] {{null, null, null, null}, {null, null, null, null}, {null, null, null, null}, {null, null, null, null}},
                new String [] {"Title 1", "Title 2", "Title 3", "Title 4"}));
        _bindingTable.setFillsViewportHeight(true);
        _bindingTable.setPreferredScrollableViewportSize(new Dimension(250, 300));
        jScrollPane1.setViewportView(_bindingTable);

        // The cards are added under the same constants that updateBindingsCardLayout later shows.
        _bindingsCardPanel.add(jScrollPane1, CARD_SHOW_BINDINGS);

        jPanel10.setBackground(this.panelBackground3);
        jPanel10.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, this.gridColor));
        jPanel10.setLayout(new BorderLayout());

        jLabel3.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel3.setText(NbBundle.getMessage(ViewletPanel.class, "ViewletPanel.jLabel3.text")); // NOI18N
        jPanel10.add(jLabel3, "Center");

        _bindingsCardPanel.add(jPanel10, CARD_SELECT_VIEWLET);

        jPanel11.setBackground(this.panelBackground3);
        jPanel11.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, this.gridColor));
        jPanel11.setLayout(new BorderLayout());

        jLabel4.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel4.setText(NbBundle.getMessage(ViewletPanel.class, "ViewletPanel.jLabel4.text")); // NOI18N
        jPanel11.add(jLabel4, "Center");

        _bindingsCardPanel.add(jPanel11, CARD_NO_BINDINGS);

        jPanel6.add(_bindingsCardPanel, "Center");

        jPanel4.add(jPanel6, "Center");

        jSplitPane1.setBottomComponent(jPanel4);

        add(jSplitPane1, "Center");

    }// </editor-fold>//GEN-END:initComponents

    // Starts a new binding with a JavaScript script and opens the dialog in editable mode. The
    // binding is appended only if the dialog is accepted and update succeeds. The button is
    // enabled only for a writable selected viewlet, so the selected viewlet is not null here.
    private void _addBindingButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event__addBindingButtonActionPerformed
    {//GEN-HEADEREND:event__addBindingButtonActionPerformed
        Binding binding = new BindingImpl();
        binding.setScript(new BindingScriptImpl("JavaScript"));
        
        if(addOrEditBinding(binding, "Add Binding", false)) {
            Viewlet selected = getSelectedViewlet();
            selected.getBindings().add(binding);
            // Reloads the rows and switches the card, for example from no-bindings to the table
            // after the first binding.
            onSelectedViewletChanged();
        }
    }//GEN-LAST:event__addBindingButtonActionPerformed

    // Moves the selected bindings up inside the viewlet's own list. It then refreshes the table
    // and selects the same binding objects again, because a full data change clears the JTable
    // selection.
    private void _upButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event__upButtonActionPerformed
    {//GEN-HEADEREND:event__upButtonActionPerformed
        List<Binding> bindings = getSelectedViewlet().getBindings();
        List<Binding> selectedBindings = getSelectedBindings();

        ListUtil.moveSelectedUp(bindings, selectedBindings);
        _bindingTableModel.fireTableDataChanged();
        setSelection(selectedBindings);
    }//GEN-LAST:event__upButtonActionPerformed

    // Mirror of the up action, moving the selected bindings toward the end of the list.
    private void _downButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event__downButtonActionPerformed
    {//GEN-HEADEREND:event__downButtonActionPerformed
        List<Binding> bindings = getSelectedViewlet().getBindings();
        List<Binding> selectedBindings = getSelectedBindings();

        ListUtil.moveSelectedDown(bindings, selectedBindings);
        _bindingTableModel.fireTableDataChanged();
        setSelection(selectedBindings);
    }//GEN-LAST:event__downButtonActionPerformed

    // Asks for a name, appends a new viewlet, sorts the list again through setViewlets, and then
    // marks the new viewlet active. Selecting its row loads its empty binding list, so the
    // no-bindings card appears.
    private void _newViewletButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event__newViewletButtonActionPerformed
    {//GEN-HEADEREND:event__newViewletButtonActionPerformed
        List<Viewlet> viewlets = _viewletTableModel.getRows();
        NewViewletController controller = new NewViewletController(viewlets);
        NotifyDescriptor nd = new EditDialogDescriptor("Viewlet Name", controller);
        if (DialogDescriptor.OK_OPTION.equals(DialogDisplayer.getDefault().notify(nd))) {
            String viewletName = controller.getViewletName();
            Viewlet viewlet = new ViewletImpl(viewletName);
            viewlets.add(viewlet);
            setViewlets(viewlets);
            setActiveViewlet(viewlet);
        }
    }//GEN-LAST:event__newViewletButtonActionPerformed

    // Keeps the current selection as the clipboard and recomputes paste, which can now become
    // enabled.
    private void _copyButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event__copyButtonActionPerformed
    {//GEN-HEADEREND:event__copyButtonActionPerformed
        _copiedBindings = getSelectedBindings();
        updateClipboardButtons();
    }//GEN-LAST:event__copyButtonActionPerformed

    // Appends a clone of each copied binding to the end of the selected viewlet and then selects
    // just the new clones. The keyboard path checks the paste button's state first, so a writable
    // viewlet is selected whenever this runs.
    private void _pasteButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event__pasteButtonActionPerformed
    {//GEN-HEADEREND:event__pasteButtonActionPerformed
        if (_copiedBindings != null) {
            try {
                Viewlet selected = getSelectedViewlet();
                List<Binding> newBindings = new ArrayList<>();
                for (Binding binding : _copiedBindings) {
                    Binding newBinding = (Binding) binding.clone();
                    newBindings.add(newBinding);
                    selected.getBindings().add(newBinding);
                }
                _bindingTableModel.fireTableDataChanged();
                setSelection(newBindings);
                updateBindingsCardLayout();
            } catch (CloneNotSupportedException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }//GEN-LAST:event__pasteButtonActionPerformed

    // Parses the stored icon string and looks it up in the icon registry. If found, the selector
    // opens with that icon; otherwise the name-based overload is used. A null result leaves the
    // viewlet unchanged; otherwise the new icon is stored as its virtual-icon string and only that
    // row is repainted.
    private void _changeIconButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event__changeIconButtonActionPerformed
    {//GEN-HEADEREND:event__changeIconButtonActionPerformed
        Viewlet viewlet = getSelectedViewlet();
        if (viewlet != null) {
            String iconResource = viewlet.getIcon();
            RegistryIcon icon = VirtualIcon.parse(iconResource).flatMap(IconRegistry.getDefault()::findRegistryIcon).orElse(null);
            if (icon != null)
                icon = IconSelector.getDefault().getIcon(IconSize.TINY, icon);
            else
                icon = IconSelector.getDefault().getIcon(IconSize.TINY, "Viewlets");
            
            if (icon != null) {
                viewlet.setIcon(icon.toVirualIcon().toString());
                int row = _viewletTable.convertRowIndexToModel(_viewletTable.getSelectedRow());
                _viewletTableModel.fireTableRowsUpdated(row, row);
            }
        }
    }//GEN-LAST:event__changeIconButtonActionPerformed

    // Rebuilds the binding selection from objects, matched with contains (that is, equals),
    // mapping each model row to its view row. The adjusting flag makes the listener recompute the
    // buttons only once, when the flag is cleared.
    private void setSelection(List<Binding> selectedBindings) {
        ListSelectionModel selectionModel = _bindingTable.getSelectionModel();
        selectionModel.setValueIsAdjusting(true);
        selectionModel.clearSelection();
        for (int i = 0; i < _bindingTable.getRowCount(); i++) {
            if (selectedBindings.contains(_bindingTableModel.getRow(i))) {
                int row = _bindingTable.convertRowIndexToView(i);
                selectionModel.addSelectionInterval(row, row);
            }
        }
        selectionModel.setValueIsAdjusting(false);
    }

    // Deletes only a writable selected viewlet, after an OK/Cancel confirmation. If it is the
    // active viewlet, the active one is cleared first, and then the list is sorted again without
    // it.
    private void deleteSelectedViewlet() {
        Viewlet selected = getSelectedViewlet();
        if(selected != null && !selected.isReadOnly()) {
            String message = "Are you sure you want to delete the selected viewlet?";
            NotifyDescriptor.Confirmation nd = 
                    new NotifyDescriptor.Confirmation(message, "Delete Viewlet", NotifyDescriptor.OK_CANCEL_OPTION);
            if(DialogDisplayer.getDefault().notify(nd) == NotifyDescriptor.OK_OPTION) {
                if(selected.equals(getActiveViewlet())) {
                    setActiveViewlet(null);
                }
                List<Viewlet> viewlets = getViewlets();
                viewlets.remove(selected);
                setViewlets(viewlets);
            }
        }
    }

    // Example message: three selected rows give "delete these 3 selected bindings", while one row
    // uses the singular text. The selection is read again after the dialog, and each binding is
    // removed from the viewlet's own list by equals.
    private void deleteSelectedBindings() {
        Viewlet viewlet = getSelectedViewlet();
        if(viewlet == null || viewlet.isReadOnly()) {
            return;
        }
        List<Binding> bindings = getSelectedBindings();
        if(bindings != null && !bindings.isEmpty()) {
            String message;
            if(bindings.size() > 1) {
                message = "Are you sure you want to delete these " + bindings.size() + " selected bindings?";
            }
            else {
                message = "Are you sure you want to delete the selected binding?";
            }
            
            NotifyDescriptor.Confirmation nd = 
                    new NotifyDescriptor.Confirmation(message, "Delete Binding", NotifyDescriptor.OK_CANCEL_OPTION);
            if(DialogDisplayer.getDefault().notify(nd) == NotifyDescriptor.OK_OPTION) {
                bindings = getSelectedBindings();
                for (Binding binding : bindings) {
                    getSelectedViewlet().getBindings().remove(binding);
                }
                // A full data change clears the table selection and lets the card switch to
                // no-bindings when the list becomes empty.
                _bindingTableModel.fireTableDataChanged();
                updateBindingsCardLayout();
            }            
        }
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton _addBindingButton;
    private ETable _bindingTable;
    private JPanel _bindingsCardPanel;
    private JButton _changeIconButton;
    private JButton _copyButton;
    private JButton _downButton;
    private JButton _newViewletButton;
    private JButton _pasteButton;
    private JButton _upButton;
    private ETable _viewletTable;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JPanel jPanel1;
    private JPanel jPanel10;
    private JPanel jPanel11;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JPanel jPanel7;
    private JPanel jPanel8;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JSplitPane jSplitPane1;
    // End of variables declaration//GEN-END:variables

    private class BindingTableButtonCallback implements TableButtonCallback {
        /**
         * Only delete depends on the viewlet being writable; edit stays enabled so read-only
         * bindings can still be opened for viewing.
         */
        @Override
        public boolean isButtonEnabled(JTable table, String action, int row) {
            if("delete".equals(action)) {
                Viewlet viewlet = getSelectedViewlet();
                return viewlet != null && !viewlet.isReadOnly();
            }
            return true;
        }        
    }

    // Decides per row: the view row is mapped to its model row, and delete is offered only for
    // viewlets that are not read-only.
    private class ViewletTableDeleteButtonCallback implements TableButtonCallback {
        @Override
        public boolean isButtonEnabled(JTable table, String action, int row) {
            row = _viewletTable.convertRowIndexToModel(row);
            Viewlet viewlet = _viewletTableModel.getRow(row);
            return !viewlet.isReadOnly();
        }        
    }

    private class ViewletTableSelectionListener implements ListSelectionListener {
        @Override
        public void valueChanged(ListSelectionEvent e) {
            onSelectedViewletChanged();
        }
    }

    private class BindingTableSelectionListener implements ListSelectionListener {
        @Override
        public void valueChanged(ListSelectionEvent e) {
            onSelectedBindingsChanged();
        }
    }

    // A checkbox renderer that greys out cells the table reports as not editable. It copies the
    // background from the String renderer so it matches the selection and striping of the other
    // cells in the row.
    private static class DisabledCheckboxRenderer extends JCheckBox implements TableCellRenderer {

	public DisabledCheckboxRenderer() {
            setHorizontalAlignment(SwingConstants.CENTER);
        }

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	    setSelected((Boolean) value);
	    setEnabled(table.isCellEditable(row, column));
	    Component stringComponent = table.getDefaultRenderer(String.class).getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	    setBackground(stringComponent.getBackground());
	    return this;
	}
    }

    // Opens the binding in the first selected row. The dialog is read-only, with a matching title,
    // when the viewlet is read-only, and the row is repainted only if update reported a change.
    private class BindingTableEditListener implements TableButtonListener {
        @Override
        public void actionPerformed(TableButtonEvent evt) {
            Viewlet selected = getSelectedViewlet();
            int index = _bindingTable.convertRowIndexToModel(evt.getSelectedRows()[0]);
            Binding binding = _bindingTableModel.getRow(index);
            String title;
            if(selected.isReadOnly()) {
                title = "View Binding (Read-only)";
            }
            else {
                title = "Edit Binding";
            }
            if(addOrEditBinding(binding, title, selected.isReadOnly())) {
                _bindingTableModel.fireTableRowsUpdated(index, index);
            }
        }        
    }

    private class BindingTableDeleteListener implements TableButtonListener {
        @Override
        public void actionPerformed(TableButtonEvent evt) {
            deleteSelectedBindings();
        }        
    }

    private class ViewletTableDeleteButtonListener implements TableButtonListener {
        @Override
        public void actionPerformed(TableButtonEvent evt) {
            deleteSelectedViewlet();
        }        
    }

    // Sends each keystroke to the copy or paste handler by the command name given at registration.
    // It checks the button's enabled state first, so the keyboard follows the same rules as the
    // buttons; the null event is not used by either handler.
    private class ClipboardListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            if("Copy".equals(e.getActionCommand())) {
                if(_copyButton.isEnabled()) {
                    _copyButtonActionPerformed(null);
                }
            }
            else if("Paste".equals(e.getActionCommand())) {
                if(_pasteButton.isEnabled()) {
                    _pasteButtonActionPerformed(null);
                }
            }
        }        
    }

    // Delete on the viewlet table goes through the same confirmation and read-only checks as its
    // delete button.
    private class ViewletDeleteKeyListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            deleteSelectedViewlet();
        }
        
    }

    // Delete on the binding table goes through the same confirmation and read-only checks as its
    // delete button.
    private class BindingDeleteKeyListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            deleteSelectedBindings();
        }
        
    }
}
