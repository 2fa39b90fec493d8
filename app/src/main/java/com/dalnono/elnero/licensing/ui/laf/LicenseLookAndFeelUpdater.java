/*
 * Keeps the application's look in step with the current license mode. init registers a listener on
 * the license manager and runs one update at once. Each update moves onto the Swing event thread,
 * sets the title-bar color default and a system property from the mode, and retitles the main
 * window. It then revalidates and repaints every open window so the new defaults show.
 */
package com.dalnono.elnero.licensing.ui.laf;

import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.licensing.ui.LicenseModeColor;
import com.dalnono.elnero.util.Version;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Window;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;

import org.openide.windows.WindowManager;

public class LicenseLookAndFeelUpdater {
    private static final Logger LOG = Logger.getLogger(LicenseLookAndFeelUpdater.class.getName());
    private static final String TITLE_BAR_COLOR = "title-bar-color";

    public static void init() {
        LicenseManager.getDefault().addChangeListener(LicenseLookAndFeelUpdater::updateLookAndFeel);
        // Passing null works because the event argument is never read; this first call applies the
        // current mode before any change fires.
        updateLookAndFeel(null);
    }

    private static void updateLookAndFeel(ChangeEvent evt) {
        SwingUtilities.invokeLater(() -> {
            LicenseManager licenseManager = LicenseManager.getDefault();
            // The false flag matches what LicenseManagerPanel passes when it is not refreshing
            // from the server.
            LicenseMode licenseMode = licenseManager.getLicenseMode(false);
            LOG.log(Level.FINE, "License - Updating Look & Feel ({0})", licenseMode.describe());

            updateTitleBar(licenseMode);

            for (Window window : Frame.getWindows()) {
                window.invalidate();
                window.validate();
                window.repaint();
            }
        });
    }

    public static void updateTitleBar(LicenseMode licenseMode) {
        Color titleBarColor = LicenseModeColor.get(licenseMode);
        UIDefaults defaults = UIManager.getLookAndFeelDefaults();
        // replace only changes an entry whose key is already present, so a look and feel without
        // title-bar-color is left as it is.
        defaults.replace(TITLE_BAR_COLOR, titleBarColor);
        System.setProperty("elnero.titlebar.isElneroIdPlan", licenseMode.isElneroIdMode() ? "true" : "false");
        // The cast assumes the platform's main window is a JFrame.
        JFrame mainWindow = (JFrame) WindowManager.getDefault().getMainWindow();
        if (mainWindow != null) {
            mainWindow.setTitle(Version.getCurrent().toString(true, false, true));
        }
    }
}
