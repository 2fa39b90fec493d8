/*
 * Fills the License Manager dialog with a view that follows the current license state. When added
 * to a window it subscribes to license changes and to CapabilityMonitor polling, and each event
 * rebuilds the content. While polling it shows a busy spinner with a Cancel button; otherwise it
 * shows a mode-specific panel chosen on a background thread. The chosen center panel is kept so
 * the controller can read the user's action flags after the dialog closes. A refresh button under
 * licensed and Elnero ID views reloads the mode with an online check and shows a small spinner
 * meanwhile.
 */
package com.dalnono.elnero.licensing.ui.manager;

import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.licensing.ui.monitor.CapabilityMonitor;
import com.dalnono.elnero.licensing.ui.monitor.PollListener;
import com.dalnono.elnero.util.SlownessDetector;
import com.dalnono.elnero.util.ui.BusySpinnerPanel;
import com.dalnono.elnero.util.ui.laf.ElneroLAF;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeListener;

public class LicenseManagerPanel extends JPanel {
    /**
     * An instance field despite the upper-case name; it supplies the named colors used for
     * backgrounds and the title.
     */
    private final UIDefaults LAF = ElneroLAF.getLookAndFeelDefaults();
    private final JButton changeButton;
    private final JButton closeButton;
    private ChangeListener licenseListener;
    private PollListener pollListener;

    private JPanel centerPanel;

    private static final String REFRESH_BUTTON = "refreshButton";
    private static final String REFRESH_SPINNER = "refreshSpinner";
    /**
     * The card layout swaps refreshPanel between the refresh button and a spinner of the same
     * size, under the two keys above. Because removeAll drops the container, refreshPanelContainer
     * is added back to the south area each time a licensed or Elnero ID view is built.
     */
    private final CardLayout cardLayout = new CardLayout();
    private final JPanel refreshPanelContainer = new JPanel(new FlowLayout());
    private final JPanel refreshPanel = new JPanel(cardLayout);
    private final JButton refreshButton = new JButton("Refresh license info from server");

    public LicenseManagerPanel(JButton changeButton, JButton closeButton) {
        this.changeButton = changeButton;
        this.closeButton = closeButton;

        initComponents();
        setBackground(LAF.getColor("3-main-dark-color"));
        setBorder(new EmptyBorder(10, 10, 10, 10));
        // Replaces the border and layout that initComponents just set, so these values are the
        // ones used.
        setLayout(new BorderLayout());

        refreshButton.addActionListener(ignored -> refreshClicked());
        refreshPanel.setBorder(new EmptyBorder(3, 3, 3, 3));
        refreshPanel.add(refreshButton, REFRESH_BUTTON);

        refreshPanelContainer.setBorder(new EmptyBorder(0, 0, 0, 0));
        refreshPanelContainer.add(refreshPanel);

        BusySpinnerPanel spinner = new BusySpinnerPanel(15);
        // Giving the spinner the button's size keeps the dialog from changing size when the cards
        // swap.
        spinner.setPreferredSize(refreshButton.getPreferredSize());
        spinner.setBackground(refreshPanelContainer.getBackground());
        refreshPanel.add(spinner, REFRESH_SPINNER);
    }

    /**
     * The four is-methods read the center panel built last. Each returns false when that panel is
     * of another kind or none has been built yet.
     */
    public boolean isChangeKey() {
        if (centerPanel instanceof LicensedPanel) {
            LicensedPanel licensedPanel = (LicensedPanel) centerPanel;
            return licensedPanel.isChangeKey();
        }
        return false;
    }

    public boolean isLogIn() {
        if (centerPanel instanceof ElneroIdPanel) {
            ElneroIdPanel elneroIdPanel = (ElneroIdPanel) centerPanel;
            return elneroIdPanel.isLogIn();
        }
        return false;
    }

    public boolean isLogInAndActivate() {
        if (centerPanel instanceof ElneroIdPanel) {
            ElneroIdPanel elneroIdPanel = (ElneroIdPanel) centerPanel;
            return elneroIdPanel.isLogInAndActivate();
        }
        return false;
    }

    public boolean isSwitchOrg() {
        if (centerPanel instanceof ElneroIdPanel) {
            ElneroIdPanel elneroIdPanel = (ElneroIdPanel) centerPanel;
            return elneroIdPanel.isSwitchOrg();
        }
        return false;
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Listeners exist only while the panel is displayable and are removed in removeNotify, so
        // a closed dialog gets no more events. The update call draws the first content.
        licenseListener = ignored -> update();
        LicenseManager.getDefault().addChangeListener(licenseListener);

        pollListener = new LicensePollListener();
        CapabilityMonitor.addPollListener(pollListener);

        update();
    }

    @Override
    public void removeNotify() {
        CapabilityMonitor.removePollListener(pollListener);
        pollListener = null;

        LicenseManager.getDefault().removeChangeListener(licenseListener);
        licenseListener = null;

        super.removeNotify();
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        // Enforces a minimum of 600 by 200 pixels; e.g. a natural size of 450 by 320 becomes 600
        // by 320.
        return new Dimension(Math.max(size.width, 600), Math.max(size.height, 200));
    }

    private void update() {
        if (CapabilityMonitor.isPolling()) {
            showPolling();
        } else {
            showLicense(false);
        }
    }

