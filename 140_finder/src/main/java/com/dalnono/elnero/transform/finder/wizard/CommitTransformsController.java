/*
 * Wizard step that applies the chosen listings. doProcessing reads the "transformListings"
 * property, has TransformUpdater install the listings while progress is shown, and returns them.
 * The pass hook fills an UpdateResultPanel with server, transform and entity totals, and the fail
 * hook fills a FailurePanel with the error message. Going back from this step is disabled.
 */
package com.dalnono.elnero.transform.finder.wizard;

import com.dalnono.elnero.transform.discovery.DiscoveryException;
import com.dalnono.elnero.transform.discovery.TransformServerListing;
import com.dalnono.elnero.transform.discovery.TransformUpdater;
import com.dalnono.elnero.util.ui.dialog.PassFailProgressController;
import com.dalnono.elnero.util.ui.dialog.WizardNavigationSupport;

import java.io.IOException;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.WizardDescriptor;

class CommitTransformsController extends PassFailProgressController<TransformServerListing[], UpdateResultPanel, FailurePanel> implements WizardNavigationSupport
{
    @Override
    protected TransformServerListing[] doProcessing(WizardDescriptor wizard, ProgressHandle handle) throws DiscoveryException
    {
        // An earlier step is expected to have stored the chosen listings under this key.
        TransformServerListing[] listings = (TransformServerListing[])wizard.getProperty("transformListings");
        handle.progress("Updating transforms and entities...");
        try
        {
            TransformUpdater.getDefault().update(listings);
        }
        catch(IOException ex)
        {
            // The IOException is wrapped so that doProcessing only has to declare
            // DiscoveryException.
            throw new DiscoveryException(ex);
        }
        return listings;
    }

    @Override
    protected UpdateResultPanel createPassComponent()
    {
        return new UpdateResultPanel();
    }

    @Override
    protected FailurePanel createFailComponent()
    {
        return new FailurePanel();
    }

    @Override
    protected void pass(WizardDescriptor wizard, UpdateResultPanel component, TransformServerListing[] data)
    {
        // Totals are summed over every listing. For example, two servers with 3 and 4 transforms
        // and 1 and 2 entities give 2 servers, 7 transforms and 3 entities.
        int numTransforms = 0;
        int numEntities = 0;
        for(TransformServerListing listing : data)
        {
            numEntities += listing.getEntities().size();
            numTransforms += listing.getTransforms().size();
        }
        component.setServerCount(data.length);
        component.setTransformCount(numTransforms);
        component.setEntityCount(numEntities);
    }

    @Override
    protected void fail(FailurePanel component, Exception ex)
    {
        // A null exception sets a null error, which avoids calling getMessage on null.
        if(ex == null)
            component.setError(null);
        else
            component.setError(ex.getMessage());
    }

    @Override
    public boolean canBack()
    {
        // Returning false stops the user from stepping back to earlier pages once the update has
        // run.
        return false;
    }
    
}
