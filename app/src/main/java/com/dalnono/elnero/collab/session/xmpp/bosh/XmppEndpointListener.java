/*
 * Receives each packet an XmppEndpoint parses from the client.
 */
package com.dalnono.elnero.collab.session.xmpp.bosh;

import java.util.EventListener;

interface XmppEndpointListener extends EventListener
{
    public void packetReceived(XmppEndpointEvent event);
}
