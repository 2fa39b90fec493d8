/*
 * Panel used as the detail view's multi-node card: an outline table of nodes, with a toolbar
 * holding a sync action and a search field that uses EntityQuickFilter. setViewType swaps the
 * property columns between an entity set and a link set, rebuilding them only when the type
 * changes. A column model listener assigns preferred widths as columns are added.
 */
package com.dalnono.elnero.detailview;

import com.dalnono.elnero.ui.graph.nodes.EntityProperties;
import com.dalnono.elnero.ui.graph.nodes.LinkProperties;
import com.dalnono.elnero.util.ui.outline.OutlineSearchPanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;

import org.openide.explorer.view.OutlineView;
import org.openide.nodes.Node;
import org.openide.util.actions.SystemAction;

class ListDetailView extends JPanel{
    public static final int VIEW_TYPE_ENTITIES = 0;
    public static final int VIEW_TYPE_LINKS = 1;
    /**
     * Boxed so that null means no columns were set yet, which makes the first setViewType call
     * always install columns.
     */
    private Integer _viewType;

    /**
     * Creates new form ListDetailView
     */
    public ListDetailView() {
        initComponents();
        
        // Hides the root so only its child nodes appear as rows.
        _outline.getOutline().setRootVisible(false);
        _outline.getOutline().getColumnModel().addColumnModelListener(new DetailViewColumnListener());

        OutlineSearchPanel search = new OutlineSearchPanel();
        search.setOutline(_outline.getOutline());
        // The search panel filters the outline rows with an EntityQuickFilter.
        search.setFilter(new EntityQuickFilter());
        _toolbar.add(SystemAction.get(DetailViewSyncAction.class));
        _toolbar.add(search);
    }
    
    public void setViewType(int viewType){
        // The int comparison unboxes _viewType, which is safe only because the null check runs
        // first.
        if(_viewType == null || viewType != _viewType){
            if(viewType == VIEW_TYPE_ENTITIES){
                // The weight column is shown only when the system property elnero.show-weight is
                // exactly "true".
                if("true".equals(System.getProperty("elnero.show-weight", "false"))){
                    // Column order is weight (optional), incoming links, outgoing links, bookmark;
                    // the tree's Name column stays in front of them.
                    _outline.setProperties(new Node.Property[]{
                        EntityProperties.weight(),
                        EntityProperties.incomingLinks(),
                        EntityProperties.outgoingLinks(),
                        EntityProperties.bookmark()
                    });
                }
                else{
                    _outline.setProperties(new Node.Property[]{
                        EntityProperties.incomingLinks(),
                        EntityProperties.outgoingLinks(),
                        EntityProperties.bookmark()
                    });
                }
            }
            else{
                // Any value other than VIEW_TYPE_ENTITIES selects the link columns, source and
                // target.
                _outline.setProperties(new Node.Property[]{
                    LinkProperties.source(),
                    LinkProperties.target(),
                });
                
            }
            // Recorded only after the columns are set, so a repeated call with the same type does
            // nothing.
            _viewType = viewType;
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        _toolbar = new javax.swing.JToolBar();
        // "Name" heads the tree column, which is column 0 in the column model.
        _outline = new org.openide.explorer.view.OutlineView("Name");

        setLayout(new java.awt.BorderLayout());

        _toolbar.setRollover(true);
        add(_toolbar, java.awt.BorderLayout.NORTH);
        add(_outline, java.awt.BorderLayout.CENTER);
    }


    private org.openide.explorer.view.OutlineView _outline;
    private javax.swing.JToolBar _toolbar;

    private class DetailViewColumnListener implements TableColumnModelListener{

        @Override
        public void columnAdded(TableColumnModelEvent tcme) {
            // Covers every index in the added range: column 0, the tree column, gets 150, and
            // every later column gets 50; for example, adding columns 1 to 3 gives each of them
            // 50.
            for(int i = tcme.getFromIndex(); i <= tcme.getToIndex(); i++){
                TableColumn col = _outline.getOutline().getColumnModel().getColumn(i);
                if(i == 0){
                    col.setPreferredWidth(150);
                }
                else if(i > 0){
                    col.setPreferredWidth(50);
                }
            }
        }

        @Override
        public void columnRemoved(TableColumnModelEvent tcme) {
        }

        @Override
        public void columnMoved(TableColumnModelEvent tcme) {
        }

        @Override
        public void columnMarginChanged(ChangeEvent ce) {
        }

        @Override
        public void columnSelectionChanged(ListSelectionEvent lse) {
        }
        
    }
}
