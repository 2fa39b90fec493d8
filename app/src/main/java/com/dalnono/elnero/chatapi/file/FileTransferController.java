/*
 * Tracks the file send and receive operations of a chat room, starts them and discards them.
 * Listeners can follow additions and removals through property change events.
 */
package com.dalnono.elnero.chatapi.file;

import com.dalnono.elnero.chatapi.file.receive.FileReceiveOperation;
import com.dalnono.elnero.chatapi.file.send.FileSendOperation;

import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * Keeps track of all the file send and receive operations
 * 
 */
public interface FileTransferController {
    /**
     * In DefaultFileTransferController the NEW events carry the operation as the new value, and
     * the DISCARD events carry it as the old value with null as the new value.
     */
    static final String PROP_SEND_NEW = "newFileSendOperation";
    static final String PROP_SEND_DISCARD = "discardFileSendOperation";
    static final String PROP_RECEIVE_NEW = "newFileReceiveOperation";
    static final String PROP_RECEIVE_DISCARD = "discardFileReceiveOperation";
    
    public List<FileSendOperation> getFileSendOperations();
    public List<FileReceiveOperation> getFileReceiveOperations();
    
    public void startSendFile(FileSendOperation fileSendOperation);
    public void startReceiveFile(FileReceiveOperation fileReceiveOperation);
    
    public void discard(FileSendOperation fileSendOperation);
    public void discard(FileReceiveOperation fileReceiveOperation);
    
    void addPropertyChangeListener(PropertyChangeListener listener);
    void removePropertyChangeListener(PropertyChangeListener listener);
}
