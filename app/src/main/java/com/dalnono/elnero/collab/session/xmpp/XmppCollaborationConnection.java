/*
 * Wraps a Smack XMPPConnection for the collaboration session and routes incoming messages to
 * per-room listeners. One MessageListener with no filter is added in the constructor and receives
 * every packet. Each Message is sent to the listener registered for the sender's room, which is
 * the sender JID up to its first '/'. The _connected and _authenticated flags make connect and
 * login do nothing when repeated, and disconnect clears both so that both steps can run again.
 * Connection calls are synchronized on this object, while the listener map is concurrent and is
 * not locked.
 */
package com.dalnono.elnero.collab.session.xmpp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.muc.MultiUserChat;

class XmppCollaborationConnection
{
    private XMPPConnection _cn;
    /**
     * Holds one listener per room key; adding a second listener for the same room replaces the
     * first.
     */
    private Map<String, PacketListener> _listeners;
    private static final Logger LOGGER = Logger.getLogger(XmppCollaborationConnection.class.getName());
    private boolean _authenticated = false;
    private boolean _connected = false;

    public XmppCollaborationConnection(XMPPConnection connection)
    {
        _cn = connection;
        _listeners = new ConcurrentHashMap<String, PacketListener>();
        // This is added before any connect, so no message after connecting misses routing.
        _cn.addPacketListener(new MessageListener(), null);
        // Starts from the connection's current state, so connect() skips an already-open
        // connection.
        _connected = connection.isConnected();
    }

    public synchronized void connect() throws XMPPException
    {
        if(!_connected)
        {
            _cn.connect();
            _connected = true;
        }
    }

    public synchronized void login(String user, String password) throws XMPPException
    {
        if(!_authenticated)
        {
            // Always logs in with the resource name "Elnero".
            _cn.login(user, password, "Elnero");
            // The flag is set only after login returns; a failed login throws first and leaves the
            // flag false, so it can be tried again.
            _authenticated = true;
        }
    }

    public synchronized void sendPacket(Packet packet)
    {
        _cn.sendPacket(packet);
    }

    public synchronized void addConnectionListener(ConnectionListener listener)
    {
        _cn.addConnectionListener(listener);
    }

    public synchronized void removeConnectionListener(ConnectionListener listener)
    {
        _cn.removeConnectionListener(listener);
    }

    /**
     * The key must match what Utils.getRoom returns for the sender, meaning the room JID with no
     * resource.
     */
    public void addMessageListener(String room, PacketListener listener)
    {
        _listeners.put(room, listener);
    }

    public void removeMessageListener(String room)
    {
        _listeners.remove(room);
    }

    private void handleMessage(Message message)
    {
        String from = message.getFrom();
        String room = Utils.getRoom(from);
        // A message with no sender gives a null key, which ConcurrentHashMap rejects with an
        // exception; the catch in MessageListener logs it.
        PacketListener listener = _listeners.get(room);
        if(listener != null)
        {
            listener.processPacket(message);
        }
    }

    // disconnect
    public synchronized void disconnect()
    {
        if(_connected)
        {
            // Both flags are reset only when this wrapper still marks the connection as connected.
            _cn.disconnect();
            _connected = false;
            _authenticated = false;
        }
    }

    public synchronized MultiUserChat createChatRoom(String room)
    {
        // Builds the room object only; nothing is sent to the server until it is joined.
        return new MultiUserChat(_cn, room);
    }

    public synchronized ServiceDiscoveryManager getDisoveryManager()
    {
        return ServiceDiscoveryManager.getInstanceFor(_cn);
    }

    public synchronized PacketCollector createPacketCollector(PacketFilter filter)
    {
        return _cn.createPacketCollector(filter);
    }

    public synchronized boolean isConnected()
    {
        // Reads the live state of the connection, not the _connected flag, so the two can differ
        // after the server drops the link.
        return _cn.isConnected();
    }
    
    /**
     * Catches and logs everything a room listener throws, so one failing listener does not break
     * Smack's packet delivery.
     */
    private class MessageListener implements PacketListener
    {
        @Override
        public void processPacket(Packet packet)
        {
            try
            {
                if(packet instanceof Message)
                {
                    Message message = (Message)packet;
                    handleMessage(message);
                }
            }
            catch(Exception e)
            {
                LOGGER.log(Level.WARNING, e.getMessage(), e);
            }
        }
    }
}
