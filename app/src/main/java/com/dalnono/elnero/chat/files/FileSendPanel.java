package com.dalnono.elnero.chat.files;

import com.dalnono.elnero.chatapi.file.FileTransferController;
import com.dalnono.elnero.chatapi.file.send.FileSendOperation;

/**
 * A file being sent from the chat room: name, state and progress.
 */
public class FileSendPanel extends FilePanel {
    /**
     * Kept with its send type for the getter. The base class holds it only as a FileOperation.
     */
    private final FileSendOperation _operation;

    public FileSendPanel(FileTransferController controller, FileSendOperation operation) {
        super(operation, "Sending");
        _operation = operation;
    }

    public FileSendOperation getFileSendOperation() {
        return _operation;
    }
}
