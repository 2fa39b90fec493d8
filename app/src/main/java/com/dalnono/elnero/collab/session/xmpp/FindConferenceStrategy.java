package com.dalnono.elnero.collab.session.xmpp;

import com.dalnono.elnero.chatapi.conn.ConnectionInitiationCallback;
import com.dalnono.elnero.util.NormalException;

import java.util.Iterator;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.packet.DiscoverInfo;
import org.jivesoftware.smackx.packet.DiscoverItems;

/**
 * Finds the multi-user chat service of an XMPP service through service discovery.
 */
abstract class FindConferenceStrategy
{
    public static FindConferenceStrategy quick()
    {
        // Quick keeps no state, so each call may return a new one.
        return new Quick();
    }

    /**
     * Returns the address of the conference service, or null when the service has none.
     */
    public abstract String getConferenceService(XmppCollaborationConnection cn, String service, ConnectionInitiationCallback cb);

    /**
     * Takes the first item of the service that is a text conference, stopping early when cancelled.
     */
    private static class Quick extends FindConferenceStrategy
    {
        @Override
        public String getConferenceService(XmppCollaborationConnection cn, String service, ConnectionInitiationCallback cb)
        {
            ServiceDiscoveryManager disco = cn.getDisoveryManager();
            try
            {
                // A failed item listing ends the search: it is logged and null is returned.
                Iterator<DiscoverItems.Item> items = disco.discoverItems(service).getItems();
                // Cancellation is checked between items, not while a discovery request is pending.
                while(items.hasNext() && !cb.isCancelled())
                {
                    String jid = items.next().getEntityID();
                    try
                    {
                        // An item that gives no info is logged and skipped; the search goes on
                        // with the next.
                        Iterator<DiscoverInfo.Identity> identities = disco.discoverInfo(jid).getIdentities();
                        while(identities.hasNext())
                        {
                            DiscoverInfo.Identity identity = identities.next();
                            // The first item with a conference/text identity wins; later items are
                            // never queried.
                            if("conference".equals(identity.getCategory()) && "text".equals(identity.getType()))
                                return jid;
                        }
                    }
                    catch(XMPPException ex)
                    {
                        cb.debug("No service information from " + jid + ": " + ex.getMessage());
                    }
                }
            }
            catch(XMPPException ex)
            {
                NormalException.logStackTrace(ex);
            }
            return null;
        }
    }
}
