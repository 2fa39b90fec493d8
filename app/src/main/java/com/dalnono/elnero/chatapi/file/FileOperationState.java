/*
 * The lifecycle states of a file operation. isCancelled checks for Cancelled.
 */
package com.dalnono.elnero.chatapi.file;

public enum FileOperationState {
    Prompt,
    Waiting,
    Transferring,
    Done,
    Cancelled
}
