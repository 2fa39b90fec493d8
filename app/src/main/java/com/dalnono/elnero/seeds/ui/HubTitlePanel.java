/*
 * Builds the title bar of the data hub view. It shows a bold title, a line with the product name
 * and either the licence end date or "Not licensed", an offline notice, refresh, update-installed
 * and help buttons, and a line counting hub items and installed transforms. HubTitlePanel only
 * wraps a TitleComponent and rebuilds the licence line when LicenseManager reports a change.
 * TitleComponent listens to HubSeedRegistry for online and seed changes and to
 * SeedDiscoveryManager for install, uninstall and update events. Each listener is added in
 * addNotify and removed in removeNotify, so every label is refreshed on showing because changes
 * made while hidden are not seen.
 */
package com.dalnono.elnero.seeds.ui;

import com.bulenkov.darcula.ui.DarculaButtonUI;
import com.dalnono.elnero.licensing.Capability;
import com.dalnono.elnero.licensing.CapabilityValidity;
import com.dalnono.elnero.licensing.LicenseDateFormat;
import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.HubSeedStatistics;
import com.dalnono.elnero.seeds.api.registry.HubSeedRegistry;
import com.dalnono.elnero.seeds.api.registry.HubSeedSettings;
import com.dalnono.elnero.seeds.ui.hub.HubSeedManager;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformRepository;
import com.dalnono.elnero.transform.descriptor.TransformRepositoryRegistry;
import com.dalnono.elnero.transform.descriptor.TransformServerRegistry;
import com.dalnono.elnero.transform.finder.SeedDiscoveryManager;
import com.dalnono.elnero.transform.finder.UpdateInstalledSeedsAction;
import com.dalnono.elnero.util.ElneroUrl;
import com.dalnono.elnero.util.ui.GotoUrlAction;
import com.dalnono.elnero.util.ui.laf.ElneroLAF;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeListener;

import org.openide.util.ImageUtilities;

public class HubTitlePanel extends JPanel {
    private final TitleComponent component;
    /**
     * Read once per panel from the look-and-feel defaults and passed to TitleComponent for its
     * right-hand panel.
     */
    private final Color bg = ElneroLAF.getLookAndFeelDefaults().getColor("hub-title-bg");
    private ChangeListener licenseListener;

    public HubTitlePanel(HubSeedManager manager) {
        this.initComponents();
        // Uses the same side padding constant as HubSeedsHomePanel, with 3 pixels above and below.
        this.setBorder(new EmptyBorder(3, HubSeedsHomePanel.HUB_PADDING_SIDES, 3, HubSeedsHomePanel.HUB_PADDING_SIDES));
        this.component = new TitleComponent(manager, this.bg);
        // Added with no constraint under BorderLayout, so it goes in the centre and takes the
        // whole panel.
        this.add(this.component);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Kept in a field because removeChangeListener needs the very instance that was added; a
        // new lambda is made on every showing.
        this.licenseListener = ignored -> this.updateLicenseInfo();
        LicenseManager.getInstance().addChangeListener(this.licenseListener);
        // Brings the licence text up to date at once, since licence changes while the panel was
        // not shown reached no listener.
        this.updateLicenseInfo();
    }

    @Override
    public void removeNotify() {
        // Removes the listener added in addNotify, and clearing the field drops the lambda that
        // captures this panel.
        LicenseManager.getInstance().removeChangeListener(this.licenseListener);
        this.licenseListener = null;
        super.removeNotify();
    }

    private void updateLicenseInfo() {
        this.setBackground(this.bg);
        this.component.updateLicenseLabel();
    }

    private void initComponents() {
        this.setLayout(new BorderLayout());
    }

