/*
 * Background job that asks the servers reachable from the stored seeds for transforms not yet
 * installed, and posts a notification if it finds any. The check is a chain: find servers from the
 * seeds, fetch their details, list their transforms, then keep only the new ones through
 * TransformUpdater. A null or empty result at any stage, or a DiscoveryException, ends the run
 * without a notification. When periodic checking is on, each run posts a fresh instance of the
 * task, so Installer only has to post the first one.
 */
package com.dalnono.elnero.transform.finder.auto;

import com.dalnono.elnero.transform.descriptor.TransformSeedRepository;
import com.dalnono.elnero.transform.discovery.DiscoveryException;
import com.dalnono.elnero.transform.discovery.DiscoveryResult;
import com.dalnono.elnero.transform.discovery.TransformFinder;
import com.dalnono.elnero.transform.discovery.TransformServerDetail;
import com.dalnono.elnero.transform.discovery.TransformServerListing;
import com.dalnono.elnero.transform.discovery.TransformServerReference;
import com.dalnono.elnero.transform.discovery.TransformUpdater;
import com.dalnono.elnero.transform.finder.wizard.DiscoveryWizard;
import com.dalnono.elnero.util.ui.dialog.WizardUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

import org.openide.WizardDescriptor;
import org.openide.awt.NotificationDisplayer;
import org.openide.util.ImageUtilities;
import org.openide.util.RequestProcessor;

class DetectNewTransformsTask implements Runnable
{

    @Override
    public void run()
    {
        System.out.println("Starting discovery run");
        // A null result covers both "nothing new" and a failed discovery; in either case nothing
        // is shown.
        TransformServerListing[] result = detectNewTransforms();
        if(result != null)
            showResult(result);

        // The setting is read again on every run, so turning periodic checks off stops the chain
        // after the current run.
        if(AutoDiscoverySettings.getDefault().checkPeriodically())
        {
            // The period is converted from minutes to milliseconds; for example, 30 minutes gives
            // 30 * 60 * 1000 = 1,800,000 ms. The task is posted at the lowest thread priority.
            RequestProcessor.getDefault().post(new DetectNewTransformsTask(), AutoDiscoverySettings.getDefault().getRediscoverPeriodMinutes() * 60 * 1000, Thread.MIN_PRIORITY);
        }
    }

    /**
     * Returns the new listings, or null when any stage yields null or an empty array. Each stage's
     * data is cast to the array type that the next stage takes.
     */
    private TransformServerListing[] detectNewTransforms()
    {
        try
        {
            TransformFinder finder = TransformFinder.getDefault();
            DiscoveryResult servers = finder.findServers(TransformSeedRepository.getDefault().getAll());

            if(servers.getData() == null || ((TransformServerReference[]) servers.getData()).length == 0)
                return null;

            DiscoveryResult details = finder.getDetails((TransformServerReference[]) servers.getData());

            if(details.getData() == null || ((TransformServerDetail[]) details.getData()).length == 0)
                return null;

            DiscoveryResult listingResult = finder.listTransforms((TransformServerDetail[]) details.getData());

            if(listingResult.getData() == null || ((TransformServerListing[]) listingResult.getData()).length == 0)
                return null;

            TransformServerListing[] listings = TransformUpdater.getDefault().getNew((TransformServerListing[]) listingResult.getData());
            if(listings != null && listings.length > 0)
                return listings;
            else
                return null;
        }
        catch (DiscoveryException ex)
        {
            // Discovery errors are swallowed; run still reschedules the next check afterwards.
            return null;
        }
    }

    private void showResult(final TransformServerListing[] result)
    {
        // The notification is built on the Swing event thread because this task runs on a
        // RequestProcessor thread.
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                NotificationDisplayer d = NotificationDisplayer.getDefault();

                String title = "New transforms are available";
                Icon image = ImageUtilities.loadImageIcon("com/dalnono/elnero/transform/finder/DiscoverTransforms.png", false);
                String description = "Click here to import them";
                ActionListener actionListener = new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        // The basic-wizard setting is read when the user clicks the notification,
                        // not when the notification is posted.
                        if(AutoDiscoverySettings.getDefault().useBasicWizard())
                            showBasicWizard(result);
                        else
                            showAdvancedWizard(result);
                    }
                };
                d.notify(title, image, description, actionListener, NotificationDisplayer.Priority.HIGH);
            }
        });
    }

    /**
     * This delegates to showAdvancedWizard, so both settings open the same auto-update wizard.
     */
    private void showBasicWizard(TransformServerListing[] listings)
    {
        showAdvancedWizard(listings);
    }

    private void showAdvancedWizard(TransformServerListing[] listings)
    {
        // Builds the wizard around the listings found in this run and hands it to WizardUtilities
        // to run.
        WizardDescriptor wizard = DiscoveryWizard.autoUpdate(listings);
        WizardUtilities.runWizard(wizard);
    }



}
