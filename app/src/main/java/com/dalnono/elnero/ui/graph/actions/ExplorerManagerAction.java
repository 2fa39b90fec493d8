/*
 * Base for actions that work on the ExplorerManager of the active TopComponent. The action starts
 * disabled and listens to the window registry. It is enabled whenever the newly activated
 * component exposes a manager, either by implementing ExplorerManager.Provider or through its
 * lookup. When invoked, it looks up the manager again and passes it to performAction, and any veto
 * exception is printed rather than rethrown.
 */
package com.dalnono.elnero.ui.graph.actions;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;

import org.openide.explorer.ExplorerManager;
import org.openide.util.Exceptions;
import org.openide.util.HelpCtx;
import org.openide.util.actions.SystemAction;
import org.openide.windows.TopComponent;

public abstract class ExplorerManagerAction extends SystemAction {
    public ExplorerManagerAction(){
        setEnabled(false);
        TopComponent.getRegistry().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Only "activated" events change enablement; other registry property changes leave
                // it as it is.
                if("activated".equals(evt.getPropertyName())){
                    ExplorerManager em = find((TopComponent) evt.getNewValue());
                    setEnabled(em != null);
                }
            }
        });
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // The manager is resolved at invocation time rather than taken from the listener. If the
        // active component has none, nothing happens.
        ExplorerManager em = findActive();
        if(em != null)
            try {
                performAction(em);
            } catch (PropertyVetoException ex) {
                Exceptions.printStackTrace(ex);
            }
    }

    private static ExplorerManager findActive(){
        return find(TopComponent.getRegistry().getActivated());
    }

    private static ExplorerManager find(TopComponent activated){
        ExplorerManager result;
        // A null component, as when nothing is active, yields null. Provider takes precedence over
        // the lookup.
        if(activated == null){
            result = null;
        } else if(activated instanceof ExplorerManager.Provider){
            result = ((ExplorerManager.Provider) activated).getExplorerManager();
        } else {
            result = activated.getLookup().lookup(ExplorerManager.class);
        }
        return result;
    }

    protected abstract void performAction(ExplorerManager em) throws PropertyVetoException;

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
    
    @Override
    protected void initialize() {
        super.initialize();
        // Hides the icon when the action appears in a menu.
        putValue("noIconInMenu", Boolean.TRUE);
    }
}
