/*
 * Fetches pending notifications from the server's notifications URL and parses them into a list.
 * download() builds the default licensing entries and sends them with the current access token
 * under the XML root ElneroNoticeRequest. It then hands the response text to
 * ServerNotificationSerializer. Any exception is logged or printed and turns into an empty list
 * rather than reaching the checker. The three test methods build canned responses in the same
 * format, echoing the request's nonce.
 */
package com.dalnono.elnero.notifications;

import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.rest.LicenseRestEntries;
import com.dalnono.elnero.notifications.data.ServerNotification;
import com.dalnono.elnero.rest.ElneroRestExchange;
import com.dalnono.elnero.rest.ElneroRestResponse;
import com.dalnono.elnero.rest.DalnonoUrlConstants;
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

    private static final String NOTIFICATION_XML_ROOT = "ElneroNoticeRequest";

    /**
     * There are two catch levels. I/O problems, including a malformed URL, go to NormalException's
     * log. Any other exception, such as a parse error from the serializer, is printed through
     * Exceptions.
     */
    public List<ServerNotification> download() {
        try {
            Map<String, String> entries = LicenseRestEntries.createDefaultEntries();
            ElneroRestResponse response = download(entries);

            // The body is expected to be a ElneroNoticeResponse XML document, as shown in the
            // sample responses below.
            String responseXml = response.getText(); // the text is XML
            ServerNotificationSerializer serializer = new ServerNotificationSerializer();
            return serializer.read(responseXml);
        } catch (IOException ex) {
            NormalException.logStackTrace(ex);
        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
        }
        // Reached only after a caught exception. The checker's isEmpty() test then marks its task
        // completed without showing a dialog.
        return Collections.emptyList();
    }

    private ElneroRestResponse download(Map<String, String> entries) throws RestException, GeneralSecurityException, IOException {
        // Built from the constant on every call. A malformed value throws MalformedURLException,
        // which is an IOException and so lands in the first catch of download().
        URL url = new URL(DalnonoUrlConstants.NOTIFICATIONS);

        // Read at call time. The checker skips the download in gateway mode when the token is
        // null, but other license modes reach this line with whatever the license manager holds,
        // null included.
        String accessToken = LicenseManager.getInstance().getAccessToken();
        ElneroRestExchange exchange = new ElneroRestExchange(url, NOTIFICATION_XML_ROOT, entries, accessToken);
        exchange.sendRequest();
        // sendRequest() has to run before getResponse(), which returns the reply of this exchange.
        return exchange.getResponse();
    }

    /**
     * Builds a response with Status ERROR and a Message, copying the Nonce entry from the request
     * map. If the map holds no Nonce, string concatenation writes the text "null" into the
     * element.
     */
    private ElneroRestResponse testResponseError(Map<String, String> entries) throws Exception {
        String nonce = entries.get("Nonce");
        return new ElneroRestResponse("" +
                "<ElneroNoticeResponse>\n" +
                "    <Nonce>" + nonce + "</Nonce>\n" +
                "    <Status>ERROR</Status>\n" +
                "    <Message>Something went wrong</Message>\n" +
                "</ElneroNoticeResponse>",
                nonce, true);
    }

    /**
     * Builds an OK response with one Notice of width 400 and height 600. Its Content is HTML
     * escaped as XML entities, so the reader returns it as markup for the HTML pane in the
     * displayer, hyperlink included.
     */
    private ElneroRestResponse testResponseHtml(Map<String, String> entries) throws Exception {
        String nonce = entries.get("Nonce");
        return new ElneroRestResponse("" +
                "<ElneroNoticeResponse>\n" +
                "    <Nonce>" + nonce + "</Nonce>\n" +
                "    <Status>OK</Status>\n" +
                "    <Notices>\n" +
                "        <!--Each notice will be displayed in their own dialog-->\n" +
                "        <!--So multiple notices can be combined by the server and shown together if it makes sense-->\n" +
                "        <Notice title=\"Hello World!\" width=\"400\" height=\"600\">\n" +
                "            <Content>" +
                "&lt;html&gt;\n" +
                "  &lt;body&gt;\n" +
                "    &lt;h2&gt;A H2 Header&lt;/h2&gt;\n" +
                "    Some HTML with a &lt;a href=&quot;http://example.com&quot;&gt;hyperlink&lt;/a&gt;!&lt;br&gt;\n" +
                "    Woohoo a new line!\n" +
                "  &lt;/body&gt;\n" +
                "&lt;/html&gt;" +
                "</Content>\n" +
                "        </Notice>\n" +
                "    </Notices>\n" +
                "</ElneroNoticeResponse>",
                nonce, true);
    }


    /**
     * Builds an OK response with a plain-text Notice and two Buttons. One carries a url, so the
     * action handler would post its id there. The other has id exit, which the handler answers by
     * asking the platform to quit.
     */
    private ElneroRestResponse testResponseButtons(Map<String, String> entries) throws Exception {
        String nonce = entries.get("Nonce");
        return new ElneroRestResponse("" +
                "<ElneroNoticeResponse>\n" +
                "    <Nonce>" + nonce + "</Nonce>\n" +
                "    <Status>OK</Status>\n" +
                "    <Notices>\n" +
                "        <Notice title=\"Hello World!\">\n" +
                "            <Content>Plain text content.</Content>\n" +
                "            <!--Optional buttons, default is a single \"Close\" button-->\n" +
                "            <!--Note that all buttons will close the dialog-->\n" +
                "            <Buttons>\n" +
                "                <!--Optional url to POST to on click-->\n" +
                "                <Button id=\"understand\" text=\"I Understand\" url=\"https://asdfqwerzxcvtyuivbnm.com/blah\"/>\n" +
                "                <!--Optional button with id \"exit\" will quit Elnero when clicked-->\n" +
                "                <Button id=\"exit\" text=\"Exit\"/>\n" +
                "            </Buttons>\n" +
                "        </Notice>\n" +
                "    </Notices>\n" +
                "</ElneroNoticeResponse>",
                nonce, true);
    }
}
