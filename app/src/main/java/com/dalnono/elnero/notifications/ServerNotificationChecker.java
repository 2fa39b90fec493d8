package com.dalnono.elnero.notifications;

import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.notifications.data.ServerNotification;
import com.dalnono.elnero.util.ui.dialog.UIRunQueue;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Exceptions;

/**
 * Checks the server for notifications off the EDT and shows any it finds as modal dialogs.
 */
public class ServerNotificationChecker {

    private static final Logger LOG = Logger.getLogger(ServerNotificationChecker.class.getName());

    public static final String SERVER_NOTIFICATION_CHECK_TASK = "ServerNotificationCheck";

    /**
     * Each run registers the same task name with UIRunQueue. Every branch of the thread marks that
     * task completed, also when an exception is thrown and printed.
     */
    public void checkForNotifications() {
        UIRunQueue.instance().registerAsyncTask(SERVER_NOTIFICATION_CHECK_TASK);

        Thread thread = new Thread(() -> {
            try {
                LOG.info("Checking for notifications");

                // The access token is read before the mode checks because it is needed for the
                // gateway test below.
                LicenseMode licenseMode = LicenseManager.getInstance().getLicenseMode(false);
                String accessToken = LicenseManager.getInstance().getAccessToken();
                if (licenseMode.isUnknown()) {
                    // The Product Plan is not known yet, so skip the download
                    LOG.log(Level.FINE, "Unknown Product Plan. Skipping notification download");
                    UIRunQueue.instance().setAsyncTaskCompleted(SERVER_NOTIFICATION_CHECK_TASK);
                } else if (licenseMode.isGatewayElneroId() && accessToken == null) {
                    // The client is not yet authenticated to the gateway, so skip the download
                    LOG.log(Level.FINE, "Gateway authentication has not completed. Skipping notification download");
                    UIRunQueue.instance().setAsyncTaskCompleted(SERVER_NOTIFICATION_CHECK_TASK);
                } else {
                    ServerNotificationsDownloader downloader = new ServerNotificationsDownloader();
                    List<ServerNotification> notifications = downloader.download();

                    // download() returns an empty list rather than null on failure, so size() is
                    // safe to call here.
                    LOG.log(Level.INFO, "{0} notification(s)", notifications.size());

                    if (notifications.isEmpty()) {
                        // No notifications to show
                        UIRunQueue.instance().setAsyncTaskCompleted(SERVER_NOTIFICATION_CHECK_TASK);
                    } else {
                        // Show notifications in swing thread
                        // The task completes when the user has closed the notifications
                        UIRunQueue.instance().queue(100, "Server Notification Displayer", () -> {
                            ServerNotificationDisplayer displayer = new ServerNotificationDisplayer();
                            displayer.show(notifications);
                            UIRunQueue.instance().setAsyncTaskCompleted(SERVER_NOTIFICATION_CHECK_TASK);
                        });
                    }
                }
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
                UIRunQueue.instance().setAsyncTaskCompleted(SERVER_NOTIFICATION_CHECK_TASK);
            }
        }, "Notifications Download");
        thread.setDaemon(true);
        thread.start();
    }

}
