/*
 * Shows the undo and redo stacks of the current graph in a window with two lists. The window
 * tracks the active UndoRedo, taken from providers in the global action context or else from the
 * topmost graph editor, and listens to it for changes. When it changes, update() reads the stack
 * contents from UndoRedoManager using the topmost editor's GraphID, not from the UndoRedo itself.
 * Registry, lookup and change listeners are attached through WeakListeners. The shared state is
 * _last and the listener wrappers, and the asserts require them to be touched only on the event
 * dispatch thread.
 */
package com.dalnono.elnero.graph.undo;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.ui.graph.GraphCookie;
import com.dalnono.elnero.ui.graph.GraphEditorRegistry;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.awt.Mnemonics;
import org.openide.awt.UndoRedo;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;
import org.openide.util.WeakListeners;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

public final class UndoStackTopComponent extends TopComponent implements PropertyChangeListener, LookupListener, ChangeListener, Runnable {
    /**
     * The UndoRedo this component is currently listening to; it starts as NONE so the first run()
     * compares against a harmless placeholder.
     */
    private UndoRedo _last = UndoRedo.NONE;
    private final Lookup.Result<UndoRedo.Provider> _result;
    private final boolean _fallback = true;
    private PropertyChangeListener _weakPCL;
    private ChangeListener _weakCL;
    private LookupListener _weakLL;
    private JList _redoStackList;
    private JList _undoStackList;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane3;
    private JSplitPane jSplitPane1;

    public UndoStackTopComponent() {
        initComponents();
        this.setName(Bundle.CTL_UndoStackTopComponent());
        this.setToolTipText(Bundle.HINT_UndoStackTopComponent());
        // The result is kept in a final field so it stays reachable while only a weak listener is
        // attached to it.
        this._result = Utilities.actionsGlobalContext().lookupResult(UndoRedo.Provider.class);
        // initializeUndoRedo asserts the event dispatch thread, so this constructor must run
        // there.
        this.initializeUndoRedo();
    }

    void initializeUndoRedo() {
        assert (EventQueue.isDispatchThread());
        // A non-null weak lookup listener means setup already happened, so repeated calls do
        // nothing and no second set of listeners is attached.
        if (this._weakLL != null) {
            return;
        }
        TopComponent.Registry reg = WindowManager.getDefault().getRegistry();
        this._weakPCL = WeakListeners.propertyChange(this, reg);
        reg.addPropertyChangeListener(this._weakPCL);
        this._weakCL = WeakListeners.change(this, null);
        this._weakLL = WeakListeners.create(LookupListener.class, this, this._result);
        this._result.addLookupListener(this._weakLL);
        this._last = UndoRedo.NONE;
        // If the current UndoRedo is also NONE, run() sees them as equal and skips update(),
        // leaving the freshly built lists empty.
        this.run();
    }

    @Override
    public void run() {
        // Always handled on the event dispatch thread
        if (!EventQueue.isDispatchThread()) {
            // Re-posting this Runnable lets lookup or registry events from any thread funnel into
            // one EDT-only path.
            EventQueue.invokeLater(this);
            return;
        }
        UndoRedo current = this.getUndoAndRedo();
        // The listener is removed from the old UndoRedo before _last is replaced; otherwise the
        // old one would keep triggering refreshes after focus moves. update() runs before the swap
        // because it reads the topmost editor, not _last.
        if (!Utilities.compareObjects(this._last, current)) {
            this._last.removeChangeListener(this._weakCL);
            this.update();
            this._last = current;
            this._last.addChangeListener(this._weakCL);
        }
    }

    private UndoRedo getUndoAndRedo() {
        assert (EventQueue.isDispatchThread());
        // The first provider that returns a non-null UndoRedo wins, in the order allInstances
        // gives.
        for (UndoRedo.Provider prov : this._result.allInstances()) {
            UndoRedo ur = prov.getUndoRedo();
            if (null == ur) continue;
            return ur;
        }
        // Fall back to the topmost graph editor's undo/redo
        TopComponent topMost = GraphEditorRegistry.getDefault().getTopmost();
        if (topMost != null) {
            UndoRedo ur = topMost.getUndoRedo();
            if (null != ur) {
                return ur;
            }
        }
        return UndoRedo.NONE;
    }

