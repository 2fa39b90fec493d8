/*
 * Adapts a graph's UndoRedoModel to the NetBeans UndoRedo interface. setGraphID looks up the model
 * through UndoRedoManager, forwards its change events to this object's listeners and fires once so
 * they refresh. Until setGraphID runs, and again after the graph closes, _undoRedo is null:
 * canUndo and canRedo then return false, and undo and redo do nothing. A lifecycle listener
 * detaches from the model on graphClosing and clears all graph references on graphClosed.
 */
package com.dalnono.elnero.ui.graph.impl;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.GraphLifeCycleManager;
import com.dalnono.elnero.graph.undo.UndoRedoManager;
import com.dalnono.elnero.graph.undo.UndoRedoModel;
import com.dalnono.elnero.util.ui.WindowUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.openide.awt.UndoRedo;
import org.openide.util.ChangeSupport;

public class GraphViewElementUndoRedo implements UndoRedo {

    private GraphID _graphID;
    private final ChangeSupport _undoChangeSupport;
    private ChangeListener _undoRedoListener;
    private UndoRedoModel _undoRedo;

    public GraphViewElementUndoRedo() {
        _undoChangeSupport = new ChangeSupport(this);
    }

    /**
     * Each call registers one more model listener and one more lifecycle listener, and only the
     * most recent model listener is kept in _undoRedoListener.
     */
    void setGraphID(GraphID graphID) {
        this._graphID = graphID;
        _undoRedo = UndoRedoManager.getDefault().get(graphID);
        _undoRedoListener = new GraphUndoRedoListener();
        _undoRedo.addChangeListener(_undoRedoListener);

        GraphLifeCycleManager.getDefault().addPropertyChangeListener(new GraphCloseListener());

        // Fires once so that listeners which read canUndo or canRedo before any graph was set read
        // them again.
        _undoChangeSupport.fireChange();
    }

    @Override
    public boolean canUndo() {
        boolean canUndo = false;

        if (_undoRedo != null) {
            canUndo = _undoRedo.canUndo();
        }

        return canUndo;
    }

    @Override
    public boolean canRedo() {
        boolean canRedo = false;

        if (_undoRedo != null) {
            canRedo = _undoRedo.canRedo();
        }

        return canRedo;
    }

    @Override
    public void undo() throws CannotUndoException {
        if (_undoRedo != null) {
            try {
                // The wait cursor is hidden in finally, so it is cleared even if the model's undo
                // throws.
                WindowUtil.showWaitCursor();
                _undoRedo.undo();
            } finally {
                WindowUtil.hideWaitCursor();
            }
        }
    }

    @Override
    public void redo() throws CannotRedoException {
        if (_undoRedo != null) {
            try {
                WindowUtil.showWaitCursor();
                _undoRedo.redo();
            } finally {
                WindowUtil.hideWaitCursor();
            }
        }
    }

    @Override
    public void addChangeListener(ChangeListener l) {
        _undoChangeSupport.addChangeListener(l);
    }

    @Override
    public void removeChangeListener(ChangeListener l) {
        _undoChangeSupport.removeChangeListener(l);
    }

    @Override
    public String getUndoPresentationName() {
        return "Undo";
    }

    @Override
    public String getRedoPresentationName() {
        return "Redo";
    }

    /**
     * Re-fires each model change as a change of this object, so listeners added through
     * addChangeListener hear about it.
     */
    private class GraphUndoRedoListener implements ChangeListener {

        @Override
        public void stateChanged(ChangeEvent e) {
            _undoChangeSupport.fireChange();
        }
    }

    private class GraphCloseListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Events for other graphs are ignored. At graphClosing the model listener is removed;
            // at graphClosed this listener unregisters itself and the references are set to null,
            // after which canUndo and canRedo return false.
            if (evt.getNewValue().equals(_graphID)) {
                if ("graphClosing".equals(evt.getPropertyName())) {
                    _undoRedo.removeChangeListener(_undoRedoListener);
                } else if ("graphClosed".equals(evt.getPropertyName())) {
                    GraphLifeCycleManager.getDefault().removePropertyChangeListener(this);
                    _undoRedoListener = null;
                    _undoRedo = null;
                    _graphID = null;
                }
            }
        }
    }
}
