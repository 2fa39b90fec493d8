/*
 * Downloads server notifications on a background daemon thread. When the list is not empty, it
 * queues their display on the UI run queue, so the network work stays off the caller's thread.
 */
package com.dalnono.elnero.notifications;

import com.dalnono.elnero.notifications.data.ServerNotification;
import com.dalnono.elnero.util.ui.dialog.UIRunQueue;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Exceptions;

public class ServerNotificationChecker 
{
    private static final Logger LOG = Logger.getLogger(ServerNotificationChecker.class.getName());
    
    public void checkForNotifications()
    {
        Thread th = new Thread(() -> {
            try {
                LOG.info("Checking for notifications");
                ServerNotificationsDownloader downloader = new ServerNotificationsDownloader();
                List<ServerNotification> found = downloader.download();
                LOG.log(Level.INFO, "{0} notification(s)", found.size());
                // An empty download queues nothing, so no dialog appears.
                if(!found.isEmpty()){
                    UIRunQueue.instance().queue(100, () -> {
                        ServerNotificationDisplayer displayer = new ServerNotificationDisplayer();
                        displayer.show(found);
                    });
                }
            } catch(Exception ex) {
                // Any failure is only reported here and is not retried.
                Exceptions.printStackTrace(ex);
            }
        }, "Notifications Download");
        // As a daemon, a download that is still running does not keep the JVM alive at exit.
        th.setDaemon(true);
        th.start();
    }
}
