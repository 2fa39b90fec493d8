/*
 * Receives each new SessionID; CollaborationSessionListener builds on this.
 */
package com.dalnono.elnero.collab.session;

import java.util.EventListener;

public interface SessionIDListener extends EventListener
{
    void sessionIDChanged(SessionID sessionID);
}
