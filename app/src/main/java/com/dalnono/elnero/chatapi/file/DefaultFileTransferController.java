/*
 * Keeps the file send and receive operations of one chat room in two lists and announces each one
 * added or discarded to property change listeners. Starting a send also hands it to the shared
 * FileSendExecutor. Starting a receive only records and announces it. Operations stay listed until
 * discard removes them, whatever their state.
 */
package com.dalnono.elnero.chatapi.file;

import com.dalnono.elnero.chatapi.file.receive.FileReceiveOperation;
import com.dalnono.elnero.chatapi.file.send.FileSendExecutor;
import com.dalnono.elnero.chatapi.file.send.FileSendOperation;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DefaultFileTransferController implements FileTransferController {
    private List<FileSendOperation> _fileSendOperations = new ArrayList<>();
    private List<FileReceiveOperation> _fileReceiveOperations = new ArrayList<>();
    
    private PropertyChangeSupport _changeSupport = new PropertyChangeSupport(this);
    
    @Override
    public List<FileSendOperation> getFileSendOperations() {
        // A read-only view over the live list, so later starts and discards show up in a view that
        // was already returned.
        return Collections.unmodifiableList(_fileSendOperations);
    }
    
    @Override
    public List<FileReceiveOperation> getFileReceiveOperations() {
        return Collections.unmodifiableList(_fileReceiveOperations);
    }
    
    @Override
    public void startSendFile(FileSendOperation fileSendOperation) {
        _fileSendOperations.add(fileSendOperation);
        
        // Listeners hear about the operation before it is passed to the executor.
        firePropertyChange(PROP_SEND_NEW, null, fileSendOperation);
        
        FileSendExecutor.getDefault().execute(fileSendOperation);
    }

    @Override
    public void startReceiveFile(FileReceiveOperation fileReceiveOperation) {
        _fileReceiveOperations.add(fileReceiveOperation);
        
        // Nothing here begins the transfer. The operation is only recorded and announced.
        firePropertyChange(PROP_RECEIVE_NEW, null, fileReceiveOperation);
    }

    @Override
    public void discard(FileSendOperation fileSendOperation) {
        // Removes the first equal entry. The discard event fires even when the operation was not
        // listed, with the operation as the old value.
        _fileSendOperations.remove(fileSendOperation);
        
        firePropertyChange(PROP_SEND_DISCARD, fileSendOperation, null);
    }

    @Override
    public void discard(FileReceiveOperation fileReceiveOperation) {
        _fileReceiveOperations.remove(fileReceiveOperation);
        
        firePropertyChange(PROP_RECEIVE_DISCARD, fileReceiveOperation, null);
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
