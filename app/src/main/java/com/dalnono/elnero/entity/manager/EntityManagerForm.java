/*
 * Shows the specs of an entity registry in an ETable and lets the user create, edit, delete,
 * import and export entity types. The constructor first builds a placeholder layout, then binds
 * the table to an EntityRegistryTableModel and adds per-row edit and delete buttons, a column
 * chooser and renderers. Delete asks for confirmation and removes the chosen specs by type name,
 * and the model's registry listener then refreshes the rows. New works on this form's registry,
 * while import and export are started without one.
 */
package com.dalnono.elnero.entity.manager;

import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.entity.manager.forms.EditEntityTypeAction;
import com.dalnono.elnero.entity.manager.forms.NewEntityTypeAction;
import com.dalnono.elnero.entity.manager.imex.ExportEntitiesAction;
import com.dalnono.elnero.entity.manager.imex.ImportEntitiesAction;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.table.ETableColumnSelectionDecorator;
import com.dalnono.elnero.util.ui.table.EditableTableDecorator;
import com.dalnono.elnero.util.ui.table.ImageTableCellRenderer;
import com.dalnono.elnero.util.ui.table.PaddedTableCellRenderer;
import com.dalnono.elnero.util.ui.table.TableButtonEvent;
import com.dalnono.elnero.util.ui.table.TableButtonListener;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.netbeans.swing.etable.ETable;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.NbBundle;

public class EntityManagerForm extends JPanel
{
    /**
     * May be null, in which case registry() looks up the default registry again on each call. The
     * table model, though, keeps the registry that registry() returned when the form was built.
     */
    private EntityRegistry _registry;
    /**
     * Final but assigned only after initComponents, so it is still null while the placeholder
     * layout is being built.
     */
    private final EntityRegistryTableModel _model;
    private JButton _exportButton;
    private JButton _importButton;
    private JButton _newButton;
    private ETable _table;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JScrollPane jScrollPane1;

    public EntityManagerForm()
    {
        // A null registry makes registry() fall back to EntityRegistry.getDefault() on every call.
        this(null);
    }

    public EntityManagerForm(EntityRegistry registry)
    {
        _registry = registry;

        // Must run before the model is set, because it creates _table and fills it with a
        // throwaway 4x4 model that the next lines replace.
        initComponents();

        // registry() is called once here, so the rows track that registry instance even if a later
        // registry() call returns another one.
        _model = new EntityRegistryTableModel(registry());
        _table.setModel(_model);
        // Two listeners are passed: the first asks for confirmation and deletes, and the second
        // opens the editor.
        new EditableTableDecorator().addEditDelete(
                _table,
                new TableButtonListener()
                {
                    @Override
                    public void actionPerformed(TableButtonEvent event)
                    {
                        String message;
                        List<ElneroEntitySpec> entities = _model.getRows(event.getSelectedRows());
                        // The edit/delete decorator is expected to fire only with a selection; an
                        // empty row list would fail at entities.get(0).
                        if (entities.size() > 1)
                        {
                            // The plural text is used for two or more rows, so selecting 3 rows
                            // gives "delete these 3 selected entities?".
                            message = "Would you like to delete these " + entities.size() + " selected entities?"
                                    + StringUtilities.newLine()
                                    + "This might affect the way your graphs are displayed.";
                        }
                        else
                        {
                            // With exactly one row, the text names that entity by its display name
                            // instead of giving a count.
                            message = "Would you like to delete the " + entities.get(0).getDisplayName() + " entity?"
                                    + StringUtilities.newLine()
                                    + "This might affect the way your graphs are displayed.";
                        }
                        // Cancel and No are both treated as declining; only YES removes anything.
                        NotifyDescriptor.Confirmation nd = new NotifyDescriptor.Confirmation(message, "Delete entity?",
                                                                                             NotifyDescriptor.YES_NO_CANCEL_OPTION);
                        // The confirmation dialog is modal, so nothing is removed until the user
                        // has answered.
                        Object result = DialogDisplayer.getDefault().notify(nd);

                        if(result == NotifyDescriptor.YES_OPTION)
                        {
                            // Each removal fires a registry event, and the model listener rebuilds
                            // its rows each time, so the table updates without an explicit
                            // refresh.
                            for (ElneroEntitySpec entity : entities)
                            {
                                // Removal goes by type name, so every spec registered under that
                                // name is affected, not just the object shown in the row.
                                registry().remove(entity.getTypeName());
                            }
                        }

                    }
                },
                new TableButtonListener()
                {
                    @Override
                    public void actionPerformed(TableButtonEvent event)
                    {
                        // Edits only the first selected row when several are selected.
                        ElneroEntitySpec descr = _model.getRow(event.getSelectedRows()[0]);
                        // A new action is created for each click and, unlike New, is given no
                        // registry.
                        EditEntityTypeAction editAction = new EditEntityTypeAction();
                        editAction.edit(descr);
                    }
                }
        );

        // Narrows the icon column, which shows 16-pixel images.
        TableColumn column = _table.getColumnModel().getColumn(0);
        column.setPreferredWidth(20);

        // The flags and names line up with EntityRegistryTableModel.Columns by index: display
        // name, description and type start visible, the other three start hidden, and the untitled
        // icon column is listed as "Image".
        new ETableColumnSelectionDecorator().makeSelectable(
                _table,
                EntityRegistryTableModel.Columns,
                new boolean[]
        {
            true, true, true, false, false, false
        },
                new String[]
        {
            "Image", null, null, null, null, null
        });
        // Column 0 reports Image.class from the model, so this renderer draws the icons; all other
        // columns report String.class.
        _table.setDefaultRenderer(Image.class, new ImageTableCellRenderer());

        // Every column except the icon column reports String.class, so this single renderer draws
        // all five text columns.
        PaddedTableCellRenderer defRenderer = new PaddedTableCellRenderer();
        _table.setDefaultRenderer(String.class, defRenderer);
    }

