/*
 * Tracks which windows are graph editors, meaning TopComponents whose lookup holds a
 * GraphDataObject, and keeps a topmost and a previous topmost graph editor for the rest of the UI.
 * It listens to the window system registry and turns its events into its own "topmost",
 * "activated", "opened" and "ge_closed" notifications through firePropertyChanged. It also sends
 * analytics events when the palette is activated or a graph is closed. The constructor seeds the
 * topmost editor; after that only setTopmost, called from propertyChange, changes it.
 */
package com.dalnono.elnero.ui.graph.impl;

import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.ui.graph.analytics.BrowseEntityPaletteEvent;
import com.dalnono.elnero.ui.graph.analytics.CloseGraphEvent;
import com.dalnono.elnero.ui.graph.data.GraphDataObject;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Set;

import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

public class DefaultGraphEditorRegistry extends GraphEditorRegistry implements PropertyChangeListener {
    private TopComponent _previousTopMost;
    private TopComponent _topMost;
    private TopComponent.Registry _registry;

    public DefaultGraphEditorRegistry() {
        this(TopComponent.getRegistry());
    }

    public DefaultGraphEditorRegistry(TopComponent.Registry r) {
        this._previousTopMost = null;
        this._registry = r;
        this._registry.addPropertyChangeListener(this);

        // Prefers the activated window when it is a graph editor; otherwise takes the first graph
        // editor in the registry's opened collection, leaving topmost null when none is open.
        TopComponent active = asGraphEditor(this._registry.getActivated());
        if (active == null) {
            for(TopComponent tc : this._registry.getOpened()) {
                if (isGraphEditor(tc)) {
                    this._topMost = tc;
                    break;
                }
            }
        } else {
            this._topMost = active;
        }

    }

    public TopComponent getPreviousTopmost() {
        return this._previousTopMost;
    }

    public TopComponent getTopmost() {
        return this._topMost;
    }

    private void setTopmost(TopComponent tc) {
        // Setting the same window again fires nothing; a real change moves the old topmost into
        // _previousTopMost before notifying, so listeners can read both.
        if (this._topMost != tc) {
            this._previousTopMost = this._topMost;
            this._topMost = tc;
            this.firePropertyChanged("topmost", this._previousTopMost, this._topMost);
        }

    }

    public TopComponent getActive() {
        TopComponent active = this._registry.getActivated();
        return isGraphEditor(active) ? active : null;
    }

    public Set<TopComponent> getOpen() {
        // Builds a new set on each call, so callers get a snapshot that later opening or closing
        // does not alter.
        Set<TopComponent> open = new HashSet();

        for(TopComponent tc : this._registry.getOpened()) {
            if (isGraphEditor(tc)) {
                open.add(tc);
            }
        }

        return open;
    }

    private static boolean isGraphEditor(TopComponent tc) {
        return tc != null && tc.getLookup().lookup(GraphDataObject.class) != null;
    }

    private static TopComponent asGraphEditor(TopComponent tc) {
        return isGraphEditor(tc) ? tc : null;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        String type = evt.getPropertyName();
        TopComponent tc;
        TopComponent oldActive;
        if ("activated".equals(type)) {
            tc = (TopComponent)evt.getNewValue();
            oldActive = (TopComponent)evt.getOldValue();

            // Report activation of the entity palette
            if (tc != null && tc.getClass() != null && "PaletteTopComponent".equals(tc.getClass().getSimpleName())) {
                BrowseEntityPaletteEvent.send();
            }

            if (isGraphEditor(tc)) {
                this.setTopmost(tc);
                this.firePropertyChanged("activated", asGraphEditor(oldActive), tc);
            } else if (isGraphEditor(oldActive)) {
                // Topmost is cleared only when focus moves to another editor-mode window;
                // activating a window outside the editor area keeps the last graph editor topmost.
                if (WindowManager.getDefault().isEditorTopComponent(tc)) {
                    this.setTopmost((TopComponent)null);
                }

                this.firePropertyChanged("activated", oldActive, (Object)null);
            }
        } else if (!"opened".equals(type)) {
            if ("tcOpened".equals(type)) {
                tc = (TopComponent)evt.getNewValue();
                if (tc != null) {
                    // Every opened window, graph editor or not, gets the client property that
                    // disables drag-and-drop copy.
                    tc.putClientProperty("netbeans.winsys.tc.draganddrop_copy_disabled", Boolean.TRUE);
                }

                if (isGraphEditor(tc)) {
                    // The notification carries the full current set of open graph editors, not
                    // just the one that opened.
                    this.firePropertyChanged("opened", (Object)null, this.getOpen());
                }
            } else if ("tcClosed".equals(type)) {
                tc = (TopComponent)evt.getNewValue();

                if (isGraphEditor(tc)) {
                    CloseGraphEvent.send();
                    this.firePropertyChanged("ge_closed", (Object)null, tc);
                }

                if (tc == this._topMost) {
                    this.setTopmost((TopComponent)null);
                }
            }
        }

    }
}
