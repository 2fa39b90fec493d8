package com.dalnono.elnero.collab.session.xmpp.bosh;

/**
 * One unit read from the client's XMPP stream: a stanza (type 0, with its XML), a stream start
 * (type 1) or a stream close (type 2).
 */
class XmppPacket
{
    private final int _type;
    private final String _xml;

    /**
     * For a stream start (1) or close (2); the XML stays null.
     */
    XmppPacket(int type)
    {
        _type = type;
        _xml = null;
    }

    XmppPacket(String xml)
    {
        // A packet with XML is always a stanza.
        _type = 0;
        _xml = xml;
    }

    public int getType()
    {
        return _type;
    }

    public String getXml()
    {
        return _xml;
    }
}
