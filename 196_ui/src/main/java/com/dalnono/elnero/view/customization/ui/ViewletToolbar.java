/*
 * Shows one toggle button for each toolbar viewlet of a customizable view and keeps the buttons in
 * step with the view's active viewlet. The constructor builds the buttons from the registry. It
 * then listens to the registry, rebuilding every button when this view's viewlet set changes, and
 * to the view, refreshing only the selection when the active viewlet changes. Clicking a button
 * asks the view to activate that viewlet, and the selection is then read back from the view. The
 * buttons therefore act as a radio group whose state is held by the view.
 */
package com.dalnono.elnero.view.customization.ui;

import com.dalnono.elnero.util.ui.WindowUtil;
import com.dalnono.elnero.util.ui.components.LeftAlignedToggleButton;
import com.dalnono.elnero.view.customization.api.CustomizableView;
import com.dalnono.elnero.view.customization.api.Viewlet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.util.WeakListeners;

public class ViewletToolbar extends JToolBar {
    private final CustomizableView _view;

    /**
     * Held in fields because the registry and the view only get weak wrappers. Without these
     * strong references the listeners could be garbage collected and updates would stop.
     */
    private final ViewListener _viewListener;
    private final ViewletListener _viewletListener;
    /**
     * Replaced on each rebuild. Each button's action command is its viewlet name, which is how
     * clicks and selection updates find the matching viewlet.
     */
    private List<JToggleButton> _toggleButtons;

    public ViewletToolbar(CustomizableView view){
        _view = view;
        
        setFloatable(false);
        setOpaque(false);
        
        populateToolbar(false);
        
        _viewletListener = new ViewletListener();
        ViewletRegistry viewletRegistry = ViewletRegistry.getDefault();
        viewletRegistry.addListener(WeakListeners.propertyChange(_viewletListener, viewletRegistry));
        
        _viewListener = new ViewListener();
        _view.addViewletListener(WeakListeners.change(_viewListener, _view));
    }

    private void populateToolbar(boolean populateWithDropDownButton) {
        removeAll();
        addViewletToolbarActions();
        revalidate();
        repaint();
    }

    private void addViewletToolbarActions() {
        List<Viewlet> viewlets = new ArrayList<Viewlet>(ViewletRegistry.getDefault().getAll(_view.getCustomizableViewID()));
        
        ToggleListener listener = new ToggleListener();
        _toggleButtons = new ArrayList<JToggleButton>();
        // Sorting uses Viewlet's natural order, so button order does not depend on the registry's
        // set order.
        Collections.sort(viewlets);
        for(Viewlet viewlet : viewlets){
            if(viewlet.isInToolbar()){
                // A null active viewlet matches no name, so no button starts selected.
                boolean isActive = viewlet.getName().equals(_view.getActiveViewlet());
                addToggleButton(viewlet.getName(), ViewletIconProvider.getIcon(viewlet), viewlet.getName(), isActive, listener);
            }
        }
    }
    
    /**
     * The action command is the key that ToggleListener and updateToggleButtons compare against
     * the view's active viewlet name.
     */
    private void addToggleButton(String actionCommand, Icon icon, String tooltip, boolean toggled, ToggleListener listener){
        JToggleButton toggleButton = new LeftAlignedToggleButton();
        
        toggleButton.setIcon(icon);
        toggleButton.setToolTipText(tooltip);
        toggleButton.setFocusPainted(false);
        toggleButton.setActionCommand(actionCommand);
        toggleButton.addActionListener(listener);
        toggleButton.setSelected(toggled);
        toggleButton.setOpaque(false);
        
        add(toggleButton);
        _toggleButtons.add(toggleButton);
    }

    private void updateToggleButtons(){
        for(JToggleButton button : _toggleButtons){
            // Derives every button's state from the view, so a null active viewlet leaves all
            // buttons deselected.
            button.setSelected(button.getActionCommand().equals(_view.getActiveViewlet()));
        }
    }
    
    private class ToggleListener implements ActionListener{
        @Override
        public void actionPerformed(ActionEvent e) {
            try{
                WindowUtil.showWaitCursor();
                String actionCommand = e.getActionCommand();
                for(JToggleButton button : _toggleButtons){
                    if(actionCommand.equals(button.getActionCommand())){
                        boolean select = button.isSelected();
                        // Clicking the already active button deselects it, and nothing is set
                        // here. updateToggleButtons below selects it again, because the view's
                        // active viewlet is still that name.
                        if(select){
                           _view.setActiveViewlet(actionCommand);
                        }
                        break;
                    }
                }
                updateToggleButtons();
            }finally{
                // Sits in finally so the wait cursor is removed even when activation throws.
                WindowUtil.hideWaitCursor();
            }
        }
        
    }
    
    private class ViewletListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // The registry reports changes with a view ID as the property name, so changes for
            // other views are ignored.
            if(_view.getCustomizableViewID().equals(evt.getPropertyName()))
                populateToolbar(false);
        }
    }

    private class ViewListener implements ChangeListener {
        @Override
        public void stateChanged(ChangeEvent e) {
            updateToggleButtons();
        }
    }
}
