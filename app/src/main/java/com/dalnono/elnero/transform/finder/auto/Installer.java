/*
 * On module restore, registers the license listener and then, once the main window is ready, does
 * two things. It refreshes the hub whitelist and listens for user inactivity. When the user
 * becomes inactive after discovery is complete and more than the rediscover period has passed
 * since the last run, it runs the update action.
 */
package com.dalnono.elnero.transform.finder.auto;

import com.dalnono.elnero.transform.finder.DiscoverySettings;
import com.dalnono.elnero.transform.finder.SeedDiscoveryManager;
import com.dalnono.elnero.transform.finder.UpdateInstalledSeedsAction;
import com.dalnono.elnero.util.ui.InactivityListener;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.modules.ModuleInstall;
import org.openide.util.actions.SystemAction;
import org.openide.windows.WindowManager;

public class Installer extends ModuleInstall {

    private static final Logger LOG = Logger.getLogger(Installer.class.getName());
    /**
     * Starts at 0, so the first qualifying inactive event after startup triggers an update unless
     * the period is longer than the epoch time.
     */
    private long _lastDiscoverTime = 0L;

    @Override
    public void restored() {
        LicenseChangedHubUninstaller.init();
        WindowManager.getDefault().invokeWhenUIReady(() -> {
            InactivityListener.InactivitySingleton inactivity = InactivityListener.getSingleton();
            inactivity.addChangeListener(ignored -> {
                boolean active = inactivity.isActive();
                LOG.log(Level.FINE, "Is active: {0}", active);
                if (!active && DiscoverySettings.isDiscoveryComplete()) {
                    long timeSinceLastDiscover = System.currentTimeMillis() - _lastDiscoverTime;
                    // Converts minutes to milliseconds, for example 60 minutes is 3,600,000 ms.
                    long rediscoverPeriod = AutoDiscoverySettings.getDefault().getRediscoverPeriodMinutes() * 60 * 1000;

                    LOG.log(Level.FINE, "Time since last discover: {0}", timeSinceLastDiscover);
                    LOG.log(Level.FINE, "Rediscover period: {0}", rediscoverPeriod);

                    if (timeSinceLastDiscover > rediscoverPeriod) {
                        LOG.fine("Scheduling updates");
                        UpdateInstalledSeedsAction action = SystemAction.get(UpdateInstalledSeedsAction.class);
                        action.performAction();

                        // Recorded right after the update thread starts, not when the update
                        // finishes.
                        _lastDiscoverTime = System.currentTimeMillis();
                    }
                }
            });
            // refresh the whitelist
            SeedDiscoveryManager.getDefault().refreshHubWhiteList();
        });
    }
}
