/*
 * Counts how deeply batch updates are nested. Each beginUpdate raises the counter and each
 * endUpdate lowers it. Only the endUpdate that brings it back to zero calls the subclass's
 * fireEvent, so nested batches yield one event.
 */
package com.dalnono.elnero.graph.store;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractBatchUpdatable<T> implements BatchUpdatable<T> {

    /**
     * Nesting depth. Zero means no batch is open.
     */
    private int _updateCounter = 0;

    private final Logger LOG;

    public AbstractBatchUpdatable() {
        LOG = Logger.getLogger(getClass().getName());
    }

    @Override
    public void beginUpdate() {
        _updateCounter++;
        LOG.log(Level.FINER, "Update counter {0}", _updateCounter);
    }

    @Override
    public void endUpdate() {
        _updateCounter--;
        LOG.log(Level.FINER, "Update counter {0}", _updateCounter);
        checkFireEvent();
    }

    @Override
    public void endUpdate(T data) {
        _updateCounter--;
        LOG.log(Level.FINER, "Update counter {0}", _updateCounter);
        checkFireEvent();
    }

    private void checkFireEvent() {
        // Throws once ends outnumber begins. For example, begin, end, end takes the counter to -1
        // and raises the exception.
        if (_updateCounter < 0) {
            throw new IllegalStateException("More endUpdate()s called than beginUpdate()s");
        }
        if (_updateCounter == 0) {
            fireEvent();
        }
    }

    protected abstract void fireEvent();
}
