// Stand-in for the transform server API library (v3 JSON protocol): the state of a transform run on the server.
package com.elnero.tx3.java.api.execution;

public enum RunState {
    INITIALIZED, RUNNING, COMPLETED, FAILED, CANCELED
}
