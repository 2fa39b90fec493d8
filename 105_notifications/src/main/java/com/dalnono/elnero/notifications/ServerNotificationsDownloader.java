/*
 * Fetches the server's notices. download() takes its request entries from C.A(), posts them under
 * the ElneroNoticeRequest root to a fixed notice endpoint through ElneroRestExchange, and passes
 * the response text to ServerNotificationSerializer to build ServerNotification objects. Every
 * failure is logged and turns into an empty list, so callers get neither null nor an exception.
 * The private test builders return ElneroRestResponse objects in the same XML shape, each copying
 * the request's Nonce entry into the reply.
 */
package com.dalnono.elnero.notifications;

import com.dalnono.elnero.licensing.rest.C;
import com.dalnono.elnero.notifications.data.ServerNotification;
import com.dalnono.elnero.rest.ElneroRestExchange;
import com.dalnono.elnero.rest.ElneroRestResponse;
import com.dalnono.elnero.rest.RestException;
import com.dalnono.elnero.util.NormalException;

import java.io.IOException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.openide.util.Exceptions;

public class ServerNotificationsDownloader {

    private static final Logger LOG = Logger.getLogger(ServerNotificationsDownloader.class.getName());
    /**
     * Root element name that ElneroRestExchange uses to wrap the outgoing entries.
     */
    private static final String NOTIFICATION_XML_ROOT = "ElneroNoticeRequest";

    public List<ServerNotification> download() {
        try {
            final Map entries = C.A();
            // The raw Map from C.A() is passed to a Map<String,String> parameter through an
            // unchecked conversion.
            final ElneroRestResponse response = download(entries);
            final String responseXml = response.getText();
            final ServerNotificationSerializer serializer = new ServerNotificationSerializer();
            // Only this line's successful result leaves the method; every other path ends in the
            // empty list below.
            return serializer.read(responseXml);
        } catch (final IOException e) {
            NormalException.logStackTrace(e);
        } catch (final Exception ex) {
            Exceptions.printStackTrace(ex);
        }
        // An immutable empty list, so callers can iterate the result without a null check.
        return Collections.emptyList();
    }

    /**
     * sendRequest must run before getResponse, because the response is only read back from the
     * same exchange after sending.
     */
    private ElneroRestResponse download(final Map<String,String> entries) throws RestException, GeneralSecurityException, IOException {
        final URL url = new URL("https://notices.example/notify");
        final ElneroRestExchange exchange = new ElneroRestExchange(url, ServerNotificationsDownloader.NOTIFICATION_XML_ROOT, entries);
        exchange.sendRequest();
        return exchange.getResponse();
    }
    
    // Canned responses for testing without a server
    private ElneroRestResponse testResponseError(final Map<String,String> entries) throws Exception {
        // If the map has no Nonce entry, this is null and string concatenation writes the text
        // null into the Nonce element.
        final String nonce = entries.get("Nonce");
        return new ElneroRestResponse("<ElneroNoticeResponse>\n"
                + "    <Nonce>" + nonce + "</Nonce>\n"
                + "    <Status>ERROR</Status>\n"
                + "    <Message>Something went wrong</Message>\n"
                + "</ElneroNoticeResponse>", nonce, true);
    }
    
    /**
     * The HTML body is escaped with XML entities so the parser reads it as the text of Content
     * rather than as child elements.
     */
    private ElneroRestResponse testResponseHtml(final Map<String,String> entries) throws Exception {
        final String nonce = entries.get("Nonce");
        return new ElneroRestResponse("<ElneroNoticeResponse>\n"
                + "    <Nonce>" + nonce + "</Nonce>\n"
                + "    <Status>OK</Status>\n"
                + "    <Notices>\n"
                + "        <!--Each notice will be displayed in their own dialog-->\n"
                + "        <!--So multiple notices can be combined by the server and shown together if it makes sense-->\n"
                + "        <Notice title=\"Hello World!\" width=\"400\" height=\"600\">\n"
                + "            <Content>&lt;html&gt;\n"
                + "  &lt;body&gt;\n"
                + "    &lt;h2&gt;A H2 Header&lt;/h2&gt;\n"
                + "    Some HTML with a &lt;a href=&quot;http://example.com&quot;&gt;hyperlink&lt;/a&gt;!&lt;br&gt;\n"
                + "    Woohoo a new line!\n"
                + "  &lt;/body&gt;\n"
                + "&lt;/html&gt;</Content>\n"
                + "        </Notice>\n"
                + "    </Notices>\n"
                + "</ElneroNoticeResponse>", nonce, true);
    }
    
    /**
     * The first button carries a url to POST its id to, and the second uses the id exit; neither
     * is given an explicit Close button.
     */
    private ElneroRestResponse testResponseButtons(final Map<String,String> entries) throws Exception{
        final String nonce = entries.get("Nonce");
        return new ElneroRestResponse("<ElneroNoticeResponse>\n"
                + "    <Nonce>" + nonce + "</Nonce>\n"
                + "    <Status>OK</Status>\n"
                + "    <Notices>\n"
                + "        <Notice title=\"Hello World!\">\n"
                + "            <Content>Plain text content.</Content>\n"
                + "            <!--Optional buttons, default is a single \"Close\" button-->\n"
                + "            <!--Note that all buttons will close the dialog-->\n"
                + "            <Buttons>\n"
                + "                <!--Optional url to POST to on click-->\n"
                + "                <Button id=\"understand\" text=\"I Understand\" url=\"https://asdfqwerzxcvtyuivbnm.com/blah\"/>\n"
                + "                <!--Optional button with id \"exit\" will quit Elnero when clicked-->\n"
                + "                <Button id=\"exit\" text=\"Exit\"/>\n"
                + "            </Buttons>\n"
                + "        </Notice>\n"
                + "    </Notices>\n"
                + "</ElneroNoticeResponse>", nonce, true);
    }
}
