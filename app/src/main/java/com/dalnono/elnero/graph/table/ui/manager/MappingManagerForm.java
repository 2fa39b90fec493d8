/*
 * Shows the mappings of a registry in an ETable with per-row edit and delete buttons. The
 * constructor builds the generated Swing layout first, then swaps in a MappingRegistryTableModel,
 * attaches the buttons, and sets column widths, the column chooser and renderers. Deletes go
 * straight to the registry, and the table catches up because the model listens to that registry.
 * Edits are handed to ShowEditMappingAction.
 */
package com.dalnono.elnero.graph.table.ui.manager;

import com.dalnono.elnero.graph.table.MappingRegistry;
import com.dalnono.elnero.graph.table.TabularGraph;
import com.dalnono.elnero.util.ui.table.ETableColumnSelectionDecorator;
import com.dalnono.elnero.util.ui.table.EditableTableDecorator;
import com.dalnono.elnero.util.ui.table.ImageTableCellRenderer;
import com.dalnono.elnero.util.ui.table.PaddedTableCellRenderer;
import com.dalnono.elnero.util.ui.table.TableButtonEvent;
import com.dalnono.elnero.util.ui.table.TableButtonListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import org.netbeans.swing.etable.ETable;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.actions.SystemAction;

public class MappingManagerForm extends javax.swing.JPanel {
    /**
     * Null means the registry from MappingRegistry.getDefault() is used, looked up again on each
     * registry() call rather than stored.
     */
    private MappingRegistry _registry;
    private final MappingRegistryTableModel _model;

    public MappingManagerForm() {
        this(null);
    }
    
    public MappingManagerForm(MappingRegistry mappings) {
        _registry = mappings;

        // Must run first because _table does not exist until the generated layout is built.
        initComponents();
        
        _model = new MappingRegistryTableModel(registry());
        _table.setModel(_model);
        
        EditableTableDecorator decorator = new EditableTableDecorator();
        decorator.addEditDelete(_table, new TableButtonListener() {
            @Override
            public void actionPerformed(TableButtonEvent evt) {
                // Selected indexes are view positions, so each is converted to a model index to
                // pick the right mapping when the table is sorted. The mappings are captured
                // before the dialog opens.
                int[] selected = evt.getSelectedRows();
                List<TabularGraph> graphs = new ArrayList<>(selected.length);
                for (int i : selected) {
                    i = _table.convertRowIndexToModel(i);
                    graphs.add(_model.getRow(i));
                }
                String message;
                // For example, three selected rows give "Would you like to delete these 3 selected
                // mappings?", while a single row names the mapping instead.
                if(graphs.size()>1){
                    message = "Would you like to delete these " + graphs.size() + " selected mappings?";
                }else{
                    message = "Would you like to delete the mapping named '"+graphs.get(0).getName()+"' ?";
                }
                // Only YES deletes; NO, CANCEL or closing the dialog leaves the registry
                // untouched. Removal is by name, and the table refreshes through the model's
                // registry listener rather than here.
                if(DialogDisplayer.getDefault().notify(new NotifyDescriptor.Confirmation(message, "Delete mapping?", NotifyDescriptor.YES_NO_CANCEL_OPTION)) == NotifyDescriptor.YES_OPTION){
                    for(TabularGraph mapping: graphs){
                        registry().remove(mapping.getName());
                    }
                }
            }
        }, new TableButtonListener() {
            @Override
            public void actionPerformed(TableButtonEvent evt) {
                // Editing acts on the first selected row only, converted from view to model index
                // as for delete.
                int i = _table.convertRowIndexToModel(evt.getSelectedRows()[0]);
                TabularGraph mapping = _model.getRow(i);
                ShowEditMappingAction action = SystemAction.get(ShowEditMappingAction.class);
                action.performAction(mapping);
            }
        });

        // Widths follow the model's column order: Name, Description, Entities, Links.
        TableColumnModel tcm = _table.getColumnModel();
        tcm.getColumn(0).setPreferredWidth(130);
        tcm.getColumn(1).setPreferredWidth(300);
        tcm.getColumn(2).setPreferredWidth(20);
        tcm.getColumn(3).setPreferredWidth(14);
        
        ETableColumnSelectionDecorator selDecorator = new ETableColumnSelectionDecorator();
        selDecorator.makeSelectable(_table, MappingRegistryTableModel.Columns, new boolean[]{true, true, true, true});
        
        _table.setDefaultRenderer(Image.class, new ImageTableCellRenderer());
        PaddedTableCellRenderer rend = new PaddedTableCellRenderer();
        // The model reports String.class for every column, so this padded renderer draws all
        // cells, including the entity and link counts.
        _table.setDefaultRenderer(String.class, rend);
        // Set last so later structure changes in the model do not rebuild the columns and discard
        // the widths and setup above.
        _table.setAutoCreateColumnsFromModel(false);
    }
    
    private MappingRegistry registry(){
        if(_registry == null){
            return MappingRegistry.getDefault();
        }else{
            return _registry;
        }
    }

    public ETable getEntityTable() {
        return _table;
    }
 
    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel2 = new JPanel();
        jScrollPane1 = new JScrollPane();
        _table = new ETable();

        setMinimumSize(new Dimension(640, 480));
        setPreferredSize(new Dimension(640, 480));
        setLayout(new BorderLayout());

        // Empty 10-pixel margin on every side of the scroll pane.
        jPanel2.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        jPanel2.setLayout(new BorderLayout());

        // Placeholder five-column model, replaced by the constructor right after this method
        // returns.
        _table.setModel(new DefaultTableModel(
            new Object [][] {
                {null, null, null, null, null},
                {null, null, null, null, null},
                {null, null, null, null, null},
                {null, null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4", "Title 5"
            }
        ));
        _table.setFillsViewportHeight(true);
        _table.setRowHeight(20);
        jScrollPane1.setViewportView(_table);

        jPanel2.add(jScrollPane1, BorderLayout.CENTER);

        add(jPanel2, BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private ETable _table;
    private JPanel jPanel2;
    private JScrollPane jScrollPane1;
    // End of variables declaration//GEN-END:variables
}
