/*
 * Supplies one shared factory that builds the send and receive operations for a chat room.
 * getDefault looks up a registered implementation in the global Lookup on first use and caches it,
 * so later calls return that same instance.
 */
package com.dalnono.elnero.chatapi.file;

import com.dalnono.elnero.chatapi.ChatRoom;
import com.dalnono.elnero.chatapi.file.receive.FileReceiveOperation;
import com.dalnono.elnero.chatapi.file.send.FileSendOperation;

import java.io.File;

import org.openide.util.Lookup;

/**
 * A factory for creating FileSendOperations and FileReceiveOperations
 *
 */
public abstract class FileOperationFactory {
    private static FileOperationFactory _default;

    public FileOperationFactory() {
    }

    public static FileOperationFactory getDefault() {
        if (_default == null) {
            _default = (FileOperationFactory) Lookup.getDefault().lookup(FileOperationFactory.class);
            if(_default == null) {
                // With no implementation registered, DefaultFileOperationFactory is used and
                // cached like a looked-up one.
                _default = new DefaultFileOperationFactory();
            }
        }
        return _default;
    }
    
    public abstract FileSendOperation createSendOperation(ChatRoom chatRoom, File file);
    
    public abstract FileReceiveOperation createReceiveOperation(ChatRoom chatRoom, String from, int fileSize);
}
