/*
 * Base for actions that run against the current selection in the top graph. Each instance follows
 * SelectiveGlobalActionContext and recomputes its enabled state through the overridable
 * isActionEnabled whenever the context fires a change. When triggered, it runs the subclass's
 * actionPerformed() on the event thread and then queues reactivation of the topmost graph editor.
 */
package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.ui.graph.impl.SelectiveGlobalActionContext;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

import org.openide.util.HelpCtx;
import org.openide.util.actions.SystemAction;
import org.openide.windows.TopComponent;

/**
 * Selection actions that work with the selected entities and links of the top graph.
 */
public abstract class TopGraphPartSelectionAction extends SystemAction {
    private final SelectiveGlobalActionContext _selectionContext;
    
    public TopGraphPartSelectionAction() {
        _selectionContext = SelectiveGlobalActionContext.instance();
        // Sets the initial enabled state before any event arrives. Subclass constructors have not
        // run yet at this point, so overrides of isActionEnabled may rely only on the selection
        // context assigned above.
        this.onSelectionChanged();
        _selectionContext.addChangeListener(e -> onSelectionChanged());
    }
    
    protected abstract void actionPerformed();
    
    protected GraphID getTopGraphID() {
        return _selectionContext.getTopGraphID();
    }
    
    protected SelectiveGlobalActionContext getSelectionContext() {
        return _selectionContext;
    }
    
    protected boolean isActionEnabled() {
        return _selectionContext.getTopGraphID() != null && !_selectionContext.isSelectionEmpty();
    }
    
    public void actionPerformed(final ActionEvent ev) {
        final Runnable runnable = () -> {
            this.actionPerformed();
            SwingUtilities.invokeLater(() -> {
                final TopComponent topComponent = this.getTopComponent();
                if (topComponent != null) {
                    topComponent.requestActive();
                }
            });
        };
        // On the event thread the action runs at once; otherwise the whole runnable, including the
        // reactivation step, is queued there.
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        }
        else {
            SwingUtilities.invokeLater(runnable);
        }
    }
    
    protected void onSelectionChanged() {
        this.setEnabled(this.isActionEnabled());
    }
    
    protected TopComponent getTopComponent() {
        return GraphEditorRegistry.getDefault().getTopmost();
    }
    
    protected void initialize() {
        super.initialize();
        this.putValue("noIconInMenu", Boolean.TRUE);
    }
    
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
}
