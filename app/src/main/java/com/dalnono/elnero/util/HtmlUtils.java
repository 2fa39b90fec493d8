/*
 * Builds and takes apart small HTML fragments for Swing text, adding tags, colours and links,
 * removing them, and escaping anchors so they show as literal text. Plain text is taken from HTML
 * by loading it into one shared static JTextPane, whose document is cleared on each call. Links in
 * plain text become anchors whose shown text drops the query and fragment. Hyperlink events either
 * open a URL in the NetBeans browser or open a mail client, and hovering shows the target in the
 * status bar.
 */
package com.dalnono.elnero.util;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;

import org.openide.awt.HtmlBrowser;
import org.openide.awt.StatusDisplayer;

public class HtmlUtils {
    private static final JTextPane TEXT_PANE = new JTextPane();

    static {
        TEXT_PANE.setContentType("text/html");
    }

    public static String addSkeleton(String text) {
        return "<html>" + text + "</html>";
    }

    public static String addColor(String text, Color color) {
        return "<font color=\"" + ColorUtilities.encode(color) + "\">" + text + "</font>";
    }

    /**
     * Whitespace is collapsed and case lowered first. The first '#' after "font color" (or
     * anywhere in the text if that phrase is absent) starts a seven-character "#rrggbb" code.
     * Short or invalid codes give null.
     */
    public static Color getColor(String text) {
        String textTemp = text.replaceAll("\\s+", " ").toLowerCase();
        int index = textTemp.indexOf("font color");
        index = textTemp.indexOf("#", index);
        if (index != -1) {
            try {
                String colorString = textTemp.substring(index, index + 7);
                return Color.decode(colorString);
            } catch (IndexOutOfBoundsException | NumberFormatException e) {
            }
        }
        return null;
    }

    public static String makeBold(String text) {
        return "<b>" + text + "</b>";
    }

    public static String makeItalic(String text) {
        return "<i>" + text + "</i>";
    }

    /**
     * Greedy and dot-all, so "<html><body>Hi</body></html>" becomes "Hi". Text outside the tags is
     * dropped.
     */
    public static String removeSkeleton(String text) {
        text = text.replaceFirst("(?msi)^.*<html>(.*)</html>.*$", "$1");
        text = text.replaceFirst("(?msi)^.*<body>(.*)</body>.*$", "$1");
        return text.trim();
    }

    public static String addHrefs(String text) {
        text = text.replaceAll(
                "(?mi)\\b((\\w+://|www[.])[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_(|])",
                "<a href=\"$1\">$1</a>");

        return text;
    }

    public static String removeHrefs(String text) {
        // The non-greedy match keeps each anchor's inner text and drops the tags.
        text = text.replaceAll("(?msi)<a href[^>]+>(.*?)</a>", "$1");

        return text;
    }

    /**
     * Closing anchors followed by a CDATA end "]]>" do not count.
     */
    public static boolean containsHtmlLink(String text) {

        return text != null
                && text.toLowerCase().contains("</a>")
                && !text.toLowerCase().contains("</a>]]>");
    }

    /**
     * For each "</a>", looks back over the text since the previous match. If the last "<a" comes
     * before the last ">" in that text, that anchor is escaped. For example, "x<a href='u'>t</a>"
     * becomes "x&lt;a href='u'&gt;t&lt;/a&gt;". Only an "<a" past the first character of that text
     * is escaped.
     */
    public static String escapeXmlInHtml(String xmlText) {
        int start = 0;
        String patternText = "</a>";
        String escapedOpenBracket = "&lt;";
        String escapedCloseBracket = "&gt;";
        String escapedPattern = patternText.replace("<", escapedOpenBracket).replace(">", escapedCloseBracket);
        Pattern pattern = Pattern.compile(patternText);
        Matcher matcher = pattern.matcher(xmlText);
        StringBuilder sb = new StringBuilder();
        while (matcher.find()) {
            String pre = xmlText.substring(start, matcher.start());
            int open = pre.lastIndexOf("<a");
            int close = pre.lastIndexOf(">");
            if (open > 0 && close > 0 && close > open) {
                StringBuilder temp = new StringBuilder(pre);
                // The later ">" is replaced first so that the index of "<a" stays valid.
                temp.replace(close, close + 1, escapedCloseBracket).replace(open, open + 2, escapedOpenBracket + "a");
                sb.append(temp.toString());
                sb.append(escapedPattern);
            } else {
                sb.append(pre).append(patternText);
            }
            start = matcher.end();
        }
        String post = xmlText.substring(start, xmlText.length());
        sb.append(post);
        return sb.toString();
    }
    
