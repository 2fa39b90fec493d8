/*
 * Gives file operations a common base that holds the room, the file name, the state, a status text
 * and an integer progress. Each setter stores a new value and fires a property change event only
 * when the value actually changes, with the old value and the new value. Listeners can follow
 * state, status and progress this way. Subclasses add the transfer work.
 */
package com.dalnono.elnero.chatapi.file;

import com.dalnono.elnero.chatapi.ChatRoom;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public abstract class DefaultFileOperation implements FileOperation {
    private ChatRoom _chatRoom;
    private String _filename;
    /**
     * Starts as null until setState is first called, so isCancelled is false and getState returns
     * null before then.
     */
    private FileOperationState _state;
    private String _status = "";
    private int _progress = 0;
    
    private PropertyChangeSupport _changeSupport = new PropertyChangeSupport(this);
    
    public DefaultFileOperation(ChatRoom chatRoom, String filename) {
        _chatRoom = chatRoom;
        _filename = filename;
    }
    
    @Override
    public ChatRoom getChatRoom() {
        return _chatRoom;
    }
    
    @Override
    public String getFilename() {
        return _filename;
    }
    
    @Override
    public void setState(FileOperationState state) {
        // Enum constants are compared by identity, and setting the current state again fires
        // nothing.
        if(_state != state) {
            FileOperationState old = _state;
            _state = state;
            firePropertyChange(PROP_STATE, old, _state);
        }
    }
    
    @Override
    public FileOperationState getState() {
        return _state;
    }
    
    @Override
    public void setStatus(String status) {
        // status must not be null, because equals is called on it. Since _status starts as "", the
        // first call with a non-empty status always fires.
        if(!status.equals(_status)) {
            String old = _status;
            _status = status;
            firePropertyChange(PROP_STATUS, old, _status);
        }
    }
    
    @Override
    public String getStatus() {
        return _status;
    }
    
    @Override
    public void setProgress(int progress) {
        // For example, going from 0 to 42 fires an event with 0 as the old value and 42 as the new
        // one, while setting 42 again fires nothing.
        if(_progress != progress) {
            int old = _progress;
            _progress = progress;
            firePropertyChange(PROP_PROGRESS, old, _progress);
        }
    }
    
    @Override
    public int getProgress() {
        return _progress;
    }
    
    @Override
    public boolean isCancelled() {
        // Cancellation is only a state here. Code doing the transfer has to poll this to stop.
        return _state == FileOperationState.Cancelled;
    }
    
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.removePropertyChangeListener(listener);
    }

    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        _changeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }
}
