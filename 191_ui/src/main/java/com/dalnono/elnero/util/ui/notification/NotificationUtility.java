package com.dalnono.elnero.util.ui.notification;

import com.dalnono.elnero.util.ui.problemreport.Problem;
import com.dalnono.elnero.util.ui.problemreport.ProblemNotificationPanel;
import com.dalnono.elnero.util.ui.problemreport.ProblemSender;
import com.dalnono.elnero.util.ui.problemreport.settings.ProblemReportOptions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.time.Duration;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.Timer;

import org.openide.awt.Notification;
import org.openide.awt.NotificationDisplayer;
import org.openide.util.ImageUtilities;

/**
 * Utility for displaying NetBeans Notifications.
 */
public final class NotificationUtility
{
    /**
     * Each notification is cleared after one minute. The Swing Timer needs an int, and 60000 fits.
     */
    private static final int NOTIFICATION_DISPLAY_TIME = (int)Duration.ofMinutes(1).toMillis();

    /**
     * This limits automatic problem sending to at most one report per minute across all
     * notifications.
     */
    private static final long BACKOFF_MILLIS = Duration.ofMinutes(1).toMillis();
    /**
     * This is only read and written from timer callbacks on the event thread, so it is not
     * synchronized.
     */
    private static long lastSentMillis = 0;

    /**
     * Show a notification with a custom message.
     * @param message Notification message.
     */
    public static void showNotification(String message)
    {
        showNotification(message, "Elnero");
    }

    /**
     * Show a notification with a custom message.
     * @param message Notification message.
     * @param title   Notification title.
     */
    public static void showNotification(String message, String title)
    {
        ImageIcon img = ImageUtilities.loadImageIcon(
            "com/dalnono/elnero/util/ui/notification/infoBox24.png",
            true
        );
        showNotification(message, title, img);
    }

    /**
     * Show a notification with a custom message.
     * @param message Notification message.
     * @param title   Notification title.
     * @param icon    Notification icon.
     */
    public static void showNotification(String message, String title, Icon icon)
    {
        Notification notif = NotificationDisplayer.getDefault().notify(
            title,
            icon,
            message,
            null,
            NotificationDisplayer.Priority.HIGH
        );

        // A one-shot timer clears the notification even if the user never closes it.
        Timer timer = new Timer(NOTIFICATION_DISPLAY_TIME, new TimerListener(notif));
        timer.setRepeats(false);
        timer.start();
    }

    /**
     * Shows a Notification with a JComponent as a details.
     * @param message Notification message.
     * @param component Notification details.
     * @param icon    Notification icon.
     */
    public static void showNotification(String message, JComponent component, Icon icon)
    {
        // The same component is passed as both the balloon details and the popup details.
        Notification notif = NotificationDisplayer.getDefault().notify(
            message,
            icon,
            component,
            component,
            NotificationDisplayer.Priority.HIGH
        );

        Timer timer;
        // A problem panel's timer may also auto-send its problem when the notification expires.
        if(component instanceof ProblemNotificationPanel) {
            timer = new Timer(NOTIFICATION_DISPLAY_TIME,
                    new TimerListener(notif,
                            ((ProblemNotificationPanel)component).getProblem()));
        } else {
            timer = new Timer(NOTIFICATION_DISPLAY_TIME, new TimerListener(notif));
        }
        timer.setRepeats(false);
        timer.start();
    }

    private static class TimerListener implements ActionListener
    {
        private final Notification notification;
        private Problem problem;

        /**
         * Create a Timer listener.
         * @param theNotification Notification to clear.
         */
        public TimerListener(Notification theNotification)
        {
            this.notification = theNotification;
        }

        public TimerListener(Notification notification, Problem problem) {
            this.notification = notification;
            this.problem = problem;
        }

        @Override
        public void actionPerformed(ActionEvent event)
        {
            // The notification is cleared first, whether or not anything is sent.
            notification.clear();

            // A problem is sent only if the user did not deal with it and auto-send is turned on.
            if(problem != null && !problem.hasUserIntervened() &&
                    ProblemReportOptions.getDefault().isAutoSendExceptions()) {

                long time = System.currentTimeMillis();
                // A report within a minute of the last one is dropped, not queued. The first one
                // always goes, because lastSentMillis starts at 0.
                if(time - lastSentMillis > BACKOFF_MILLIS) {

                    lastSentMillis = time;
                    ProblemSender sender = new ProblemSender(problem);
                    sender.send(false);
                }
            }
        }
    }
}
