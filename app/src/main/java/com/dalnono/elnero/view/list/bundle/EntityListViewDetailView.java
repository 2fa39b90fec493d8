/*
 * A list-based detail view of graph entities, built on the shared entity list detail view, with a
 * hidden first column, a collapsed corner panel and a fixed-size filter bar. setSelectedEntities
 * maps a set of entity IDs to row positions in the model's sorted and filtered ID list, then
 * selects those rows on the event thread. A mouse listener on the table turns a double-click in
 * the first column into an entity edit, and single presses in two later columns into bookmark and
 * pin changes. focusAndFlashFind moves focus to the filter text field and flashes it.
 */
package com.dalnono.elnero.view.list.bundle;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.detailview.list.EntityListDetailView;
import com.dalnono.elnero.treelist.parts.PartsRowModel;
import com.dalnono.elnero.treelist.parts.PartsTreelistModel;
import com.dalnono.elnero.treelist.parts.entity.EntityTable;
import com.dalnono.elnero.ui.graph.actions.NodeEditor;
import com.dalnono.elnero.ui.graph.find.ViewControlAdapterFocusFind;
import com.dalnono.elnero.util.ui.ComponentFlasher;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableColumn;

public final class EntityListViewDetailView  extends EntityListDetailView implements ViewControlAdapterFocusFind  {
    public EntityListViewDetailView() {
        // hide the first (utility) column
        TableColumn col = getTable().getColumnModel().getColumn(0);
        // Setting min, preferred and max width all to zero keeps the column from being resized
        // back into view.
        col.setMinWidth(0);
        col.setPreferredWidth(0);
        col.setMaxWidth(0);

        // One shared 0x0 size for min, preferred and max collapses the corner panel completely.
        Dimension cpDim = new Dimension(0, 0);
        JPanel cp = getCornerPanel();
        cp.setMinimumSize(cpDim);
        cp.setPreferredSize(cpDim);
        cp.setMaximumSize(cpDim);

        // A fresh JPanel supplies the look and feel's default panel background, so the filter and
        // top panels match plain panels.
        Color bg = new JPanel().getBackground();

        // The filter bar is at least 30 pixels tall; for example, a text field preferring 26 gives
        // 30, while one preferring 34 gives 34.
        int height = Math.max(30, new JTextField().getPreferredSize().height);
        Dimension fpDim = new Dimension(300, height);
        JPanel fp = getFilterPanel();
        fp.setBackground(bg);
        fp.setBorder(new EmptyBorder(1, 0, 1, 0));
        fp.setMinimumSize(fpDim);
        fp.setPreferredSize(fpDim);
        fp.setMaximumSize(fpDim);


        JPanel tp = getTopPanel();
        tp.setBackground(bg);
        // A horizontal BoxLayout places the top panel's children in a row and respects the filter
        // panel's fixed maximum size.
        tp.setLayout(new BoxLayout(tp, BoxLayout.X_AXIS));
    }

    public void setSelectedEntities(Set<EntityID> entities) {
        final EntityTable table = getTable();
        final ListSelectionModel selectionModel = table.getSelectionModel();

        // Clearing happens at once, while the new rows are added later on the event thread, so an
        // empty set leaves nothing selected.
        selectionModel.clearSelection();

        PartsRowModel rowModel = table.getRowModel();
        PartsTreelistModel model = rowModel.getModel();
        final ArrayList<Integer> indexes = new ArrayList<>();
        // Positions in this sorted and filtered list are used directly as table row indices; for
        // example, an entity at position 2 selects row 2.
        List list = model.getSortedFilteredPartIDs();
        for (int i = 0; i < list.size(); i++) {
            EntityID entityID = (EntityID) list.get(i);
            if (entities.contains(entityID)) {
                indexes.add(i);
            }
        }

        // Only the selection change is deferred to the event thread; the index list is built on
        // the calling thread and is not changed afterwards.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Marking the selection as adjusting around the loop lets listeners that check
                // that flag react once, when it is set back to false.
                selectionModel.setValueIsAdjusting(true);
                for (Integer i : indexes) {
                    selectionModel.addSelectionInterval(i, i);
                }
                selectionModel.setValueIsAdjusting(false);
            }
        });
    }

    @Override
    protected JComponent createCornerComponent() {
        JLabel label = new JLabel(" Filter:  ");
        Font font = label.getFont();
        // Bold copy of the label's own font, keeping its name and size.
        label.setFont(new Font(font.getFontName(), Font.BOLD, font.getSize()));
        label.setBackground(UIManager.getLookAndFeelDefaults().getColor("parts-table-header-bg"));
        // JLabel is not opaque by default, so without this the look-and-feel header background
        // would not be painted.
        label.setOpaque(true);
        return label;
    }

    @Override
    protected EntityTable createEntityTable(String name, boolean small, String... hoverContextIDs) {
        return new EntityListViewTable(name, small, hoverContextIDs);
    }

    @Override
    protected MouseAdapter createClickEditListener() {
        return new ClickEditListener();
    }

    @Override
    public void focusAndFlashFind() {
        JPanel panel = getFilterPanel();
        // Every JTextField directly inside the filter panel gets the focus request and the flash;
        // with none, nothing happens.
        for (Component comp : panel.getComponents()) {
            if (comp instanceof JTextField) {
                JTextField field = (JTextField) comp;
                field.requestFocusInWindow();
                Color flashColor = UIManager.getLookAndFeelDefaults().getColor("component-flasher-background-color");
                ComponentFlasher.flash(field, flashColor, 250, 4);
            }
        }
    }

    private class ClickEditListener extends MouseAdapter {
        @Override
        public void mousePressed(MouseEvent e) {
            Point point = e.getPoint();
            int viewRow = getTable().rowAtPoint(point);
            int viewColumn = getTable().columnAtPoint(point);

            // Row and column are converted to model indices, so sorting or reordering columns does
            // not change which action a press triggers.
            int modelRow = getTable().convertRowIndexToModel(viewRow);
            int modelColumn = getTable().convertColumnIndexToModel(viewColumn);

            // Only a double-click in model column 0 opens the editor; a single press there does
            // nothing.
            if (modelColumn == 0 && e.getClickCount() == 2) {
                //
                // edit
                //
                GraphID graphID = getTable().getTreelistModel().getGraphID();
                EntityID entityID = getTable().getTreeModel().getPartID(modelRow);
                NodeEditor.getDefault().edit(graphID, entityID);

            } else if(modelColumn > 0) {
                // Dropping the leading column shifts the index by one, so model column 4 reaches
                // case 3 (bookmark) and model column 5 reaches case 4 (pin).
                modelColumn--;
                switch (modelColumn) {
                    case 3: {
                        // The affected rows come from the view row, while the clicked row passed
                        // alongside is the model row.
                        int[] affectedRows = getAffectedModelRows(viewRow);
                        changeBookmark(modelRow, affectedRows);
                        break;
                    }
                    case 4: {
                        int[] affectedRows = getAffectedModelRows(viewRow);
                        changePin(modelRow, affectedRows);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
}
