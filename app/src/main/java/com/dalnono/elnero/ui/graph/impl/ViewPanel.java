/*
 * Lays out a graph view. An outer BorderLayout puts an add-on panel at the bottom and an inner
 * BorderLayout panel in the center. The inner panel holds a card stack of main views in its center
 * and optional side bars on its four edges. Callers register main views by name and switch between
 * them by that name, and they place or remove side bars by position key.
 */
package com.dalnono.elnero.ui.graph.impl;

import com.dalnono.elnero.ui.graph.data.GraphDataObject;
import com.dalnono.elnero.ui.graph.view2d.controls.AddOnPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;

import javax.swing.JPanel;

class ViewPanel extends JPanel {
    
    /**
     * Position keys for the side-bar methods; translatePosition maps each one to the matching
     * BorderLayout edge of the inner panel.
     */
    public static final String NORTH = "north";
    public static final String SOUTH = "south";
    public static final String EAST = "east";
    public static final String WEST = "west";
    
    private final JPanel _innerPanel;
    private final JPanel _mainViewAndSideBar;
    private final AddOnPanel _addOnPanel;
    
    public ViewPanel(GraphDataObject gdo) {
        super(new BorderLayout());
        
        _mainViewAndSideBar = new JPanel(new BorderLayout());
        add(_mainViewAndSideBar, BorderLayout.CENTER);
        
        _innerPanel = new JPanel(new CardLayout());
        _mainViewAndSideBar.add(_innerPanel, BorderLayout.CENTER);
       
        _addOnPanel = new AddOnPanel(gdo);
        add(_addOnPanel, BorderLayout.SOUTH);
    }
    
    public void addMainView(Component component, String constraints) {
        _innerPanel.add(component, constraints);
    }
    
    /**
     * The name must be one already given to addMainView; CardLayout ignores unknown names and
     * keeps the current card.
     */
    public void selectMainView(String constraints) {
        CardLayout layout = (CardLayout)_innerPanel.getLayout();
        layout.show(_innerPanel, constraints);
    }
    
    public void addSideBar(Component component, String position) {
        String p = translatePosition(position);
        // Null and unrecognized positions are ignored.
        if(p != null) {
            _mainViewAndSideBar.add(component, p);
            validate();
        }
    }
    
    public void removeSideBar(Component component) {
        _mainViewAndSideBar.remove(component);
    }
    
    private String translatePosition(String position) {
        if(NORTH.equals(position))
            return BorderLayout.NORTH;
        if(SOUTH.equals(position))
            return BorderLayout.SOUTH;
        if(EAST.equals(position))
            return BorderLayout.EAST;
        if(WEST.equals(position))
            return BorderLayout.WEST;
        return null;
    }

    public void removeSideBar(String position) {
        String p = translatePosition(position);
        if(p != null) {
            BorderLayout layout = (BorderLayout)_mainViewAndSideBar.getLayout();
            // Finds whatever component currently fills that edge, so the caller needs no reference
            // to it.
            Component c = layout.getLayoutComponent(p);
            if(c != null)
                removeSideBar(c);
            validate();
        }
    }

    public void componentShowing() {
        _addOnPanel.componentShowing();
    }
    
    public void componentHidden() {
        _addOnPanel.componentHidden();
    }
}
