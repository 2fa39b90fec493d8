/*
 * Outcomes of the cloud graph find, lock and unlock requests, each with a message shown to the
 * user. CloudGraphQueryUtils picks the state from the HTTP outcome and compares the lock owner
 * with the user's email.
 */
package com.elnero.cloud.lock;

public enum CloudGraphQueryState {

    ERROR__GRAPH_DOES_NOT_EXIST_YET("Cloud graph not found or you don't have access to it."),
    GRAPH_EXISTS_AND_USER_HAS_LOCK("Cloud graph found and you can save changes."),
    GRAPH_EXISTS_BUT_ANOTHER_USER_HAS_LOCK("Another user has the graph open in edit mode (locked the graph). "
            + "In order to save your changes to the Cloud, they can either close their graph (or Unlock the graph in Cases),"
            + " or you can upload this graph as a new graph to the Cloud."),
    FIND__GRAPH_EXISTS_BUT_NOT_LOCKED("You will not be able to save changes since either the graph "
            + "was Unlocked in Cases, or the graph is open in read-only mode."),
    /**
     * Both lock-refused states reuse the message for a lock held by another user. The first is set
     * when a PUT returns 403; the second when a PUT succeeds but the returned metadata has no
     * lock.
     */
    ERROR_LOCKPUT__GRAPH_EXISTS_BUT_USER_CANNOT_LOCK1(GRAPH_EXISTS_BUT_ANOTHER_USER_HAS_LOCK.getMsg()),
    LOCKPUT_GRAPH_EXISTS_BUT_USER_CANNOT_LOCK2(GRAPH_EXISTS_BUT_ANOTHER_USER_HAS_LOCK.getMsg()),
    LOCKDELETE__GRAPH_EXISTS_NO_LOCK_YET_OR_LOCK_REMOVE_SUCCESS("Cloud graph lock not present. Other users will be able "
            + "to edit the graph."),
    /**
     * Initial state of every result; it stays in place when an I/O failure matches no known status
     * code.
     */
    FAILED("Unknown problem with Cloud graph query");

    private final String msg;

    private CloudGraphQueryState(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
