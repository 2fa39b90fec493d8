/*
 * Connects to an XMPP server and sets up the multi-user chat room for a collaboration session in
 * four steps: createChatRoom, openChatRoom, configureChatRoom and sendSessionID. Abstract
 * implements the first step. It connects, logs in, checks server credentials, finds the conference
 * service and server version, and builds the MultiUserChat for the room named by
 * Utils.getConferenceRoom. Between steps it reports progress to the ConnectionInitiationCallback
 * and polls it for cancellation. InstantChat implements the other three steps, which take the
 * MultiUserChat that createChatRoom returns. The CollaborationSessionInfo is shared and changed
 * along the way, since discovered server info is stored into it the first time it is needed.
 */
package com.dalnono.elnero.collab.session.xmpp;

import com.dalnono.elnero.chatapi.conn.ConnectionInitiationCallback;
import com.dalnono.elnero.chatapi.msg.LogMessageLevel;
import com.dalnono.elnero.collab.CollaborationException;
import com.dalnono.elnero.collab.session.CollaborationServerInfo;
import com.dalnono.elnero.collab.session.CollaborationSessionInfo;

import java.util.Iterator;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.muc.Affiliate;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.Occupant;
import org.jivesoftware.smackx.packet.Version;

/**
 * The four steps are abstract here, so a subclass decides how each one talks to the server; each
 * one reports failure as a CollaborationException.
 */
abstract class SessionInitializationStrategy
{
    public abstract MultiUserChat createChatRoom(XmppCollaborationConnection cn, CollaborationSessionInfo info) 
            throws CollaborationException;
    public abstract void openChatRoom(MultiUserChat muc, CollaborationSessionInfo info) throws CollaborationException;
    public abstract void configureChatRoom(MultiUserChat muc, CollaborationSessionInfo info) throws CollaborationException;
    public abstract void sendSessionID(MultiUserChat muc, CollaborationSessionInfo info, String sessionID)
            throws CollaborationException;

    /**
     * Holds the callback and implements the connect-and-create step that all strategies share,
     * plus cancellation and printing helpers for subclasses.
     */
    public static abstract class Abstract extends SessionInitializationStrategy
    {
        /**
         * Set once in the constructor; used for every progress message and, through isCancelled,
         * for every cancellation check.
         */
        private ConnectionInitiationCallback _cb;
        
        public Abstract(ConnectionInitiationCallback cb)
        {
            _cb = cb;
        }

        @Override
        public MultiUserChat createChatRoom(XmppCollaborationConnection cn, CollaborationSessionInfo info) 
                throws CollaborationException
        {
            MultiUserChat muc = null;
    
            try
            {
                getCallback().progress(LogMessageLevel.Info, "Initializing...");
                // Cancellation is checked only at step boundaries, so a cancel requested during a
                // blocking connect or login takes effect after that call returns.
                checkCancelled();
                
                String msg = "Connecting to " + info.getServer();
                // The port is shown only when positive: server "host" with port 5222 gives
                // "Connecting to host:5222", while port 0 gives "Connecting to host".
                if(info.getPort() > 0)
                    msg += ":" + info.getPort();
                getCallback().progress(LogMessageLevel.Info, msg, 10);
                // Pauses 50 ms before the blocking call.
                sleep();
                // The wrapper skips the connect when it already holds a connection, so calling
                // createChatRoom again on a connected wrapper does not reconnect.
                cn.connect();
                checkCancelled();
                
                try
                {
                    getCallback().progress(LogMessageLevel.Info, "Authenticating as " + info.getUsername(),
                            12);
                    sleep();
                    cn.login(info.getUsername(), info.getPassword());
                }
                catch (XMPPException e)
                {
                    // Authentication failure is recognised only from the exception text; such
                    // failures are handed to RegistrationManager with the session info and
                    // callback before surfacing as "Authentication failed", and every other login
                    // error is wrapped unchanged.
                    if(e.getMessage() != null && (e.getMessage().contains("not-authorized") || e.getMessage().contains("DIGEST-MD5")))
                    {
                        // authentication failed
                        RegistrationManager.getInstance().authenticationFailed(info, getCallback());
                        
                        throw new CollaborationException("Authentication failed", false);
                    }
                    else
                    {
                        throw new CollaborationException(e, true);
                    }
                }
                checkCancelled();
                
                // Server credentials are checked only after login, because the check is given the
                // logged-in connection.
                new ServerValidationStrategy.None().checkServerCredentials(cn, info);
                checkCancelled();
                
                // get the standard server info
                if(info.getServerInfo() == null)
                {
                    // Discovery runs only when the info has no server info yet, so a reused info
                    // skips both server queries; a null result means no conference service was
                    // found.
                    CollaborationServerInfo serverInfo = getServerInfo(cn, info);
                    if(serverInfo == null)
                    {
                        throw new CollaborationException(String.format("Server %s does not have a conference facility and cannot be used for Elnero Collaboration", info.getServer()), false);
                    }
                    info.setServerInfo(serverInfo);
                }
                checkCancelled();
                
                // This must come after the server info is stored, because getConferenceRoom reads
                // the conference service from it.
                muc = cn.createChatRoom(Utils.getConferenceRoom(info));
            }
            catch(XMPPException ex)
            {
                // XMPP errors from connect or from the steps after login become "Connection
                // failed" with the cause kept; login errors have already been converted above.
                throw new CollaborationException("Connection failed: " + ex.getMessage(), ex, false);
            }
            checkCancelled();
            
            return muc;
        }
        
