/*
 * Runs license-related startup work when the module is restored. It reads the license mode once,
 * initializes look-and-feel, monitor and entity helpers, logs the mode and version, and publishes
 * the build number as a system property. Two chained one-shot listeners wait for the main window
 * and then for its first title change before refreshing the title bar. Later work goes through
 * UIRunQueue: product selection when the mode's D() is true, the first-run wizard check, and a
 * EULA check that may download a newer EULA on a daemon thread before queueing display of an
 * unaccepted one.
 */
package com.dalnono.elnero.licensing.ui;

import com.dalnono.elnero.licensing.C;
import com.dalnono.elnero.licensing.EulaDisplayer;
import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.mode.A;
import com.dalnono.elnero.licensing.serialize.I;
import com.dalnono.elnero.licensing.serialize.J;
import com.dalnono.elnero.licensing.ui.eula.EulaDownloader;
import com.dalnono.elnero.licensing.ui.laf.LicenseLookAndFeelUpdater;
import com.dalnono.elnero.licensing.ui.monitor.B;
import com.dalnono.elnero.licensing.ui.product.ProductSelectionAction;
import com.dalnono.elnero.licensing.ui.wizard.FirstRunWizard;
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

    @Override
    public void restored() {
        // The mode read here drives both the log line and the product-selection decision below;
        // the title-bar update re-reads it later.
        A licenseMode = LicenseManager.A().A(false);
        LicenseLookAndFeelUpdater.init();
        com.dalnono.elnero.licensing.ui.monitor.A.H();
        B.I();
        CaseFileEntitiesManager.init();

        LOG.log(Level.INFO, "License mode: {0}", licenseMode);
        
        Version version = Version.getCurrent();
        // The property uses toString(false, false, true) while the log line passes true for all
        // three flags, so the two may show the version in different forms.
        System.setProperty("netbeans.buildnumber", version.toString(false, false, true));
        Logger.getLogger(com.dalnono.elnero.util.Installer.class.getName()).log(Level.INFO, "Version: {0}", version.toString(true, true, true));
        
        // Listens to WindowManager until getMainWindow returns a frame, then removes itself so the
        // title listener is attached only once; events that arrive while the main window is still
        // null do nothing.
        PropertyChangeListener frameListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                final JFrame frame = (JFrame) WindowManager.getDefault().getMainWindow();
                if(frame != null){
                    WindowManager.getDefault().removePropertyChangeListener(this);
                    
                    PropertyChangeListener titleListener = new PropertyChangeListener() {
                        @Override
                        public void propertyChange(PropertyChangeEvent evt) {
                            // Removing itself first makes this a one-shot reaction to the first
                            // title change; invokeLater defers the update until this notification
                            // has returned, and the license mode is read again at that point.
                            frame.removePropertyChangeListener("title", this);
                            
                            SwingUtilities.invokeLater(() -> {
                                A licenseMode1 = LicenseManager.A().A(false); 
                                LicenseLookAndFeelUpdater.updateTitleBar(licenseMode1);
                            });
                        }
                    };
                    frame.addPropertyChangeListener("title", titleListener);
                }
            }
        };
        WindowManager.getDefault().addPropertyChangeListener(frameListener);
        
        // The product-selection action is invoked directly with a synthetic ActionEvent that has
        // this installer as source and "startup" as its command.
        if (licenseMode.D()) {
            UIRunQueue.instance().queue(5, () -> {
                ProductSelectionAction action = (ProductSelectionAction) SystemAction.get(ProductSelectionAction.class);
                action.actionPerformed(new ActionEvent(Installer.this, 0, "startup"));
            });
        }
        
        UIRunQueue.instance().queue(150, () -> {
            FirstRunWizard.checkShow();
        });

        UIRunQueue.instance().queue(25000, this::checkEulaAccepted);
    }



    /**
     * Downloads a EULA only when the mode's Q() is true, or when the capability validity is
     * non-null and its J().B() is true; otherwise it only checks the EULA already saved through J.
     */
    private void checkEulaAccepted() {
        A licMode = LicenseManager.A().A(false);
        C capabilityValidity = licMode.J();
        if (licMode.Q() || (capabilityValidity != null && capabilityValidity.J().B())) {
            // A named daemon thread keeps the download off the UI thread and does not keep the JVM
            // running at exit.
            Thread thread = new Thread(() -> {
                EulaDownloader downloader = new EulaDownloader();
                // An empty download result ends the check here; the saved EULA is then not
                // consulted at all.
                downloader.downloadLatest().ifPresent(eula -> {
                    Optional<I> savedEulaOpt = J.A();
                    // The download replaces the saved EULA when none is saved, when their B()
                    // values differ, or when the saved one's C() is false; A(false) is applied
                    // first, and saving plus display are queued back through UIRunQueue.
                    if (!savedEulaOpt.isPresent() || !eula.B().equals(savedEulaOpt.get().B()) || !savedEulaOpt.get().C()) {
                        eula.A(false);
                        UIRunQueue.instance().queue(35000, () -> {
                            J.A(eula); 
                            checkSavedEulaAccepted();
                        });
                    }
                });
            });
            thread.setName("EULA Download");
            thread.setDaemon(true);
            thread.start();
        } else {
            checkSavedEulaAccepted();
        }
    }

    /**
     * Shows the saved EULA through EulaDisplayer only when one exists and its C() is false; when
     * none is saved nothing happens.
     */
    private void checkSavedEulaAccepted() {
        Optional<I> eulaOpt = J.A();
        eulaOpt.ifPresent(eula -> {
            if (!eula.C()) {
                EulaDisplayer.getDefault().show(eula);
            }
        });
    }
}
