/*
 * Static helpers that build Swing HTML views: a heading-plus-links panel, a read-only body pane,
 * and a standalone frame for a full HTML document with in-page anchor navigation. appendStyleSheet
 * loads CSS from the configuration file system, replaces look-and-feel color keys with hex values,
 * rescales each pixel font-size through FontUtils and inserts the result as a style block.
 * substituteImageURLs swaps image names for resource URLs. Links in the panel and the pane open
 * through the platform URL displayer.
 */
package com.dalnono.elnero.util.ui;

import com.bulenkov.iconloader.util.GraphicsUtil;
import com.dalnono.elnero.util.ui.components.HeadingTextAndIcon;
import com.dalnono.elnero.util.ui.components.PanelWithMatteBorderAllSides;
import com.dalnono.elnero.util.ui.fonts.FontUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.openide.awt.HtmlBrowser;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;
import org.openide.windows.WindowManager;

public class HtmlUIUtils {
    public static JPanel getHtmlLinkDialog(String plainHeading, Image image, String html) {
        HeadingTextAndIcon headingPane = new HeadingTextAndIcon();
        headingPane.setText(plainHeading);

        headingPane.addIcon(image);

        headingPane.setInsets(new Insets(0, 0, 6, 0));

        // The body font size is the scaled default size from FontUtils.defaultScaled(-2f), written
        // in px. The text is white on the heading's text background.
        final JEditorPane linkPane = new JEditorPane("text/html", "<html><body style='color: white; font-size:" + FontUtils.defaultScaled(-2f).getSize() +
                "px'>" + html + "</body></html>");
        // Only ACTIVATED events, which are clicks, open a URL. Hover enter and exit events are
        // ignored.
        linkPane.addHyperlinkListener((HyperlinkEvent e) -> {
            if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
                HtmlBrowser.URLDisplayer.getDefault().showURL(e.getURL());
            }
        });
        linkPane.setPreferredSize(new Dimension(500, 200));
        linkPane.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        linkPane.setBackground(headingPane.getTextBackground());
        linkPane.setEditable(false);

        // Moving the caret to the start keeps the view at the top of the document.
        linkPane.setCaretPosition(0);

        JPanel borderPanel = new PanelWithMatteBorderAllSides(new BorderLayout(0, 0));
        borderPanel.add(headingPane, BorderLayout.NORTH);
        borderPanel.add(linkPane, BorderLayout.CENTER);