    private static class TitleComponent
    extends JComponent {
        private final JLabel _titleLabel;
        private final RefreshAction _refreshAction;
        private final Color _titleFg = ElneroLAF.getLookAndFeelDefaults().getColor("hub-title-fg");
        private final Color _offlineFg = ElneroLAF.getLookAndFeelDefaults().getColor("hub-title-offline-fg");
        private final Color _buttonFg = DarculaButtonUI.getButtonColorHubTitle();
        private final JLabel _licenseLabel = new JLabel();
        private final JLabel _offlineLabel;
        private final JLabel _hubCountsLabel = new JLabel();
        // Guards against re-entrant label updates
        private boolean _busyUpdatingLicenseLabel = false;
        private boolean _busyUpdatingOfflineLabel = false;
        private boolean _busyUpdatingHubCountsLabel = false;
        /**
         * Held so removeNotify can unregister the exact instances that addNotify registered.
         */
        private PropertyChangeListener _hubSeedRegistryListener;
        private PropertyChangeListener _seedDiscoveryManagerListener;

        public TitleComponent(HubSeedManager manager, Color bg) {
            this.setLayout(new GridBagLayout());
            this._titleLabel = new JLabel("Elnero Data Hub");
            this._titleLabel.setForeground(this._titleFg);
            Font font = this._titleLabel.getFont();
            // Style 1 is Font.BOLD, and the size is two points above the label's default.
            this._titleLabel.setFont(font.deriveFont(1, font.getSize2D() + 2.0f));
            // Column 0, row 0, with weightx 0.1, anchor 17 (WEST) and fill 3 (VERTICAL); the
            // licence label sits under it in row 1.
            GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0.1, 0.0, 17, 3, new Insets(0, 0, 0, 0), 0, 0);
            this.add(this._titleLabel, gbc);
            // Fills in the licence text before the label is added, so the first layout measures
            // real text rather than an empty label.
            this.updateLicenseLabel();
            this._licenseLabel.setForeground(this._titleFg);
            // 0 is SwingConstants.CENTER.
            this._licenseLabel.setHorizontalTextPosition(0);
            gbc = new GridBagConstraints(0, 1, 1, 1, 0.1, 0.0, 17, 3, new Insets(0, 0, 0, 0), 0, 0);
            this.add(this._licenseLabel, gbc);
            this._offlineLabel = new JLabel("(OFFLINE)");
            this._offlineLabel.setHorizontalAlignment(0);
            this._offlineLabel.setForeground(this._offlineFg);
            this._offlineLabel.setToolTipText("The Elnero Data Hub is currently offline. Only cached and user items are displayed.");
            // Column 1 spans both rows, takes weightx 0.9 against the left column's 0.1, is
            // centred (anchor 10) with fill BOTH, and gets 40 pixels of extra internal width.
            gbc = new GridBagConstraints(1, 0, 1, 2, 0.9, 0.0, 10, 1, new Insets(0, 0, 0, 0), 40, 0);
            this.add(this._offlineLabel, gbc);
            // Used as the height of every filler and as both sides of the square help button.
            int size = 22;
            JPanel filler1 = this.getFillerPanel(size);
            // Each row in column 2 gets a 3-pixel-wide filler whose preferred height of 22 sets
            // that row's height.
            gbc = new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, 13, 3, new Insets(0, 0, 0, 0), 0, 0);
            this.add(filler1, gbc);
            JPanel filler2 = this.getFillerPanel(size);
            gbc = new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, 13, 3, new Insets(0, 0, 0, 0), 0, 0);
            this.add(filler2, gbc);
            // Nested grid. Row 0 holds the refresh button, the update button, a stretching filler
            // and the help button. Row 1 holds the counts label under them, and column 0 holds two
            // more fillers.
            JPanel rightPanel = new JPanel();
            rightPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
            rightPanel.setBackground(bg);
            rightPanel.setOpaque(false);
            rightPanel.setLayout(new GridBagLayout());
            JPanel filler3 = this.getFillerPanel(size);
            gbc = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 13, 3, new Insets(0, 0, 0, 0), 0, 0);
            rightPanel.add(filler3, gbc);
            JPanel filler4 = this.getFillerPanel(size);
            gbc = new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, 13, 3, new Insets(0, 0, 0, 0), 0, 0);
            rightPanel.add(filler4, gbc);
            this._refreshAction = new RefreshAction(manager);
            JButton refreshButton = new JButton(this._refreshAction);
            refreshButton.setForeground(this._buttonFg);
            // All three buttons are given this client property.
            refreshButton.putClientProperty("inHubTitlePanel", true);
            gbc = new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, 17, 3, new Insets(0, 0, 0, 10), 0, 0);
            rightPanel.add(refreshButton, gbc);
            this.updateHubCountsLabel();
            // Spans columns 1 to 3, so the counts line runs under the refresh button, the update
            // button and the stretching filler.
            gbc = new GridBagConstraints(1, 1, 3, 1, 1.0, 0.0, 17, 1, new Insets(0, 0, 0, 0), 0, 0);
            // 2 is SwingConstants.LEFT, for both text position and alignment.
            this._hubCountsLabel.setHorizontalTextPosition(2);
            this._hubCountsLabel.setHorizontalAlignment(2);
            rightPanel.add(this._hubCountsLabel, gbc);
            JButton updateButton = new JButton(new UpdateInstalledSeedsAction());
            updateButton.setForeground(this._buttonFg);
            updateButton.putClientProperty("inHubTitlePanel", true);
            gbc = new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, 17, 3, new Insets(0, 0, 0, 0), 0, 0);
            rightPanel.add(updateButton, gbc);
            JPanel filler5 = this.getFillerPanel(size);
            // With weightx 1.0 and fill BOTH, spare width in row 0 goes here, between the update
            // button and the help button.
            gbc = new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0, 13, 1, new Insets(0, 0, 0, 0), 0, 0);
            rightPanel.add(filler5, gbc);
            JButton helpButton = new JButton(new HelpAction());
            helpButton.putClientProperty("inHubTitlePanel", true);
            helpButton.setPreferredSize(new Dimension(size, size));
            gbc = new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, 13, 3, new Insets(0, 0, 0, 0), 0, 0);
            rightPanel.add(helpButton, gbc);
            // Column 3 spans both rows and is anchored east (13), at the right of the title bar.
            gbc = new GridBagConstraints(3, 0, 1, 2, 0.0, 0.0, 13, 1, new Insets(0, 0, 0, 0), 0, 0);
            this.add(rightPanel, gbc);
            // Decides whether "(OFFLINE)" or the Elnero ID text shows, and whether the label is
            // visible at all.
            this.updateOfflineLabel();
        }

        @Override
        public void addNotify() {
            super.addNotify();
            // New listener objects on every showing, registered with the two shared singletons.
            this._hubSeedRegistryListener = new HubSeedRegistryListener();
            HubSeedRegistry.getDefault().addPropertyChangeListener(this._hubSeedRegistryListener);
            this._seedDiscoveryManagerListener = new SeedDiscoveryManagerListener();
            SeedDiscoveryManager.getDefault().addPropertyChangeListener(this._seedDiscoveryManagerListener);
            // All three labels are rebuilt because events while hidden were not received.
            this.updateLicenseLabel();
            this.updateOfflineLabel();
            this.updateHubCountsLabel();
        }

        @Override
        public void removeNotify() {
            super.removeNotify();
            // Unregisters after super.removeNotify, using the instances kept by addNotify.
            HubSeedRegistry.getDefault().removePropertyChangeListener(this._hubSeedRegistryListener);
            this._hubSeedRegistryListener = null;
            SeedDiscoveryManager.getDefault().removePropertyChangeListener(this._seedDiscoveryManagerListener);
            this._seedDiscoveryManagerListener = null;
        }

        /**
         * Public because HubTitlePanel calls it whenever LicenseManager reports a change.
         */
        public void updateLicenseLabel() {
            if (!this._busyUpdatingLicenseLabel) {
                this._busyUpdatingLicenseLabel = true;
                // Base text comes from the elnero.product-name system property, defaulting to
                // "Elnero".
                String licenseLabelText = System.getProperty("elnero.product-name", "Elnero");
                LicenseMode licenseMode = LicenseManager.getInstance().getLicenseMode(false);
                CapabilityValidity validity = licenseMode.getCapabilityValidity();
                // In Elnero ID mode its validity replaces the licence file's.
                if (licenseMode.isElneroIdMode()) {
                    validity = licenseMode.getElneroIdCapabilityValidity();
                }
                // A non-null validity gives, for example, "Elnero - License active until "
                // followed by the capability's end time formatted by LicenseDateFormat; null gives
                // "Elnero - Not licensed".
                if (validity != null) {
                    Capability capability = validity.getCapability();
                    licenseLabelText = licenseLabelText + " - License active until " + LicenseDateFormat.format(capability.getToMillis());
                } else {
                    licenseLabelText = licenseLabelText + " - Not licensed";
                }
                this._licenseLabel.setText(licenseLabelText);
                this._busyUpdatingLicenseLabel = false;
            }
        }

        private void updateOfflineLabel() {
            if (!this._busyUpdatingOfflineLabel) {
                this._busyUpdatingOfflineLabel = true;
                LicenseMode licenseMode = LicenseManager.getInstance().getLicenseMode(false);
                // The offline activation decides the branch, so the ternary inside it always gives "Offline".
                boolean elneroIdOffline = licenseMode.isElneroIdMode() && licenseMode.isElneroIdOffline();
                if (elneroIdOffline) {
                    this._offlineLabel.setText("(Elnero ID: " + (licenseMode.isElneroIdOffline() ? "Offline" : "Online") + " Activated)");
                } else {
                    this._offlineLabel.setText("(OFFLINE)");
                }
                // The label shows when Elnero ID is offline-activated or the registry is offline.
                // For example, ID mode offline with the registry online shows "(Elnero ID: Offline
                // Activated)"; no ID mode with the registry online hides it.
                boolean online = HubSeedRegistry.getDefault().isOnline();
                this._offlineLabel.setVisible(elneroIdOffline || !online);
                this._busyUpdatingOfflineLabel = false;
            }
        }

        private void updateHubCountsLabel() {
            if (!this._busyUpdatingHubCountsLabel) {
                this._busyUpdatingHubCountsLabel = true;
                HubSeedRegistry hubSeedRegistry = HubSeedRegistry.getDefault();
                // The raw List is cast to HubSeedDescriptor in the loop below.
                List seeds = hubSeedRegistry.getSeeds(false).getSeeds();
                int hubItemsCount = seeds.size();
                // The total counts every seed in the registry, installed or not.
                String combined = hubItemsCount + " Hub items total";
                int installedHubItemsCount = 0;
                int installedTxCount = 0;
                HubSeedSettings settings = HubSeedSettings.getDefault();
                boolean needFullTxCount = false;
                for (HubSeedDescriptor seed : (List<HubSeedDescriptor>) seeds) {
                    // Only installed seeds add to the installed count and the transform sum.
                    if (!settings.isInstalled(seed)) continue;
                    ++installedHubItemsCount;
                    HubSeedStatistics stats = seed.getStatistics();
                    // A seed without statistics makes the summed transform count unreliable, so
                    // the flag is set.
                    if (stats == null) {
                        needFullTxCount = true;
                        continue;
                    }
                    // Once the flag is set the sum is discarded later, so later seeds are still
                    // counted as installed but their transforms are not added.
                    if (needFullTxCount) continue;
                    Integer txCount = stats.getTransformCount();
                    if (txCount == null) {
                        needFullTxCount = true;
                        continue;
                    }
                    installedTxCount+=txCount.intValue();
                }
                // Statistics incomplete: count installed transforms from the repository instead
                if (needFullTxCount) {
                    // Only the "Remote" repository is counted here.
                    installedTxCount = this.getInstalledTxCount(new String[]{"Remote"});
                }
                // For example, 10 seeds with two installed whose transform counts are 4 and 6
                // gives "10 Hub items total  |  2 Hub items installed (10 Transforms)".
                combined = combined + "  |  " + installedHubItemsCount + " Hub items installed (" + installedTxCount + " Transforms)";
                this._hubCountsLabel.setText(combined);
                boolean online = hubSeedRegistry.isOnline();
                // The counts text is drawn in the offline colour while the registry is offline.
                this._hubCountsLabel.setForeground(online ? this._titleFg : this._offlineFg);
                this._busyUpdatingHubCountsLabel = false;
            }
        }

        /**
         * Counts the definitions in the named repositories whose name TransformServerRegistry
         * reports as existing. An unknown repository name is skipped, and an empty array gives 0.
         */
        private int getInstalledTxCount(String[] repos) {
            TransformRepositoryRegistry txRepoRegistry = TransformRepositoryRegistry.getDefault();
            TransformServerRegistry serverRegistry = TransformServerRegistry.getDefault();
            List<TransformDefinition> installedTxs = new ArrayList<TransformDefinition>();
            for (String repo : repos) {
                TransformRepository repository = txRepoRegistry.getRepository(repo);
                if (repository == null) continue;
                for (TransformDefinition def : repository.getAll()) {
                    if (!serverRegistry.exists(def.getName(), false)) continue;
                    installedTxs.add(def);
                }
            }
            return installedTxs.size();
        }

        /**
         * A transparent 3-pixel-wide spacer whose preferred height sets the row height.
         */
        private JPanel getFillerPanel(int height) {
            JPanel filler = new JPanel();
            filler.setOpaque(false);
            filler.setPreferredSize(new Dimension(3, height));
            return filler;
        }

        private class SeedDiscoveryManagerListener
        implements PropertyChangeListener {
            private SeedDiscoveryManagerListener() {
            }

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Reacts only to the install, uninstall and update properties.
                if ("installingHubSeed".equals(evt.getPropertyName()) || "uninstallingHubSeed".equals(evt.getPropertyName()) || "updating".equals(evt.getPropertyName())) {
                    // Recounts only when the new value is null or Boolean.FALSE, so an event
                    // carrying TRUE or any other value is ignored.
                    if (evt.getNewValue() == null || Boolean.FALSE.equals(evt.getNewValue())) {
                        TitleComponent.this.updateHubCountsLabel();
                    }
                }
            }
        }

        private class HubSeedRegistryListener
        implements PropertyChangeListener {
            private HubSeedRegistryListener() {
            }

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Online changes refresh only the offline label, and seed changes refresh only the
                // counts line.
                if ("onlineChanged".equals(evt.getPropertyName())) {
                    TitleComponent.this.updateOfflineLabel();
                } else if ("seedsChanged".equals(evt.getPropertyName())) {
                    TitleComponent.this.updateHubCountsLabel();
                }
            }
        }

        private static class HelpAction
        extends AbstractAction {
            /**
             * Loaded once for the class and shared by every HelpAction.
             */
            private static final ImageIcon IMG_HELP = ImageUtilities.loadImageIcon("com/dalnono/elnero/seeds/ui/resources/Info.png", true);

            public HelpAction() {
                // Empty text, so the button shows only the icon, with the description as its
                // tooltip.
                super("", IMG_HELP);
                this.putValue("ShortDescription", "Visit the Elnero Data Hub help website");
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                // The URL is fetched on each click, so it follows the current ElneroUrl setting.
                GotoUrlAction delegate = new GotoUrlAction(ElneroUrl.getCurrent().getGotoTransformHubInfo());
                delegate.actionPerformed(e);
            }
        }

        private static class RefreshAction
        extends AbstractAction {
            private final HubSeedManager _manager;

            public RefreshAction(HubSeedManager manager) {
                super("[REFRESH]");
                this._manager = manager;
                this.putValue("ShortDescription", "Refresh the Elnero Data Hub");
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                // The refresh itself is left to the HubSeedManager passed to the constructor.
                this._manager.refresh(true);
            }
        }

    }

}
