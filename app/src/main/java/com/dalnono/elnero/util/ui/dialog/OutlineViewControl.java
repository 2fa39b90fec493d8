/*
 * Panel that shows a title label above an outline tree-table whose root node is hidden and whose
 * node context menus are switched off. It owns its own ExplorerManager and implements
 * ExplorerManager.Provider, because NetBeans explorer views find their manager by searching their
 * ancestor components for a Provider. Callers reach the view through getView, set the title, and
 * pick the property columns through setProperties.
 */
package com.dalnono.elnero.util.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.openide.explorer.ExplorerManager;
import org.openide.explorer.view.NodePopupFactory;
import org.openide.explorer.view.OutlineView;
import org.openide.nodes.Node;

public class OutlineViewControl extends JPanel implements ExplorerManager.Provider {
    private ExplorerManager _manager;
    private OutlineView _outline;
    
    /**
     * Creates new form OutlineViewControl
     */
    public OutlineViewControl() {
        // initComponents has to run first: it sets the BorderLayout that the outline is added to
        // at CENTER, and it creates _title, which setTitle needs.
        initComponents();
        _outline = new OutlineView("Name");
        _outline.setPreferredSize(new Dimension(400, 150));

        // The table's grid color is saved here and set again after horizontal lines are turned on,
        // so those lines are drawn in the original grid color.
        Color gridColor = _outline.getOutline().getGridColor();
        _outline.getOutline().setBorder(null);
        _outline.setBorder(BorderFactory.createLineBorder(Color.darkGray));
        _outline.getOutline().setShowHorizontalLines(true);
        _outline.getOutline().setGridColor(gridColor);
        
        _manager = new ExplorerManager();
        // The root stays hidden, so its children appear as the top-level rows.
        _outline.getOutline().setRootVisible(false);
        this.add(_outline, BorderLayout.CENTER);
        // The factory returns null for every right-click, so no node context menu is built.
        NodePopupFactory nodePopupFactory = new NodePopupFactory() {
            public JPopupMenu createPopupMenu(int row, int col, Node[] selectedNodes, Component component) {
                return null;
            }         
        };
        _outline.setNodePopupFactory(nodePopupFactory);
    }
    
    public OutlineViewControl(String title) {
        this();
        // The title is set only after this() has run, because the label exists only once
        // initComponents has created it.
        setTitle(title);
    }
    
    public OutlineView getView(){
        return _outline;
    }

    public String getTitle() {
        return _title.getText();
    }

    public void setTitle(String title) {
        _title.setText(title);
    }
    
    /**
     * Each property becomes a column next to the "Name" tree column.
     */
    public void setProperties(Node.Property[] properties){
        _outline.setProperties(properties);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        _title = new javax.swing.JLabel();

        setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setLayout(new java.awt.BorderLayout(0, 10));

        // This bundle text is only the default; setTitle replaces it.
        _title.setText(org.openide.util.NbBundle.getMessage(OutlineViewControl.class, "OutlineViewControl._title.text")); // NOI18N
        add(_title, java.awt.BorderLayout.PAGE_START);
    }//GEN-END:initComponents

    @Override
    public ExplorerManager getExplorerManager() {
        return _manager;
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel _title;
    // End of variables declaration//GEN-END:variables
}
