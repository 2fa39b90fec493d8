/*
 * Writes XML back out as text from an XmlPullParser, consuming the parser's events as it goes. The
 * String, OutputStream and Writer overloads all end in toXml(parser, writer, useCurrentTag), which
 * walks events until the end tag at the starting depth or the end of the document. Each start tag
 * is held in a buffer until the next event shows whether the element is empty; an empty element is
 * written as a self-closing tag. Text and attribute values are escaped through XmlUtil. When the
 * walk stops on that end tag, the parser is left on it rather than past it.
 */
package com.dalnono.elnero.collab;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Utility methods for the xmlpull.v1.XmlPullParser class.
 */
public class XmlPullParserUtils {
    /**
     * The finally block closes the stream even when serialisation throws. The OutputStreamWriter
     * used below and os.toString() both use the platform default charset.
     */
    public static String toString(XmlPullParser parser) throws XmlPullParserException, IOException{
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            toXml(parser, os);
        } finally {
            os.close();
        }
        return os.toString();
    }

    public static void toXml(XmlPullParser parser, OutputStream stream) throws XmlPullParserException, IOException {
        toXml(parser, stream, true);
    }

    /**
     * Flushes the writer but does not close it, leaving the stream open for the caller. Without
     * the flush, text buffered in the OutputStreamWriter would not reach the stream.
     */
    public static void toXml(XmlPullParser parser, OutputStream stream, boolean useCurrentTag) throws XmlPullParserException, IOException {
        Writer writer = new OutputStreamWriter(stream);
        toXml(parser, writer, useCurrentTag);
        writer.flush();
    }

    public static String toXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        return toXml(parser, true);
    }

    public static String toXml(XmlPullParser parser, boolean useCurrentTag) throws XmlPullParserException, IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        toXml(parser, os, useCurrentTag);
        // Closing a ByteArrayOutputStream has no effect on its contents, so they can still be read
        // after close.
        os.close();
        return os.toString();
    }

    public static void toXml(XmlPullParser parser, Writer writer) throws XmlPullParserException, IOException {
        toXml(parser, writer, true);
    }

    /**
     * With useCurrentTag true, output starts from the event the parser is on. With false, the
     * parser is advanced one event first. startDepth is taken before any advance. Trace for a
     * parser on <a> holding <b/> and text x: "<a>" is buffered, then flushed when <b> starts. The
     * end of b follows a start tag, so "<b/>" is written. Then x is written. The end tag of a is
     * at the start depth, so "</a>" is written and the loop stops. The result is "<a><b/>x</a>".
     */
    public static void toXml(XmlPullParser parser, Writer writer, boolean useCurrentTag) throws XmlPullParserException, IOException {
        int startDepth = parser.getDepth();
        int previousEvent = -1;

        StringBuilder lastStartTag = new StringBuilder();
        // When the walk starts on a text node, the depth is the enclosing element's. The loop
        // therefore ends at that element's end tag, and the check below leaves that end tag out of
        // the output.
        final boolean firstTagIsText = (parser.getEventType() == XmlPullParser.TEXT);
        int event = useCurrentTag ? parser.getEventType() : parser.next();
        // Starting on an end tag writes nothing.
        boolean stop = event == XmlPullParser.END_TAG;
        // Events without a case, such as START_DOCUMENT, produce no output and are simply passed
        // over.
        while (event != XmlPullParser.END_DOCUMENT && !stop) {
            switch (event) {
                case XmlPullParser.TEXT:
                    // flushStartTag writes any pending start tag and returns null, which clears
                    // the buffer, so the tag always comes before this element's content.
                    lastStartTag = flushStartTag(lastStartTag, writer);
                    write(writer, XmlUtil.escape(parser.getText()));
                    break;
                case XmlPullParser.START_TAG:
                    lastStartTag = flushStartTag(lastStartTag, writer);
                    // The new start tag is held rather than written, because it may still turn
                    // into a self-closing tag.
                    lastStartTag = createStartTag(parser);
                    break;
                case XmlPullParser.END_TAG:
                    // we're back where we started, so just stop the writing
                    stop = (startDepth == parser.getDepth());
                    if(stop && firstTagIsText)
                        break;

                    // A start tag directly followed by its end tag means the element had no
                    // content, so "<x>" is rewritten as "<x/>" and no separate end tag is written.
                    if(previousEvent == XmlPullParser.START_TAG){
                        addEndTag(lastStartTag);
                        lastStartTag = flushStartTag(lastStartTag, writer);
                    }else{
                        lastStartTag = flushStartTag(lastStartTag, writer);
                        write(writer, createNestedEndTag(parser));
                    }
                    break;
                case XmlPullParser.COMMENT:
                    lastStartTag = flushStartTag(lastStartTag, writer);
                    // Comment text is written as is, without escaping.
                    write(writer, String.format("<!--%s-->", parser.getText()));
                    break;
            }

            // Remembers the event just handled, for the empty-element check above.
            previousEvent = parser.getEventType();
            // On stop, the parser is not advanced, so it stays on the closing end tag.
            event = stop ? event : parser.next();
        }
    }

    // turns "<tag ...>" into the self-closing "<tag .../>"
    private static void addEndTag(StringBuilder startTag) {
        // The tag always comes from createStartTag, so its last character is '>'. For example, "<b
        // x=\"1\">" becomes "<b x=\"1\"/>".
        startTag.deleteCharAt(startTag.length() - 1);
        startTag.append("/>");
    }

    private static StringBuilder flushStartTag(StringBuilder tag, Writer writer) throws IOException{
        // A null tag means no start tag is pending.
        if(tag != null)
            write(writer, tag.toString());
        return null;
    }

    private static void write(Writer writer, String text) throws IOException{
        writer.append(text);
    }

    /**
     * Builds the prefixed name, then the xmlns declarations new at this depth, then the
     * attributes. Attribute values are escaped; namespace URIs are not.
     */
    private static StringBuilder createStartTag(XmlPullParser parser) throws XmlPullParserException{
        StringBuilder buffer = new StringBuilder();
        buffer.append("<");
        buffer.append(getName(parser));
        appendNamespaces(parser, buffer);
        appendAttributes(parser, buffer);
        buffer.append(">");
        return buffer;
    }


    private static String createNestedEndTag(XmlPullParser parser) {
        return String.format("</%s>", getName(parser));
    }

    private static String getName(XmlPullParser parser){
        return getName(parser.getName(), parser.getPrefix());
    }

    private static String getName(String name, String prefix) {
        // A null prefix gives the bare name; prefix "p" with name "x" gives "p:x".
        if(prefix == null)
            return name;
        else
            return String.format("%s:%s", prefix, name);
    }

    private static void appendNamespaces(XmlPullParser parser, StringBuilder buffer) throws XmlPullParserException {
        // The namespace counts at the parent's depth and at this depth bound the declarations made
        // on this element. For example, counts 1 and 3 give indices 1 and 2.
        int nsStart = parser.getNamespaceCount(parser.getDepth() - 1);
        int nsEnd   = parser.getNamespaceCount(parser.getDepth());
        for (int i = nsStart; i < nsEnd; i++) {
            final String prefix = parser.getNamespacePrefix(i);
            final String ns     = parser.getNamespaceUri(i);
            String name;
            // A null prefix marks a default namespace, which is written as plain xmlns.
            if (prefix == null) {
                name = "xmlns";
            }else{
                name = "xmlns:" + prefix;
            }
            buffer.append(String.format(" %s=\"%s\"", name, ns));
        }
    }

    private static void appendAttributes(XmlPullParser parser, StringBuilder buffer) {
        for (int i = 0; i < parser.getAttributeCount() ; i++) {
            final String prefix     = parser.getAttributePrefix(i);
            final String name       = parser.getAttributeName(i);
            final String value      = parser.getAttributeValue(i);
            buffer.append(String.format(" %s=\"%s\"", getName(name, prefix), XmlUtil.escape(value)));
        }
    }
}
