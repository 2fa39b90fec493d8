package com.dalnono.elnero.welcome.update.wizard;

import com.dalnono.elnero.util.NormalException;
import com.dalnono.elnero.util.ui.dialog.PassFailProgressController;
import com.dalnono.elnero.util.ui.dialog.ProgressComponent;
import com.dalnono.elnero.util.ui.dialog.ProgressControl;
import com.dalnono.elnero.util.ui.dialog.WizardNavigationSupport;
import com.dalnono.elnero.welcome.update.UpdateUtils;

import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Collection;

import org.netbeans.api.autoupdate.InstallSupport;
import org.netbeans.api.autoupdate.OperationContainer;
import org.netbeans.api.autoupdate.OperationException;
import org.netbeans.api.autoupdate.OperationSupport;
import org.netbeans.api.autoupdate.UpdateElement;
import org.netbeans.api.progress.ProgressHandle;
import org.netbeans.api.progress.ProgressHandleFactory;
import org.openide.WizardDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;

/**
 * Install step: downloads, validates, checks certificates, then installs the elements in
 * PROP_UPDATE_ELEMENTS. It hands the install support and restarter on to UpdateUtils.runWizard.
 */
public class UpdateInstallController extends PassFailProgressController<Object, InstallSuccessPanel, ProgressFailedPanel>
        implements WizardNavigationSupport
{
    private ProgressControl _progressControl;
    private InstallSupport _support;
    private OperationSupport.Restarter _restarter;
    
    public UpdateInstallController()
    {
        setName("Install updates");
        setDescription("A summary of the progress to update Elnero is shown below.");
    }

    protected ProgressComponent createProgressComponent()
    {
        // Kept so doProcessing can swap in a new progress bar for each stage.
        _progressControl = new ProgressControl();
        return _progressControl;
    }

    @Override
    protected InstallSuccessPanel createPassComponent()
    {
        return new InstallSuccessPanel();
    }


    @Override
    protected ProgressFailedPanel createFailComponent()
    {
        return new ProgressFailedPanel();
    }

    /**
     * Stores the support and restarter so UpdateUtils.runWizard can restart once the wizard
     * closes.
     */
    @Override
    protected void pass(WizardDescriptor descriptor, InstallSuccessPanel component, Object result)
    {
        descriptor.putProperty(UpdateWizardConstants.PROP_INSTALL_SUPPORT, _support);
        descriptor.putProperty(UpdateWizardConstants.PROP_RESTARTER, _restarter);
    }

    @Override
    protected void fail(ProgressFailedPanel component, Exception ex)
    {
        try
        {
            component.setHeader("An error occurred during installation!");
            component.setError(ex.getMessage());

            // Cancels the pending install and drops the reference, so a failed run leaves nothing
            // to restart.
            if(_support != null)
            {
                _support.doCancel();
                _support = null;
            }
            
            NormalException.logStackTrace(ex);
        }
        catch(OperationException e)
        {
            Exceptions.printStackTrace(e);
        }
    }

    /**
     * Returns the restarter. If download or validation yields null, it ends with "Updates were
     * cancelled." instead.
     */
    @Override
    protected OperationSupport.Restarter doProcessing(WizardDescriptor descriptor, ProgressHandle handle) throws Exception
    {
        UpdateUtils.debugSleep();
        
        Collection<UpdateElement> updateElements = (Collection<UpdateElement>) descriptor.getProperty(UpdateWizardConstants.PROP_UPDATE_ELEMENTS);

        // collect the update candidates
        OperationContainer<InstallSupport> ops = getContainerForUpdate(updateElements);

        // Kept in a field so fail() can cancel a partly done install.
        _support = ops.getSupport();

        UpdateUtils.debugSleep();
        
        // download the update
        handle = ProgressHandleFactory.createHandle("Downloading...");
        // Each stage gets its own handle and bar; the handle passed in is replaced.
        _progressControl.setProgressComponent(createProgressBar(handle, false));
        InstallSupport.Validator validator = _support.doDownload(handle, true, true);
        if (validator != null)
        {
            UpdateUtils.debugSleep();
            
            // validate downloaded nbms
            handle = ProgressHandleFactory.createHandle("Validating...");
            _progressControl.setProgressComponent(createProgressBar(handle, false));
            InstallSupport.Installer installer = _support.doValidate(validator, handle);
            if (installer != null)
            {
                UpdateUtils.debugSleep();
                
                // perform certificate check on candidates, including pulled-in required elements
                Collection<UpdateElement> toCheck = new ArrayList<UpdateElement>();
                for (OperationContainer.OperationInfo<InstallSupport> info : ops.listAll())
                {
                    toCheck.add(info.getUpdateElement());
                }
                doCheckCertificate(toCheck, _support, installer);

                UpdateUtils.debugSleep();
                
                // install update
                handle = ProgressHandleFactory.createHandle("Installing...");
                _progressControl.setProgressComponent(createProgressBar(handle, false));
                _restarter = _support.doInstall(installer, handle);

                UpdateUtils.debugSleep();
                
                return _restarter;
            }
        }

        // Reached when download or validation returned null.
        throw new OperationException(OperationException.ERROR_TYPE.INSTALL, "Updates were cancelled.");
    }

    /**
     * Builds the update container. Elements the container refuses are skipped, and the required
     * elements of each added one are pulled in too.
     */
    public OperationContainer<InstallSupport> getContainerForUpdate(Collection<UpdateElement> updateElements)
    {
        OperationContainer container = OperationContainer.createForUpdate();
        for (UpdateElement element : updateElements)
        {
            if (container.canBeAdded(element.getUpdateUnit(), element))
            {
                OperationContainer.OperationInfo operationInfo = container.add(element);
                if (operationInfo == null)
                {
                    // A null info has no required elements to add.
                    continue;
                }
                container.add(operationInfo.getRequiredElements());
            }
        }
        return container;
    }

// certificate checking
    private void doCheckCertificate(Collection<UpdateElement> updateElements, InstallSupport support, InstallSupport.Installer installer) throws Exception
    {
        // Every element passed in must carry the distribution certificate; a single miss aborts
        // all updates.
        Certificate elneroCert = getElneroCertificate();
        
        for (UpdateElement updateElement : updateElements)
        {
            if (!isTrusted(support, installer, updateElement, elneroCert))
            {
                // something is really wrong
                String msg = "The following update is not trusted: " + updateElement.getDisplayName();
                msg += "\nNo updates will be installed";
                throw new OperationException(OperationException.ERROR_TYPE.INSTALLER, msg);
            }
        }
    }

    /**
     * Parses the X.509 certificate stored in the config file
     * Elnero/AutoUpdateCertificates/distributionCert. It fails with an exception if the file is
     * absent or cannot be parsed.
     */
    private Certificate getElneroCertificate() throws Exception
    {
        FileObject fo = FileUtil.getConfigFile("Elnero/AutoUpdateCertificates/distributionCert"); // NOI18N
        InputStream is = fo.getInputStream();
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        Certificate elneroCert = cf.generateCertificate(is);

        return elneroCert;
    }

    /**
     * An element counts as trusted only when one of its certificates is the distribution
     * certificate. The platform hands the element's certificates on as their joined texts; no
     * certificates (null) means not trusted.
     */
    private boolean isTrusted(InstallSupport support, InstallSupport.Installer installer, UpdateElement updateElement, Certificate elneroCert)
    {
        String certs = support.getCertificate(installer, updateElement);
        return certs != null && certs.contains(elneroCert.toString());
    }

    @Override
    protected void storeSettings(WizardDescriptor settings)
    {
        super.storeSettings(settings);

        // Records the restart choice for UpdateUtils.runWizard.
        settings.putProperty(UpdateWizardConstants.PROP_RESTART_NOW, successComponent().isRestartNow());
    }

    /**
     * Going back is never offered from this step.
     */
    public boolean canBack()
    {
        return false;
    }

    protected String getFailureMessage()
    {
        return null;
    }
}
