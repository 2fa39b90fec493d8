/*
 * Lists the transforms returned by a TransformRepository in a sortable six-column table, with a
 * detail view and property grid below it and a row of management buttons above it. The constructor
 * builds the widgets, fills a TransformListTableModel from the repository, then installs
 * renderers, widths, a row sorter and listeners, and starts with the selection-dependent buttons
 * disabled. A selection change maps the selected view rows to model rows and binds the resulting
 * TransformItems to both the detail view and the property grid. The clone, remove, enable, disable
 * and set-manager actions change the table model and the repository together. onTableUpdated
 * refills the model from the repository and re-sorts it after applications are added.
 */
package com.dalnono.elnero.transform.ui;

import com.dalnono.elnero.graph.EntityImageFactory;
import com.dalnono.elnero.transform.TransformRepository;
import com.dalnono.elnero.transform.api.TransformApplication;
import com.dalnono.elnero.transform.api.TransformItem;
import com.dalnono.elnero.transform.api.TransformStatus;
import com.dalnono.elnero.transform.ui.discovery.DiscoveryWizardAction;
import com.dalnono.elnero.transform.ui.local.NewLocalTransformAction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableRowSorter;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.Lookup;

/**
 * The class is its own selection listener, which feeds the detail panes. It is also the action
 * listener for the new-local-transform button, which dispatches on the action command string.
 */
public class TransformListControl extends JPanel implements ListSelectionListener, ActionListener {

    /**
     * Property grid created in the constructor and placed inside _propertyPlaceholder; it receives
     * the same selection as _detailView.
     */
    private TransformPropertyGrid _properties;
    /**
     * Source of the table rows, and the store that clone, remove, save and reload calls act on.
     */
    private TransformRepository _repository;
    /**
     * Created in initComponents; shows the selected items and, on a double-click, the disclaimer
     * for an item.
     */
    private TransformDetailView _detailView;
    private JButton _newLocalTransformButton;
    private JPanel _propertyPlaceholder;
    private JTable _table;
    private JButton cloneTransformButton;
    private JButton disableAllJButton;
    private JButton enableAllJButton;
    private JLabel jLabel1;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JPanel managerButtonsJPanel;
    private JButton removeTransformButton;
    private JButton setManagerButton;

