package com.dalnono.elnero.chatapi.file.receive;

import com.dalnono.elnero.chatapi.ChatRoom;
import com.dalnono.elnero.chatapi.file.DefaultFileOperation;

/**
 * Default implementation of the file receive operation.
 */
public class DefaultFileReceiveOperation extends DefaultFileOperation
        implements FileReceiveOperation {
    private int _sizeInBytes;
    /**
     * Null until the user answers, so callers can tell "no response yet" apart from a refusal.
     */
    private Boolean _accept = null;
    
    /**
     * Create a new file receive operation object with the incoming data.
     * @param chatRoom the chat room where this transfer takes place.
     * @param filename the name of the file to receive.
     * @param sizeInBytes the size of the file in bytes.
     */
    public DefaultFileReceiveOperation(ChatRoom chatRoom, String filename, int sizeInBytes) {
        super(chatRoom, filename);
        _sizeInBytes = sizeInBytes;
    }

    /**
     * Returns the size of the file in bytes.
     * @return the size of the file in bytes.  
     */
    public int getSizeInBytes() {
        return _sizeInBytes;
    }

    /**
     * Returns a value indicating whether the file transfer was accepted.
     * @return a value indicating whether the file transfer was accepted.
     */
    public Boolean getUserResponse() {
        return _accept;
    }

    /**
     * Set a value indicating whether the file transfer was accepted.
     * @param accepted whether the file transfer was accepted.
     */
    public void setUserResponse(boolean accepted) {
        // Fires only on a real change: the first answer always fires, and repeating the same
        // answer is ignored, so listeners see each distinct response once.
        if(_accept == null || _accept.booleanValue() != accepted) {
            Boolean old = _accept;
            _accept = accepted;
            // The old value is null on the first response, which lets listeners detect the first
            // answer.
            firePropertyChange(PROP_RESPONSE, old, _accept);
        }
    }
}
