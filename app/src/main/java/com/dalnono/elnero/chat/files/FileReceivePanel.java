package com.dalnono.elnero.chat.files;

import com.dalnono.elnero.chatapi.file.FileTransferController;
import com.dalnono.elnero.chatapi.file.receive.FileReceiveOperation;

/**
 * A file offered to the chat room: name, state and progress.
 */
public class FileReceivePanel extends FilePanel {
    /**
     * Kept with its receive type for the getter. The base class holds it only as a FileOperation.
     */
    private final FileReceiveOperation _operation;

    public FileReceivePanel(FileTransferController controller, FileReceiveOperation operation) {
        super(operation, "Receiving");
        _operation = operation;
    }

    public FileReceiveOperation getFileReceiveOperation() {
        return _operation;
    }
}
