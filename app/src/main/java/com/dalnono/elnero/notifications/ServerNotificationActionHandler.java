/*
 * Acts on the button a user pressed in a notification dialog. The id "exit" asks the platform
 * lifecycle manager to quit. A button that carries a URL gets its id posted to that URL by
 * ServerNotificationActionRequest on a background daemon thread.
 */
package com.dalnono.elnero.notifications;

import com.dalnono.elnero.notifications.data.ServerNotification;
import com.dalnono.elnero.notifications.data.ServerNotificationButton;

import java.net.URL;

import org.openide.LifecycleManager;
import org.openide.util.Exceptions;

public class ServerNotificationActionHandler {
    private static final String EXIT_BUTTON_ID = "exit";

    public ServerNotificationActionHandler() {
    }

    public void handle(ServerNotification notification, ServerNotificationButton button) {
        String buttonID = button.getId();

        // No return follows, so the URL check below is evaluated for every button, exit included.
        if (EXIT_BUTTON_ID.equals(buttonID)) {
            LifecycleManager.getDefault().exit();
        }

        if (button.getUrl().isPresent()) {
            String urlStr = button.getUrl().get();
            try {
                // A malformed URL string throws here and is printed, so no thread is started for
                // that button.
                URL url = new URL(urlStr);
                sendPost(buttonID, url);
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    /**
     * The request runs on a daemon thread, so the dialog code that calls handle() does not wait
     * for the network, and the thread does not keep the JVM alive.
     */
    private void sendPost(String id, URL url) {
        Thread thread = new Thread(() -> {
            try {
                ServerNotificationActionRequest request = new ServerNotificationActionRequest();
                request.send(id, url);
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }, "Notification Action");
        thread.setDaemon(true);
        thread.start();
    }




}
