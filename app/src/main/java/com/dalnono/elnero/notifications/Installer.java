/*
 * Schedules the server notification check when the module is restored. A single checker is queued
 * on the UI run queue under priority 50000, and that checker downloads and shows notifications on
 * its own thread. When the TEST constant is set, a hard-coded notification is also queued at
 * priority 0. That notification has two buttons and goes straight to the displayer, with no
 * download.
 */
package com.dalnono.elnero.notifications;

import com.dalnono.elnero.notifications.data.ServerNotification;
import com.dalnono.elnero.notifications.data.ServerNotificationButton;
import com.dalnono.elnero.notifications.data.ServerNotificationContent;
import com.dalnono.elnero.util.ui.dialog.UIRunQueue;

import java.util.ArrayList;
import java.util.List;

import org.openide.modules.ModuleInstall;

public class Installer extends ModuleInstall {

    /**
     * A compile-time switch: with false, the block at the end of restored() is never entered, so
     * only the server check is queued.
     */
    private static final boolean TEST = false;

    @Override
    public void restored() {
        // Created before queuing and captured by the lambda, so the queued task calls this same
        // instance.
        ServerNotificationChecker notificationChecker = new ServerNotificationChecker();


        // UIRunQueue takes 50000 as a priority, not a delay: the check runs once the main window is
        // ready, after the start-up tasks queued with lower numbers.
        UIRunQueue.instance().queue(
                50000, // 50 seconds after load
                "Server Notification Checker",
                () -> {
                    notificationChecker.checkForNotifications();
                }
        );

        if (TEST) {
            UIRunQueue.instance().queue(0, "Show Test Notification", () -> showTestNotification());
        }
    }

    /**
     * Builds a notification titled "Test" with sizes 400 and 600 and two buttons: an accept button
     * built with a third URL argument and an exit button built without one. The displayer then
     * shows it modally and passes the pressed button to the action handler.
     */
    private static void showTestNotification() {
        ServerNotificationContent content = new ServerNotificationContent(
                null,
                "H4sIAAAAAAAA//NIzcnJVwjPL8pJUQQAoxwpHAwAAAA="
        );
        List<ServerNotificationButton> buttons = new ArrayList<>();
        buttons.add(new ServerNotificationButton("accept", "I Accept", "http://notices.example/test"));
        buttons.add(new ServerNotificationButton("exit", "Exit"));
        ServerNotification notification = new ServerNotification(
                "Test",
                400,
                600,
                content,
                buttons
        );
        ServerNotificationDisplayer displayer = new ServerNotificationDisplayer();
        displayer.show(notification);

    }
}