    /**
     * Used for building the model, for deleting and for the New button, so all of these reach the
     * same registry unless the default changes between calls.
     */
    private EntityRegistry registry()
    {
        if (_registry == null)
        {
            return EntityRegistry.getDefault();
        }
        return _registry;
    }

    /**
     * Returns the table the constructor configured, with the registry-backed model, the button
     * decorators and the renderers already in place.
     */
    public ETable getEntityTable()
    {
        return _table;
    }

    /**
     * Puts the button bar at the top of the panel and the scrolling table in the centre. The table
     * model set here is replaced by the constructor.
     */
    private void initComponents()
    {
        jPanel1 = new JPanel();
        _newButton = new JButton();
        _importButton = new JButton();
        _exportButton = new JButton();
        jPanel2 = new JPanel();
        jScrollPane1 = new JScrollPane();
        _table = new ETable();

        setLayout(new BorderLayout());

        _newButton.setText(NbBundle.getMessage(EntityManagerForm.class, "EntityManagerForm._newButton.text")); // NOI18N
        _newButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                _newButtonActionPerformed(evt);
            }
        });

        _importButton.setText(NbBundle.getMessage(EntityManagerForm.class, "EntityManagerForm._importButton.text")); // NOI18N
        _importButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                _importButtonActionPerformed(evt);
            }
        });

        _exportButton.setText(NbBundle.getMessage(EntityManagerForm.class, "EntityManagerForm._exportButton.text")); // NOI18N
        _exportButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                _exportButtonActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Import and Export sit together at the left. The gap before New prefers 129 pixels and
        // can grow without limit, so New stays at the right edge when the panel widens.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(_importButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(_exportButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 129, Short.MAX_VALUE)
                .addComponent(_newButton)
                .addContainerGap())
        );
        // The three buttons share a baseline, and the bottom gap can stretch, so extra height goes
        // below the buttons rather than between them.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(_newButton)
                    .addComponent(_importButton)
                    .addComponent(_exportButton))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        add(jPanel1, BorderLayout.PAGE_START);

        // Leaves 10 pixels of space at the left and right of the table and 1 pixel at the top and
        // bottom.
        jPanel2.setBorder(BorderFactory.createEmptyBorder(1, 10, 1, 10));
        jPanel2.setLayout(new BorderLayout());

        // Placeholder model only; the constructor replaces it with the registry-backed model.
        _table.setModel(new DefaultTableModel(
            new Object [][]
            {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String []
            {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        _table.setGridColor(SystemColor.control);
        // 20 pixels leaves room for the 16-pixel icons that column 0 draws.
        _table.setRowHeight(20);
        jScrollPane1.setViewportView(_table);

        jPanel2.add(jScrollPane1, BorderLayout.CENTER);

        add(jPanel2, BorderLayout.CENTER);
    }

    /**
     * Passes registry(), so a new type is added to the registry this form shows and the table
     * picks it up through the model's listener.
     */
    private void _newButtonActionPerformed(ActionEvent evt)
    {
        NewEntityTypeAction newAction = new NewEntityTypeAction(registry());
        newAction.performAction();
    }

    private void _importButtonActionPerformed(ActionEvent evt)
    {
        // Gets no registry from the form, so it imports into whatever registry the action itself
        // chooses.
        ImportEntitiesAction importAction = new ImportEntitiesAction();
        importAction.perform();
    }

    private void _exportButtonActionPerformed(ActionEvent evt)
    {
        // Gets no registry from the form, so it exports from whatever registry the action itself
        // chooses.
        ExportEntitiesAction importAction = new ExportEntitiesAction();
        importAction.perform();
    }
}
