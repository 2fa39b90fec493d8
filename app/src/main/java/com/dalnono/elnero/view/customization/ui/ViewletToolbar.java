/*
 * Toolbar with one toggle button for each toolbar viewlet registered for a view, followed by the
 * viewlet menu action from ViewletPopupFactory. Clicking a button sets or clears the view's active
 * viewlet. Change events from the view resync the button states, and registry events named after
 * this view's ID rebuild the whole toolbar. Both listeners are attached through WeakListeners.
 */
package com.dalnono.elnero.view.customization.ui;

import com.dalnono.elnero.view.customization.api.CustomizableView;
import com.dalnono.elnero.view.customization.api.Viewlet;
import com.dalnono.elnero.view.customization.api.ViewletPopupFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.util.WeakListeners;
import org.openide.util.actions.Presenter;

public class ViewletToolbar extends JToolBar {
    private CustomizableView _view;
    /**
     * Kept in fields because WeakListeners holds the listeners weakly. Without a strong reference
     * here they could be garbage-collected and stop receiving events.
     */
    private ViewListener _viewListener;
    private ViewletListener _viewletListener;
    private List<JToggleButton> _toggleButtons;

    public ViewletToolbar(CustomizableView view) {
        super();
        _view = view;
        setFloatable(false);
        populateToolbar();

        _viewletListener = new ViewletListener();
        ViewletRegistry reg = ViewletRegistry.getDefault();
        reg.addListener(WeakListeners.propertyChange(_viewletListener, reg));
        
        _viewListener = new ViewListener();
        _view.addViewletListener(WeakListeners.change(_viewListener, _view));
    }
    
    /**
     * Clears and rebuilds the toolbar. addViewletToolbarActions also creates a new _toggleButtons
     * list, so removed buttons are no longer resynced.
     */
    private void populateToolbar(){
        removeAll();
        addViewletToolbarActions();
        addViewletMenuAction();
        revalidate();
        repaint();
    }

    private void addViewletToolbarActions() {
        List<Viewlet> sorted = new ArrayList<Viewlet>(ViewletRegistry.getDefault().getAll(_view.getCustomizableViewID()));
        ToggleListener listener = new ToggleListener();
        _toggleButtons = new ArrayList<JToggleButton>();

        // Sorted by Viewlet's natural order, and only viewlets marked as in the toolbar get a
        // button. The name serves as the action command, the tooltip and the key compared with
        // getActiveViewlet.
        Collections.sort(sorted);
        for (Viewlet viewlet : sorted) {
            if(viewlet.isInToolbar()){
                String id = viewlet.getName();
                boolean selected = id.equals(_view.getActiveViewlet());
                addToggleButton(id, ViewletIconProvider.getIcon(viewlet), viewlet.getName(), selected, listener);
            }
        }
    }

    private void addViewletMenuAction() {
        Action a = ViewletPopupFactory.getDefault().create(_view);
        // Uses the action's own toolbar component when it provides one; otherwise JToolBar builds
        // a button from the Action.
        if (a instanceof Presenter.Toolbar) {
            Presenter.Toolbar pt = (Presenter.Toolbar) a;
            add(pt.getToolbarPresenter());
        } else {
            add(a);
        }
    }

    private void addToggleButton(String id, Icon icon, String tooltip, boolean selected, ToggleListener listener) {
        JToggleButton button = new JToggleButton();
        button.setIcon(icon);
        button.setToolTipText(tooltip);
        button.setFocusPainted(false);
        button.setActionCommand(id);
        button.addActionListener(listener);
        button.setSelected(selected);
        add(button);

        _toggleButtons.add(button);
    }
    
    private void updateToggleButtons(){
        for (JToggleButton button : _toggleButtons) {
            boolean selected = button.getActionCommand().equals(_view.getActiveViewlet());
            button.setSelected(selected);
        }
    }
    
    private class ToggleListener implements ActionListener{
        @Override
        public void actionPerformed(ActionEvent e) {
            String id = e.getActionCommand();
            for (JToggleButton button : _toggleButtons) {
                if(id.equals(button.getActionCommand())){
                    boolean selected = button.isSelected();
                    // A click that leaves the button selected makes its viewlet active.
                    // Unselecting the active button sets null, so no viewlet is active.
                    _view.setActiveViewlet(selected ? id : null);
                    break;
                }
            }
            // Resyncs every button to the active viewlet. For example, clicking B while A is
            // active deselects A.
            updateToggleButtons();
        }
    }
    
    private class ViewListener implements ChangeListener {
        @Override
        public void stateChanged(ChangeEvent e) {
            updateToggleButtons();
        }
    }
    
    private class ViewletListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Rebuilds only for registry events whose property name equals this view's ID.
            if(_view.getCustomizableViewID().equals(evt.getPropertyName())){
                populateToolbar();
            }
        }
    }
}
