/*
 * Lifecycle values shared by the machine runtime and its individual elements.
 */
package com.dalnono.elnero.automation.runtime;

enum State {
    Idle,
    Ready,
    Busy,
    Suspended,
    Cancelling,
    Completed,
    Failed,
    Cancelled,
    Waiting
}
