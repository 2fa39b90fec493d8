package com.dalnono.elnero.util.ui;

import java.awt.BorderLayout;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Runs its worker on a background thread and shows the progress messages and percentage it
 * reports. Listeners hear whether the work completed, failed or was cancelled.
 */
public class BackgroundWorkerControl extends JPanel {

    private final JLabel _message = new JLabel(" ");
    private final JProgressBar _progress = new JProgressBar(0, 100);
    private final List<BackgroundWorkerListener> _listeners = new CopyOnWriteArrayList<>();
    private BackgroundWorker _worker;
    /**
     * These flags are volatile because they are written on the event thread and read from the
     * worker thread through the handle.
     */
    private volatile boolean _busy;
    private volatile boolean _cancelled;

    public BackgroundWorkerControl() {
        super(new BorderLayout(0, 5));
        add(_message, BorderLayout.NORTH);
        add(_progress, BorderLayout.CENTER);
    }

    public BackgroundWorker getWorker() {
        return _worker;
    }

    public void setWorker(BackgroundWorker worker) {
        _worker = worker;
    }

    public boolean isBusy() {
        return _busy;
    }

    /**
     * Starts the worker on the operation object, showing the description until it reports.
     */
    public void start(final Object op, String description) {
        // Ignored while a run is in progress or no worker is set. The busy check and set assume
        // calls on the event thread.
        if (_worker == null || _busy) {
            return;
        }
        _busy = true;
        _cancelled = false;
        _message.setText(description);
        _progress.setValue(0);
        // The worker is captured, so a later setWorker does not change the running work.
        final BackgroundWorker worker = _worker;
        final BackgroundWorkerHandle handle = new BackgroundWorkerHandle() {
            @Override
            public void progress(final String message, final int percent) {
                // Calls may come from the worker thread, so the label and bar are updated on the
                // event thread. The bar's model keeps the value within 0..100.
                SwingUtilities.invokeLater(() -> {
                    _message.setText(message);
                    _progress.setValue(percent);
                });
            }

            @Override
            public boolean isCancelled() {
                return _cancelled;
            }
        };
        Thread thread = new Thread(() -> {
            Object result = null;
            Throwable error = null;
            try {
                result = worker.doWork(op, handle);
            } catch (Throwable t) {
                error = t;
            }
            final Object finalResult = result;
            final Throwable finalError = error;
            SwingUtilities.invokeLater(() -> done(finalResult, finalError));
        }, "Background Worker");
        thread.start();
    }

    public void cancel() {
        // Cancellation is cooperative: the worker must poll isCancelled. The flag is cleared only
        // by the next start.
        _cancelled = true;
    }

    private void done(Object result, Throwable error) {
        _busy = false;
        for (BackgroundWorkerListener l : _listeners) {
            // Cancellation wins over any error or result that arrives after cancel was called.
            if (_cancelled) {
                l.workerCancelled();
            } else if (error != null) {
                l.workerFailed(error);
            } else {
                l.workerCompleted(result);
            }
        }
    }

    public void addBackgroundWorkerListener(BackgroundWorkerListener listener) {
        _listeners.add(listener);
    }

    public void removeBackgroundWorkerListener(BackgroundWorkerListener listener) {
        _listeners.remove(listener);
    }
}
