/*
 * Carries one encoded collaboration payload as the elnero:collab element that the session attaches
 * to presence and reads back from incoming packets.
 */
package com.dalnono.elnero.collab.session.xmpp;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * Custom packet extension carrying an encoded collaboration payload.
 *
 */
class XmppEncodedCollaborationExtension implements PacketExtension {

    private final String _payload;

    public XmppEncodedCollaborationExtension(String payload) {
        _payload = payload;
    }

    public String getElementName() {
        return XmppCollaborationSession.COLLAB_ELEMENT;
    }

    public String getNamespace() {
        return XmppCollaborationSession.COLLAB_NS;
    }

    /**
     * The payload goes in verbatim with no escaping, so it must already be text that is valid
     * inside an XML element, such as the encoded content the session builds.
     */
    public String toXML() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(String.format("<%s xmlns=\"%s\">\n", getElementName(), getNamespace()));
        buffer.append(_payload);
        buffer.append("\n");
        buffer.append(String.format("</%s>", getElementName()));
        return buffer.toString();
    }

    public String getPayload() {
        return _payload;
    }
}
