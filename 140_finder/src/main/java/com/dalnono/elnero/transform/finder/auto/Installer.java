/*
 * Posts the first DetectNewTransformsTask once the main window is ready, with a delay taken from
 * AutoDiscoverySettings. With startup checks on, the task is posted only if the discovery wizard
 * has been finished once, and it runs after the initial delay. Otherwise, with periodic checks on,
 * the first run waits one full period.
 */
package com.dalnono.elnero.transform.finder.auto;

import com.dalnono.elnero.transform.finder.DiscoverTransformsAction;

import org.openide.modules.ModuleInstall;
import org.openide.util.NbPreferences;
import org.openide.util.RequestProcessor;
import org.openide.windows.WindowManager;

public class Installer extends ModuleInstall
{
    @Override
    public void restored()
    {
        WindowManager.getDefault().invokeWhenUIReady(new Runnable()
        {
            @Override
            public void run()
            {
                int delayMS = 0;
                if(AutoDiscoverySettings.getDefault().checkOnStartup())
                {
                    // DiscoverTransformsAction writes this flag when its wizard ends with Finish.
                    boolean initiaRunCompete = NbPreferences.forModule(DiscoverTransformsAction.class).getBoolean("discoveryComplete", false);
                    if(initiaRunCompete)
                        delayMS = AutoDiscoverySettings.getDefault().getInitialDelaySeconds() * 1000;
                }
                else if(AutoDiscoverySettings.getDefault().checkPeriodically())
                    delayMS = AutoDiscoverySettings.getDefault().getRediscoverPeriodMinutes() * 60 * 1000;

                // A delay of zero means nothing is posted, so an initial delay setting of 0 also
                // turns off the startup check.
                if(delayMS > 0)
                    RequestProcessor.getDefault().post(new DetectNewTransformsTask(), delayMS, Thread.MIN_PRIORITY);
            }
        });
    }
}
