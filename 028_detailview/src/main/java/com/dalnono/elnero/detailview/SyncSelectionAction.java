/*
 * Copies the node selection of the activated window into the topmost graph editor, then activates
 * that editor and zooms it to the selection. It listens to both the graph editor registry and the
 * window registry. It stays enabled only while both windows expose explorer managers and those
 * managers differ. Explorer managers are found either through ExplorerManager.Provider or through
 * the window's lookup.
 */
package com.dalnono.elnero.detailview;

import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.ui.graph.actions.ZoomToSelectionAction;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;

import org.openide.explorer.ExplorerManager;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.HelpCtx;
import org.openide.util.actions.SystemAction;
import org.openide.windows.TopComponent;

public class SyncSelectionAction extends SystemAction implements PropertyChangeListener {
    private GraphEditorRegistry _editors;
    private TopComponent.Registry _topComponents;
    
    public SyncSelectionAction() {
        this(GraphEditorRegistry.getDefault(), TopComponent.getRegistry());
    }
    
    public SyncSelectionAction(GraphEditorRegistry editors, TopComponent.Registry topComponents) {
        _editors = editors;
        _topComponents = topComponents;
        _editors.addPropertyChangeListener(this);
        _topComponents.addPropertyChangeListener(this);
        
        // Sets the initial state from the current windows, since the listeners react only to later
        // changes.
        checkEnabled(_editors.getTopmost(), _topComponents.getActivated());
    }

    protected void checkEnabled(TopComponent top, TopComponent activated) {
        ExplorerManager activatedEM = find(activated);
        ExplorerManager topEM = null;
        // The topmost editor is looked up only when the activated window has a manager; otherwise
        // canSync is false anyway.
        if(activatedEM != null){
            topEM = find(top);
        }
        
        // The same manager on both sides means the activated window is the editor itself, so
        // syncing would copy a selection onto itself.
        boolean canSync = topEM != null && activatedEM != null && topEM != activatedEM;
        setEnabled(canSync);
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if("topmost".equals(evt.getPropertyName())){
            TopComponent top = (TopComponent) evt.getNewValue();
            checkEnabled(top, _topComponents.getActivated());
        }
        else if(TopComponent.Registry.PROPERTY_ACTIVATED.equals(evt.getPropertyName())){
            // Each event carries only the side that changed; the other window is read from its
            // registry.
            TopComponent activated = (TopComponent) evt.getNewValue();
            checkEnabled(_editors.getTopmost(), activated);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        TopComponent activated = _topComponents.getActivated();
        TopComponent top = _editors.getTopmost();

        ExplorerManager activatedEM = find(activated);
        ExplorerManager topEM = null;
        if(activatedEM != null){
            topEM = find(top);
            if(topEM != null){
                perform(topEM, activatedEM);
                // Order: the selection is copied first, then the editor is activated, then
                // zoom-to-selection runs through the shared ZoomToSelectionAction.
                top.requestActive();
                SystemAction.get(ZoomToSelectionAction.class).zoomToSelection();
            }
        }
    }
    
    protected void perform(ExplorerManager topEM, ExplorerManager activatedEM){
        Node[] selected = activatedEM.getSelectedNodes();
        try {
            // A veto leaves the editor's selection as it was; the exception is reported, and the
            // action still goes on to activate and zoom.
            topEM.setSelectedNodes(selected);
        } catch (PropertyVetoException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    @Override
    public String getName() {
        return "Sync";
    }

    /**
     * A null window gives null; Provider windows are asked directly, and others through their
     * lookup, which may also give null.
     */
    protected static ExplorerManager find(TopComponent tc){
        if(tc == null){
            return null;
        }
        else if(tc instanceof ExplorerManager.Provider){
            return ((ExplorerManager.Provider)tc).getExplorerManager();
        }
        else{
            return tc.getLookup().lookup(ExplorerManager.class);
        }
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
}