        /**
         * Turns a cancel request on the callback into a CollaborationException so that
         * createChatRoom stops at the current step.
         */
        private void checkCancelled() throws CollaborationException
        {
            if(isCancelled())
            {
                throw new CollaborationException("User cancelled", false);
            }
        }

        /**
         * Fixed 50 ms pause shared by subclasses; an interrupt is wrapped as a
         * CollaborationException instead of being swallowed.
         */
        protected static void sleep() throws CollaborationException
        {
            try
            {
                Thread.sleep(50L);
            }
            catch (InterruptedException ex)
            {
                throw new CollaborationException(ex, false);
            }
        }
        
        /**
         * Prints a form's type and, for each field, its type, label, variable, values and options
         * to standard output; a null option prints as "null".
         */
        protected void show(Form form)
        {
            System.out.println("-- FORM --");
            System.out.println(form.getType());
            
            Iterator it = form.getFields();
            while(it.hasNext())
            {
                FormField field = (FormField) it.next();
                System.out.println(String.format("type=%s label=%s var=%s", field.getType(), field.getLabel(), field.getVariable()));
                
                String value = null;
                System.out.println("  Values:");
                Iterator valueIterator = field.getValues();
                while(valueIterator.hasNext())
                {
                    value = (String) valueIterator.next();
                    System.out.println("   " + value);
                }
                
                FormField.Option option = null;
                System.out.println("  Options:");
                Iterator optionIterator = field.getOptions();
                while(optionIterator.hasNext())
                {
                    option = (FormField.Option) optionIterator.next();
                    if(option == null)
                    {
                        System.out.println("   null");
                    }
                    else
                    {
                        System.out.println(String.format("   %s : %s", option.getLabel(), option.getValue()));
                    }
                }
            }
            System.out.println("-- ---- --");
        }
        
        /**
         * Prints the room's admins, owners, members and moderators in that order; each list is a
         * server query, and an XMPPException from any of them stops the printing and propagates.
         */
        protected void showUsers(MultiUserChat muc) throws XMPPException
        {
            System.out.println(" -- Admins --");
            for(Affiliate af : muc.getAdmins())
            {
                System.out.println("   " + toString(af));
            }
            System.out.println(" -- Owners --");
            for(Affiliate af : muc.getOwners())
            {
                System.out.println("   " + toString(af));
            }
            System.out.println(" -- Members --");
            for(Affiliate af : muc.getMembers())
            {
                System.out.println("   " + toString(af));
            }
            System.out.println(" -- Moderators --");
            for(Occupant occ : muc.getModerators())
            {
                System.out.println("   " + toString(occ));
            }
        }
        
        /**
         * Uses the same "jid aff role" layout as the Occupant overload, so both kinds of entry
         * print alike.
         */
        private String toString(Affiliate af)
        {
            return String.format("jid=%s aff=%s role=%s", af.getJid(), af.getAffiliation(), af.getRole());
        }
        
        private String toString(Occupant occ)
        {
            return String.format("jid=%s aff=%s role=%s", occ.getJid(), occ.getAffiliation(), occ.getRole());
        }

        /**
         * Overridable; by default it asks the callback.
         */
        protected boolean isCancelled()
        {
            return getCallback().isCancelled();
        }

        protected ConnectionInitiationCallback getCallback()
        {
            return _cb;
        }

