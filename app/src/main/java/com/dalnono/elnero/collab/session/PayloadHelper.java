/*
 * Builds and reads small XML payload strings for collaboration messages. createPayload writes one
 * element with escaped attributes and an optionally escaped body. splitXml cuts a string into
 * repeated elements by plain text search. getBody and getBodies use a namespace-aware pull parser
 * to pull the inner content of a named element, or the children of the root element, back out.
 * With escaping on, the body is escaped when written and unescaped when read back.
 */
package com.dalnono.elnero.collab.session;

import com.dalnono.elnero.collab.CollaborationException;
import com.dalnono.elnero.collab.XmlPullParserUtils;
import com.dalnono.elnero.util.XMLEscapeUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PayloadHelper
{
    public static String parsePayload(String element, String payload) throws CollaborationException
    {
        return parsePayload(element, payload, true);
    }
    
    public static String createPayload(String element, String body)
    {
        return createPayload(element, body, true);
    }
    
    /**
     * Passes null attributes, so the matched element's attributes are not collected.
     */
    public static String parsePayload(String element, String payload, boolean escapeBody) throws CollaborationException
    {
        return getBody(element, payload, null, escapeBody);
    }
    
    public static String createPayload(String element, String body, boolean escapeBody)
    {
        return createPayload(element, null, body, escapeBody);
    }

    public static String createPayload(String element, Map<String, String> attributes, String body)
    {
        return createPayload(element, attributes, body, true);
    }
    
    /**
     * Attribute values are always escaped. With body "a<b" and escaping on, the result is <x>a&lt;b</x>.
     */
    public static String createPayload(String element, Map<String, String> attributes, String body, boolean escapeBody)
    {
        // Attributes are written in the map's iteration order, and the body goes in raw when
        // escapeBody is false, so the caller must supply well-formed XML in that case.
        StringBuilder buffer = new StringBuilder();
        buffer.append("<");
        buffer.append(element);
        if(attributes != null)
        {
            for(Map.Entry<String, String> attribute : attributes.entrySet())
            {
                buffer.append(String.format(" %s=\"%s\"", attribute.getKey(), escape(attribute.getValue())));
            }
        }
        buffer.append(">");
        
        // A null body still yields an empty element with an explicit end tag, for example <x></x>.
        if(body != null)
        {
            if(escapeBody)
            {
                body = escape(body);
            }
            buffer.append(body);
        }
        buffer.append(String.format("</%s>", element));
        return buffer.toString();
    }
    
    /**
     * Finds elements by text search, not parsing. For element "p" and "<p>a</p><p>b</p>": start 0,
     * end tag found at 4 and moved to 8, giving "<p>a</p>"; the next search from 8 gives
     * "<p>b</p>", and then none is found. Null or blank input gives an empty set, and a start
     * without an end tag throws.
     */
    public static Collection<String> splitXml(String element, String xml) throws CollaborationException
    {
        if(xml == null || xml.trim().isEmpty())
        {
            return Collections.emptySet();
        }
        else
        {
            List<String> list = new ArrayList<String>();
            String startElement = "<" + element;
            String endElement = String.format("</%s>", element);
            
            int start = xml.indexOf(startElement);
            while(start >= 0)
            {
                int end = xml.indexOf(endElement, start);
                if(end < 0)
                {
                    throw new CollaborationException("No corresponding end element for start tag " + startElement, true);
                }
                else
                {
                    end += endElement.length();
                    list.add(xml.substring(start, end));
                }
                // Searching from the end of the last match keeps pieces from overlapping.
                start = xml.indexOf(startElement, end);
            }
            
            return list;
        }
    }
    
    /**
     * When attributes is non-null, the first matching element's attributes are copied into it. If
     * the element never appears, the result is an empty string, not null; only null or blank input
     * returns null.
     */
    public static String getBody(String element, String xml, Map<String, String> attributes, boolean escapeBody) throws CollaborationException
    {
        if(xml == null || xml.trim().isEmpty())
        {
            return null;
        }
        
        try
        {
            XmlPullParser parser = parserFactory().newPullParser();

            StringReader reader = new StringReader(xml);
            StringBuilder body = new StringBuilder();

            try
            {
                parser.setInput(reader);

                // startDepth is set at the first match. The loop stops at the matching end tag,
                // which is not part of the body.
                int startDepth = -1;
                boolean stop = false;
                boolean start = false;
                int eventType;

                do
                {
                    // The stop test runs before appending, so the matching end tag is never
                    // copied. While startDepth is still -1, no end tag can satisfy it.
                    eventType = parser.next();
                    int currentDepth = parser.getDepth();
                    stop = eventType == XmlPullParser.END_TAG && currentDepth <= startDepth;
                    
                    // On the matching start event, start is still false here, so the element's own
                    // start tag is left out. For "<r><x>hi</x></r>" with element "x", x opens at
                    // depth 2, "hi" is appended, and the end tag at depth 2 stops the loop, giving
                    // "hi".
                    if(start && !stop)
                    {
                        body.append(XmlPullParserUtils.toXml(parser));
                        // Text is written up to the element's own end tag, where the parser stops.
                        stop = parser.getEventType() == XmlPullParser.END_TAG && parser.getDepth() <= startDepth;
                    }
                    
                    if (eventType == XmlPullParser.START_TAG)
                    {
                        // Only the first element with this name is used; later ones with the same
                        // name are ignored.
                        if(!start)
                        {
                            start = element.equals(parser.getName());
                            if(start)
                            {
                                startDepth = currentDepth;
                            }
                            if(start && attributes != null)
                            {
                                copyAttributes(parser, attributes);
                            }
                        }
                    }
                    else if(eventType == XmlPullParser.END_TAG)
                    {
                        stop = currentDepth <= startDepth;
                    }
                }
                while (!stop && eventType != XmlPullParser.END_DOCUMENT);
                
                // toString never returns null, so only escapeBody decides whether the body is
                // unescaped.
                String result = body.toString();
                if(result != null && escapeBody)
                {
                    result = unescape(result);
                }
                return result;
            }
            catch (IOException ex)
            {
                throw new CollaborationException(ex, true);
            }
            finally
            {
                reader.close();
            }
        }
        catch (XmlPullParserException ex)
        {
            throw new CollaborationException(ex, true);
        }
    }
    
    /**
     * A new factory is made on each call. Namespace awareness makes getName return local names, so
     * element matching ignores prefixes.
     */
    private static XmlPullParserFactory parserFactory() throws XmlPullParserException
    {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setValidating(false);
        factory.setNamespaceAware(true);
        
        return factory;
    }

    /**
     * Returns the name and the unquoted, unescaped value, for example a="b" gives {"a", "b"}. It
     * returns null when there is no '=' or when '=' is the first character.
     */
    private static String[] splitEqualSign(String s)
    {
        int pos = s.indexOf('=');
        if(pos > 0)
        {
            String[] result = new String[2];
            result[0] = s.substring(0, pos);
            result[1] = stripQuotes(s.substring(pos+1, s.length()));
            return result;
        }
        else
        {
            return null;
        }
    }

    /**
     * Keeps the text between the first and last double quote. With no quote both indexes are -1,
     * and substring throws StringIndexOutOfBoundsException.
     */
    private static String stripQuotes(String s)
    {
        int start = s.indexOf('\"');
        int end = s.lastIndexOf('\"');
        s = s.substring(start + 1, end);
        return unescape(s);
    }
    
    public static String escape(String text)
    {
        return XMLEscapeUtils.escape(text);
    }
    
    public static String unescape(String text)
    {
        return XMLEscapeUtils.unescape(text);
    }

    private static void copyAttributes(XmlPullParser from, Map<String, String> to)
    {
        for (int i = 0; i < from.getAttributeCount(); i++)
        {
            String name = from.getAttributeName(i);
            String value = from.getAttributeValue(i);
            to.put(name, value);
        }
    }

    /**
     * The first start tag is treated as the wrapper and gets no entry. Each later start tag adds
     * its trimmed toXml output under its element name. A repeated name overwrites the earlier
     * value but keeps its first position in the LinkedHashMap.
     */
    public static Map<String, String> getBodies(String xml) throws CollaborationException
    {
        try
        {
            XmlPullParser parser = parserFactory().newPullParser();

            StringReader reader = new StringReader(xml);
            
            Map<String, String> payloads = new LinkedHashMap<String, String>();

            try
            {
                parser.setInput(reader);

                int startDepth = -1;
                boolean stop = false;
                boolean start = false;
                int eventType;

                do
                {
                    eventType = parser.next();
                    int currentDepth = parser.getDepth();
                    // startDepth stays -1 here, so this test never becomes true and the loop runs
                    // until END_DOCUMENT.
                    stop = currentDepth < startDepth;
                    
                    if (eventType == XmlPullParser.START_TAG)
                    {
                        if(start)
                        {
                            String body = XmlPullParserUtils.toXml(parser);
                            if(body != null)
                            {
                                body = body.trim();
                            }
                            payloads.put(parser.getName(), body);
                        }
                        else
                        {
                            start = true;
                        }
                    }
                    else if(eventType == XmlPullParser.END_TAG)
                    {
                        stop = currentDepth < startDepth;
                    }
                }
                while (!stop && eventType != XmlPullParser.END_DOCUMENT);
                
                
                return payloads;
            }
            catch (IOException ex)
            {
                throw new CollaborationException(ex, true);
            }
            finally
            {
                reader.close();
            }
        }
        catch (XmlPullParserException ex)
        {
            throw new CollaborationException(ex, true);
        }
    }

    /**
     * A space is required after the name, so "<x a='1'>" matches type "x" but "<x>" and "<xy ...>"
     * do not. Leading whitespace is trimmed first.
     */
    public static boolean isType(String type, String body)
    {
        if(body == null)
            return false;
        
        return body.trim().startsWith(String.format("<%s ", type));
    }
}
