/*
 * Shows each server notification as a modal platform dialog whose body is an HTML editor pane and
 * whose options are the notification's own buttons, then hands the pressed button to
 * ServerNotificationActionHandler. The list form must run on the EDT. It shows the dialogs one
 * after another, since setVisible(true) on a modal dialog blocks until it closes. Hyperlinks in
 * the body open through the platform's default URL displayer.
 */
package com.dalnono.elnero.notifications;

import com.dalnono.elnero.notifications.data.ServerNotification;
import com.dalnono.elnero.notifications.data.ServerNotificationButton;
import com.dalnono.elnero.util.ui.components.SmoothScrollingEditorPane;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.net.URL;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.awt.HtmlBrowser;

public class ServerNotificationDisplayer {
    public void show(List<ServerNotification> notifications) {
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new IllegalStateException("Must be called in EDT");
        }
        // Each call returns only after its dialog is dismissed and its button handled, so the next
        // notification appears only after the previous one is closed.
        notifications.forEach(this::show);
    }

    public void show(ServerNotification notification) {
        DialogDescriptor descriptor = createDialogDescriptor(notification);
        DialogDisplayer displayer = DialogDisplayer.getDefault();
        Dialog dialog = displayer.createDialog(descriptor);
        // A null reference component centres the dialog on the screen.
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);

        // The options are the button objects themselves, so the descriptor's value after closing
        // is the pressed button, which is read only once setVisible has returned.
        ServerNotificationButton buttonPressed = (ServerNotificationButton) descriptor.getValue();

        ServerNotificationActionHandler handler = new ServerNotificationActionHandler();
        handler.handle(notification, buttonPressed);
    }

    private DialogDescriptor createDialogDescriptor(ServerNotification notification) {
        String title = notification.getTitle();
        boolean modal = true;
        JComponent scrollPane = createComponent(notification);
        // The null last argument registers no action listener; closing is left to the option
        // buttons.
        DialogDescriptor descriptor = new DialogDescriptor(scrollPane, title, modal, null);
        ServerNotificationButton[] buttons = getButtons(notification);
        descriptor.setOptions(buttons);

        // Default closing is turned off, so the dialog is meant to end through one of the
        // notification's buttons rather than a generic close.
        descriptor.setNoDefaultClose(true);
        return descriptor;
    }

    private JScrollPane createComponent(ServerNotification notification) {
        JEditorPane editorPane = new SmoothScrollingEditorPane();
        editorPane.setContentType("text/html");
        editorPane.setEditable(false);
        // The text is treated as HTML. An absent plain-text value shows the placeholder string
        // instead. The caret is reset to 0 so the pane opens scrolled to the top.
        editorPane.setText(notification.getContent().getTextPlain().orElse("<Notification Text Empty>"));
        editorPane.setCaretPosition(0);
        editorPane.addHyperlinkListener((HyperlinkEvent evt) -> {
            // Only clicks (ACTIVATED) open links; ENTERED and EXITED hover events are ignored.
            if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                URL url = evt.getURL();
                HtmlBrowser.URLDisplayer.getDefault().showURL(url);
            }
        });

        JPanel viewPanel = new JPanel(new BorderLayout());
        viewPanel.add(editorPane);
        viewPanel.setBorder(new EmptyBorder(8, 8, 8, 8));
        // A preferred size is set only when both width and height are present. For example, 400
        // and 600 gives a 400x600 panel inside the scroll pane. With either value missing, the
        // panel keeps its natural size.
        notification.getWidth().ifPresent((width) -> {
            notification.getHeight().ifPresent((height) -> {
                viewPanel.setPreferredSize(new Dimension(width, height));
            });
        });
        return new JScrollPane(viewPanel);
    }

    private ServerNotificationButton[] getButtons(ServerNotification notification) {
        // The zero-length array only fixes the element type; toArray returns a new array of the
        // list's size, and an empty one for an empty list.
        return notification.getButtons().toArray(new ServerNotificationButton[0]);
    }
}
