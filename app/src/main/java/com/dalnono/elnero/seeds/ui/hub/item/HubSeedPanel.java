/*
 * Builds one hub seed tile: a fixed-size icon, and a name, status, provider and divider block on
 * top. Below them, a card area switches between the main info panel, the hover panel and a busy
 * spinner. Hover changes choose between the main and hover cards. A refresh callback handed to the
 * hover panel forces the spinner card and blocks hover and background changes until the refresh
 * completes or fails. Settings changes re-run update through the base class listener, clicks are
 * forwarded to the hover panel, and the background color follows whether the seed is installed.
 */
package com.dalnono.elnero.seeds.ui.hub.item;

import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.HubSeedIcon;
import com.dalnono.elnero.seeds.api.HubSeedProvider;
import com.dalnono.elnero.seeds.api.registry.HubSeedSettings;
import com.dalnono.elnero.util.ImageCallback;
import com.dalnono.elnero.util.ImageUtils;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.BusySpinnerPanel;
import com.dalnono.elnero.util.ui.laf.ElneroLAF;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;

import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

public class HubSeedPanel extends HubSeedListenerHoverAwarePanel {
    /**
     * Default icons shown when the label has no icon yet. Which one is used depends on whether the
     * seed is custom.
     */
    public static final ImageIcon IMG_HUB_SEED_DEFAULT = ImageUtilities.loadImageIcon("com/dalnono/elnero/seeds/ui/resources/DefaultHubSeed.png", true);
    public static final ImageIcon IMG_CUSTOM_SEED_DEFAULT = ImageUtilities.loadImageIcon("com/dalnono/elnero/seeds/ui/resources/DefaultCustomSeed.png", true);

    private static final UIDefaults LAF = ElneroLAF.getLookAndFeelDefaults();
    private static final String MAIN_CARD = "main";
    private static final String HOVER_CARD = "hover";
    private static final String PROGRESS_VIEW = "progress";
    private final BusySpinnerPanel _busySpinnerPanel;
    private final HubSeedDescriptor _seed;
    private final CardLayout _cardLayout;
    private final HubSeedHoverPanel _hubSeedHoverPanel;
    /**
     * Set between the refresh callback's started and its completed or failed. While it is set,
     * hover changes and background updates are ignored, so the spinner card stays visible.
     */
    private boolean _inProgress;
    private JPanel _cardPanel;
    private JPanel _hubItemDivider;
    private JLabel _iconLabel;
    private JLabel _nameLabel;
    private JPanel _nameStatusPanel;
    private JLabel _providerLabel;
    private JLabel _statusLabel;
    private JPanel _topNamePanel;

    public HubSeedPanel(HubSeedDescriptor seed) {
        this._busySpinnerPanel = new BusySpinnerPanel();
        this._inProgress = false;
        this._seed = seed;
        this.initComponents();
        // The card layout must be installed before any card is added. CardLayout records a card
        // name only when the component is added while it is the layout, so adding the cards first
        // would leave show() unable to find them. The first card added, main, is the one shown at
        // the start.
        this._cardLayout = new CardLayout();
        this._cardPanel.setLayout(this._cardLayout);
        // started matches the spinner's background to the current installed state before showing
        // it. completed and failed both clear the flag and let onHoveredChanged restore the right
        // background and card; failed ignores its message and exception.
        HubSeedRefreshCallback cb = new HubSeedRefreshCallback() {
            public void started() {
                HubSeedPanel.this._inProgress = true;
                HubSeedPanel.this._busySpinnerPanel.setBackground(HubSeedPanel.this.getUpdatedBackground());
                HubSeedPanel.this._cardLayout.show(HubSeedPanel.this._cardPanel, "progress");
            }

            public void completed() {
                HubSeedPanel.this._inProgress = false;
                HubSeedPanel.this.onHoveredChanged();
            }

            public void failed(String message, Exception ex) {
                HubSeedPanel.this._inProgress = false;
                HubSeedPanel.this.onHoveredChanged();
            }
        };
        // The card names given here must match the strings passed to show().
        this._cardPanel.add(new HubSeedMainPanel(this._seed), "main");
        this._hubSeedHoverPanel = new HubSeedHoverPanel(this._seed, cb);
        this._cardPanel.add(this._hubSeedHoverPanel, "hover");
        this._busySpinnerPanel.setBackground(this.getUpdatedBackground());
        this._cardPanel.add(this._busySpinnerPanel, "progress");
        // With a null seed, the divider keeps its default background and no update runs.
        if (this._seed != null) {
            if (this._seed.isCustom()) {
                this._hubItemDivider.setBackground(LAF.getColor("hub-item-divider-custom-bg"));
            } else {
                this._hubItemDivider.setBackground(LAF.getColor("hub-item-divider-bg"));
            }

            this.update();
        }

    }

