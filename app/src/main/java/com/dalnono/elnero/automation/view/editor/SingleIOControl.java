/*
 * A panel that shows one output component in its centre, with a vertical toolbar of actions on its
 * left. MachineEditorControl's container provider swaps components in and out and sets the toolbar
 * actions.
 */
package com.dalnono.elnero.automation.view.editor;

import java.awt.BorderLayout;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public class SingleIOControl extends javax.swing.JPanel
{
    private Action[] _actions;
    private JComponent _main;
    
    /**
     * Creates new form SingleIOControl
     */
    public SingleIOControl()
    {
        initComponents();
        
        // Set after initComponents because the generated code places the toolbar on the west edge,
        // which suits a vertical strip.
        _toolbar.setOrientation(JToolBar.VERTICAL);
    }
    
    /**
     * Clears the toolbar before adding the new actions, so repeated calls do not pile up buttons.
     * A null array throws NullPointerException in the loop.
     */
    public void setActions(Action[] actions)
    {
        _actions = actions;
        
        _toolbar.removeAll();
        for(Action action : actions)
        {
            _toolbar.add(action);
        }
    }
    
    public Action[] getActions()
    {
        return _actions;
    }
    
    /**
     * The same component again is ignored. Otherwise the old one is removed before the new one is
     * added to the centre, and null just clears it.
     */
    public void setMainComponent(JComponent comp)
    {
        if(_main != comp)
        {
            if(_main != null)
            {
                remove(_main);
            }

            _main = comp;

            if(comp != null)
            {
                add(comp, BorderLayout.CENTER);
            }
        }
    }
    
    public JComponent getMainComponent()
    {
        return _main;
    }
    
    /** Creates and lays out the form's components.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {

        _toolbar = new JToolBar();

        setLayout(new BorderLayout());

        _toolbar.setFloatable(false);
        _toolbar.setRollover(true);
        add(_toolbar, BorderLayout.WEST);
    }// </editor-fold>//GEN-END:initComponents
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JToolBar _toolbar;
    // End of variables declaration//GEN-END:variables
    
}
