/*
 * Runs queued tasks one at a time, lowest priority number first, each deferred until the platform
 * window system reports the UI ready. queue adds a runner and calls schedule, which claims the
 * running flag, pops the next runner and posts it; when it ends, the flag is released and schedule
 * runs again to drain the list. A separate map marks named async tasks as pending or completed,
 * apart from the queue.
 */
package com.dalnono.elnero.util.ui.dialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.windows.WindowManager;

public class UIRunQueue {
    private static final Logger LOG = Logger.getLogger(UIRunQueue.class.getName());
    private static UIRunQueue INSTANCE;
    private final List<Runner> list = new ArrayList<>();
    private final AtomicBoolean running = new AtomicBoolean(false);
    private final Map<String, Boolean> asyncStatusMap = new HashMap<>();

    public static synchronized UIRunQueue instance(){
        if(INSTANCE == null){
            INSTANCE = new UIRunQueue();
        }
        return INSTANCE;
    }
    
    public void registerAsyncTask(String taskName){
        asyncStatusMap.put(taskName, Boolean.FALSE);
    }
    
    public void setAsyncTaskCompleted(String taskName){
        asyncStatusMap.put(taskName, Boolean.TRUE);
    }
    
    public Set<String> getRegisteredAsyncTasks(){
        return asyncStatusMap.keySet();
    }
    
    public Boolean getAsyncTaskStatus(String taskName){
        return asyncStatusMap.get(taskName);
    }
    
    /**
     * An empty map yields true; one FALSE entry among any number of TRUE ones yields false.
     */
    public boolean isAllAsyncCompleted(){
        boolean allCompleted = true;
        for (Boolean value : asyncStatusMap.values()) {
            allCompleted = allCompleted && value;
        }
        return allCompleted;
    }
    
    public synchronized void queue(int priority, final Runnable runnable){
        Runner r = new Runner();
        r.runnable = runnable;
        r.priority = priority;
        list.add(r);
        LOG.log(Level.FINE, "Queue (priority {0})(size {1}): {2}", new Object[]{priority, list.size(), runnable});
        schedule();
    }
    
    private void schedule(){
        // Only the caller that flips the flag posts a runner, so a queue call made while a task is
        // pending just adds to the list and the finishing task picks it up.
        if(running.compareAndSet(false, true)){
            Runner r = popNext();
            // Releasing the flag on an empty list lets the next queue call start work again.
            if(r == null){
                running.set(false);
            }
            else{
                final Runner runner = r;
                WindowManager.getDefault().invokeWhenUIReady(() -> {
                    LOG.log(Level.FINE, "Start: {0}", runner.runnable);
                    try {
                        runner.runnable.run();
                        LOG.log(Level.FINE, "End: {0}", runner.runnable);
                    } finally {
                        // In finally so a task that throws still frees the flag and the rest of
                        // the list still runs.
                        running.set(false);
                        schedule();
                    }
                });
            }
        }
    }
    
    // Removes and returns the runner with the lowest priority value, or null when empty
    private synchronized Runner popNext(){
        Runner next = null;
        for (Runner runner : list) {
            if(next == null){
                next = runner;
            }
            else if(next.priority > runner.priority) {
                next = runner;
            }
        }
        if(next != null){
            list.remove(next);
        }
        return next;
    }
    
    private static class Runner{
        public Runnable runnable;
        public int priority;
    }
}
