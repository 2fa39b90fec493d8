package com.elnero.cloud.lock;

/**
 * HTTP errors of the cloud graph controller that the lock queries tell apart.
 */
public enum CloudGraphQueryError {
    /**
     * Two constants share the code 404, so the code alone cannot tell them apart. Compare the
     * constants instead.
     */
    GRAPH_CONTROLLER_FIND_GRAPH_404(404, "Cloud graph not found"),
    GRAPH_CONTROLLER_LOCK_GRAPH_404(404, "Cloud graph to lock not found"),
    GRAPH_CONTROLLER_LOCK_GRAPH_403(403, "Cloud graph lock not allowed");

    private final int _code;
    private final String _msg;

    CloudGraphQueryError(int code, String msg) {
        _code = code;
        _msg = msg;
    }

    public int getCode() {
        return _code;
    }

    public String getMsg() {
        return _msg;
    }
}
