package com.dalnono.elnero.chatapi.file.send;

import com.dalnono.elnero.chatapi.file.FileOperation;

import java.io.File;

/**
 * Interface that represents a file send operation.
 */
public interface FileSendOperation extends FileOperation {
    /**
     * The file to send.
     * @return the file to send.
     */
    public File getFile();
}
