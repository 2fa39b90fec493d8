/*
 * Carries one XmppPacket from the endpoint that parsed it to each listener.
 */
package com.dalnono.elnero.collab.session.xmpp.bosh;

import java.util.EventObject;

class XmppEndpointEvent extends EventObject
{
    
    private XmppPacket _packet;
    
    public XmppEndpointEvent(Object source, XmppPacket packet)
    {
        super(source);
        _packet = packet;
    }

    public XmppPacket getPacket()
    {
        return _packet;
    }
    
}
