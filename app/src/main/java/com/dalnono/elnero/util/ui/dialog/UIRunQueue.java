/*
 * Runs queued UI tasks one at a time, taking the lowest priority number first, and defers each one
 * until the NetBeans window system reports its UI ready. queue records a Runner and calls
 * schedule. The running flag lets only one task be in flight, and when that task finishes it
 * clears the flag and calls schedule again to start the next. A separate map from name to flag
 * tracks async tasks that callers register and later mark completed, apart from the run queue.
 */
package com.dalnono.elnero.util.ui.dialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.windows.WindowManager;

public class UIRunQueue {
    private static final Logger LOG = Logger.getLogger(UIRunQueue.class.getName());
    /**
     * Created lazily by instance() under the class lock.
     */
    private static UIRunQueue INSTANCE;

    private final List<UIRunQueue.Runner> list = new ArrayList<>();
    private final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Maps a task name to its completion flag; registering the same name again resets it to not
     * completed.
     */
    private final Map<String, Boolean> asyncStatusMap = new HashMap<>();

    public static synchronized UIRunQueue instance() {
        if (INSTANCE == null) {
            INSTANCE = new UIRunQueue();
        }
        return INSTANCE;
    }

    public void registerAsyncTask(String taskName) {
        asyncStatusMap.put(taskName, Boolean.FALSE);
    }

    public void setAsyncTaskCompleted(String taskName) {
        asyncStatusMap.put(taskName, Boolean.TRUE);
    }

    /**
     * Returns true when no tasks are registered, since the loop starts from true; a single FALSE
     * entry makes the result false.
     */
    public boolean isAllAsyncCompleted() {
        boolean allCompleted = true;
        for (Boolean value : asyncStatusMap.values()) {
            allCompleted = allCompleted && value;
        }
        return allCompleted;
    }

    public void queue(int priority, final Runnable runnable) {
        queue(priority, null, runnable);
    }

    public synchronized void queue(final int priority, final String name, final Runnable run) {
        final UIRunQueue.Runner runner = new UIRunQueue.Runner();
        runner.runnable = run;
        runner.priority = priority;
        runner.name = name;
        list.add(runner);
        LOG.log(Level.FINE, "Queue (priority {0}, name {1})(size {2}): {3}", new Object[]{priority, name, list.size(), run});
        schedule();
    }

    private void schedule() {
        // Only the caller that flips the flag from false to true may start a task. Other calls
        // return at once and leave their runner queued for the finally block to pick up.
        if (running.compareAndSet(false, true)) {
            final UIRunQueue.Runner runner = popNext();
            if (runner == null) {
                // The queue is empty, so the flag is released for the next queue call.
                running.set(false);
            } else {
                // After the task ends the flag is cleared and schedule() runs again, so queued
                // runners drain one by one, also when the runnable throws.
                WindowManager.getDefault().invokeWhenUIReady(() -> {
                    LOG.log(Level.FINE, "Start: {0}, {1}", new Object[]{runner.name, runner.runnable});
                    try {
                        runner.runnable.run();
                        LOG.log(Level.FINE, "End: {0}, {1}", new Object[]{runner.name, runner.runnable});
                    } finally {
                        running.set(false);
                        schedule();
                    }
                });
            }
        }
    }

    /**
     * A linear scan keeps the lowest priority number, and the strict comparison keeps the earliest
     * queued among equals: priorities 5, 2, 2 yield the first 2.
     */
    private synchronized UIRunQueue.Runner popNext() {
        UIRunQueue.Runner next = null;
        for (UIRunQueue.Runner runner : list) {
            if (next == null) {
                next = runner;
            } else {
                if (next.priority > runner.priority) {
                    next = runner;
                }
            }
        }
        if (next != null) {
            list.remove(next);
        }
        return next;
    }

    private static class Runner {

        public Runnable runnable;
        public int priority;
        public String name;
    }
}
