/*
 * Bridges a client's plain XMPP stream to a BOSH session as a set of states, each deciding how
 * client packets and server bodies are handled at its stage. States hand over control through
 * setState, which gives the next state this state's proxy and passes it, with any parameters, to
 * the proxy's setCurrentState. The usual path runs from Idle, on the client's stream start, to
 * Connecting, which opens a session and replays the server's stream features to the client. From
 * there it goes to Connected, which relays stanzas until SASL success, and then to Authenticated,
 * which restarts the stream and relays everything. Connection errors, a bad first client packet
 * and incomplete negotiation lead to Faulted.
 */
package com.dalnono.elnero.collab.session.xmpp.bosh;

import com.kenai.jbosh.AbstractBody;
import com.kenai.jbosh.BOSHClient;
import com.kenai.jbosh.BOSHClientConfig;
import com.kenai.jbosh.BOSHException;
import com.kenai.jbosh.BodyQName;
import com.kenai.jbosh.ComposableBody;
import com.dalnono.elnero.collab.XmlPullParserUtils;
import com.dalnono.elnero.util.NormalException;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

abstract class BoshState
{
    private static final String HTTPBIND_NS = "http://jabber.org/protocol/httpbind";
    private static final String STREAM_NS = "http://etherx.jabber.org/streams";

    /**
     * Proxy that owns the BOSH client and receives outgoing client blocks; a state made with the
     * default constructor gets it only when another state hands it over in setState, so calling
     * getBoshClient or sendToClient before that throws NullPointerException.
     */
    private BoshProxy _stateMachine;

    public BoshState()
    {
    }

    public BoshState(BoshProxy stateMachine)
    {
        _stateMachine = stateMachine;
    }

    /**
     * Parameters are those a state passes to setState; Connected, for example, expects the session
     * id first and the server second.
     */
    public abstract void start(Object... params);
    public abstract void destroy();

    /**
     * serverMessageReceived and clientMessageReceived forward to these two hooks, so each state
     * reacts only to the traffic it overrides; the Abstract defaults ignore both.
     */
    protected abstract void handleServerMessage(AbstractBody body);
    protected abstract void handleClientMessage(XmppPacket packet);
    

    /**
     * Copies this state's proxy into the target before handing it over, which is how states built
     * without a proxy learn which one they serve; params reach the proxy unchanged.
     */
    protected void setState(BoshState state, Object... params)
    {
        state._stateMachine = _stateMachine;
        if(BoshDebug.DEBUG)
        {
            System.out.println(BoshDebug.format("Bosh state = " + state));
        }
        
        _stateMachine.setCurrentState(state, params);
    }

    protected BOSHClient getBoshClient()
    {
        return _stateMachine.getBoshClient();
    }

    protected BOSHClientConfig getBoshConfig()
    {
        return getBoshClient().getBOSHClientConfig();
    }

    /**
     * Drops null and whitespace-only blocks, so callers can pass the result of a parse that found
     * no element, as Connected does for an empty body.
     */
    protected void sendToClient(String block)
    {
        if(block != null && block.trim().length() > 0)
        {
            _stateMachine.sendToClient(block);
        }
    }

    /**
     * Turns BOSH failures into IOException for callers, except a send after the session has
     * closed, which is only logged and returns normally.
     */
    protected void sendToServer(ComposableBody body) throws IOException
    {
        try
        {
            getBoshClient().send(body);
        }
        catch(BOSHException ex)
        {
            String msg = ex.getMessage();
            // Matches on the exception text, so only a message containing this exact phrase is
            // treated as the closed-session case.
            if(msg.contains("Cannot send message when session is closed"))
            {
                NormalException.logStackTrace(ex);
            }
            else
            {
                throw new IOException("Error sending message to server", ex);
            }
        }
    }

    
    void serverMessageReceived(AbstractBody body)
    {
        handleServerMessage(body);
    }

    void clientMessageReceived(XmppPacket xml)
    {
        handleClientMessage(xml);
    }

