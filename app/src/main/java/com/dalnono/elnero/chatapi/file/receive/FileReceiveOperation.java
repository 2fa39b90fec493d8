package com.dalnono.elnero.chatapi.file.receive;

import com.dalnono.elnero.chatapi.file.FileOperation;

/**
 * Interface that represents a file receive operation.
 */
public interface FileReceiveOperation extends FileOperation {
    //property fired to indicate that the user has updated their response
    public final static String PROP_RESPONSE = "userResponseChanged";
    
    /**
     * The size of the file to receive.
     * @return the size of the file in bytes.
     */
    public int getSizeInBytes();
    
    /**
     * Returns an indication on whether the file transfer was accepted or not.
     * @return true when the file transfer was accepted, false when it was refused, or null if no response yet.
     */
    public Boolean getUserResponse();
    
    /**
     * Sets the user response for this file receive operation.
     * @param accepted the user response.
     */
    public void setUserResponse(boolean accepted);
}