        /**
         * Runs two queries, each skipped if the user has cancelled by then. It returns null only
         * when no conference service is found. A version reply that is missing, late or not of
         * type RESULT leaves the version fields unset without failing.
         */
        private CollaborationServerInfo getServerInfo(XmppCollaborationConnection cn, CollaborationSessionInfo info) throws CollaborationException
        {
            CollaborationServerInfo serverInfo = new CollaborationServerInfo();
            
            if(!isCancelled())
            {
                getCallback().progress(LogMessageLevel.Info, "Finding conference facility at " + info.getService(), 
                        12);
                // The lookup of the conference service is delegated to
                // FindConferenceStrategy.quick(), which is given the service name and the
                // callback.
                String conference = FindConferenceStrategy.quick().getConferenceService(cn, info.getService(), getCallback());
                if(conference == null)
                    return null;
                serverInfo.setConferenceService(conference);
            }
            
            if(!isCancelled())
            {
                getCallback().progress(LogMessageLevel.Info, "Requesting server version from " + info.getService(), 12);
                Version versionRequest = new Version();
                versionRequest.setType(IQ.Type.GET);
                versionRequest.setTo(info.getService());

                // The collector is created before the request is sent, so a fast reply cannot
                // arrive before anything is listening for it; it matches only packets with the
                // request's ID.
                PacketCollector collector = cn.createPacketCollector(new PacketIDFilter(versionRequest.getPacketID()));
                try
                {
                    cn.sendPacket(versionRequest);
                    // Waits up to the session's message timeout; a null result means no reply came
                    // in time.
                    IQ result = (IQ) collector.nextResult(info.getMessageTimeout());
                    if(result != null && result.getType() == IQ.Type.RESULT)
                    {
                        Version versionResult = (Version) result;
                        serverInfo.setServerVersion(versionResult.getVersion());
                        serverInfo.setOsVersion(versionResult.getOs());
                        serverInfo.setServerName(versionResult.getName());
                    }
                }
                finally
                {
                    // Unregisters the collector even when sending or waiting throws, so it does
                    // not stay attached to the connection.
                    collector.cancel();
                }
            }
            
            return serverInfo;
        }
    }
    
    /**
     * Joins the room with retries, accepts the default room configuration and publishes the
     * session ID as the room subject.
     */
    public static class InstantChat extends Abstract
    {
        public InstantChat(ConnectionInitiationCallback cb)
        {
            super(cb);
        }

        @Override
        public void openChatRoom(MultiUserChat muc, CollaborationSessionInfo info) throws CollaborationException
        {
            getCallback().progress(LogMessageLevel.Info, "Joining chat room");
            // Three attempts in total, counting this first one.
            openChatRoom(muc, info, 3);
        }

        /**
         * Retries by calling itself, so the depth is bounded by the starting count.
         */
        private void openChatRoom(MultiUserChat muc, CollaborationSessionInfo info, int retry) throws CollaborationException
        {
            try
            {
                DiscussionHistory history = new DiscussionHistory();
                history.setMaxStanzas(info.getMaxHistoryCount());
                muc.join(info.getUsername(), null, history, info.getDisconnectTimeout());
            }
            catch(XMPPException ex)
            {
                retry--;
                // only a "wait" error (or no error details) is worth retrying
                XMPPError xmppError = ex.getXMPPError();
                // && binds tighter than ||, so this throws on an error with a type other than
                // WAIT, or once retries run out. Starting from 3, two WAIT failures leave 2 and
                // then 1, each followed by a retry, and the third failure reaches 0 and throws.
                if(xmppError != null && xmppError.getType() != XMPPError.Type.WAIT || retry <= 0)
                {
                    throw new CollaborationException("Error joining chat room - no more retries left", ex, false);
                }
                
                // Waits 5 seconds between attempts; an interrupt during the wait is reported as
                // "User cancelled".
                sleep(5000);
                getCallback().progress(LogMessageLevel.Info, String.format("Joining chat room (%d tries left)", retry));
                openChatRoom(muc, info, retry);
            }
        }

        @Override
        public void configureChatRoom(MultiUserChat muc, CollaborationSessionInfo info) throws CollaborationException
        {
            try
            {
                // Under the XMPP multi-user chat protocol, an empty submit form accepts the room's
                // default configuration.
                muc.sendConfigurationForm(new Form("submit"));
            }
            catch (XMPPException ex)
            {
                throw new CollaborationException("Error configuring chat room", ex, false);
            }
        }

        @Override
        public void sendSessionID(MultiUserChat muc, CollaborationSessionInfo info, String sessionID) throws CollaborationException
        {
            try
            {
                // the session ID is published as the room subject
                muc.changeSubject(sessionID);
            }
            catch(XMPPException ex)
            {
                throw new CollaborationException("Error sending session ID", ex, false);
            }
        }
        
        /**
         * Unlike Abstract.sleep, an interrupt here is treated as the user cancelling, not wrapped
         * as a plain error.
         */
        private void sleep(int millis) throws CollaborationException
        {
            try
            {
                Thread.sleep(millis);
            }
            catch (InterruptedException ex)
            {
                throw new CollaborationException("User cancelled", false);
            }
        }
    }
}