    /**
     * Any transport error is logged and moves the machine to Faulted with no parameters, whatever
     * state is current.
     */
    void connectionErrorOccurred(Throwable error)
    {
        NormalException.logStackTrace(error);
        setState(BoshProxy.Faulted);
    }

    /**
     * Namespace processing is on so callers can compare element namespaces; the input is the whole
     * body element, so the first start tag the parser reports is body itself.
     */
    protected XmlPullParser createServerMessageParser(AbstractBody body)
            throws XmlPullParserException
    {
        XmlPullParser parser = new MXParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader(body.toXML()));
        return parser;
    }

    /**
     * Checks only name and namespace, so it matches the opening and the closing stream tag alike.
     */
    protected static boolean isStream(XmlPullParser parser)
    {
        return "stream".equals(parser.getName()) &&
                STREAM_NS.equals(parser.getNamespace());
    }

    /**
     * Fully qualified class name, which setState prints in its debug output.
     */
    @Override
    public String toString()
    {
        return this.getClass().getName();
    }


    /**
     * No-op base for concrete states: every hook does nothing, so a subclass overrides only the
     * events it handles.
     */
    static class Abstract extends BoshState
    {
        public Abstract()
        {
        }

        public Abstract(BoshProxy stateMachine)
        {
            super(stateMachine);
        }

        @Override
        public void start(Object... params)
        {
        }

        @Override
        public void destroy()
        {
        }

        @Override
        protected void handleServerMessage(AbstractBody body)
        {
        }

        @Override
        protected void handleClientMessage(XmppPacket packet)
        {
        }

        protected String createStreamFeaturesBlock(String sid, String to,
                String features)
        {
            //Wraps the forwarded features in a stream header that carries
            //the stream and client namespace declarations.
            StringBuilder buffer = new StringBuilder();
            // Example: sid abc and to host give <stream:stream ... from="host" id="abc"
            // xml:lang="en" version="1.0"> followed by the features; the stream tag is left open
            // because the client's stream goes on.
            String nodeStart = String.format(
                    "<stream:stream " + 
                    "xmlns:stream=\"http://etherx.jabber.org/streams\" " +
                    "xmlns=\"jabber:client\" " +
                    "from=\"%s\" " +
                    "id=\"%s\" xml:lang=\"en\" version=\"1.0\">",
                    to, sid);
            buffer.append(nodeStart);

            // Null features yield only the stream header.
            if(features != null)
            {
                buffer.append(features);
            }

            return buffer.toString();
        }
    }

    /**
     * Starting state that waits for the client's opening stream tag.
     */
    static class Idle extends BoshState.Abstract
    {
        public Idle()
        {
        }

        public Idle(BoshProxy stateMachine)
        {
            super(stateMachine);
        }

        /**
         * Any first packet other than a stream start faults the session, so stanzas sent before
         * the stream header are not relayed.
         */
        @Override
        protected void handleClientMessage(XmppPacket packet)
        {
            //type 1 is a stream start
            if(packet.getType() == 1)
            {
                setState(BoshProxy.Connecting);
            }
            else
            {
                setState(BoshProxy.Faulted);
            }
        }
    }

    /**
     * Negotiation state: opens the BOSH session and turns the server's first response into a
     * stream header plus features for the client.
     */
    static class Connecting extends BoshState.Abstract
    {

        @Override
        protected void handleServerMessage(AbstractBody body)
        {
            // All three must be found for the session to go on; a parse error leaves any value not
            // yet read as null, which then leads to Faulted.
            String sid = null;
            String from = null;
            String features = null;
            
            try
            {
                XmlPullParser parser = createServerMessageParser(body);

                boolean stop = false;
                int type;
                do
                {
                    type = parser.next();
                    if(type == XmlPullParser.START_TAG)
                    {
                        // The sid and from attributes are read from the body object, in the
                        // httpbind namespace, not from the parser.
                        if(parser.getName().equals("body"))
                        {
                            from = body.getAttribute(BodyQName.create(
                                    HTTPBIND_NS, "from"));
                            sid = body.getAttribute(BodyQName.create(
                                    HTTPBIND_NS, "sid"));
                        }
                        else if("features".equals(parser.getName()) &&
                                STREAM_NS.equals(parser.getNamespace()))
                        {
                            features = XmlPullParserUtils.toXml(parser);
                            // Reading stops at the features element; elements after it in this
                            // body are not looked at.
                            stop = true;
                        } else
                        {
                            System.out.println("unkown node detected in stream negotiation");
                        }
                    }
                } while(!stop && type != XmlPullParser.END_DOCUMENT);
            }
            catch(IOException ex)
            {
                NormalException.showStackTrace(ex);
            }
            catch(XmlPullParserException ex)
            {
                NormalException.showStackTrace(ex);
            }

            // A response without a from attribute falls back to the configured target: no from and
            // a config target of host give from = host.
            if(from == null)
            {
                from = getBoshConfig().getTo();
            }

            // Example: sid abc, from host and a features element send the header and features to
            // the client, then enter Connected with (abc, host); a missing sid or features enters
            // Faulted instead.
            if(sid != null && from != null && features != null)
            {
                String block = createStreamFeaturesBlock(sid, from, features);
                sendToClient(block);
                setState(BoshProxy.Connected, sid, from);
            }
            else
            {
                setState(BoshProxy.Faulted);
            }
        }

        /**
         * Sends an empty body to open the session; handleServerMessage then reads the sid and
         * features from the reply. A send failure is only logged and the state stays Connecting.
         */
        @Override
        public void start(Object... params)
        {
            try
            {
                sendToServer(ComposableBody.builder().build());
            }
            catch(IOException ex)
            {
                NormalException.showStackTrace(ex);
            }
        }


        private void showAttributes(XmlPullParser parser)
        {
            for(int i = 0; i < parser.getAttributeCount(); i++)
            {
                String prefix = parser.getAttributePrefix(i);
                String name = parser.getAttributeName(i);
                String ns = parser.getAttributeNamespace(i);
                String value = parser.getAttributeValue(i);

                System.out.println(String.format("%s:%s %s = %s",
                        prefix, name, ns, value));
            }
        }
    }

    /**
     * Session open but not yet authenticated: sends client stanzas with the session id attached
     * and forwards server replies until SASL success.
     */
    static class Connected extends BoshState.Abstract
    {
        private String _sid;
        private String _server;

        /**
         * Expects the session id then the server name; an array with fewer than two entries throws
         * ArrayIndexOutOfBoundsException.
         */
        @Override
        public synchronized void start(Object... params)
        {
            _sid = (String)params[0];
            _server = (String)params[1];
        }

        /**
         * Both getters return null until start has run.
         */
        protected String getSID()
        {
            return _sid;
        }
        
        protected String getServer()
        {
            return _server;
        }

        /**
         * A client stream start (type 1) falls through both branches here, so only stanzas reach
         * the server.
         */
        @Override
        protected void handleClientMessage(XmppPacket packet)
        {
            try
            {
                //type 0 is a stanza, type 2 a stream close
                if(packet.getType() == 0)
                {
                    sendToServer(packet.getXml());
                }
                else if(packet.getType() == 2)
                {
                    System.out.println();
                }
            }
            catch(IOException ex)
            {
                NormalException.showStackTrace(ex);
            }
        }

        /**
         * Forwards only the first non-body element of each response and ignores the rest of that
         * body; a body with no children sends nothing, since sendToClient drops null.
         */
        @Override
        protected void handleServerMessage(AbstractBody body)
        {
            try
            {
                XmlPullParser parser = createServerMessageParser(body);

                String message = null;
                boolean stop = false;
                boolean authenticated = false;
                int type;
                do
                {
                    type = parser.next();

                    if(type == XmlPullParser.START_TAG)
                    {
                        if(!parser.getName().equals("body"))
                        {
                            // Authentication is recognised only when that first element is success
                            // in the SASL namespace.
                            authenticated = ("success".equals(parser.getName()) && 
                                 "urn:ietf:params:xml:ns:xmpp-sasl".equals(parser.getNamespace()));
                            message = XmlPullParserUtils.toXml(parser);
                            stop = true;
                        }
                    }
                } while(!stop && type != XmlPullParser.END_DOCUMENT);


                // The element is forwarded before the switch to Authenticated, which receives the
                // same sid and server.
                sendToClient(message);
                if(authenticated)
                    setState(BoshProxy.Authenticated, getSID(), getServer());
            }
            catch(XmlPullParserException ex)
            {
                NormalException.showStackTrace(ex);
            }
            catch(IOException ex)
            {
                NormalException.showStackTrace(ex);
            }
        }

        /**
         * Wraps a serialised stanza as the payload of a new body; the sid is added by the override
         * below.
         */
        protected void sendToServer(String payload) throws IOException
        {
            sendToServer(ComposableBody.builder().
                    setPayloadXML(payload).
                    build());
        }

        /**
         * Every body sent from this state or from Authenticated, including the restart request,
         * passes through here and gets the session's sid attribute.
         */
        @Override
        protected void sendToServer(ComposableBody body) throws IOException
        {
            body = body.rebuild().
                    setAttribute(BodyQName.create(HTTPBIND_NS, "sid"), _sid).
                    build();
            super.sendToServer(body);
        }
    }

    /**
     * State after SASL success: restarts the XMPP stream inside the existing BOSH session, then
     * relays traffic both ways.
     */
    static class Authenticated extends BoshState.Connected
    {

        @Override
        protected void handleClientMessage(XmppPacket packet)
        {
            try
            {
                //type 1 is a stream start, type 0 a stanza
                if(packet.getType() == 1)
                {
                    performStreamRestart();
                }
                else if(packet.getType() == 0)
                {
                   sendToServer(packet.getXml());
                }
            }
            catch(IOException ex)
            {
                NormalException.showStackTrace(ex);
            }
        }

        /**
         * Sends an empty body whose xmpp:restart attribute is true in the xbosh namespace, with
         * that prefix declared on the body; Connected's sendToServer adds the sid.
         */
        private void performStreamRestart() throws IOException
        {
            sendToServer(ComposableBody.builder().
                    setNamespaceDefinition("xmpp", "urn:xmpp:xbosh").
                    setAttribute(
                        BodyQName.createWithPrefix("urn:xmpp:xbosh",
                            "restart", "xmpp"), "true").
                    build());
        }

        @Override
        protected void handleServerMessage(AbstractBody body)
        {
            try
            {
                XmlPullParser parser = createServerMessageParser(body);
                int type;
                do
                {
                    type = parser.next();

                    if(type == XmlPullParser.START_TAG)
                    {
                        String message = null;
                        if(!parser.getName().equals("body"))
                        {
                            // Features after a restart are wrapped in a new stream header with the
                            // stored sid and server, as in Connecting, so the client sees a fresh
                            // stream.
                            if("features".equals(parser.getName()) &&
                               STREAM_NS.equals(parser.getNamespace()))
                            {
                                String features = XmlPullParserUtils.toXml(parser);
                                message = createStreamFeaturesBlock(getSID(),
                                        getServer(), features);
                            }
                            else
                            {
                                message = XmlPullParserUtils.toXml(parser);
                            }
                        }

                        // The body element itself leaves message null and is skipped.
                        if(message != null && message.trim().length() > 0)
                        {
                            sendToClient(message);
                        }
                    }
                } while(type != XmlPullParser.END_DOCUMENT);
            }
            catch(XmlPullParserException ex)
            {
                NormalException.showStackTrace(ex);
            }
            catch(IOException ex)
            {
                NormalException.showStackTrace(ex);
            }
        }
    }

    /**
     * Ignores all client and server traffic.
     */
    static class Closed extends BoshState.Abstract
    {
    }

    /**
     * Ignores traffic and any start parameters, so it can be entered with none.
     */
    static class Faulted extends BoshState.Abstract
    {
        @Override
        public void start(Object... params)
        {
        }
    }

}
