/*
 * Holds static helpers for the collaboration XMPP code. They build room and user JIDs from the
 * session info, strip the resource from a JID to get its room, and wrap a payload in an "mtg"
 * element before passing it to a PayloadEncoder. They also strip a document's outermost tags and
 * parse the children of an "mtg" element into a map from tag name to XML. XML and I/O errors are
 * rethrown as CollaborationException.
 */
package com.dalnono.elnero.collab.session.xmpp;

import com.dalnono.elnero.collab.CollaborationException;
import com.dalnono.elnero.collab.XmlPullParserUtils;
import com.dalnono.elnero.collab.session.CollaborationServerInfo;
import com.dalnono.elnero.collab.session.CollaborationSessionInfo;

import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

class Utils
{
    /**
     * Element name that createEncodedContent wraps payloads in and that parsePayloads looks for
     * before it starts collecting children.
     */
    public static final String MTG_EXT = "mtg";

    /**
     * A private constructor, so the class is only used through its static methods.
     */
    private Utils()
    {
    }

    public static String getConferenceRoom(CollaborationSessionInfo info)
    {
        CollaborationServerInfo serverInfo = info.getServerInfo();
        String conferenceService = serverInfo.getConferenceService();
        return String.format("%s@%s", info.getRoomName().toLowerCase(), conferenceService.toLowerCase());
    }

    public static String getMyJid(CollaborationSessionInfo info)
    {
        return String.format("%s/%s", getConferenceRoom(info), info.getUsername().toLowerCase());
    }
    
    static String createEncodedContent(PayloadEncoder encoder, String payload) throws CollaborationException
    {
        // The payload is inserted without escaping, so it must already be XML: "<x/>" becomes
        // "<mtg><x/></mtg>" before encoding.
        return encoder.encode(String.format("<%s>%s</%s>", MTG_EXT, payload, MTG_EXT));
    }

    public static String getRoom(String jid)
    {
        // "room@conf/nick" gives "room@conf"; a JID with no slash, or with a slash at index 0,
        // comes back whole; null gives null.
        if(jid != null)
        {
            int pos = jid.indexOf("/");
            if(pos > 0)
                return jid.substring(0, pos);
            else
                return jid;
        }
        return null;
    }

    public static Map<String, String> parsePayloads(String xml) throws CollaborationException
    {
        try
        {
            XmlPullParser parser = parserFactory().newPullParser();
            StringReader reader = new StringReader(xml);
            try
            {
                parser.setInput(reader);
                return parsePayloads(parser);
            }
            catch (IOException ex)
            {
                throw new CollaborationException(ex, true);
            }
            finally
            {
                // Closes the reader whether parsing succeeds or throws.
                reader.close();
            }
        }
        catch (XmlPullParserException ex)
        {
            throw new CollaborationException(ex, true);
        }
    }

    private static XmlPullParserFactory parserFactory() throws XmlPullParserException
    {
        // A new factory is built for each call; it is non-validating and namespace-aware.
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setValidating(false);
        factory.setNamespaceAware(true);
        return factory;
    }
    
    public static String stripOuterTags(XmlPullParser parser) throws CollaborationException
    {
        try
        {
            // Serialises the element the parser is on and then removes its outer tags.
            return stripOuterTags(XmlPullParserUtils.toXml(parser));
        }
        catch (XmlPullParserException ex)
        {
            throw new CollaborationException(ex, true);
        }
        catch (IOException ex)
        {
            throw new CollaborationException(ex, true);
        }
    }

    public static String stripOuterTags(String xml)
    {
        // Keeps only the text between the first '>' and the last "</": "<a x='1'> body </a>" gives
        // "body". The input comes back unchanged if it starts with '>', has no '>', or has no "</"
        // after that point.
        int start = xml.indexOf('>');
        if(start > 0)
        {
            int end = xml.lastIndexOf("</");
            if(end > start)
            {
                return xml.substring(start + 1, end).trim();
            }
        }
        return xml;
    }

    /**
     * Ignores every start tag until it reaches one named "mtg". After that, each start tag adds an
     * entry keyed by its tag name, whose value is what XmlPullParserUtils.toXml returns there,
     * trimmed. Reading stops at the end of the document.
     */
    private static Map<String, String> parsePayloads(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        boolean start = false;
        boolean stop = false;
        int startDepth = -1;
        int eventType;
        
        // A LinkedHashMap keeps the entries in document order; a repeated tag name replaces the
        // earlier value but keeps its first position.
        Map<String, String> payloads = new LinkedHashMap<String, String>();
        do
        {
            eventType = parser.next();
            int currentDepth = parser.getDepth();
            stop = (currentDepth < startDepth);
            if(eventType == XmlPullParser.START_TAG)
            {
                if(start)
                {
                    String xml = XmlPullParserUtils.toXml(parser);
                    if(xml != null)
                        xml = xml.trim();
                    payloads.put(parser.getName(), xml);
                }
                else
                {
                    start = MTG_EXT.equals(parser.getName());
                }
            }
            else if(eventType == XmlPullParser.END_TAG)
            {
                stop = currentDepth < startDepth;
            }
        }
        while(!stop && eventType != XmlPullParser.END_DOCUMENT);
        return payloads;
    }
}
