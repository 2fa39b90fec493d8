/*
 * Shows a tree of nodes as an outline table with a single Name column, inside a panel with
 * padding. The root node is hidden and right-click menus are suppressed. The panel creates its own
 * ExplorerManager and returns it through ExplorerManager.Provider, so the embedded explorer view,
 * which searches its ancestors for a provider, uses this manager. Callers fill the view by setting
 * a root context on that manager, and they may add columns with setProperties.
 */
package com.dalnono.elnero.util.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

import org.openide.explorer.ExplorerManager;
import org.openide.explorer.view.NodePopupFactory;
import org.openide.explorer.view.OutlineView;
import org.openide.nodes.Node;

/**
 * Panel showing nodes in an outline view without a popup menu
 */
public class OutlineViewControl extends JPanel implements ExplorerManager.Provider
{
    private ExplorerManager _manager;
    private OutlineView _outline;

    /**
     * Create a new panel for outline view
     */
    public OutlineViewControl()
    {
        // The border and layout must be in place before the outline is added at
        // BorderLayout.CENTER below.
        initComponents();

        _outline = new OutlineView("Name");
        _outline.setPreferredSize(new Dimension(400, 150));
        // The grid colour comes from the look and feel, so the horizontal row lines match other
        // tables.
        Color gridColor = (Color) UIManager.getLookAndFeelDefaults().getColor("Table.gridColor");
        _outline.getOutline().setBorder(null);
        _outline.setBorder(BorderFactory.createEmptyBorder());
        _outline.getOutline().setShowHorizontalLines(true);
        _outline.getOutline().setGridColor(gridColor);

        // getExplorerManager returns this field, so it must be set before the panel is shown and
        // the view looks the manager up.
        _manager = new ExplorerManager();
        _outline.getOutline().setRootVisible(false); //hide root node
        add(_outline, BorderLayout.CENTER);

        // disable popup menu
        NodePopupFactory npf = new NodePopupFactory()
        {
            @Override
            public JPopupMenu createPopupMenu(int row, int column, Node[] selectedNodes, Component component)
            {
                // The result is null for every row, column and selection, so no menu is built.
                return null;
            }
        };
        _outline.setNodePopupFactory(npf);
    }

    public OutlineViewControl(String title)
    {
        this();
    }

    public OutlineView getView()
    {
        return _outline;
    }

    /**
     * Each property becomes an extra column beside the tree's Name column.
     */
    public void setProperties(Node.Property[] properties)
    {
        _outline.setProperties(properties);
    }

    private void initComponents()
    {
        // This gives a 5-pixel empty margin on every side. The layout's vertical gap of 10 only
        // matters if a NORTH or SOUTH child is added.
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setLayout(new BorderLayout(0, 10));
    }

    @Override
    public ExplorerManager getExplorerManager()
    {
        return _manager;
    }
}
