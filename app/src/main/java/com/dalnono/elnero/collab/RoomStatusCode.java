/*
 * Room outcome carried by participant events; None when no status applies.
 */
package com.dalnono.elnero.collab;

public enum RoomStatusCode {
    None,
    RoomCreated,
    RoomExists
}
