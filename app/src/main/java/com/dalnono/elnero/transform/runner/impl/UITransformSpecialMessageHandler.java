/*
 * Handles transform messages with codes 201 to 299 by writing them to the message window and
 * showing them in a modal HTML dialog with the message's own buttons. Any other code returns false
 * and is left to other handlers. The dialog is queued onto the Swing event thread, and a static
 * flag drops a new dialog while one is already open. After the dialog closes, a pressed button
 * that carries a URL opens that URL in the browser. createComponent estimates the wrapped line
 * count to size the panel, and getButtons adds a Dismiss button unless the message already has an
 * exit or dismiss one.
 */
package com.dalnono.elnero.transform.runner.impl;

import com.dalnono.elnero.transform.api.TransformMessage;
import com.dalnono.elnero.transform.runner.TransformMessageWindow;
import com.dalnono.elnero.transform.runner.api.TransformRunContext;
import com.dalnono.elnero.transform.runner.api.TransformSpecialMessageHandler;
import com.dalnono.elnero.util.Args;
import com.dalnono.elnero.util.HtmlUtils;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.components.SmoothScrollingEditorPane;
import com.dalnono.elnero.util.ui.fonts.FontUtils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.awt.HtmlBrowser;
import org.openide.util.Exceptions;
import org.openide.util.HelpCtx;

public class UITransformSpecialMessageHandler implements TransformSpecialMessageHandler {

    private static final String EXIT_BUTTON_ID = "exit";
    private static final String DISMISS_BUTTON_ID = "dismiss";
    /**
     * Static, so it is shared by every instance of this handler.
     */
    private static boolean _isHandlingMessage = false;

    public boolean handle(TransformRunContext ctx, TransformMessage message) {
        Args.notNull(ctx, "ctx");
        Args.notNull(message, "message");

        // Example: codes 201 and 299 are handled; 200 and 300 return false.
        if (message.getCode() >= 201 && message.getCode() < 300) {
            // The window write below runs at once on the caller's thread while the dialog appears
            // later; handle returns true without waiting for it.
            SwingUtilities.invokeLater(() -> showSpecialMessageDialog(ctx, message));
            TransformMessageWindow.getDefault().write(message);
            return true;
        } else {
            return false;
        }
    }

    private void showSpecialMessageDialog(TransformRunContext ctx, TransformMessage message) {
        // A message that arrives while a dialog is open is dropped rather than queued, though
        // handle has already written it to the message window.
        if (_isHandlingMessage) {
            return;
        } else if (!SwingUtilities.isEventDispatchThread()) {
            throw new IllegalStateException("Must be called in EDT");
        }

        // The flag stays set across show, which does not return until the modal dialog closes.
        _isHandlingMessage = true;
        show(message);
        _isHandlingMessage = false;

    }

