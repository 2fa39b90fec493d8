/*
 * Runs at module startup. restored reads the license mode once, starts the look-and-feel updater,
 * the monitors and the CaseFile entities manager, and logs the mode and version. A window-manager
 * listener waits for the main frame and then for its first title change, and then recolours the
 * title bar. Unknown mode queues product selection, and legacy CE queues a migration. The
 * first-run wizard and the EULA check are queued last. The EULA check may download on a daemon
 * thread and reports through a UIRunQueue async task named by CHECK_EULA_ACCEPTED_TASK.
 */
package com.dalnono.elnero.licensing.ui;

import com.elnero.cloud.CloudAuth;
import com.dalnono.elnero.licensing.CapabilityValidity;
import com.dalnono.elnero.licensing.EulaDisplayer;
import com.dalnono.elnero.licensing.LicenseErrorDisplayer;
import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.licensing.serialize.EulaAgreement;
import com.dalnono.elnero.licensing.serialize.EulaStorage;
import com.dalnono.elnero.licensing.ui.eula.EulaDownloader;
import com.dalnono.elnero.licensing.ui.laf.LicenseLookAndFeelUpdater;
import com.dalnono.elnero.licensing.ui.monitor.CapabilityMonitor;
import com.dalnono.elnero.licensing.ui.monitor.ContinuousUseMonitor;
import com.dalnono.elnero.licensing.ui.monitor.LicenseExpiredMonitor;
import com.dalnono.elnero.licensing.ui.monitor.SessionExpiredMonitor;
import com.dalnono.elnero.licensing.ui.product.ProductSelectionAction;
import com.dalnono.elnero.licensing.ui.wizard.FirstRunWizard;
import com.dalnono.elnero.util.NormalException;
import com.dalnono.elnero.util.Version;
import com.dalnono.elnero.util.ui.dialog.UIRunQueue;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.openide.modules.ModuleInstall;
import org.openide.util.actions.SystemAction;
import org.openide.windows.WindowManager;

public class Installer extends ModuleInstall {
    
    private static final Logger LOG = Logger.getLogger(Installer.class.getName());

    /**
     * The same name registers the async task and later marks it completed, so both calls must use
     * this constant.
     */
    public static final String CHECK_EULA_ACCEPTED_TASK = "CheckEulaAccepted";

