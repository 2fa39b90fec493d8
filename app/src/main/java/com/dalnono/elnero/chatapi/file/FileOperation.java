/*
 * Describes a single file transfer in a chat room. It exposes a lifecycle state, a status text and
 * a progress value that listeners can watch through property change events. isCancelled lets the
 * transfer code check whether the user has stopped it.
 */
package com.dalnono.elnero.chatapi.file;

import com.dalnono.elnero.chatapi.ChatRoom;

import java.beans.PropertyChangeListener;

/**
 * Represents a file send or receive operation
 * 
 */
public interface FileOperation {
    /**
     * DefaultFileOperation fires these names with the old and the new value.
     */
    static final String PROP_STATE = "stateChanged";
    static final String PROP_STATUS = "statusChanged";
    static final String PROP_PROGRESS = "progressChanged";
    
    public ChatRoom getChatRoom();
    public String getFilename();
    
    public void setState(FileOperationState state);
    public FileOperationState getState();
    
    public void setStatus(String status);
    public String getStatus();
    
    public void setProgress(int progress);
    public int getProgress();
    
    public boolean isCancelled();
    
    void addPropertyChangeListener(PropertyChangeListener listener);
    void removePropertyChangeListener(PropertyChangeListener listener);
}