    public HubSeedDescriptor getSeed() {
        return this._seed;
    }

    /**
     * Every step reads _seed, so callers must guard against a null seed. The constructor checks
     * it, and onSeedChanged is reached only through the base listener, which is registered only
     * for a non-null seed.
     */
    private void update() {
        this.updateName();
        this.updateStatus();
        this.updateProvider();
        this.updateIcon();
        this.updateBackground();
    }

    private void updateName() {
        this._nameLabel.setText(this._seed.getDisplayName());
        Color color = LAF.getColor("hub-item-name-fg");
        this._nameLabel.setForeground(color);
        this._nameLabel.setFont(this.getFontScaled("hub-item-name-font"));
    }

    private void updateStatus() {
        String text;
        String colorString;
        // Only the color differs between custom and online seeds; the text is empty in both cases.
        if (this._seed.isCustom()) {
            text = "";
            colorString = "hub-item-type-fg-custom";
        } else {
            text = "";
            colorString = "hub-item-type-fg-online";
        }

        this._statusLabel.setText(text);
        this._statusLabel.setForeground(LAF.getColor(colorString));
        this._statusLabel.setFont(this.getFontScaled("hub-item-type-font"));
    }

    /**
     * Example: a provider named Foo gives "by Foo". A null provider or an empty name leaves the
     * text empty and hides the label, so a bare "by " never appears.
     */
    private void updateProvider() {
        HubSeedProvider provider = this._seed.getProvider();
        String providerName = "";
        if (provider != null) {
            providerName = provider.getName();
        }

        if (!StringUtilities.isNullOrEmpty(providerName)) {
            providerName = "by " + providerName;
        }

        this._providerLabel.setText(providerName);
        this._providerLabel.setVisible(!StringUtilities.isNullOrEmpty(providerName));
        Color color = LAF.getColor("hub-item-provider-fg");
        this._providerLabel.setForeground(color);
        this._providerLabel.setFont(this.getFontScaled("hub-item-provider-font"));
    }

    private void updateIcon() {
        // A default is applied only while the label has no icon, so a later update does not
        // replace a loaded seed icon with the default. The seed icon is then requested with a
        // callback. If that request returns null, setImage ignores it and the current icon stays
        // until the callback delivers one.
        this._iconLabel.setText("");
        if (this._iconLabel.getIcon() == null) {
            if (this._seed.isCustom()) {
                this.setImage(IMG_CUSTOM_SEED_DEFAULT);
            } else {
                this.setImage(IMG_HUB_SEED_DEFAULT);
            }
        }

        HubSeedIcon seedIcon = this._seed.getIcon();
        if (seedIcon != null) {
            this.setImage(seedIcon.getImageIcon(new HubSeedPanel.SeedIconCallback()));
        }

    }

    /**
     * A null icon is ignored, so a missing image never blanks an icon that is already shown.
     */
    private void setImage(ImageIcon icon) {
        if (icon != null) {
            this._iconLabel.setIcon(icon);
        }

    }

    /**
     * Returns the look-and-feel font for the key as it is.
     */
    private Font getFontScaled(String key) {
        return LAF.getFont(key);
    }