    public void show(TransformMessage message) {
        DialogDescriptor descriptor = createDialogDescriptor(message);
        Dialog dialog = DialogDisplayer.getDefault().createDialog(descriptor);
        dialog.setMinimumSize(dialog.getPreferredSize());
        dialog.setVisible(true);
        Object value = descriptor.getValue();
        // Anything other than a MessageButton, or a button without a URL, ends here with no
        // further action.
        if (value instanceof TransformMessage.MessageButton) {
            TransformMessage.MessageButton buttonPressed = (TransformMessage.MessageButton) value;
            if (buttonPressed.getUrl().isPresent()) {
                String urlStr = buttonPressed.getUrl().get();
                try {
                    // A malformed URL or a failure to display it is reported, not thrown.
                    HtmlBrowser.URLDisplayer.getDefault().showURL(new URL(urlStr));
                } catch (Exception ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }
    }
    
    private DialogDescriptor createDialogDescriptor(TransformMessage message) {
        String title = message.getSeverity().toString();
        boolean modal = true;
        JComponent scrollPane = createComponent(message);
        TransformMessage.MessageButton[] buttons = getButtons(message);

        // The first button is the default option, and the closing options make every button close
        // the dialog.
        DialogDescriptor descriptor = new DialogDescriptor(scrollPane, title, modal, buttons, buttons[0], DialogDescriptor.DEFAULT_ALIGN, HelpCtx.DEFAULT_HELP, null);
        descriptor.setClosingOptions(buttons);
        return descriptor;
    }
    
    private JScrollPane createComponent(TransformMessage message) {
        JEditorPane editorPane = new SmoothScrollingEditorPane();
        editorPane.setContentType("text/html");
        editorPane.setEditable(false);
        editorPane.setFocusable(false);
        String text = message.getText().trim();
        // The same 550-pixel width drives both the line-wrapping estimate and the panel's
        // preferred width.
        int maxWidth = 550;
        float fontSize = FontUtils.defaultScaled(-1).getSize();
        // Lines are measured with the bold form of the pane's font at the scaled default size
        // minus one, the same size used for the body below.
        FontMetrics fm = editorPane.getFontMetrics(editorPane.getFont().deriveFont(Font.BOLD).deriveFont(fontSize));
        // Counted on the raw text, before newlines are turned into <br> tags.
        int lineCount = getLineCount(text, fm, editorPane, maxWidth);
        // Each newline, with or without a carriage return, becomes a <br> so the HTML keeps the
        // message's line breaks.
        text = text.replaceAll("\\r?\\n", "<br> \n");
        String clickableText = HtmlUtils.getClickableText(text, fm, editorPane.getInsets(), maxWidth, true);
        // Headings (h4) are one pixel larger than the body text.
        text = "<html><head><style>h4{font-size:" + (fontSize + 1) + "px;}</style></head><body style='font-size:" + fontSize + "px'>"
                + clickableText + "</body></html>";

        editorPane.setText(text);
        editorPane.setCaretPosition(0);
        editorPane.addHyperlinkListener(evt -> HtmlUtils.registerHyperlinkEvents(evt));
        JPanel viewPanel = new JPanel(new BorderLayout());
        viewPanel.add(editorPane);
        int topBottom = 8;
        viewPanel.setBorder(new EmptyBorder(topBottom, 8, topBottom, 8));
        int minHeight = 125;
        int insetsTopBottom = editorPane.getInsets().top;
        // Example: with a font height of 15, a top inset of 3 and 4 lines, this is 16 + 6 + 4 * 20
        // = 102, below 125, so 125 is used; 6 lines gives 142.
        int height = Math.max(minHeight, topBottom * 2 + insetsTopBottom * 2 + (lineCount * (fm.getHeight() + 5)));
        viewPanel.setPreferredSize(new Dimension(maxWidth, height));
        // The scroll pane lets text that outgrows the estimated height scroll.
        return new JScrollPane(viewPanel);
    }

    
    private TransformMessage.MessageButton[] getButtons(TransformMessage message) {
        boolean dismissButtonPresent = false;
        for (TransformMessage.MessageButton button : message.getButtons()) {
            String buttonID = button.getId();
            // IDs are matched without regard to case.
            if (EXIT_BUTTON_ID.equalsIgnoreCase(buttonID) || DISMISS_BUTTON_ID.equalsIgnoreCase(buttonID)) {
                dismissButtonPresent = true;
                break;
            }
        }
        if (!dismissButtonPresent) {
            // Added only when the message has neither an exit nor a dismiss button.
            message.getButtons().add(new TransformMessage.MessageButton(DISMISS_BUTTON_ID, "Dismiss", null));
        }
        return message.getButtons().toArray(new TransformMessage.MessageButton[0]);
    }

    private int getLineCount(String text, FontMetrics fm, JEditorPane editorPane, int maxWidth) {
        String heightText = text;
        // Existing <br> tags and newlines are swapped for placeholders so that getPlainText, which
        // runs only on text with links, cannot drop them; both are turned back into newlines
        // before counting.
        heightText = heightText.replace("<br>", "#!#!#"); //not converted to a full html line so lineCount will be incorrect
        heightText = heightText.replaceAll("\\r?\\n", "@!@!@"); //not converted to a full html line so lineCount will be incorrect
        if (HtmlUtils.containsHtmlLink(heightText)) {
            heightText = HtmlUtils.getPlainText(heightText);
        }
        heightText = heightText.replace("#!#!#", "\n");
        heightText = heightText.replace("@!@!@", "\n");
        // Wraps the text at the 550-pixel width minus the pane insets and returns the resulting
        // line count.
        return StringUtilities.getWrappedLines(heightText, fm, editorPane.getInsets(), maxWidth);
    }
}