    @Override
    public void restored() {
        LicenseManager licenseManager = LicenseManager.getInstance();
        // This snapshot is used throughout restored, including the legacy CE migration, even if
        // the mode changes before queued steps run.
        final LicenseMode licenseMode = licenseManager.getLicenseMode(false);
        
        LicenseLookAndFeelUpdater.init();
        LicenseExpiredMonitor.start();
        CapabilityMonitor.startMonitor();
        ContinuousUseMonitor.startMonitor();
        SessionExpiredMonitor.startMonitor();
        CaseFileEntitiesManager.init();
        LOG.log(Level.INFO, "License mode: {0}", licenseMode.describe());

        Version version = Version.getCurrent();
        System.setProperty("netbeans.buildnumber", version.toString(false, false, true));
        // Logged under the util Installer's logger rather than LOG.
        Logger.getLogger(com.dalnono.elnero.util.Installer.class.getName()).log(Level.INFO, "Version: {0}", version.toString(true, true, true));

        // The main window can still be null when early window-manager events fire. The listener
        // keeps waiting until a property change finds it.
        PropertyChangeListener frameListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                final JFrame frame = (JFrame) WindowManager.getDefault().getMainWindow();
                PropertyChangeListener l = this;
                if (frame != null) {
                    // The listener removes itself once the frame exists, so the title listener is
                    // attached only once.
                    WindowManager.getDefault().removePropertyChangeListener(l);
                    PropertyChangeListener titleListener = new PropertyChangeListener() {
                        @Override
                        public void propertyChange(PropertyChangeEvent evt) {
                            // A one-shot listener: it removes itself on the first title change.
                            // invokeLater defers the recolouring until the current title event has
                            // been handled.
                            frame.removePropertyChangeListener("title", this);
                            SwingUtilities.invokeLater(() -> {
                                // The mode is read again here instead of using the startup
                                // snapshot, because it may have changed by the time the title
                                // changes.
                                LicenseMode currentLicenseMode = LicenseManager.getInstance().getLicenseMode(false);
                                LicenseLookAndFeelUpdater.updateTitleBar(currentLicenseMode);
                            });
                        }
                    };
                    frame.addPropertyChangeListener("title", titleListener);
                }
            }
        };

        WindowManager.getDefault().addPropertyChangeListener(frameListener);
        
        // Unknown and legacy CE are the only modes that queue extra startup work here. Every other
        // mode goes straight to the wizard and EULA steps.
        if(licenseMode.isUnknown()){
            UIRunQueue.instance().queue(5, "Startup - Product Selection", () -> {
                ProductSelectionAction action = SystemAction.get(ProductSelectionAction.class);
                action.actionPerformed(new ActionEvent(this, 0, "startup"));
            });
        } else if(licenseMode.isLegacyCe()){
            // Legacy CE logs out of the cloud and deactivates every license type, then re-applies
            // the startup mode so the switch to unified ElneroID happens.
            UIRunQueue.instance().queue(5, "Startup - CE -> Unified ElneroID", () -> {
                                // A failed cloud reset is only logged, and the license flags are
                                // still cleared and re-applied.
                                try {
                                    CloudAuth.getDefault().reset();
                                } catch(Exception ex) {
                                    NormalException.logStackTrace(ex);
                                }

                                licenseManager.setUnlicensed(false);
                                licenseManager.setLicensed(false);
                                licenseManager.setGatewayElneroId(false);
                                licenseManager.setFreeOnline(false);
                                licenseManager.setLicenseMode(licenseMode);
                            });
        }

        UIRunQueue.instance().queue(150, "First Run Wizard", () -> {
            FirstRunWizard.checkShow();
        });

        // The EULA check reads the license mode again when it runs, not the snapshot taken in
        // restored.
        UIRunQueue.instance().queue(25000, "Eula Accepted Check", this::checkEulaAccepted);

    }

    /**
     * Has two paths. A valid capability or free offline mode downloads the latest EULA and
     * compares it with the saved one. Any other mode only re-shows a saved EULA that was not
     * accepted, unless the mode is unknown or a license error dialog is showing.
     */
    private void checkEulaAccepted() {
        LicenseMode licMode = LicenseManager.getInstance().getLicenseMode(false);

        CapabilityValidity capabilityValidity = licMode.getCapabilityValidity();

        // ElneroID validity replaces the classic validity only in ElneroID mode.
        if(licMode.isElneroIdMode()) {
            capabilityValidity = licMode.getElneroIdCapabilityValidity();
        }

        // Null validity falls to the else branch. For example, ElneroID mode whose validity is not
        // valid does not download.
        if (licMode.isFreeOfflineMode() || (capabilityValidity != null && capabilityValidity.isValid())) {
            // The task is registered before the thread starts, so UIRunQueue sees it as pending
            // before any completion call can happen.
            UIRunQueue.instance().registerAsyncTask(CHECK_EULA_ACCEPTED_TASK);
            Thread thread = new Thread(() -> {
                EulaDownloader downloader = new EulaDownloader();
                downloader.downloadLatest().ifPresent(eula -> {

                    Optional<EulaAgreement> savedEulaOpt = EulaStorage.loadEula();
                    // Completion is immediate only when the saved EULA has the downloaded version
                    // and was accepted. A saved accepted version 3 with a downloaded version 4
                    // requires acceptance again.
                    if(savedEulaOpt.isPresent() && eula.getVersion().equals(savedEulaOpt.get().getVersion()) && savedEulaOpt.get().isAccepted()) {
                        UIRunQueue.instance().setAsyncTaskCompleted(CHECK_EULA_ACCEPTED_TASK);
                    } else {
                        // The new EULA is marked unaccepted before it is saved, so
                        // checkSavedEulaAccepted then finds it unaccepted and shows it.
                        eula.setAccepted(false);

                        UIRunQueue.instance().queue(35000, "Eula Accepted Save", () -> {

                            EulaStorage.saveEula(eula);

                            // The save comes first so the reload sees the new text. Completion is
                            // signalled only after checkSavedEulaAccepted returns.
                            checkSavedEulaAccepted();
                            UIRunQueue.instance().setAsyncTaskCompleted(CHECK_EULA_ACCEPTED_TASK);

                        });
                    }
                });
            });
            thread.setName("EULA Download");
            // A daemon thread, so a slow download does not keep the JVM alive on exit.
            thread.setDaemon(true);
            thread.start();
        } else {
            boolean unknown = licMode.isUnknown();
            // Skipped for unknown mode and while the license error dialog is showing.
            if (!unknown && !LicenseErrorDisplayer.getDefault().isShowing()) {
                checkSavedEulaAccepted();
            }
        }
    }

    /**
     * Shows a dialog only if a saved EULA exists and is not accepted. With nothing saved, nothing
     * happens.
     */
    private void checkSavedEulaAccepted() {
        Optional<EulaAgreement> eulaOpt = EulaStorage.loadEula();
        eulaOpt.ifPresent(eula -> {
            if (!eula.isAccepted()) {
                EulaDisplayer.getDefault().show(eula);
            }
        });
    }
    
}