    /**
     * Tile grid: the icon sits at column 0, row 0. The name block sits at column 1, row 0 and
     * takes the spare width. The card area spans both columns in row 1 and takes all the spare
     * height.
     */
    private void initComponents() {
        this._iconLabel = new JLabel();
        this._topNamePanel = new JPanel();
        this._nameStatusPanel = new JPanel();
        this._nameLabel = new JLabel();
        this._statusLabel = new JLabel();
        this._providerLabel = new JLabel();
        this._hubItemDivider = new JPanel();
        this._cardPanel = new JPanel();
        this.setLayout(new GridBagLayout());
        org.openide.awt.Mnemonics.setLocalizedText(this._iconLabel, NbBundle.getMessage(HubSeedPanel.class, "HubSeedPanel._iconLabel.text"));
        // Equal minimum, preferred and maximum sizes keep the icon cell at 48 by 48 pixels.
        this._iconLabel.setMaximumSize(new Dimension(48, 48));
        this._iconLabel.setMinimumSize(new Dimension(48, 48));
        this._iconLabel.setPreferredSize(new Dimension(48, 48));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(6, 6, 3, 3);
        this.add(this._iconLabel, gridBagConstraints);
        this._topNamePanel.setOpaque(false);
        this._topNamePanel.setLayout(new GridBagLayout());
        this._nameStatusPanel.setOpaque(false);
        this._nameStatusPanel.setLayout(new GridBagLayout());
        org.openide.awt.Mnemonics.setLocalizedText(this._nameLabel, NbBundle.getMessage(HubSeedPanel.class, "HubSeedPanel._nameLabel.text"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // The name label's weightx of 1 takes the spare width, which pushes the status label in
        // the next column to the right edge.
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(1, 1, 1, 1);
        this._nameStatusPanel.add(this._nameLabel, gridBagConstraints);
        org.openide.awt.Mnemonics.setLocalizedText(this._statusLabel, NbBundle.getMessage(HubSeedPanel.class, "HubSeedPanel._statusLabel.text"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(1, 1, 1, 6);
        this._nameStatusPanel.add(this._statusLabel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.weightx = 1.0;
        // Inside the name block, extra height is split 0.4 : 0.3 : 0.3 between the name row, the
        // provider line and the divider. The provider line lands in the row after the name row
        // because its gridy stays RELATIVE.
        gridBagConstraints.weighty = 0.4;
        this._topNamePanel.add(this._nameStatusPanel, gridBagConstraints);
        org.openide.awt.Mnemonics.setLocalizedText(this._providerLabel, NbBundle.getMessage(HubSeedPanel.class, "HubSeedPanel._providerLabel.text"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.3;
        gridBagConstraints.insets = new Insets(1, 1, 1, 1);
        this._topNamePanel.add(this._providerLabel, gridBagConstraints);
        // The divider is a strip 2 pixels tall, stretched to the block's width minus a 7-pixel
        // right inset. The constructor sets its color from the custom flag.
        this._hubItemDivider.setMaximumSize(new Dimension(32767, 2));
        this._hubItemDivider.setMinimumSize(new Dimension(10, 2));
        this._hubItemDivider.setPreferredSize(new Dimension(10, 2));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.3;
        gridBagConstraints.insets = new Insets(0, 0, 0, 7);
        this._topNamePanel.add(this._hubItemDivider, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        this.add(this._topNamePanel, gridBagConstraints);
        this._cardPanel.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(3, 0, 0, 0);
        this.add(this._cardPanel, gridBagConstraints);
    }

    /**
     * While a refresh runs, nothing changes here, so a hover move cannot swap the spinner away.
     * completed and failed call this method again to catch up with the current hover state.
     */
    protected void onHoveredChanged() {
        if (!this._inProgress) {
            this.updateBackground();
            boolean hovered = this.isHovered(true);
            this._cardLayout.show(this._cardPanel, hovered ? "hover" : "main");
        }

    }

    public void onSeedChanged() {
        this.update();
    }

    protected void onPanelClicked() {
        this._hubSeedHoverPanel.onPanelClicked();
    }

    private void updateBackground() {
        if (!this._inProgress) {
            Color bgColor = this.getUpdatedBackground();
            this.setBackground(bgColor);
            this.repaint();
        }

    }

    /**
     * Asks the settings whether the seed is installed and picks the installed or the normal tile
     * color. With a null seed, the current background is kept.
     */
    private Color getUpdatedBackground() {
        if (this._seed != null) {
            boolean installed = HubSeedSettings.getDefault().isInstalled(this._seed);
            Color bgColor;
            if (installed) {
                bgColor = LAF.getColor("hub-item-installed-bg");
            } else {
                bgColor = LAF.getColor("hub-item-bg");
            }

            return bgColor;
        } else {
            return this.getBackground();
        }
    }

    /**
     * Receives the seed icon loaded asynchronously after updateIcon requests it. Each request
     * creates a new instance.
     */
    private class SeedIconCallback implements ImageCallback {
        private SeedIconCallback() {
        }

        public void imageReady(Image image) {
            HubSeedPanel.this.setImage(ImageUtils.toIcon(image));
        }

        public void imageFailed(Exception ex) {
            // Any other failure, or one with no message, leaves the current icon in place. A retry
            // runs updateIcon again, which skips the defaults if an icon is already set and
            // requests the seed icon with a new callback.
            String msg = ex.getMessage();
            // Loads rejected under heavy load are retried later on the EDT
            if (msg != null && msg.contains("dropped due to load")) {
                SwingUtilities.invokeLater(() -> {
                    HubSeedPanel.this.updateIcon();
                });
            }

        }
    }
}
