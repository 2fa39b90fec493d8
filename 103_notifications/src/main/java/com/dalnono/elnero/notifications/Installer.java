/*
 * Schedules a server notification check when the module is restored. It also holds a helper that
 * builds one notification entirely in code and passes it straight to the displayer, skipping the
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

public class Installer extends ModuleInstall 
{
    private static final boolean TEST = false;
    
    @Override
    public void restored() 
    {
        ServerNotificationChecker checker = new ServerNotificationChecker();
        // The queued call only starts the checker's own background thread, so it returns quickly;
        // 50000 is the delay argument given to the run queue.
        UIRunQueue.instance().queue(50000, () -> checker.checkForNotifications());
    }

    // Shows a fixed sample notification for manual testing.
    private static void showTestNotification() 
    {
        ServerNotificationContent content = new ServerNotificationContent(null, "H4sIAAAAAAAA//NIzcnJVwjPL8pJUQQAoxwpHAwAAAA=");
        List<ServerNotificationButton> buttons = new ArrayList<>();
        // Each button is built from an id and a label; "accept" also carries a URL, while "exit"
        // has none.
        buttons.add(new ServerNotificationButton("accept", "I Accept", "http://test-server.example/test"));
        buttons.add(new ServerNotificationButton("exit", "Exit"));
        ServerNotification found = new ServerNotification("Test", 400, 600, content, buttons);

        ServerNotificationDisplayer displayer = new ServerNotificationDisplayer();
        displayer.show(found);
    }
}
