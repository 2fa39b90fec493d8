/*
 * Builds a panel with a toolbar on top and a read-only outline view in the center. A search box
 * pinned to the right end of the toolbar filters rows through a NodeQuickFilter by default.
 * Callers reach the view through getView to set nodes, and add buttons or actions on either side
 * of the search box.
 */
package com.dalnono.elnero.transform.manager;

import com.dalnono.elnero.util.ui.outline.OutlineSearchPanel;
import com.dalnono.elnero.util.ui.outline.TextQuickFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import org.openide.explorer.view.OutlineView;
import org.openide.util.actions.Presenter;

public class OutlineViewPanel extends JPanel {

    private OutlineSearchPanel _searchPanel = new OutlineSearchPanel();
    private OutlineView _view;
    private JToolBar _toolbar;

    /** Creates new form OutlineViewPanel */
    public OutlineViewPanel() {
        this(null);
    }

    public OutlineViewPanel(String nodeColumnDisplayName) {
        // Creates the toolbar and layout first; without it _toolbar would still be null when the
        // search box is added below.
        initComponents();

        if (nodeColumnDisplayName != null) {
            _view = new OutlineView(nodeColumnDisplayName);
        } else {
            _view = new OutlineView();
        }
        // Read before the outline is changed and set back afterward, so the grid keeps the color
        // it started with.
        Color gridColor = _view.getOutline().getGridColor();
        _view.getOutline().setFullyNonEditable(true);
        _view.getOutline().setBorder(null);

        _view.getOutline().setShowHorizontalLines(true);
        _view.getOutline().setGridColor(gridColor);
        add(_view, BorderLayout.CENTER);

        _searchPanel.setOutline(_view.getOutline());
        _searchPanel.setMaximumSize(new Dimension(150, 30));
        _searchPanel.setFilter(new NodeQuickFilter());

        // The glue takes up the free width, pushing the search box to the right end.
        _toolbar.add(Box.createHorizontalGlue());
        _toolbar.add(_searchPanel);

        // With the root hidden, the root's children appear as the top-level rows.
        _view.getOutline().setRootVisible(false);
    }
    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        _toolbar = new javax.swing.JToolBar();

        setMinimumSize(new java.awt.Dimension(200, 200));
        setPreferredSize(new java.awt.Dimension(800, 500));
        setLayout(new java.awt.BorderLayout());

        _toolbar.setRollover(true);
        add(_toolbar, java.awt.BorderLayout.PAGE_START);
    }// </editor-fold>//GEN-END:initComponents

    public OutlineView getView() {
        return _view;
    }

    public TextQuickFilter getFilter() {
        return _searchPanel.getFilter();
    }

    /**
     * Replaces the default NodeQuickFilter installed by the constructor.
     */
    public void setFilter(TextQuickFilter filter) {
        _searchPanel.setFilter(filter);
    }

    /**
     * Index 0 puts each new item first, so items added later appear left of earlier ones, all
     * before the glue.
     */
    public void addToToolbarLeft(Component component) {
        _toolbar.add(component, 0);
    }

    /**
     * Appended after the search box.
     */
    public void addToToolbarRight(Component component) {
        _toolbar.add(component);
    }

    /**
     * Actions without a toolbar presenter are silently ignored.
     */
    public void addToToolbarLeft(Action action) {
        if (action instanceof Presenter.Toolbar) {
            Presenter.Toolbar presenter = (Presenter.Toolbar) action;
            _toolbar.add(presenter.getToolbarPresenter(), 0);
        }
    }

    public void addToToolbarRight(Action action) {
        if (action instanceof Presenter.Toolbar) {
            Presenter.Toolbar presenter = (Presenter.Toolbar) action;
            _toolbar.add(presenter.getToolbarPresenter());
        }
    }
}
