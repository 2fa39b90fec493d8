/*
 * Queues XML payloads and sends them to a multi-user chat room from one background thread, so
 * callers of send never wait on the network. start clears the queue and launches the Sender
 * thread. send appends a Packet and wakes that thread. stop sets the flag, interrupts the thread
 * and drops any queued packets.
 */
package com.dalnono.elnero.collab.session.xmpp;

import com.dalnono.elnero.collab.CollaborationException;
import com.dalnono.elnero.util.NormalException;

import java.util.LinkedList;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;

class XmppMucSendQueue {
    private MultiUserChat _muc;
    private MessageFillProvider _fillProvider;
    private PayloadEncoder _encoder;
    private Thread _sendThread;
    /**
     * Every access is guarded by this list's own monitor, which is also the object the sender
     * waits on and send notifies.
     */
    private final LinkedList<Packet> _queue = new LinkedList<Packet>();
    /**
     * Volatile so that the sender thread sees a stop set by another thread without taking the
     * lock.
     */
    private volatile boolean _stop;
    
    public XmppMucSendQueue(MultiUserChat muc, MessageFillProvider fillProvider, PayloadEncoder encoder) {
        _muc = muc;
        _fillProvider = fillProvider;
        _encoder = encoder;
    }
    
    public void start() {
        _stop = false;
        synchronized(_queue) {
            _queue.clear();
            _sendThread = new Thread(new Sender(), "XMPP packet sender");
            _sendThread.start();
        }
    }
    
    public void stop() {
        checkStarted();
        
        _stop = true;
        // The interrupt wakes the sender if it is blocked in wait, so it rechecks the flag and
        // exits instead of waiting for another packet.
        _sendThread.interrupt();
        synchronized(_queue) {
            _queue.clear();
        }
    }
    
    public void send(String to, String xml) {
        checkStarted();
        
        synchronized(_queue) {
            _queue.add(new Packet(to, xml));
            _queue.notifyAll();
        }
    }
    
    /**
     * The queue counts as running only when a thread exists, is alive and no stop was requested,
     * so send or stop before start or after stop throws.
     */
    private void checkStarted() throws IllegalStateException {
        if(_sendThread == null || !_sendThread.isAlive() || _stop) {
            throw new IllegalStateException("XMPP packet sender not started");
        }
    }
    
    private XmppEncodedCollaborationExtension createExtension(String payload) throws CollaborationException {
        return new XmppEncodedCollaborationExtension(Utils.createEncodedContent(_encoder, payload));
    }
    
    private static class Packet {
        private String _to;
        private String _xml;
        
        public Packet(String to, String xml) {
            _to = to;
            _xml = xml;
        }
        
        public String getTo() {
            return _to;
        }
        
        public String getXml() {
            return _xml;
        }
    }
    
    private class Sender implements Runnable {
        @Override
        public void run() {
            while(!_stop) {
                Packet p = null;
                
                synchronized(_queue) {
                    if(!_queue.isEmpty()) {
                        p = _queue.remove();
                    } else {
                        try {
                            // After any wake-up, whether from notify, an interrupt or a spurious
                            // wake-up, p stays null and the loop rechecks the stop flag and the
                            // queue.
                            _queue.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }
                
                // The send runs outside the lock, so other callers can keep queuing while a
                // message goes out.
                if(p != null) {
                    send(p);
                }
            }
        }
    
        private void send(Packet p) {
            try {
                Message msg = _muc.createMessage();
                // A packet with a recipient becomes a chat-type message to that address, while a
                // null recipient leaves the room message's addressing as created.
                if(p.getTo() != null) {
                    msg.setTo(p.getTo());
                    msg.setType(Message.Type.chat);
                }
                msg.setBody(_fillProvider.getNextFillMessage());
                msg.addExtension(createExtension(p.getXml()));
                
                _muc.sendMessage(msg);
            } catch (CollaborationException ex) {
                NormalException.logStackTrace(ex);
            } catch (XMPPException ex) {
                NormalException.logStackTrace(ex);
            }
        }
    }
}