    @Override
    public void propertyChange(PropertyChangeEvent ev) {
        // Only activation changes in the window registry can change which UndoRedo applies; other
        // registry properties are ignored.
        if ("activated".equals(ev.getPropertyName())) {
            this.run();
        }
    }

    @Override
    public void resultChanged(LookupEvent ev) {
        this.run();
    }

    @Override
    public void stateChanged(ChangeEvent ev) {
        // Fired by the UndoRedo in _last after edits, undo or redo, so only the list contents need
        // refreshing, not the listener wiring.
        this.update();
    }

    /**
     * Any missing link, whether no topmost editor, no GraphCookie, no GraphID or no model, falls
     * through to clearing both lists. For example, a topmost editor without a GraphCookie shows
     * two empty lists.
     */
    private void update() {
        TopComponent topMost = GraphEditorRegistry.getDefault().getTopmost();
        if (topMost != null) {
            GraphCookie gc = topMost.getLookup().lookup(GraphCookie.class);
            if (gc != null) {
                GraphID graphID = gc.getGraphID();
                if (graphID != null) {
                    UndoRedoModel urm = UndoRedoManager.getDefault().get(graphID);
                    if (urm != null) {
                        this._undoStackList.setListData(urm.getUndoStack());
                        this._redoStackList.setListData(urm.getRedoStack());
                        return;
                    }
                }
            }
        }
        this._undoStackList.setListData(new Object[0]);
        this._redoStackList.setListData(new Object[0]);
    }

    private void initComponents() {
        this.jSplitPane1 = new JSplitPane();
        this.jPanel1 = new JPanel();
        this.jLabel1 = new JLabel();
        this.jScrollPane1 = new JScrollPane();
        this._undoStackList = new JList();
        this.jPanel2 = new JPanel();
        this.jLabel2 = new JLabel();
        this.jScrollPane3 = new JScrollPane();
        this._redoStackList = new JList();
        this.setLayout(new BorderLayout());
        // The vertical split puts the undo list above the redo list. A resize weight of 0.5
        // shares extra space evenly.
        this.jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
        // With a weight of 0.5, growing the window by 100 pixels adds 50 to each list.
        this.jSplitPane1.setResizeWeight(0.5);
        this.jPanel1.setLayout(new BorderLayout());
        Mnemonics.setLocalizedText(this.jLabel1, NbBundle.getMessage(UndoStackTopComponent.class, "UndoStackTopComponent.jLabel1.text"));
        this.jLabel1.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        this.jPanel1.add(this.jLabel1, BorderLayout.NORTH);
        this.jScrollPane1.setViewportView(this._undoStackList);
        this.jPanel1.add(this.jScrollPane1, BorderLayout.CENTER);
        this.jSplitPane1.setLeftComponent(this.jPanel1);
        this.jPanel2.setLayout(new BorderLayout());
        Mnemonics.setLocalizedText(this.jLabel2, NbBundle.getMessage(UndoStackTopComponent.class, "UndoStackTopComponent.jLabel2.text"));
        this.jLabel2.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        this.jPanel2.add(this.jLabel2, BorderLayout.NORTH);
        this.jScrollPane3.setViewportView(this._redoStackList);
        this.jPanel2.add(this.jScrollPane3, BorderLayout.CENTER);
        this.jSplitPane1.setRightComponent(this.jPanel2);
        this.add(this.jSplitPane1, BorderLayout.CENTER);
    }

    @Override
    public void componentOpened() {
    }

    @Override
    public void componentClosed() {
    }

    /**
     * Only a format version is stored; neither the divider position nor the list contents are
     * persisted.
     */
    void writeProperties(Properties p) {
        p.setProperty("version", "1.0");
    }

    void readProperties(Properties p) {
        p.getProperty("version");
    }
}
