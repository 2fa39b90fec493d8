/*
 * Presence states reported for a participant, from offline to error.
 */
package com.dalnono.elnero.collab;

/**
 * Participant presence status.
 */
public enum ParticipantPresence {
    Offline,
    Available,
    Away,
    Busy,
    Error
}