    private void showPolling() {
        removeAll();

        Color orange = LAF.getColor("3-elnero-orange");

        JLabel titleLabel = new JLabel("Polling server for Elnero Plan changes");
        Font font = titleLabel.getFont();
        titleLabel.setFont(font.deriveFont(Font.BOLD, font.getSize2D() + 2f));
        titleLabel.setForeground(orange);

        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(ignored -> CapabilityMonitor.stopPolling());

        JPanel titlePanel = new JPanel(new BorderLayout());
        titlePanel.setBackground(LAF.getColor("7-heading-panel-background"));
        titlePanel.add(titleLabel);
        titlePanel.setBorder(new EmptyBorder(6, 6, 6, 6));

        JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.setOpaque(false);
        topPanel.setBorder(new EmptyBorder(0, 0, 10, 0));
        topPanel.add(titlePanel);

        JPanel bottomPanel = new JPanel(new FlowLayout());
        bottomPanel.add(cancelButton);

        BusySpinnerPanel spinner = new BusySpinnerPanel();
        int LARGE = 208;
        spinner.setPreferredSize(new Dimension(LARGE, LARGE));
        spinner.setBackground(bottomPanel.getBackground());

        add(topPanel, BorderLayout.NORTH);
        add(spinner, BorderLayout.CENTER);
        add(bottomPanel, BorderLayout.SOUTH);
        updateWindow();
    }

    /**
     * The mode lookup runs on a new thread because an online check can block, and the UI changes
     * are posted back to the event thread. SlownessDetector is off for the whole span and is
     * turned back on in both the success path and the failure path.
     */
    private void showLicense(final boolean checkOnline) throws IllegalStateException {
        SlownessDetector.setEnabled(false);
        if (checkOnline) {
            cardLayout.show(refreshPanel, REFRESH_SPINNER);
            updateWindow();
        }
        Thread thread = new Thread(() -> {
            try {
                final LicenseMode licenseMode = LicenseManager.getDefault().getLicenseMode(checkOnline);
                SwingUtilities.invokeLater(() -> {
                    removeAll();
                    // The order picks the view: a license comes first, then Elnero ID or expired
                    // modes, then free, else an unknown panel that renames the change button. An
                    // invalid license relabels Close as Exit, which the controller reads to quit.
                    if (licenseMode.hasLicense()) {
                        centerPanel = new LicensedPanel(licenseMode, closeButton);
                        closeButton.setText(licenseMode.isLicenseValid() ? "Close" : "Exit");
                    } else if (licenseMode.isElneroIdMode() || licenseMode.isExpired()) {
                        // Only an online Elnero ID mode that is not offline-activated leaves the
                        // button enabled. Every other case disables it and sets a tooltip saying
                        // why.
                        refreshButton.setEnabled(true);
                        refreshButton.setToolTipText("Click to update the desktop with the newest license info from the server");
                        if (licenseMode.isElneroIdOffline()) {
                            refreshButton.setEnabled(false);
                            refreshButton.setToolTipText("Elnero ID: Offline Activated");
                        } else if (licenseMode.isElneroIdMode() && licenseMode.isOnline()) {
                            // Enable, the default for refresh is true
                        } else {
                            refreshButton.setEnabled(false);
                            refreshButton.setToolTipText("Offline: Please check your network and proxy settings");
                        }
                        centerPanel = new ElneroIdPanel(licenseMode, closeButton);
                    } else if (licenseMode.isFree()) {
                        centerPanel = new FreePanel(licenseMode, closeButton);
                    } else {
                        changeButton.setText("Select Elnero Plan");
                        centerPanel = new UnknownPanel();
                    }
                    add(centerPanel, BorderLayout.CENTER);
                    // An expired mode that is not Elnero ID gets an ElneroIdPanel but no refresh
                    // row.
                    if (licenseMode.hasLicense() || licenseMode.isElneroIdMode()) {
                        cardLayout.show(refreshPanel, REFRESH_BUTTON);
                        add(refreshPanelContainer, BorderLayout.SOUTH);
                    }
                    updateWindow();
                    SlownessDetector.setEnabled(true);
                });
            } catch (Exception ex) {
                // On failure the old content stays; only the refresh card and the detector are
                // restored.
                cardLayout.show(refreshPanel, REFRESH_BUTTON);
                updateWindow();
                SlownessDetector.setEnabled(true);
            }
        }, "Refresh license info from server");
        thread.start();
    }

    private void updateWindow() {
        // Deferred to the event thread so the worker can call it too. pack resizes the window to
        // the new content, and toFront keeps the dialog in view after each rebuild.
        SwingUtilities.invokeLater(() -> {
            Window window = SwingUtilities.getWindowAncestor(LicenseManagerPanel.this);
            if (window != null) {
                window.pack();
                window.repaint();
                if (window instanceof JDialog) {
                    JDialog dialog = (JDialog) window;
                    dialog.toFront();
                    dialog.requestFocus();
                }
            }
        });
    }

    private void refreshClicked() {
        showLicense(true);
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        setLayout(new BorderLayout());
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Passes polling events to the view: a poll start shows the spinner, and a poll end calls
     * update, which shows the license view if the monitor no longer reports polling.
     */
    private class LicensePollListener implements PollListener {
        public LicensePollListener() {
        }

        @Override
        public void onPollStart() {
            showPolling();
        }

        @Override
        public void onPollEnd() {
            update();
        }
    }
}
