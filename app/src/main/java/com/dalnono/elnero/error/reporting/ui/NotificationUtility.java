/*
 * Shows notifications through the NetBeans NotificationDisplayer and starts a one-shot Swing Timer
 * that clears each one after a minute. For a ProblemNotificationPanel, the timer's listener also
 * decides whether to auto-send the report. It sends only when the user has not opened the report,
 * auto-send is enabled in ProblemReportOptions, and the last send was more than a minute ago.
 * lastSentMillis is static and shared by every listener, so a burst of exceptions sends at most
 * one report per minute. Reports held back by the backoff are dropped, not retried.
 */
package com.dalnono.elnero.error.reporting.ui;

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

public final class NotificationUtility {
    /**
     * Timer takes an int delay, hence the cast; one minute is 60000 ms.
     */
    private static final int NOTIFICATION_DISPLAY_TIME = (int) Duration.ofMinutes(1).toMillis();
    private static final long BACKOFF_MILLIS = Duration.ofMinutes(1).toMillis();
    /**
     * Zero lets the first report pass the backoff check at once.
     */
    private static long lastSentMillis = 0;

    public static void showNotification(String message) {
        showNotification(message, "Elnero");
    }

    public static void showNotification(String message, String title) {
        ImageIcon img = ImageUtilities.loadImageIcon("com/dalnono/elnero/util/ui/notification/infoBox24.png", true);
        showNotification(message, title, img);
    }

    public static void showNotification(String message, String title, Icon icon) {

        // Passing null as the action listener means clicking this plain-text balloon does nothing.
        Notification notif = NotificationDisplayer.getDefault().notify(title,
                icon,
                message,
                null,
                NotificationDisplayer.Priority.HIGH);

        Timer timer = new Timer(NOTIFICATION_DISPLAY_TIME, new NotificationUtility.TimerListener(notif));
        timer.setRepeats(false);
        timer.start();
    }

    public static void showNotification(String title, JComponent details,Icon icon, boolean silentNotification) {

        // When silent, no balloon is created and notif stays null, yet the timer below is still
        // started so auto-send can happen.
        Notification notif = silentNotification ? null : NotificationDisplayer.getDefault().notify(title,
                icon,
                details,
                details,
                NotificationDisplayer.Priority.HIGH);

        Timer timer;
        // Only problem panels carry a builder, so only they can lead to a report being sent; any
        // other component just gets cleared.
        if(details instanceof ProblemNotificationPanel){
            timer = new Timer(NOTIFICATION_DISPLAY_TIME,
                    new NotificationUtility.TimerListener(notif, ((ProblemNotificationPanel)details).getProblemBuilder(), silentNotification));
        }
        else{
            timer = new Timer(NOTIFICATION_DISPLAY_TIME, new NotificationUtility.TimerListener(notif));
        }
        timer.setRepeats(false);
        timer.start();
    }

    private static class TimerListener implements ActionListener {
        private final Notification notification;
        /**
         * Stays null for plain notifications, which makes actionPerformed skip sending.
         */
        private ProblemDtoBuilder problemBuilder;
        private boolean silentNotification = false;

        public TimerListener(Notification theNotification) {
            this.notification = theNotification;
        }

        public TimerListener(Notification notification, ProblemDtoBuilder problemBuilder) {
            this.notification = notification;
            this.problemBuilder = problemBuilder;
        }

        public TimerListener(Notification notification, ProblemDtoBuilder problemBuilder, boolean silentNotification) {
            this.notification = notification;
            this.problemBuilder = problemBuilder;
            this.silentNotification = silentNotification;
        }

        @Override
        public void actionPerformed(ActionEvent Event) {
            // notification is null for silent problems, where there is nothing to clear.
            if(notification!=null) {
                notification.clear();
            }

            // A user who clicked the report link has already taken over through the dialog, so
            // auto-send is skipped.
            if(problemBuilder != null &&
                    !problemBuilder.hasUserIntervened() &&
                    ProblemReportOptions.getDefault().isAutoSendExceptions()){

                // Marking a silent problem as intervened makes hasUserIntervened return true from
                // here on, so no later auto-send check on this builder passes.
                if(silentNotification){
                    problemBuilder.userIntervened();
                }

                long time = System.currentTimeMillis();
                // Strictly greater: with a send at time 0, a timer firing at 30000 or exactly
                // 60000 ms later does not send, and that report is not sent at all.
                if(time - lastSentMillis > BACKOFF_MILLIS){
                    lastSentMillis = time;
                    new ProblemSender(problemBuilder).send(false);
                }
            }
        }
    }
}
