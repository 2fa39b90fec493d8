/*
 * Serialises user filter dialogs so that at most one is open per target DataObject, and later
 * requests for that target are shown in the order they arrived. show wraps a descriptor and
 * callback in a task, queues it under the context's target, and starts it at once if that target
 * is free. The wrapped callback frees the target and starts the next task when the user resumes.
 * Subclasses supply the actual window through showOne and closeOne, and getDefault picks a
 * registered implementation from the global Lookup. The queue map and the showing set are created
 * on first use.
 */
package com.dalnono.elnero.automation.actions.userfilter;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.util.ui.dialog.WindowHandle;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.openide.loaders.DataObject;
import org.openide.util.Lookup;

public abstract class UserFilterManager {
    /**
     * Holds one FIFO list per target, and a target's entry is removed once its list empties.
     */
    private Map<DataObject, LinkedList<UserFilterTask>> _queues;
    /**
     * Targets whose dialog is currently open. Any target in this set blocks processQueue from
     * starting another of its tasks.
     */
    private Set<DataObject> _dialogsShowing;
    
    /**
     * Falls back to TrivialFilterManager when no implementation is registered in the Lookup.
     */
    public static UserFilterManager getDefault() {
        UserFilterManager ufm = Lookup.getDefault().lookup(UserFilterManager.class);
        if(ufm == null) {
            ufm = new TrivialFilterManager();
        }
        
        return ufm;
    }
    
    /**
     * Returns the task as an opaque handle for close. If the target is free, the dialog opens
     * before this returns, so the handle already holds its window. Otherwise the task waits in the
     * target's queue.
     */
    public Object show(UserFilterDescriptor descriptor, UserFilterCallback cb) {
        UserFilterTask task = new UserFilterTask(descriptor, cb);
        addToQueue(descriptor.getContext().getTarget(), task);
        processQueue(descriptor.getContext().getTarget());
        return task;
    }
    
    /**
     * Removes the task if it is still queued. If it was already shown and closeOne reports
     * success, the target is marked free and the next queued task for it is started.
     */
    public void close(Object handle) {
        if(handle instanceof UserFilterTask) {
            UserFilterTask task = (UserFilterTask) handle;
            this.removeTask(task);
            if(task.getWindowHandle() != null) {
                if(closeOne(task.getWindowHandle())) {
                    this.setDialogShowing(task.getDescriptor().getContext().getTarget(), false);
                    this.processQueue(task.getDescriptor().getContext().getTarget());
                }
            }
        } else {
            throw new IllegalArgumentException("Close handle must be an instance of UserFilterTask");
        }
    }
    
    /**
     * Scans every target's queue because the task does not record its owner. A task already popped
     * for display is in no queue, so for it this removes nothing. A list left empty is dropped
     * from the map.
     */
    private void removeTask(UserFilterTask task) {
        DataObject owner = null;
        if(_queues != null) {
            for(Map.Entry<DataObject, LinkedList<UserFilterTask>> entry : _queues.entrySet()) {
                if(entry.getValue() != null) {
                    if(entry.getValue().remove(task)) {
                        owner = entry.getKey();
                    }
                }
            }
            
            if(owner != null) {
                LinkedList<UserFilterTask> tasks = _queues.get(owner);
                if(tasks.isEmpty())
                    _queues.remove(owner);
            }
        }
    }
    
    /**
     * Returns true when the window was closed, and only then does close free the target and start
     * the next task.
     */
    protected abstract boolean closeOne(WindowHandle handle);
    
    /**
     * Appends at the tail so that a target's tasks run in arrival order.
     */
    private void addToQueue(DataObject target, UserFilterTask task) {
        if(_queues == null) {
            _queues = new HashMap<>();
        }
        
        LinkedList<UserFilterTask> tasks = _queues.get(target);
        if(tasks == null) {
            tasks = new LinkedList<>();
            _queues.put(target, tasks);
        }
        
        tasks.add(task);
    }
    
