/*
 * A marker interface with no members, passed to connect.
 */
package com.dalnono.elnero.chatapi.conn;

public interface ConnectionInfo {
}
