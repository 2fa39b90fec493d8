/*
 * Registers an entry in the Debug menu that runs a new ServerNotificationChecker on each click.
 * This lets the download and display path be triggered on demand rather than only by the queued
 * start-up check.
 */
package com.dalnono.elnero.notifications;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;

@ActionID(
        category = "Debug",
        id = "com.dalnono.elnero.notifications.ServerNotificationTestButton"
)
@ActionRegistration(
        displayName = "# Test Notifications"
)
@ActionReference(path = "Menu/Debug", position = 1)
public final class ServerNotificationTestButton implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
        new ServerNotificationChecker().checkForNotifications();
    }
}