        return borderPanel;
    }

    public static void showModelExcludeHtmlFrame(String plainFrameTitle, String html) {
        final JEditorPane editPane = new JEditorPane("text/html", html);
        editPane.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent evt) {
                if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    String desc = evt.getDescription();
                    // Only fragment links are handled. For example, "#intro" becomes "intro", and
                    // scrollToReference jumps to the anchor named intro. Any other link does
                    // nothing.
                    if (desc != null && desc.startsWith("#")) {
                        desc = desc.substring(1);
                        editPane.scrollToReference(desc);
                    }
                }
            }
        });
        editPane.setEditable(false);

        editPane.setCaretPosition(0);

        JFrame frame = new JFrame(plainFrameTitle);
        frame.setIconImages(WindowManager.getDefault().getMainWindow().getIconImages());
        frame.setLayout(new BorderLayout());
        frame.add(new JScrollPane(editPane));
        // APPLICATION_EXCLUDE keeps this frame usable while an application-modal dialog is open.
        frame.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
        if (GraphicsUtil.useCustomLafFrameDecorations(false)) {
            frame.getRootPane().setWindowDecorationStyle(JRootPane.PLAIN_DIALOG);
        }

        frame.setSize(760, 600);
        Frame mainWindow = WindowManager.getDefault().getMainWindow();
        Rectangle screenBounds = mainWindow.getGraphicsConfiguration().getBounds();
        // Centers the frame on the screen that holds the main window. For example, a 1920-wide
        // screen at x=1920 gives (1920-760)/2+1920 = 2500.
        int x = (screenBounds.width - frame.getWidth()) / 2 + screenBounds.x;
        int y = (screenBounds.height - frame.getHeight()) / 2 + screenBounds.y;
        frame.setLocation(x, y);
        frame.setVisible(true);
    }
    public static String appendStyleSheet(String html, String stylePath, String[] styleColors) {

        UIDefaults LAF = javax.swing.UIManager.getLookAndFeelDefaults();

        String style = "";
        try {
            style = loadFromFile(stylePath);
            if (style == null) {
                style = "";
            }

            // Each entry is both a UIDefaults key and the literal text replaced in the CSS. A
            // color with RGB 255,0,0 becomes "#ff0000" at every place the key appears.
            for (String color : styleColors) {
                Color lafColor = LAF.getColor(color);
                style = style.replace(color, String.format("#%02x%02x%02x", lafColor.getRed(), lafColor.getGreen(), lafColor.getBlue()));
            }


            StringBuffer sb = new StringBuffer(style.length());
            // Group 1 takes everything between "font-size:" and the next "px" that contains no
            // 'p'. For example, "font-size: 12px" yields " 12", which is trimmed and parsed as
            // 12.0 before being rewritten with the scaled font's size.
            Matcher match = Pattern.compile("font-size:([^p]*)px").matcher(style);
            while (match.find()){
                String number = match.group(1).trim();
                Font font = new JLabel().getFont().deriveFont(Float.parseFloat(number));
                font = FontUtils.scale(font);
                String s = "font-size: " + font.getSize() + "px";
                // quoteReplacement stops any "$" or "\" in the replacement from being read as a
                // group reference.
                match.appendReplacement(sb, Matcher.quoteReplacement(s));
            }
            // appendTail copies the CSS after the last match. Without it, the text after the final
            // font-size would be lost.
            match.appendTail(sb);

            style = sb.toString();

        } catch (IOException ex) {
            // If loading fails, style is still the empty string, so an empty style block is
            // inserted.
            Exceptions.printStackTrace(ex);
        }

        StringBuilder sb = new StringBuilder(html);
        // When there is no "</head>", the index falls back to 0 and the style block goes before
        // the whole document.
        int headerEndIndex = sb.indexOf("</head>");
        if (headerEndIndex < 0) {
            headerEndIndex = 0;
        }

        sb.insert(headerEndIndex, String.format("<style type=\"text/css\">%n%s%n\t</style>%n", style));

        return sb.toString();
    }

    public static String loadFromFile(String path) throws IOException
    {
        // The path is resolved relative to the configuration root. A missing file gives null
        // instead of an exception.
        FileObject file = FileUtil.getConfigRoot().getFileObject(path);
        if(file != null)
        return file.asText();
        else return null;
    }

    public static String substituteImageURLs(String html, Class clazz, String imageBasePath, String[] imagesToReplace) {
        for (String image : imagesToReplace) {
            // Every occurrence of each name is replaced with the URL of imageBasePath plus that
            // name. For example, "/img/" and "logo.png" resolve "/img/logo.png" against clazz.
            html = html.replace(image, clazz.getResource(imageBasePath + image).toString());
        }
        return html;
    }

    /**
     * A read-only HTML pane for the given body text whose links open in the browser.
     */
    public static JEditorPane getHtmlPane(String html) {
        // Uses the same font-size rule as getHtmlLinkDialog, but sets no text color, border or
        // size.
        final JEditorPane pane = new JEditorPane("text/html", "<html><body style='font-size:" + FontUtils.defaultScaled(-2f).getSize()
                + "px'>" + html + "</body></html>");
        pane.addHyperlinkListener((HyperlinkEvent e) -> {
            if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
                HtmlBrowser.URLDisplayer.getDefault().showURL(e.getURL());
            }
        });
        pane.setEditable(false);
        return pane;
    }
}
