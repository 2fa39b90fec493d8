/*
 * Wraps a NetBeans OutlineView in a BorderLayout panel with a fixed toolbar along the top, and
 * places a quick-search field bound to the outline table at the toolbar's right end. The
 * constructor first builds the toolbar through initComponents, then creates and styles the view,
 * then appends horizontal glue followed by the search panel. Items added on the left are inserted
 * at index 0, ahead of the glue, while items added on the right are appended after the search
 * field. Callers reach the view through getView and can replace the search filter or the column it
 * searches.
 */
package com.dalnono.elnero.util.ui.outline;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.UIManager;

import org.openide.explorer.view.OutlineView;
import org.openide.util.actions.Presenter;

public class OutlineViewPanel extends JPanel {  
    /**
     * Created with the instance, so it already exists when the constructor binds it to the outline
     * table.
     */
    private final TableSearchPanel _searchPanel = new TableSearchPanel();
    private OutlineView _view;
    private JToolBar _toolbar;
    
    public OutlineViewPanel() {
        this(null);
    }
    
    /**
     * A null title falls back to OutlineView's no-argument constructor.
     */
    public OutlineViewPanel(String title) {
        initComponents();
        
        if (title != null) {
            _view = new OutlineView(title);
        } else {
            _view = new OutlineView();
        }
        // The grid color is taken from the current look-and-feel table default so the row lines
        // match other tables; cells are made read-only and the table border is removed.
        Color gridColor = UIManager.getLookAndFeelDefaults().getColor("Table.gridColor");
        _view.getOutline().setFullyNonEditable(true);
        _view.getOutline().setBorder(null);
        _view.getOutline().setShowHorizontalLines(true);  
        _view.getOutline().setGridColor(gridColor);

        this.add(_view, BorderLayout.CENTER);
        _searchPanel.setTable(_view.getOutline());
        _searchPanel.setMaximumSize(new Dimension(150, 30));
        _searchPanel.setFilter(new NodeQuickFilter());
        // The glue pushes the search panel to the right edge, and everything later inserted at
        // index 0 sits before this glue.
        _toolbar.add(Box.createHorizontalGlue());
        _toolbar.add(_searchPanel);
        // With the root hidden, its children appear as the top-level rows.
        _view.getOutline().setRootVisible(false);
    }
    
    /**
     * Must run before the view is built, because the constructor adds to _toolbar straight
     * afterwards.
     */
    private void initComponents() {
        _toolbar = new JToolBar();
        setMinimumSize(new Dimension(200, 200));
        setPreferredSize(new Dimension(800, 500));
        setLayout(new BorderLayout());
        
        _toolbar.setFloatable(false);
        _toolbar.setRollover(true);
        add(_toolbar, BorderLayout.PAGE_START);
    }
    
    public OutlineView getView() {
        return _view;
    }
    
    public TextQuickFilter getFilter() {
        return _searchPanel.getFilter();
    }
    
    /**
     * The one-argument form searches column 0.
     */
    public void setFilter(TextQuickFilter filter) {
        this.setFilter(filter, 0);
    }
    
    public void setFilter(TextQuickFilter filter, int column) {
        _searchPanel.setFilter(filter, column);
    }
    
    /**
     * Removes whatever is at index 0, which is the most recent left-side item; if nothing was
     * added on the left, this removes the glue.
     */
    public void removeFromToolbarLeft() {
        _toolbar.remove(0);
    }
    
    public void addToToolbarLeft(Component component) {
        _toolbar.add(component, 0);
    }
    
    public void addToToolbarRight(Component component) {
        _toolbar.add(component);
    }
    
    /**
     * JToolBar.add(Action) can only append, so the button it creates is taken out and re-inserted
     * at index 0; an action that supplies its own toolbar presenter has that component inserted
     * instead.
     */
    public void addToToolbarLeft(Action action) {
        if (action instanceof Presenter.Toolbar) {
            Component c = ((Presenter.Toolbar)action).getToolbarPresenter();
            _toolbar.add(c, 0);
        } else {
            Component c = _toolbar.add(action);
            _toolbar.remove(c);
            _toolbar.add(c, 0);
        }        
    }
    
    /**
     * Right-side items go after the search field, at the far right.
     */
    public void addToToolbarRight(Action action) {
        if (action instanceof Presenter.Toolbar) {
            Component c = ((Presenter.Toolbar)action).getToolbarPresenter();
            _toolbar.add(c);
        } else {
            _toolbar.add(action);
        }        
    }
}
