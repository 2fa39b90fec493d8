/*
 * Runs queued tasks one at a time on the UI once the window system is ready, always taking the one
 * with the lowest priority number next. queue stores a Runner and calls schedule. The running flag
 * lets only one task be handed to the window manager at a time. When that task ends, its finally
 * block clears the flag and calls schedule again, so the list drains task by task.
 */
package com.dalnono.elnero.util.ui.dialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.windows.WindowManager;

public class UIRunQueue {

    private static final Logger LOG = Logger.getLogger(UIRunQueue.class.getName());
    /**
     * Created lazily on first call; instance() is synchronized so two threads cannot each create
     * one.
     */
    private static UIRunQueue INSTANCE;
    /**
     * Pending tasks in insertion order; the pick order comes from popNext, not from the list.
     */
    private final List<Runner> list = new ArrayList<>();
    /**
     * True from the moment a task is popped until that task has finished running.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);

    /**
     * Retrieves the singleton instance of this manager
     *
     * @return Singleton manager
     */
    public static synchronized UIRunQueue instance() {
        if (INSTANCE == null) {
            INSTANCE = new UIRunQueue();
        }
        return INSTANCE;
    }

    public synchronized void queue(int priority, Runnable runnable) {
        Runner runner = new Runner();
        runner.runnable = runnable;
        runner.priority = priority;
        
        list.add(runner);
        LOG.log(Level.FINE, "Queue (priority {0})(size {1}): {2}", new Object[]{priority, list.size(), runnable});
        schedule();
    }

    private void schedule() {
        // If a task is already in flight this does nothing; the new runner waits in the list until
        // the running task's finally block calls schedule.
        if (running.compareAndSet(false, true)) {
            Runner runner = popNext();
            // Empty list: release the flag so the next queue call can start work.
            if (runner == null) {
                running.set(false);
            } else {
                // The flag is only cleared after the runnable finishes, and then the queue is
                // drained again. If run() throws, the flag is still cleared and the queue keeps
                // draining.
                WindowManager.getDefault().invokeWhenUIReady(() -> {
                    LOG.log(Level.FINE, "Start: {0}", runner.runnable);

                    try {
                        runner.runnable.run();
                    } finally {
                        LOG.log(Level.FINE, "End: {0}", runner.runnable);
                        running.set(false);
                        schedule();
                    }
                });
            }
        }
    }
    
    /**
     * Linear scan for the smallest priority; the strict comparison keeps the earliest added on
     * ties, e.g. priorities [3, 1, 1] pick the runner at index 1.
     */
    private synchronized Runner popNext() {
        Runner next = null;
        for (Runner runner : list) {
            if(next == null) {
                next = runner;
            } else {
                if(next.priority > runner.priority)
                    next = runner;
            }
        }
        if(next != null)
            list.remove(next);
        return next;
    }
    
    private static class Runner {
        public Runnable runnable;
        public int priority;
    }
}
