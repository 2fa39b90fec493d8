package com.dalnono.elnero.chatapi.reconnect;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.openide.util.Utilities;

/**
 * Object that indicates reconnection progress and state. UI objects can listen
 * to the various property change events for updates.
 */
public class ReconnectProgress {
    /**
     * Property names passed to listeners; every setter fires only when the value really changes.
     */
    public final static String PROP_STATE_CHANGED = "reconnectStateChanged";
    public final static String PROP_DESCRIPTION_CHANGED = "reconnectDescriptionChanged";
    public final static String PROP_PROGRESS_TEXT_CHANGED = "reconnectProgressTextChanged";
    public final static String PROP_PROGRESS_CHANGED = "reconnectProgressChanged";
    public final static String PROP_WAIT_TIME_CHANGED = "reconnectWaitTimeChanged";
    
    private ReconnectState _state;
    private String _description;
    private String _progressText;
    private int _progress;
    private int _waitTime;
    
    private PropertyChangeSupport _changeSupport;

    /**
     * Creates a new instance of ReconnectProgress.
     */
    public ReconnectProgress() {
        // Starts idle, with an indeterminate progress and no wait.
        _state = ReconnectState.NONE;
        _description = "";
        _progressText = "";
        _progress = -1;
        _waitTime = 0;
        
        _changeSupport = new PropertyChangeSupport(this);
    }
    
    /**
     * Returns the reconnection state.
     * @return the reconnection state.
     */
    public synchronized ReconnectState getState() {
        return _state;
    }
    
    /**
     * Returns a short description of the reconnection task.
     * @return a short description of the reconnection task.
     */
    public synchronized String getDescription() {
        return _description;
    }
    
    /**
     * Returns a detailed description of the current reconnection/initialization action.
     * @return a detailed description of the current reconnection/initialization action.
     */
    public synchronized String getProgressText() {
        return _progressText;
    }
    
    /**
     * Returns whether the progress meter (see getProgress) is determinate.
     * @param progress the progress meter value.
     * @return whether the progress meter is determinate.
     */
    public synchronized boolean isDeterminate(int progress) {
        // Reads only its argument, not the stored progress: negative values mean indeterminate, 0
        // and above determinate.
        return progress >= 0;
    }
    
    /**
     * Returns the progress meter value.
     * @return the progress meter value, negative when indeterminate.
     */
    public synchronized int getProgress() {
        return _progress;
    }
    
    /**
     * Returns the number of seconds that the controller is waiting.
     * @return the number of seconds that the controller is waiting.
     */
    public synchronized int getWaitSeconds() {
        return _waitTime;
    }
    
    /**
     * Adds a property change listener.
     * @param listener the listener to add.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.addPropertyChangeListener(listener);
    }
    
     /**
     * Removes a property change listener.
     * @param listener the listener to remove. 
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.removePropertyChangeListener(listener);
    }
    
    private void firePropertyChanged(String property, Object oldValue, Object newValue) {
        // Called while holding the object's lock, so listeners run synchronously on the caller's
        // thread and must not block or wait on another thread that needs this lock.
        _changeSupport.firePropertyChange(property, oldValue, newValue);
    }
    
    public synchronized void setState(ReconnectState state) {
        // Null-safe comparison; setting the same state again fires no event.
        if(!Utilities.compareObjects(_state, state)) {
            ReconnectState oldValue = _state;
            _state = state;
            firePropertyChanged(PROP_STATE_CHANGED, oldValue, _state);
        }
    }
    
    public synchronized void setDescription(String description) {
        if(!Utilities.compareObjects(_description, description)) {
            String oldValue = _description;
            _description = description;
            firePropertyChanged(PROP_DESCRIPTION_CHANGED, oldValue, _description);
        }
    }
    
    public synchronized void setProgressText(String progressText) {
        if(!Utilities.compareObjects(_progressText, progressText)) {
            String oldValue = _progressText;
            _progressText = progressText;
            firePropertyChanged(PROP_PROGRESS_TEXT_CHANGED, oldValue, _progressText);
        }
    }
    
    /**
     * -1 is the indeterminate value; any negative number is treated the same way by isDeterminate.
     */
    public synchronized void setProgress(int progress) {
        if(_progress != progress) {
            int oldValue = _progress;
            _progress = progress;
            firePropertyChanged(PROP_PROGRESS_CHANGED, oldValue, _progress);
        }
    }
    
    /**
     * Seconds left before the next reconnect attempt; the controller sets it once per tick while
     * counting down.
     */
    public synchronized void setWaitTime(int waitTime) {
        if(_waitTime != waitTime) {
            int oldValue = _waitTime;
            _waitTime = waitTime;
            firePropertyChanged(PROP_WAIT_TIME_CHANGED, oldValue, _waitTime);
        }
    }
}
