/*
 * An abstract button that pushes the rows selected in a parts table into the graph selection, with
 * subclasses choosing how sync() applies the IDs. It is enabled only while the table has selected
 * rows. The table listener is attached in addNotify() and removed in removeNotify(), so it exists
 * only while the button is displayed. A click converts view rows to model rows, collects their
 * part IDs, calls sync() and then zooms the graph view.
 */
package com.dalnono.elnero.detailview.list;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.Guid;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.treelist.parts.PartsTable;
import com.dalnono.elnero.treelist.parts.PartsTreelistModel;
import com.dalnono.elnero.ui.graph.actions.ZoomToSelectionAction;
import com.dalnono.elnero.ui.graph.view2d.ZoomAndFlasher;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JButton;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.util.actions.SystemAction;

public abstract class SelectionSyncButton<PartID extends Guid, Part extends ElneroPart<PartID>> extends JButton {
    private final PartsTable<PartID, Part> _table;
    /**
     * Non-null only between addNotify() and removeNotify().
     */
    private ListSelectionListener _listSelectionListener;
    
    public SelectionSyncButton(PartsTable<PartID, Part> table){
        _table = table;
        setIcon(ImageUtilities.loadImageIcon("com/dalnono/elnero/detailview/SyncToLeft.png", true));
        addActionListener(new SelectionSyncAction());
        // The tooltip reuses the fixed text returned by getName().
        setToolTipText(getName());
    }
    
    /**
     * Receives the selection of the table's graph and the part IDs of the selected rows, in view
     * order.
     */
    public abstract void sync(GraphSelection selection, Collection<PartID> partIDs);
    
    @Override
    public String getName(){
        return "Sync Selection to Graph";
    }

    @Override
    public void addNotify() {
        super.addNotify();
        _listSelectionListener = new TableSelectionListener();
        // The same listener instance is removed later in removeNotify(), so repeated add/remove
        // cycles do not pile up listeners.
        _table.getSelectionModel().addListSelectionListener(_listSelectionListener);
        // Recomputes the enabled state at once, because the table selection may have changed while
        // the button was not displayed.
        updateEnabled();
    }

    @Override
    public void removeNotify() {
        _table.getSelectionModel().removeListSelectionListener(_listSelectionListener);
        _listSelectionListener = null;
        super.removeNotify();
    }
    
    private void updateEnabled(){
        setEnabled(_table.getSelectedRows().length > 0);
    }
    
    private class TableSelectionListener implements ListSelectionListener {
        @Override
        public void valueChanged(ListSelectionEvent e) {
            // Skips intermediate events, such as those from a mouse drag, so the enabled state is
            // computed once the selection has settled.
            if(!e.getValueIsAdjusting()){
                updateEnabled();
            }
        }
    }
    
    private class SelectionSyncAction implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            int[] rows = _table.getSelectedRows();
            if(rows.length > 0){
                List<PartID> partIDs = new ArrayList<PartID>(rows.length);

                PartsTreelistModel<PartID, Part> model = _table.getTreelistModel();
                for (int row : rows) {
                    // Converts to the model index because the view may be sorted or filtered; for
                    // example, view row 0 can be model row 5.
                    partIDs.add(model.getModelPartID(_table.convertRowIndexToModel(row)));
                }

                final GraphID graphID = model.getGraphID();
                GraphSelection selection = GraphSelection.forGraph(graphID);
                sync(selection, partIDs);
                
                // Zoom and flash happens only when exactly one row is selected and its ID is an
                // EntityID; two rows, or a non-entity ID, fall back to zooming to the whole
                // selection.
                if(partIDs.size() == 1 && partIDs.get(0) instanceof EntityID){
                    EntityID entityID = (EntityID) partIDs.get(0);
                    try{
                        ZoomAndFlasher.instance().zoomAndFlash(graphID, entityID);
                    } catch (GraphStoreException ex) {
                        // A store failure is reported and swallowed; the selection has already
                        // been synced at this point.
                        Exceptions.printStackTrace(ex);
                    }
                } else {
                    ZoomToSelectionAction zoomToSelectionAction = SystemAction.get(ZoomToSelectionAction.class);
                    zoomToSelectionAction.zoomToSelection();
                }
            }
        }
    }
}
