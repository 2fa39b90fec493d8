package com.dalnono.elnero.notifications;

import com.dalnono.elnero.util.ui.dialog.UIRunQueue;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Exceptions;

/**
 * Checks for notifications.
 */
public class ServerNotificationChecker {

    private static final Logger LOG = Logger.getLogger(ServerNotificationChecker.class.getName());
    public static final String SERVER_NOTIFICATION_CHECK_TASK = "ServerNotificationCheck";

    public void checkForNotifications() {
        // The task is registered before the thread starts and is marked completed when the
        // check finishes or fails, so UIRunQueue sees it as pending for the whole background check.
        UIRunQueue.instance().registerAsyncTask(SERVER_NOTIFICATION_CHECK_TASK);
        Thread t = new Thread(() -> {
            try {
                LOG.info("Checking for notifications");
                final ServerNotificationsDownloader downloader = new ServerNotificationsDownloader();
                final List notifications = downloader.download();
                LOG.log(Level.INFO, "{0} notification(s)", notifications.size());
                if (!notifications.isEmpty()) {
                    UIRunQueue.instance().queue(100, () -> {
                        final ServerNotificationDisplayer displayer = new ServerNotificationDisplayer();
                        displayer.show(notifications);
                        // Completion is signalled only after the notifications are shown.
                        UIRunQueue.instance().setAsyncTaskCompleted(SERVER_NOTIFICATION_CHECK_TASK);
                    });
                }
                else {
                    UIRunQueue.instance().setAsyncTaskCompleted(SERVER_NOTIFICATION_CHECK_TASK);
                }
            }
            catch(Exception ex) {
                // When an exception is thrown, the task is still marked completed so the queue
                // does not wait on it.
                Exceptions.printStackTrace(ex);
                UIRunQueue.instance().setAsyncTaskCompleted(SERVER_NOTIFICATION_CHECK_TASK);
            }
        }, "Notifications Download");
        // As a daemon, this thread does not keep the JVM alive if the application exits
        // mid-download.
        t.setDaemon(true);
        t.start();
    }
}
