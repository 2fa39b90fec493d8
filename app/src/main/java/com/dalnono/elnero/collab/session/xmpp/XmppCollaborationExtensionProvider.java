/*
 * Smack extension provider that turns the element under the parser into an
 * XmppEncodedCollaborationExtension holding its inner XML, with the outer tags removed by
 * Utils.stripOuterTags.
 */
package com.dalnono.elnero.collab.session.xmpp;

import com.dalnono.elnero.util.NormalException;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

class XmppCollaborationExtensionProvider implements PacketExtensionProvider
{
    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception
    {
        try
        {
            String xml = Utils.stripOuterTags(parser);
            return new XmppEncodedCollaborationExtension(xml);
        }
        catch(Exception ex)
        {
            // The stack trace is shown and then the same exception is rethrown, so Smack still
            // sees the failure.
            NormalException.showStackTrace(ex);
            throw ex;
        }
    }
}
