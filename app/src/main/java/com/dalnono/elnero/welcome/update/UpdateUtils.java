package com.dalnono.elnero.welcome.update;

import com.dalnono.elnero.util.ui.dialog.WizardUtilities;
import com.dalnono.elnero.welcome.update.wizard.UpdateWizardConstants;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.netbeans.api.autoupdate.InstallSupport;
import org.netbeans.api.autoupdate.OperationException;
import org.netbeans.api.autoupdate.OperationSupport;
import org.netbeans.api.autoupdate.UpdateElement;
import org.netbeans.api.autoupdate.UpdateManager;
import org.netbeans.api.autoupdate.UpdateUnit;
import org.openide.WizardDescriptor;
import org.openide.util.Exceptions;

public class UpdateUtils
{
    private static final boolean DEBUG = false;

    /**
     * Takes the first offered update of every installed unit and skips units that are not
     * installed. Returns an empty set, never null, when nothing is found.
     */
    public static Collection<UpdateElement> getAvailableUpdates()
    {
        // A set, so equal elements are kept only once.
        Collection<UpdateElement> updateElements = new HashSet<UpdateElement>();
        List<UpdateUnit> updateUnits = UpdateManager.getDefault().getUpdateUnits();
        for (UpdateUnit unit : updateUnits)
        {
            if (unit.getInstalled() == null)
            {
                // the module is not installed, no need to check it
                continue;
            }

            UpdateElement update;
            if (unit.getAvailableUpdates().isEmpty())
            {
                // no update for the plugin
                continue;
            }

            // Only index 0 is used; any further entries in the list are ignored.
            update = unit.getAvailableUpdates().get(0);
            updateElements.add(update);
        }
        System.out.println("Found " + updateElements.size() + " updates.");

        return updateElements;
    }

    /**
     * Adds up the per-element download sizes, for example 1200 and 800 give 2000. An empty
     * collection gives 0.
     */
    public static long getDownloadSize(Collection<UpdateElement> updateElements)
    {
        long size = 0;
        for(UpdateElement updateElement : updateElements)
        {
            size+=updateElement.getDownloadSize();
        }
        return size;
    }

    /**
     * Runs the wizard, then acts on what its pages left in the descriptor. On finish it restarts
     * now or later as the user chose; otherwise it cancels any pending install.
     */
    public static void runWizard(WizardDescriptor wd)
    {
        boolean finish = WizardUtilities.runWizard(wd);

        InstallSupport support = (InstallSupport) wd.getProperty(UpdateWizardConstants.PROP_INSTALL_SUPPORT);

        if(finish)
        {
            OperationSupport.Restarter restarter = (OperationSupport.Restarter) wd.getProperty(UpdateWizardConstants.PROP_RESTARTER);
            Boolean restartNow = (Boolean) wd.getProperty(UpdateWizardConstants.PROP_RESTART_NOW);

            // Both values are present only after a successful install has stored its restarter and
            // restart choice. Otherwise nothing is restarted.
            if(restarter != null && restartNow != null)
            {
                if(restartNow)
                {
                    try
                    {
                        support.doRestart(restarter, null);
                    }
                    catch (OperationException ex)
                    {
                        Exceptions.printStackTrace(ex);
                    }
                }
                else
                {
                    support.doRestartLater(restarter);
                }
            }
        }
        else
        {
            if(support != null)
            {
                try
                {
                    // A failed cancel is ignored; the wizard has already closed.
                    support.doCancel();
                }
                catch (OperationException ex)
                {
                }
            }
        }
    }

    /**
     * Does nothing. It is called between update steps, so anything added here runs at each of
     * them.
     */
    public static void debugSleep()
    {
    }

}