    private boolean dialogShowing(DataObject target) {
        if(_dialogsShowing == null)
            return false;
        
        return _dialogsShowing.contains(target);
    }
    
    private void setDialogShowing(DataObject target, boolean value) {
        if(value) {
            if(_dialogsShowing == null) {
                _dialogsShowing = new HashSet<>();
            }

            _dialogsShowing.add(target);
        } else {
            _dialogsShowing.remove(target);
        }
    }
    
    /**
     * A target with no list counts as empty, which is its state after pop or removeTask drops the
     * list.
     */
    private boolean isQueueEmpty(DataObject target) {
        if(_queues != null) {
            LinkedList<UserFilterTask> tasks = _queues.get(target);
            if(tasks != null)
                return tasks.isEmpty();
        }
        
        return true;
    }
    
    /**
     * Removes the head of the target's list and drops the list once it is empty. processQueue
     * calls this only after isQueueEmpty returned false, because popping an empty LinkedList
     * throws NoSuchElementException.
     */
    private UserFilterTask pop(DataObject target) {
        if(_queues != null) {
            LinkedList<UserFilterTask> tasks = _queues.get(target);
            if(tasks != null) {
                UserFilterTask task = tasks.pop();
                if(task == null || tasks.isEmpty()) {
                    _queues.remove(target);
                }
                
                return task;
            }
        }
        
        return null;
    }
    
    protected abstract WindowHandle showOne(UserFilterDescriptor descriptor, UserFilterCallback cb);
    
    /**
     * Does nothing while the target's dialog is open or its queue is empty, and otherwise starts
     * the oldest task. For example, with two shows on one target, the first opens at once. The
     * second waits until the first's onResume or a successful close frees the target.
     */
    private void processQueue(DataObject target) {
        if(!dialogShowing(target)) {
            if(!this.isQueueEmpty(target)) {
                UserFilterTask task = pop(target);
                this.show(target, task);
            }
        }
    }
    
    /**
     * Marks the target busy before showOne, so a re-entrant processQueue for it cannot open a
     * second dialog. The wrapped callback runs the caller's onResume first, then frees the target
     * and starts the next queued task.
     */
    private void show(final DataObject target, final UserFilterTask task) {
        setDialogShowing(target, true);
        WindowHandle window = this.showOne(task.getDescriptor(), new UserFilterCallback() {
            @Override
            public void onResume(Collection<ElneroEntity> selected, Collection<ElneroEntity> toDelete) {
                task.getCallback().onResume(selected, toDelete);
                setDialogShowing(target, false);
                UserFilterManager.this.processQueue(target);
            }
        });
        task.setWindowHandle(window);
    }
    
    
    /**
     * Pairs a request with the window it opened. The handle stays null while the task is queued,
     * which is how close tells queued tasks from shown ones.
     */
    private class UserFilterTask {
        private UserFilterDescriptor _descriptor;
        private UserFilterCallback _cb;
        private WindowHandle _windowHandle;
        
        public UserFilterTask(UserFilterDescriptor descriptor, UserFilterCallback cb) {
            _descriptor = descriptor;
            _cb = cb;
        }
        
        public UserFilterDescriptor getDescriptor() {
            return _descriptor;
        }
        
        public UserFilterCallback getCallback() {
            return _cb;
        }

        public WindowHandle getWindowHandle() {
            return _windowHandle;
        }

        public void setWindowHandle(WindowHandle handle) {
            _windowHandle = handle;
        }
    }
    
    /**
     * Receives two entity collections, selected and toDelete, when the dialog is resumed.
     */
    public interface UserFilterCallback {
        void onResume(Collection<ElneroEntity> selected, Collection<ElneroEntity> toDelete);
    }
    
    
    /**
     * The implementation getDefault returns when nothing in the Lookup provides a manager.
     */
    private static class TrivialFilterManager extends UserFilterManager {

        @Override
        protected boolean closeOne(WindowHandle handle) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        protected WindowHandle showOne(UserFilterDescriptor descriptor, UserFilterCallback cb) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

    }
}
