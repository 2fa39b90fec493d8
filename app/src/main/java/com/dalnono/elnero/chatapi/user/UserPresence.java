/*
 * Presence states, whose declaration order is the ranking UserComparator uses for sorting.
 */
package com.dalnono.elnero.chatapi.user;

public enum UserPresence
{
    AVAILABLE,
    BUSY,
    AWAY,
    OFFLINE,
    ERROR
}
