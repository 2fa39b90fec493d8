/*
 * Links a client's raw XMPP byte stream to the rest of the proxy through two daemon threads. The
 * receiver parses the input as namespace-aware UTF-8 XML and turns each opening stream tag, each
 * other start tag (serialised by XmlPullParserUtils) and the closing stream tag into an XmppPacket
 * fired to the listeners on that thread. The sender drains a queue filled by sendPacket and writes
 * each string to the output, flushing after each. The threads share the _stopRequested flag and
 * the queue's monitor: close sets the flag and wakes the sender, and the receiver calls close when
 * its input ends, so the end of the input also stops the sender.
 */
package com.dalnono.elnero.collab.session.xmpp.bosh;

import com.dalnono.elnero.collab.XmlPullParserUtils;
import com.dalnono.elnero.util.NormalException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.Queue;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class XmppEndpoint
{
    /**
     * Set by start and cleared by close; start creates threads only while it is false.
     */
    private boolean _started = false;
    private boolean _stopRequested = false;
    private final OutputStreamWriter _writer;
    private final InputStream _is;
    private final LinkedList<XmppEndpointListener> _listeners = new LinkedList<XmppEndpointListener>();
    private final Queue<String> _outputQueue = new LinkedList<String>();

    /**
     * Output is encoded as UTF-8, matching the encoding processInput uses for the input.
     */
    public XmppEndpoint(InputStream is, OutputStream os)
    {
        _is = is;
        _writer = new OutputStreamWriter(os, Charset.forName("UTF-8"));
    }
    
    /**
     * Starts the receiver and sender once; further calls while started do nothing.
     */
    public synchronized void start() throws IOException
    {
        if(! _started)
        {
            Thread receiveThread = new Thread(new Runnable() 
            {
                @Override
                public void run()
                {
                    try
                    {
                        try
                        {
                            processInput();
                        }
                        finally
                        {
                            // When the input ends or fails, the input stream is closed and close()
                            // is called so the sender thread stops as well.
                            try
                            {
                                _is.close();
                            }
                            finally
                            {
                                close();
                            }
                        }
                    }
                    catch(IOException ex)
                    {
                        NormalException.showStackTrace(ex);
                    }
                }
            });

            // Daemon threads do not keep the JVM alive if the endpoint is never closed.
            receiveThread.setDaemon(true);
            receiveThread.start();

            Thread sendThread = new Thread(new Runnable() 
            {
                @Override
                public void run()
                {
                    try
                    {
                        processOutput();
                        // The writer is closed only after the loop exits on a stop request; an
                        // IOException while writing skips the close and is only logged.
                        _writer.close();
                    }
                    catch(IOException ex)
                    {
                        NormalException.showStackTrace(ex);
                    }
                }
            });

            sendThread.setDaemon(true);
            sendThread.start();
        }

        _started = true;
    }

    /**
     * Callable from any thread; packets are written in the order they are added.
     */
    public void sendPacket(String s)
    {
        synchronized(_outputQueue)
        {
            _outputQueue.add(s);
            // The sender checks the queue before waiting, so a packet added while it is writing
            // is still sent.
            _outputQueue.notify();
        }
    }

    /**
     * Does nothing unless started. The flag is set before the notify, so the woken sender sees it
     * and leaves its wait; packets still queued are not written.
     */
    public void close()
    {
        if(_started)
        {
            _stopRequested = true;
            synchronized(_outputQueue)
            {
                _started = false;

                _outputQueue.notify();
            }
        }
    }

    /**
     * Holds the queue lock while writing, so sendPacket callers block until the current batch has
     * been written.
     */
    private void processOutput() throws IOException
    {
        while(! _stopRequested)
        {
            synchronized(_outputQueue)
            {
                try
                {
                    // Waits only while the queue is empty and no stop has been requested.
                    while(_outputQueue.isEmpty() && ! _stopRequested)
                        _outputQueue.wait();

                    // A stop request ends the batch even when packets remain.
                    while(!_outputQueue.isEmpty() && ! _stopRequested)
                    {
                        String packet = _outputQueue.remove();
                        _writer.write(packet);
                        _writer.flush();
                    }
                }
                catch(InterruptedException ex)
                {
                    NormalException.showStackTrace(ex);
                }
            }
        }
    }

    /**
     * The stop flag is checked only after parser.next returns, so a close request takes effect
     * after the next token from the client arrives.
     */
    private void processInput() throws IOException
    {
        boolean endStream = false;
        try
        {
            XmlPullParser parser = new MXParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(_is, "UTF-8");
            while(true)
            {
                int event = parser.next();
                if(event == XmlPullParser.START_TAG)
                {
                    if(isStream(parser))
                    {
                        //type 1 marks a stream start
                        fireEvent(new XmppPacket(1));
                    }
                    else
                    {
                        String stanza = XmlPullParserUtils.toXml(parser);
                        fireEvent(new XmppPacket(stanza));
                    }
                }
                else if(event == XmlPullParser.END_TAG)
                {
                    if(isStream(parser))
                    {
                        endStream = true;
                        //type 2 marks a stream close
                        fireEvent(new XmppPacket(2));
                    }
                }

                // Ends on a stop request, the close of the client's stream or end of input; the
                // receiver thread's finally then closes the input and calls close.
                if(_stopRequested || endStream ||
                   event == XmlPullParser.END_DOCUMENT)
                {
                    break;
                }

            }
        }
        catch(XmlPullParserException ex)
        {
            // Parse errors reach the receiver thread as an IOException. The input stream is still
            // closed and close() is called.
            throw new IOException("Error parsing client stream", ex);
        }
    }

    /**
     * Same test as BoshState.isStream: matches the opening and closing stream tags alike.
     */
    private static boolean isStream(XmlPullParser parser)
    {
        return "stream".equals(parser.getName()) &&
                "http://etherx.jabber.org/streams".equals(parser.getNamespace());
    }

    
    /**
     * Listeners are called on the receiver thread in the order added; adding one twice notifies it
     * twice.
     */
    public void addEndpointListener(XmppEndpointListener listener)
    {
        _listeners.add(listener);
    }

    public void removeEndpointListener(XmppEndpointListener listener)
    {
        _listeners.remove(listener);
    }

    /**
     * A new event is built for each packet, with this endpoint as its source.
     */
    private void fireEvent(XmppPacket packet)
    {
        XmppEndpointEvent event = new XmppEndpointEvent(this, packet);
        for(XmppEndpointListener listener : _listeners)
            listener.packetReceived(event);
    }
    
}