    public TransformListControl(TransformRepository repository) {
        // The image factory comes from the global lookup and is shared by the two entity-type
        // renderers installed below.
        EntityImageFactory eif = (EntityImageFactory) Lookup.getDefault().lookup(EntityImageFactory.class);
        _repository = repository;
        initComponents();
        // Column indices used throughout the class follow this addColumn order: 0 status, 1
        // application, 2 editable name, 3 input type, 4 output types, 5 enabled.
        TransformListTableModel model = new TransformListTableModel(_repository.getAllTransforms());
        model.addColumn(TransformListTableModel.TransformColumnType.TRANSFORM_STATUS);
        model.addColumn(TransformListTableModel.TransformColumnType.APPLICATION);
        model.addColumn(TransformListTableModel.TransformColumnType.EDITABLE_DISPLAY_NAME);
        model.addColumn(TransformListTableModel.TransformColumnType.INPUT_TYPE);
        model.addColumn(TransformListTableModel.TransformColumnType.OUTPUT_TYPES);
        model.addColumn(TransformListTableModel.TransformColumnType.ENABLED);
        // Setting the model must come after initComponents, because _table is created there.
        _table.setModel(model);

        // add custom renderers for the columns
        _table.getColumnModel().getColumn(0).setCellRenderer(new StatusRenderer());
        // Column 3 holds a single input entity type and column 4 an array of output types, so they
        // get the single and array renderers respectively.
        _table.getColumnModel().getColumn(3).setCellRenderer(new EntityTypeRenderer(eif));
        _table.getColumnModel().getColumn(4).setCellRenderer(new EntityTypeArrayRenderer(eif));

        // set custom column widths
        _table.getColumnModel().getColumn(0).setPreferredWidth(10);
        // Preferred widths act as relative weights when the table is resized; the status column
        // (10) and the enabled column (30) stay narrow.
        _table.getColumnModel().getColumn(1).setPreferredWidth(150);
        _table.getColumnModel().getColumn(2).setPreferredWidth(150);
        _table.getColumnModel().getColumn(3).setPreferredWidth(130);
        _table.getColumnModel().getColumn(4).setPreferredWidth(130);
        _table.getColumnModel().getColumn(5).setPreferredWidth(30);

        // add listeners for selection changes
        _table.getSelectionModel().addListSelectionListener(this);
        // Limits the table's requested viewport height to 300 pixels so the lower detail panel
        // keeps its space.
        _table.setPreferredScrollableViewportSize(new Dimension(100, 300));

        // add the property grid to the property pane        
        _properties = new TransformPropertyGrid();
        // initComponents gave the placeholder a GroupLayout with no children. Replacing it with a
        // BorderLayout lets the property grid fill the panel, so this must run after
        // initComponents.
        _propertyPlaceholder.setLayout(new BorderLayout());
        _propertyPlaceholder.add(_properties, BorderLayout.CENTER);
        _propertyPlaceholder.setPreferredSize(new Dimension(300, 300));
        _table.setRowHeight(22);


        // Replaces the sorter that setAutoCreateRowSorter created in initComponents, so that
        // column 4 can have its own comparator.
        TableRowSorter<TransformListTableModel> sorter = new TableRowSorter<TransformListTableModel>(model);
        // Output-type cells hold String arrays, which have no natural ordering. This comparator
        // concatenates each array and compares the joined strings.
        Comparator comparator = new Comparator() {

            @Override
            public int compare(Object o1, Object o2) {
                // The casts assume every value in column 4 is a String[]; the comparator is only
                // registered for that column.
                String[] array1 = (String[]) o1;
                String[] array2 = (String[]) o2;
                String s1 = new String();
                String s2 = new String();

                // An empty array sorts before any non-empty one, so rows with no output types
                // keep a fixed place relative to the others when sorted.
                if (array1.length == 0 || array2.length == 0) {
                    return (array1.length == 0 ? 0 : 1) - (array2.length == 0 ? 0 : 1);
                }
                else {
                    // Elements are joined with no separator. For example, {"A","B"} becomes "AB"
                    // and {"AC"} stays "AC", so the first array sorts before the second.
                    for (String s : array1) {
                        s1 += s;
                    }
                    for (String s : array2) {
                        s2 += s;
                    }
                    // When both arrays are empty, the branch above returns 0, so such rows are
                    // treated as equal.
                    return s1.compareTo(s2);
                }
            }
        };
        // The comparator applies only to column 4; the other columns keep the sorter's default
        // comparison.
        sorter.setComparator(4, comparator);
        _table.setRowSorter(sorter);
        _table.setAutoscrolls(true);
        // Second selection listener, which only updates button states. The bindItems path goes
        // through this class's own valueChanged.
        _table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Clone and remove need at least one selected row, because their handlers read the
                // selected row indices.
                if (_table.getSelectedRows().length <= 0) {
                    cloneTransformButton.setEnabled(false);
                    removeTransformButton.setEnabled(false);
                    enableAllJButton.setEnabled(false);
                    disableAllJButton.setEnabled(false);
                }
                else {
                    cloneTransformButton.setEnabled(true);
                    removeTransformButton.setEnabled(true);
                }

                enableAllJButton.setEnabled(true);
                disableAllJButton.setEnabled(true);
            }
        });

        // Only mouseClicked does anything; the other MouseListener methods are empty because the
        // interface requires them.
        _table.addMouseListener(new MouseListener() {

            public void mouseClicked(MouseEvent arg0) {
                // A double-click looks up the item behind the selected row, converting the view
                // index to a model index so that sorting does not pick the wrong item.
                if (arg0.getClickCount() == 2) {
                    TransformItem ti = ((TransformListTableModel) _table.getModel()).getTransformItemList().get(
                            _table.convertRowIndexToModel(_table.getSelectedRow()));
                    TransformStatus status = ti.getStatus();

                    // The disclaimer is shown only when the status requires acceptance and the
                    // transform has not yet accepted it.
                    if (status == TransformStatus.RequiresDisclaimerAccept) {
                        if (ti.getTransform().isDisclaimerAccepted() == false) {
                            _detailView.showDisclaimer(ti);
                        }
                    }
                }
            }

            public void mousePressed(MouseEvent arg0) {
            }

            public void mouseReleased(MouseEvent arg0) {
            }

            public void mouseEntered(MouseEvent arg0) {
            }

            public void mouseExited(MouseEvent arg0) {
            }
        });

        // Starts with the selection-dependent buttons disabled, because no row is selected yet.
        cloneTransformButton.setEnabled(false);
        removeTransformButton.setEnabled(false);
        enableAllJButton.setEnabled(false);
        disableAllJButton.setEnabled(false);
        _table.setColumnSelectionAllowed(false);
        sorter.sort();

        // Only this button routes to this class's actionPerformed; the other buttons have their
        // own anonymous listeners from initComponents.
        _newLocalTransformButton.addActionListener(this);
    }

    /**
     * Creates every widget and arranges three regions: the table's scroll pane in the center, the
     * detail panel at the page end, and the management buttons at the page start. Model, renderers
     * and listeners tied to data are added later by the constructor.
     */
    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        _table = new JTable();
        jPanel1 = new JPanel();
        _detailView = new TransformDetailView();
        _propertyPlaceholder = new JPanel();
        jLabel1 = new JLabel();
        enableAllJButton = new JButton();
        disableAllJButton = new JButton();
        managerButtonsJPanel = new JPanel();
        setManagerButton = new JButton();
        cloneTransformButton = new JButton();
        removeTransformButton = new JButton();
        _newLocalTransformButton = new JButton();

        setAutoscrolls(true);
        setPreferredSize(new Dimension(700, 500));
        setLayout(new BorderLayout());

        jScrollPane1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10), BorderFactory.createLineBorder(SystemColor.controlShadow)));
        jScrollPane1.setMinimumSize(new Dimension(300, 50));
        jScrollPane1.setPreferredSize(new Dimension(700, 300));

        // The sorter created here is discarded once the constructor installs its own
        // TableRowSorter.
        _table.setAutoCreateRowSorter(true);
        _table.setForeground(Color.darkGray);
        _table.setGridColor(UIManager.getDefaults().getColor("InternalFrame.inactiveTitleForeground"));
        _table.setIntercellSpacing(new Dimension(2, 2));
        jScrollPane1.setViewportView(_table);

        // The table's scroll pane takes the CENTER of this panel's BorderLayout, so it absorbs
        // extra space on resize.
        add(jScrollPane1, BorderLayout.CENTER);
        jPanel1.setPreferredSize(new Dimension(800, 300));
        _detailView.setBorder(BorderFactory.createLineBorder(SystemColor.controlShadow));
        _detailView.setMinimumSize(new Dimension(200, 220));
        _propertyPlaceholder.setBackground(new Color(0, 102, 51));
        _propertyPlaceholder.setBorder(BorderFactory.createLineBorder(SystemColor.controlShadow));
        _propertyPlaceholder.setPreferredSize(new Dimension(300, 300));

        // This layout is only a temporary sizing stub; the constructor replaces it with a
        // BorderLayout holding the property grid.
        GroupLayout _propertyPlaceholderLayout = new GroupLayout(_propertyPlaceholder);
        _propertyPlaceholder.setLayout(_propertyPlaceholderLayout);
        _propertyPlaceholderLayout.setHorizontalGroup(_propertyPlaceholderLayout.createParallelGroup(GroupLayout.LEADING).add(0, 481, Short.MAX_VALUE));
        _propertyPlaceholderLayout.setVerticalGroup(_propertyPlaceholderLayout.createParallelGroup(GroupLayout.LEADING).add(0, 237, Short.MAX_VALUE));
        jLabel1.setBackground(new Color(5, 115, 192));
        jLabel1.setFont(new Font("Tahoma", 1, 11));
        jLabel1.setForeground(new Color(255, 255, 255));
        jLabel1.setText(org.openide.util.NbBundle.getMessage(TransformListControl.class, "TransformListControl.jLabel1.text")); // NOI18N
        jLabel1.setAlignmentX(0.5F);
        jLabel1.setBorder(BorderFactory.createLineBorder(SystemColor.controlShadow));
        jLabel1.setMaximumSize(new Dimension(300, 20));
        jLabel1.setMinimumSize(new Dimension(50, 20));
        jLabel1.setOpaque(true);
        jLabel1.setPreferredSize(new Dimension(97, 20));
        enableAllJButton.setIcon(new ImageIcon(getClass().getResource("/com/dalnono/elnero/transform/ui/resources/selected.png"))); // NOI18N
        enableAllJButton.setText(org.openide.util.NbBundle.getMessage(TransformListControl.class, "TransformListControl.enableAllJButton.text")); // NOI18N
        enableAllJButton.setBorder(null);
        enableAllJButton.setBorderPainted(false);
        enableAllJButton.setMaximumSize(new Dimension(49, 25));
        enableAllJButton.setMinimumSize(new Dimension(49, 25));
        enableAllJButton.setName("enableAllJButton");
        enableAllJButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                enableAllJButtonActionPerformed(evt);
            }
        });
        disableAllJButton.setIcon(new ImageIcon(getClass().getResource("/com/dalnono/elnero/transform/ui/resources/deselected.png"))); // NOI18N
        disableAllJButton.setText(org.openide.util.NbBundle.getMessage(TransformListControl.class, "TransformListControl.disableAllJButton.text")); // NOI18N
        disableAllJButton.setBorder(BorderFactory.createCompoundBorder());
        disableAllJButton.setBorderPainted(false);
        disableAllJButton.setMaximumSize(new Dimension(55, 25));
        disableAllJButton.setMinimumSize(new Dimension(55, 25));
        disableAllJButton.setOpaque(false);
        disableAllJButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                disableAllJButtonActionPerformed(evt);
            }
        });
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Horizontally, the detail view sits on the left. A right column stacks the enable and
        // disable buttons, the title label and the property placeholder.
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().add(20, 20, 20).add(_detailView, GroupLayout.DEFAULT_SIZE, 436, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(_propertyPlaceholder, GroupLayout.DEFAULT_SIZE, 483, Short.MAX_VALUE).add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup().add(enableAllJButton, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(disableAllJButton, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE).add(12, 12, 12)).add(jLabel1, GroupLayout.DEFAULT_SIZE, 483, Short.MAX_VALUE)).addContainerGap()));
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup().add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE).add(enableAllJButton, GroupLayout.DEFAULT_SIZE, 25, Short.MAX_VALUE).add(disableAllJButton, GroupLayout.DEFAULT_SIZE, 25, Short.MAX_VALUE)).addPreferredGap(LayoutStyle.RELATED).add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().add(_detailView, GroupLayout.DEFAULT_SIZE, 259, Short.MAX_VALUE).addContainerGap()).add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup().add(jLabel1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(_propertyPlaceholder, GroupLayout.PREFERRED_SIZE, 239, GroupLayout.PREFERRED_SIZE).add(5, 5, 5)))));
        // The panel with the detail view, label, property placeholder and enable/disable buttons
        // goes below the table.
        add(jPanel1, BorderLayout.PAGE_END);

        setManagerButton.setIcon(new ImageIcon(getClass().getResource("/com/dalnono/elnero/transform/ui/resources/Set Manager.png"))); // NOI18N
        setManagerButton.setText(org.openide.util.NbBundle.getMessage(TransformListControl.class, "TransformListControl.setManagerButton.text")); // NOI18N
        setManagerButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                setManagerButtonActionPerformed(evt);
            }
        });
        cloneTransformButton.setIcon(new ImageIcon(getClass().getResource("/com/dalnono/elnero/transform/ui/resources/45.png"))); // NOI18N
        cloneTransformButton.setText(org.openide.util.NbBundle.getMessage(TransformListControl.class, "TransformListControl.cloneTransformButton.text")); // NOI18N
        cloneTransformButton.setToolTipText(org.openide.util.NbBundle.getMessage(TransformListControl.class, "TransformListControl.cloneTransformButton.toolTipText")); // NOI18N
        cloneTransformButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                cloneTransformButtonActionPerformed(evt);
            }
        });
        removeTransformButton.setIcon(new ImageIcon(getClass().getResource("/com/dalnono/elnero/transform/ui/resources/action_delete.png"))); // NOI18N
        removeTransformButton.setText(org.openide.util.NbBundle.getMessage(TransformListControl.class, "TransformListControl.removeTransformButton.text")); // NOI18N
        removeTransformButton.setToolTipText(org.openide.util.NbBundle.getMessage(TransformListControl.class, "TransformListControl.removeTransformButton.toolTipText")); // NOI18N
        removeTransformButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                removeTransformButtonActionPerformed(evt);
            }
        });
        _newLocalTransformButton.setIcon(new ImageIcon(getClass().getResource("/com/dalnono/elnero/transform/ui/resources/LocalTransform.png"))); // NOI18N
        _newLocalTransformButton.setText(org.openide.util.NbBundle.getMessage(TransformListControl.class, "TransformListControl._newLocalTransformButton.text")); // NOI18N
        _newLocalTransformButton.setActionCommand(org.openide.util.NbBundle.getMessage(TransformListControl.class, "TransformListControl._newLocalTransformButton.actionCommand")); // NOI18N
        GroupLayout managerButtonsJPanelLayout = new GroupLayout(managerButtonsJPanel);
        managerButtonsJPanel.setLayout(managerButtonsJPanelLayout);
        // The flexible gap after the set-manager button pushes the new, clone and remove buttons
        // to the right edge.
        managerButtonsJPanelLayout.setHorizontalGroup(managerButtonsJPanelLayout.createParallelGroup(GroupLayout.LEADING).add(org.jdesktop.layout.GroupLayout.TRAILING, managerButtonsJPanelLayout.createSequentialGroup().addContainerGap().add(setManagerButton).addPreferredGap(LayoutStyle.RELATED, 337, Short.MAX_VALUE).add(_newLocalTransformButton).addPreferredGap(LayoutStyle.UNRELATED).add(cloneTransformButton).addPreferredGap(LayoutStyle.UNRELATED).add(removeTransformButton).addContainerGap()));
        managerButtonsJPanelLayout.setVerticalGroup(managerButtonsJPanelLayout.createParallelGroup(GroupLayout.LEADING).add(managerButtonsJPanelLayout.createSequentialGroup().addContainerGap(13, Short.MAX_VALUE).add(managerButtonsJPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(removeTransformButton).add(cloneTransformButton).add(setManagerButton, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE).add(_newLocalTransformButton))));
        // The management buttons go above the table.
        add(managerButtonsJPanel, BorderLayout.PAGE_START);
    }

    /**
     * Writes false to column 5 (enabled) for each selected row. JTable.setValueAt takes view
     * indices and converts them, so sorting does not mix up rows.
     */
    private void disableAllJButtonActionPerformed(ActionEvent evt) {

        int[] selRows = _table.getSelectedRows();
        for (int i : selRows) {
            _table.setValueAt(false, i, 5);
        }
    }

    /**
     * Mirror of the disable handler: writes true to the enabled column of each selected view row.
     */
    private void enableAllJButtonActionPerformed(ActionEvent evt) {

        int[] selRows = _table.getSelectedRows();
        for (int i : selRows) {
            _table.setValueAt(true, i, 5);
        }
    }

    /**
     * Opens a modal dialog that edits transform sets through a TransformSetManagerControl bound to
     * the same repository.
     */
    private void setManagerButtonActionPerformed(ActionEvent evt) {

        TransformSetManagerControl control = new TransformSetManagerControl(_repository);
        // Reloads the repository after the control is constructed and before the dialog is shown.
        _repository.reloadTransforms();
        JButton dialogOkButton = new JButton("Save");
        dialogOkButton.setActionCommand("save");
        JButton dialogCancelButton = new JButton("Cancel");
        dialogCancelButton.setActionCommand("cancel");
        Object[] options = {dialogOkButton, dialogCancelButton};
        // Save is the default option. The control is passed as the button listener, so button
        // presses in the dialog go to it rather than to this class.
        DialogDescriptor dialogDescriptor = new DialogDescriptor(control, "Manage Transform Sets", true, options, dialogOkButton, DialogDescriptor.DEFAULT_ALIGN, null, control);
        // Both buttons close the dialog; notify blocks until one of them is pressed.
        dialogDescriptor.setClosingOptions(new Object[]{dialogOkButton, dialogCancelButton});

        DialogDisplayer.getDefault().notify(dialogDescriptor);
    }

    /**
     * Clones the first selected row only; with several rows selected, the others are ignored.
     */
    private void cloneTransformButtonActionPerformed(ActionEvent evt) {
        int[] rows = _table.getSelectedRows();

        // Guards against an empty selection, since rows[0] is read next.
        if (rows.length == 0) {
            return;
        }

        TransformListTableModel tm = (TransformListTableModel) _table.getModel();
        // rows[0] is a view index and must be converted before reading the model.
        TransformItem i = tm.get(_table.convertRowIndexToModel(rows[0]));
        // The clone is created by the repository and then added to the table model, so both hold
        // the new item.
        tm.addTransform(_repository.cloneTransformItem(i));
        tm.fireTableDataChanged();

        // select the added transform
        int row = _table.getRowCount() - 1;
        // Selecting the new row uses the last model index, getRowCount() - 1, converted to its
        // place in the sorted view so the selection and scroll land on the right row.
        Rectangle cellRect;
        int viewRow = _table.convertRowIndexToView(row);
        _table.setRowSelectionInterval(viewRow, viewRow);
        cellRect = _table.getCellRect(_table.convertRowIndexToView(row), 0, false);
        _table.scrollRectToVisible(cellRect);

        // The repository is reloaded only after the table has been updated and the new row
        // selected.
        _repository.reloadTransforms();
    }

    /**
     * Asks for confirmation, then removes each selected transform from both the table model and
     * the repository.
     */
    private void removeTransformButtonActionPerformed(ActionEvent evt) {
        int[] rows = _table.getSelectedRows();
        TransformRemoveComfirmationControl comp = new TransformRemoveComfirmationControl();
        DialogDescriptor dd = new DialogDescriptor(comp, "Remove Transform");

        TransformListTableModel tm = (TransformListTableModel) _table.getModel();
        String Message;
        // The message names the transform when one row is selected, and gives the count when
        // several are selected.
        if (rows.length > 1) {
            Message = "Are you sure you want to permanently remove the selected " + rows.length + " transforms?";
        }
        else {
            // rows[0] is read here, so this path relies on at least one row being selected; the
            // button is disabled when none is.
            Message = "Are you sure you want to permanently remove the transform '" + tm.get(_table.convertRowIndexToModel(rows[0])).getTransform().getDisplayName() + "' from the list?";
        }
        comp.setMessage(Message);
        // Anything other than OK, including closing the dialog, leaves the model and repository
        // unchanged.
        if (DialogDisplayer.getDefault().notify(dd) != DialogDescriptor.OK_OPTION) {
            return;
        }
        else {
            // Walks the selected rows from last to first. getSelectedRows is ascending, so
            // removing a later view row does not shift the view indices of earlier rows still to
            // be processed.
            for (int i = rows.length - 1; i >= 0; i--) {
                TransformItem ti = tm.get(_table.convertRowIndexToModel(rows[i]));
                tm.removeTransform(ti);
                _repository.removeTransformItem(ti);
                tm.fireTableDataChanged();
            }

            this.toString();
            // After removal, selects the row at the old first position. If that position is now
            // past the end, it selects the row before it; if the table is empty, nothing is
            // selected.
            if (tm.getRowCount() != 0) {
                if (rows[0] < tm.getRowCount()) {
                    _table.setRowSelectionInterval(rows[0], rows[0]);
                }
                else {
                    _table.setRowSelectionInterval(rows[0] - 1, rows[0] - 1);
                }
            }
        }

    }

    /**
     * Runs on every selection change. It maps each selected view row to its model row and passes
     * the resulting items to both detail panes.
     */
    @Override
    public void valueChanged(ListSelectionEvent arg0) {
        int[] rows = _table.getSelectedRows();

        TransformItem[] items;
        // items keeps the order of the selected view rows, not the model order.
        if (rows.length > 0) {
            items = new TransformItem[rows.length];

            TransformListTableModel tm = (TransformListTableModel) _table.getModel();
            for (int i = 0; i < rows.length; ++i) {
                items[i] = tm.get(_table.convertRowIndexToModel(rows[i]));
            }
        }
        else {
            // An empty array, not null, is bound when nothing is selected, so both panes receive a
            // valid argument.
            items = new TransformItem[0];
        }

        bindItems(items);
    }

    /**
     * Keeps the detail view and the property grid showing the same selection.
     */
    private void bindItems(TransformItem[] selected) {
        _detailView.bindItems(selected);
        _properties.bindItems(selected);
    }

    /**
     * Dispatches on the action command string, so a source takes part only if its command matches
     * one of the four literals. The new-local-transform button's command comes from the resource
     * bundle.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String action = e.getActionCommand();
        // save persists the repository and then reloads it; cancel reloads it without saving, so
        // unsaved edits are replaced.
        if (action.equals("save")) {
            _repository.saveTransforms();
            _repository.reloadTransforms();
        }
        else if (action.equals("cancel")) {
            _repository.loadTransforms();
        }
        else if (action.equals("discover")) {
            // A null result skips the update. Each discovered application is stored with true as
            // the second argument, and then the table is refreshed once.
            List<TransformApplication> discover = DiscoveryWizardAction.discover();
            if (discover != null) {
                for (TransformApplication app : discover) {
                    _repository.updateApplication(app, true);
                }
                onTableUpdated();
            }
        }
        else if (action.equals("newLocalTransform")) {
            // A null result means no transform was created. Otherwise it is stored with false as
            // the second argument, unlike the discovery path.
            TransformApplication ta = NewLocalTransformAction.createTransform();
            if (ta != null) {
                _repository.updateApplication(ta, false);
                onTableUpdated();
            }
        }
    }

    /**
     * Brings the table up to date after the repository changes: new list into the model, reload,
     * re-sort, then notify the listeners.
     */
    private void onTableUpdated() {
        TransformListTableModel model = (TransformListTableModel) _table.getModel();
        // The model takes the repository's current list, so rows added through updateApplication
        // appear.
        model.setTransforms(_repository.getAllTransforms());
        _repository.reloadTransforms();

        // The cast relies on the constructor having installed a TableRowSorter; the re-sort
        // applies the current sort keys to the new rows.
        TableRowSorter sorter = (TableRowSorter) _table.getRowSorter();
        sorter.sort();

        model.fireTableDataChanged();
    }
}