   /**
    * Reuses the shared pane's HTML kit to parse the text. Any failure returns the wrapped markup.
    */
   public static String getPlainText(String htmlText) {
        htmlText = "<html><body>" + htmlText + "</body></html>";

        try {
            Document doc = TEXT_PANE.getDocument();
            doc.remove(0, doc.getLength());
            if (htmlText == null || htmlText.equals("")) {
                return htmlText;
            }
            Reader r = new StringReader(htmlText);
            EditorKit kit = TEXT_PANE.getEditorKit();
            kit.read(r, doc, 0);

            return doc.getText(0, doc.getLength());
        } catch (Exception ex) {
            return htmlText;
        }
    }

    public static String getClickableText(String text, FontMetrics fm, Insets insets, int prefWidth, boolean wrapLink) {
        StringBuilder sb = new StringBuilder("");
        Pattern pattern = Pattern.compile("(?<=^|\\s+)((?:http[s]?://|www\\.)[-\\w\\.\\:/]+(?:/[^\\s]*)*)(?=\\s+|$)");
        Matcher matcher = pattern.matcher(text);
        int pos = 0;
        while(matcher.find()){
            String normal = text.substring(pos, matcher.start());
            String urlStr = matcher.group(1);
            URL url = null;
            try{
                String properUrlStr = urlStr;
                if(properUrlStr.startsWith("www.")){
                    properUrlStr = "http://" + properUrlStr;
                }
                url = new URL(properUrlStr);
            } catch(MalformedURLException ex){
                //invalid urls are appended as plain text below
            }
            if(url == null){
                normal += urlStr;
            }
            
            if(!normal.isEmpty()){
                sb.append(normal);
            }
            if(url != null){
                String browseUrlString = url.toString();
                int index = 0;
                int query = browseUrlString.indexOf("?");
                int scroll = browseUrlString.indexOf("#");
                if(query > 0 && scroll > 0){
                    index = Math.min(query, scroll);
                }
                else if(query > 0){
                    index = query;
                }
                else if(scroll > 0){
                    index = scroll;
                }
                String displayUrlString = index > 0 ? browseUrlString.substring(0, index) : browseUrlString;
                
                if(wrapLink){
                    displayUrlString = StringUtilities.getWrappedText(displayUrlString, fm, insets, prefWidth);
                }
                
                sb.append("<a href=\"" + browseUrlString + "\">" + displayUrlString + "</a>");
            }
            pos = matcher.end();
        }
        String rest = text.substring(pos);
        if(!rest.isEmpty()){
            sb.append(rest);
        }
        return sb.toString();
    }
    
    /**
     * Returns the bare address unless the desktop supports mail. Then it returns an anchor and
     * opens the mail client if showIfSupported is set. For example, displayValue "Support" adds
     * the subject "Elnero%20-%20Support%20enquiry".
     */
    public static String mailTo(String email, String displayValue, boolean showIfSupported){
        String mailToString = email;
        String emailUri = email;
        if (Desktop.isDesktopSupported()) {
            Desktop desktop = Desktop.getDesktop();
            if(desktop.isSupported(Desktop.Action.MAIL)){
                if(displayValue != null){
                    String subject = "Elnero - " + displayValue + " enquiry";
                    try{
                        subject = encode(subject);
                    } catch(Exception ignored){}
                    emailUri = "mailto:" + email + "?subject=" + subject;
                }
                
                try {
                    URI mailto = new URI(emailUri); 
                    mailToString = "<a href=\"" + emailUri + "\">" + email + "</a>";
                    if(showIfSupported){
                        desktop.mail(mailto);
                    }
                }
                catch (Exception ignored) {} 
            }
        }
        
        return mailToString;
    }
    
    /**
     * Activated links that are not remote file URLs go either to the NetBeans browser or to
     * mailTo. Hovering shows the URL or a warning in the status bar, and leaving clears it.
     */
    public static void registerHyperlinkEvents(HyperlinkEvent event){
        if (HyperlinkEvent.EventType.ACTIVATED.equals(event.getEventType())) {
            URL url = event.getURL();
            if(url != null && !FileUtilities.isRemoteFileURL(url)){
                String urlString = url.toString();
                
                if(FastURL.isFastURL(urlString)){
                    HtmlBrowser.URLDisplayer.getDefault().showURL(url);
                } else {
                    mailTo(urlString, null, true);
                }
            }
        } else if(HyperlinkEvent.EventType.ENTERED.equals(event.getEventType())){
            URL url = event.getURL();
            if(url != null && !FileUtilities.isRemoteFileURL(url)){
                StatusDisplayer.getDefault().setStatusText(url.toString());
            } else {
                StatusDisplayer.getDefault().setStatusText("Not a valid hyperlink");
            }
        } else if(HyperlinkEvent.EventType.EXITED.equals(event.getEventType())){
            StatusDisplayer.getDefault().setStatusText("");
        }
    }
    
    private static String encode(String text) throws UnsupportedEncodingException{
        // URLEncoder turns spaces into '+', and a literal '+' becomes %2B, so this replace affects
        // only spaces.
        return URLEncoder.encode(text, StandardCharsets.UTF_8.name())
                .replace("+", "%20");
    }
}
