package com.dalnono.elnero.collab.ui;

/**
 * Kinds of shared-graph messages in the chat, split by whether this user or another caused them.
 */
public enum GraphMessageType {
    /**
     * Each constant has its own colour key in MessageColors.
     */
    OWN_NOTIFICATION,
    OWN_GRAPH_CHANGE,
    OTHER_NOTIFICATION,
    OTHER_GRAPH_CHANGE
}
