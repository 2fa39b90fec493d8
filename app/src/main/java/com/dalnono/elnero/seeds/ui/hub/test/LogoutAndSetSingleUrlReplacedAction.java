/*
 * Logs out of ElneroID on a request processor that is created on first use and then kept in a
 * field. When the logout callback reports it has finished, a one-shot Swing timer waits ten
 * seconds on the event thread. It then looks up the hub test action registered in
 * HubTestingCategory for the single-URL-replaced case and invokes it.
 */
package com.dalnono.elnero.seeds.ui.hub.test;

import com.dalnono.elnero.licensing.ui.action.ElneroIDLogoutCallback;
import com.dalnono.elnero.licensing.ui.action.ElneroIdLogoutAction;
import com.dalnono.elnero.util.ActionUtils;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.Timer;

import org.openide.util.RequestProcessor;
import org.openide.windows.WindowManager;

/**
 * <p>
 * A "setup" test that does logout of ElneroID and then, after a delay, runs the action that sets the hub filters
 * for the single filter url replaced case.
 * </p>
 */
public final class LogoutAndSetSingleUrlReplacedAction implements ActionListener
{


    private RequestProcessor requestProcessor = null;
    private Timer            timer;


    @Override
    public void actionPerformed(ActionEvent e)
    {

        // lazy init
        if (requestProcessor == null)
        {
            // Throughput 1 runs this action's logout tasks one at a time; the two flags let the
            // thread be interrupted and keep creation stack traces.
            requestProcessor = new RequestProcessor(LogoutAndSetSingleUrlReplacedAction.class.getSimpleName(), 1, true,
                    true);
        }

        Frame mainWindow = WindowManager.getDefault().getMainWindow();

        ElneroIDLogoutCallback cb = new ElneroIDLogoutCallback()
        {

            @Override
            public void finished()
            {
                // 10000 ms gives the 10 second delay; each finished logout replaces the timer
                // field with a fresh timer.
                timer = new Timer(10000, new ActionListener()
                {

                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        Action action = ActionUtils.getAction("HubTestingCategory", "com-dalnono-elnero-seeds-ui-hub-test-TestHubMergingSingleUrlReplacedAction");

                        // If no action is registered under that ID, the timer fires and nothing
                        // happens.
                        if (action != null)
                        {
                            // The test action is invoked with a null event, so it must not read
                            // the event.
                            action.actionPerformed(null);
                        }
                    }
                });

                timer.setRepeats(false);
                timer.start();
            }
        };

        ElneroIdLogoutAction.getInstance().logout(requestProcessor, mainWindow, null, cb);

    }


}
