package com.dalnono.elnero.welcome.update;

import com.dalnono.elnero.welcome.update.wizard.UpdateWizard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import org.netbeans.api.autoupdate.UpdateElement;
import org.openide.WizardDescriptor;
import org.openide.awt.Notification;
import org.openide.awt.NotificationDisplayer;
import org.openide.util.ImageUtilities;

public class UpdateNotification
{
    /**
     * The balloon currently shown, kept so clear() can dismiss it; null when none is shown.
     */
    private static Notification _notification;
    
    public static synchronized void showNotification(final Collection<UpdateElement> updateElements)
    {
        ActionListener listener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                runUpdateWizard(updateElements);
                // Reached only once the wizard call has returned, so the clicked balloon is
                // forgotten after the update run.
                _notification = null;
            }
        };
        
        // Replaces the stored reference without clearing an earlier balloon, so clear() only
        // removes the latest one.
        _notification = NotificationDisplayer.getDefault().notify(
                updateElements.size() + " Update(s) Available",
                ImageUtilities.loadImageIcon("com/dalnono/elnero/welcome/resources/Update.png", true),
                "Click here to update Elnero",
                listener);
    }
    
    public static synchronized void clear()
    {
        if(_notification != null)
        {
            _notification.clear();
            _notification = null;
        }
    }
    
    private static void runUpdateWizard(Collection<UpdateElement> updateElements)
    {
        WizardDescriptor wd = UpdateWizard.create(updateElements);
        UpdateUtils.runWizard(wd);
    }
}
