package com.dalnono.elnero.welcome.update.wizard;

import com.dalnono.elnero.util.ui.dialog.PassFailProgressController;
import com.dalnono.elnero.util.ui.dialog.WizardNavigationSupport;
import com.dalnono.elnero.welcome.update.UpdateUtils;

import java.awt.Image;
import java.util.Collection;
import java.util.logging.Logger;

import javax.swing.event.ChangeListener;

import org.netbeans.api.autoupdate.UpdateElement;
import org.netbeans.api.autoupdate.UpdateUnitProviderFactory;
import org.netbeans.api.progress.ProgressHandle;
import org.openide.WizardDescriptor;
import org.openide.util.ChangeSupport;
import org.openide.util.ImageUtilities;

/**
 * Wizard step that refreshes the update providers and looks for updates. It shows the info panel
 * when some are found and the failure control otherwise, which also covers the no-updates case.
 */
public class UpdateDetectController extends PassFailProgressController<Collection<UpdateElement>, UpdateInfoControl, DetectFailedControl> implements WizardNavigationSupport
{
    private final static Logger LOG = Logger.getLogger(UpdateDetectController.class.getName());
    
    private final ChangeSupport _navigationSupport = new ChangeSupport(this);
    
    public UpdateDetectController()
    {
        setName("Detect updates");
        setDescription("Updates to Elnero have been found. Keeping Elnero updated ensures that you have access to the latest features and bug fixes.");
        // Derives the large icon path from the small one: Update.png becomes Update48.png.
        final Image image = ImageUtilities.loadImage("com/dalnono/elnero/welcome/resources/Update.png".replace(".png", "48.png"));
        setImage(image);
    }

    @Override
    protected UpdateInfoControl createPassComponent()
    {
        return new UpdateInfoControl();
    }

    @Override
    protected DetectFailedControl createFailComponent()
    {
        return new DetectFailedControl();
    }

    /**
     * Publishes the found elements and the found flag in the descriptor, then fills in the count
     * and total size.
     */
    @Override
    protected void pass(WizardDescriptor descriptor, UpdateInfoControl component, Collection<UpdateElement> updateElements)
    {
        descriptor.putProperty(UpdateWizardConstants.PROP_UPDATE_ELEMENTS, updateElements);
        descriptor.putProperty(UpdateWizardConstants.PROP_UPDATES_FOUND, Boolean.TRUE);
        
        component.setUpdateCount(updateElements.size());
        component.setDownloadSize(UpdateUtils.getDownloadSize(updateElements));
    }

    
    @Override
    protected void fail(DetectFailedControl component, Exception ex)
    {
        // The flag is cleared for both kinds of failure, no updates and real errors.
        getDescriptor().putProperty(UpdateWizardConstants.PROP_UPDATES_FOUND, Boolean.FALSE);
        
        // An empty result arrives as this exception, so it gets the no-updates panel instead of an
        // error text.
        boolean noUpdates = ex instanceof NoUpdatesException;
        component.setNoUpdates(noUpdates);
        // setError writes to the error panel that setNoUpdates(false) has just created.
        if(!noUpdates)
        {
            component.setError(ex.getMessage());
        }
    }

    @Override
    protected Collection<UpdateElement> doProcessing(WizardDescriptor descriptor, ProgressHandle handle) throws Exception
    {
        Collection<UpdateElement> updateElements = null;
        
        try
        {
            UpdateUtils.debugSleep();

            // let's check plugin update units and their update elements
            UpdateUnitProviderFactory.getDefault().refreshProviders(handle, true);
            updateElements = UpdateUtils.getAvailableUpdates();
            if (updateElements.isEmpty())
            {
                // An empty result is treated as a failure so the no-updates panel is shown.
                throw new NoUpdatesException();
            }

            UpdateUtils.debugSleep();
            
            return updateElements;
        }
        catch(Exception ex)
        {
            String msg = ex.getMessage();
            // Errors whose message mentions updates.xml are logged and reported as no updates.
            // NoUpdatesException from above is also caught here and rethrown unchanged, since its
            // message does not match.
            if(msg != null && msg.contains("updates.xml"))
            {
                LOG.warning(msg);
                throw new NoUpdatesException();
            }
            else
            {
                throw ex;
            }
        }
        
    }
    
    /**
     * Marks that there is nothing to update, as opposed to an error.
     */
    private static class NoUpdatesException extends Exception
    {
        public NoUpdatesException()
        {
            super("No updates were found.");
        }

        /**
         * Prints only the message, so reporting this exception shows no stack trace.
         */
        @Override
        public void printStackTrace()
        {
            System.err.println(getMessage());
        }
    }

    protected String getFailureMessage()
    {
        return null;
    }

    /**
     * Also forwards navigation changes to listeners registered through WizardNavigationSupport.
     */
    @Override
    protected void fireNavigationChanged()
    {
        super.fireNavigationChanged();
        _navigationSupport.fireChange();
    }

    public void addNavigationListener(ChangeListener listener)
    {
        _navigationSupport.addChangeListener(listener);
    }

    public void removeNavigationListener(ChangeListener listener)
    {
        _navigationSupport.removeChangeListener(listener);
    }
}
