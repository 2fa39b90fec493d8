/*
 * Parses an XMPP stream from an input stream on a daemon thread and prints its elements to
 * standard output for debugging. start builds a namespace-aware pull parser and launches the
 * reader only when one is not already running. The reader records the depth of the stream root and
 * prints each element directly below it in full. stop only sets a flag that is checked between
 * parser events, so a reader blocked on input keeps waiting until the next event or the end of
 * input.
 */
package com.dalnono.elnero.collab.session.xmpp.bosh;

import com.dalnono.elnero.collab.XmlPullParserUtils;
import com.dalnono.elnero.util.NormalException;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class BoshDebugProxy {
    private XmlPullParser _parser;
    private boolean _started = false;
    private boolean _stopRequested = false;
    /**
     * Stays -1 until the stream root arrives, so the direct-child test, which needs depth 0,
     * matches nothing before then.
     */
    private int _streamDepth = -1;
    private final InputStream _is;
    
    public BoshDebugProxy(InputStream is) {
        _is = is;
    }
    
    public synchronized void start() throws IOException {
        if(!_started) {
            try {
                _parser = new MXParser();
                _parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                _parser.setInput(_is, "UTF-8");

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        processClientToServer();
                        // Reset when the reader ends for any reason, so a later start launches a
                        // new reader.
                        _started = false;  // if it stops for whatever reason
                        _stopRequested = false;
                    }
                });
                thread.setDaemon(true);
                thread.start();
            } catch (XmlPullParserException ex) {
                throw new IOException("Error initializing parser", ex);
            }
        }
        
        // If parser setup fails, the exception is thrown before this line and the flag stays
        // false.
        _started = true;
    }
    
    private void processClientToServer() {
        try {
            int event;
            do {
                event = _parser.next();

                if(event == XmlPullParser.START_TAG) {
                    if(isStreamStart(_parser)) {
                        System.out.println("STREAM " + _parser.getDepth());
                        _streamDepth = _parser.getDepth();
                    } else {
                        System.out.println("start " + _parser.getDepth() + " " + _parser.getName());
                        // With the stream root at depth 1, a depth-2 element is printed whole,
                        // while deeper start tags only get a name line.
                        if(_parser.getDepth() == _streamDepth + 1) {
                            System.out.println("----- START " + _parser.getName() + " ------");
                            System.out.println(nodeToString(_parser));
                            System.out.println("-----            ------");
                        }
                    }
                }
            } while(!_stopRequested && event != XmlPullParser.END_DOCUMENT);
        } catch (XmlPullParserException ex) {
            NormalException.showStackTrace(ex);
        } catch (EOFException ex) {
            // End of input after a stop request is expected and is not reported.
            if(!_stopRequested) {
                NormalException.showStackTrace(ex);
            }
        } catch (IOException ex) {
            NormalException.showStackTrace(ex);
        }
    }
    
    private static String nodeToString(XmlPullParser parser) throws XmlPullParserException, IOException {
        return XmlPullParserUtils.toString(parser);
    }
    
    public synchronized void stop() {
        _stopRequested = true;
    }
    
    private static boolean isStreamStart(XmlPullParser parser) {
        return "stream".equals(parser.getName())
                && "http://etherx.jabber.org/streams".equals(parser.getNamespace());
    }
}
