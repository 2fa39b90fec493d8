/*
 * Base for actions that work on the ExplorerManager of the topmost graph editor. The constructor
 * listens both to GraphEditorRegistry property changes and to ExplorerManager instances in the
 * global action context. Either kind of change makes onExplorerChanged move the listener onto the
 * current editor's manager, after which selectedNodes changes recompute enablement through
 * isEnabled(ExplorerManager). actionPerformed hands that manager to the subclass's performAction
 * and then activates the editor.
 */
package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.ui.graph.GraphEditorRegistry;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;

import org.openide.explorer.ExplorerManager;
import org.openide.util.Exceptions;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.Utilities;
import org.openide.util.actions.SystemAction;
import org.openide.windows.TopComponent;

public abstract class EditorAction extends SystemAction {
    /**
     * Kept in a field so the lookup result stays strongly reachable; a NetBeans Lookup.Result that
     * is dropped can be collected along with its listener.
     */
    private Lookup.Result<ExplorerManager> _lookupResult;
    private ViewLookupListener _listener;
    /**
     * The manager that currently carries the listener; onExplorerChanged swaps it so that only one
     * manager is listened to at a time.
     */
    private ExplorerManager _explorer;
    
    public EditorAction() {
        // Starts disabled; nothing computes the state until the first registry or lookup event
        // arrives.
        setEnabled(false);

        _listener = new ViewLookupListener();
        GraphEditorRegistry.getDefault().addPropertyChangeListener(_listener);
        Lookup.Template<ExplorerManager> template = new Lookup.Template<ExplorerManager>(ExplorerManager.class);
        _lookupResult = Utilities.actionsGlobalContext().lookup(template);
        _lookupResult.addLookupListener(_listener);
    }

    @Override
    public final void actionPerformed(ActionEvent ev) {
        // The editor and its manager are looked up fresh at invocation time instead of using the
        // cached _explorer.
        TopComponent topComponent = getTopComponent();
        ExplorerManager em = find(topComponent);
        // Runs whenever the action is enabled: subclasses that act on the editor itself are
        // enabled without an explorer manager (ConnectionAction).
        if (isEnabled()) {
            try {
                performAction(em);
                // Focus goes back to the editor only when performAction returns normally; if it
                // throws a veto, the activation is skipped.
                topComponent.requestActive();
            } catch (PropertyVetoException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }
    
    protected TopComponent getTopComponent() {
        return GraphEditorRegistry.getDefault().getTopmost();
    }

    protected ExplorerManager getViewExplorerManager() {
        TopComponent tc = getTopComponent();
        return find(tc);
    }
    
    /**
     * Prefers the component's own manager when the component implements ExplorerManager.Provider,
     * and otherwise searches its lookup. Returns null when there is no component or no manager is
     * found.
     */
    protected static ExplorerManager find(TopComponent tc) {
        if (tc == null) {
            return null;
        } else if (tc instanceof ExplorerManager.Provider) {
            return ((ExplorerManager.Provider)tc).getExplorerManager();
        }
        return tc.getLookup().lookup(ExplorerManager.class);
    }

    @Override
    public final boolean isEnabled() {
        return super.isEnabled();
    }
    
    /**
     * Default rule: the action is enabled whenever the topmost editor has a manager. Subclasses
     * override this to add conditions.
     */
    protected boolean isEnabled(ExplorerManager explorer) {
        return explorer != null;
    }

    protected abstract void performAction(ExplorerManager explorer) throws PropertyVetoException;

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    protected void initialize() {
        super.initialize();
        putValue("noIconInMenu", Boolean.TRUE);
    }

    /**
     * Detaching from the old manager first ensures that selection changes in an editor no longer
     * in front stop reaching this action.
     */
    protected void onExplorerChanged() {
        if (_explorer != null) {
            _explorer.removePropertyChangeListener(_listener);
        }
        _explorer = getViewExplorerManager();
        if (_explorer != null) {
            _explorer.addPropertyChangeListener(_listener);
        }
        onSelectionChanged();
    }

    private void onSelectionChanged() {
        setEnabled(isEnabled(_explorer));
    }
    
    private class ViewLookupListener implements PropertyChangeListener, LookupListener {
        @Override
        public void resultChanged(LookupEvent evt) {
            EditorAction.this.onExplorerChanged();
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // "topmost" means the front editor changed, so the manager is fetched again.
            // "selectedNodes" comes from the current manager, so only enablement needs
            // recomputing.
            if("topmost".equals(evt.getPropertyName())) {
                EditorAction.this.onExplorerChanged();
            }
            else if("selectedNodes".equals(evt.getPropertyName())) {
                EditorAction.this.onSelectionChanged();
            }
        }
    }
}
