/*
 * Shows the body of a hub seed tile: the seed's description, a counts line, a modified line and up
 * to two corner badges. initComponents builds the layout, then update copies the seed's values,
 * look-and-feel colors and fonts into those components. onSeedChanged, fired by the base class's
 * settings listener while the panel is attached, runs the same update again. Lines with nothing to
 * show are hidden rather than left empty, and the whole badge row is hidden when both badges are.
 */
package com.dalnono.elnero.seeds.ui.hub.item;

import com.dalnono.elnero.seeds.api.HubSeedBadge;
import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.ui.HubSeedUtils;
import com.dalnono.elnero.util.HtmlUtils;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.components.MultiLineLabel;
import com.dalnono.elnero.util.ui.laf.ElneroLAF;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIDefaults;

import org.openide.util.NbBundle;

public class HubSeedMainPanel extends HubSeedListenerHoverAwarePanel {
    /**
     * Shared look-and-feel defaults that supply the foreground colors used by the update steps.
     */
    private static final UIDefaults LAF = ElneroLAF.getLookAndFeelDefaults();
    private final HubSeedDescriptor _seed;
    private JPanel _bottomPanel;
    private JLabel _descriptionLabel;
    private JPanel _innerPanel;
    private JLabel _leftBadgeLabel;
    private JLabel _modifiedLabel;
    private JLabel _rightBadgeLabel;
    private JLabel _txEntityCountLabel;
    private JPanel jPanel1;

    /**
     * The components must exist before update writes to them, so initComponents runs first. With a
     * null seed, update is skipped: every update step dereferences the seed, and the labels keep
     * the texts set in initComponents.
     */
    public HubSeedMainPanel(HubSeedDescriptor seed) {
        this._seed = seed;
        this.initComponents();
        if (this._seed != null) {
            this.update();
        }

    }

    public HubSeedDescriptor getSeed() {
        return this._seed;
    }

    /**
     * updateBadgePanel reads the visibility the two badge steps have just set, so it must stay
     * last.
     */
    private void update() {
        this.updateShortDescription();
        this.updateTxEntityCounts();
        this.updateDateModified();
        this.updateLeftBadge();
        this.updateRightBadge();
        this.updateBadgePanel();
    }

    /**
     * A null description becomes an empty label. One that contains an HTML link is reduced to
     * plain text, and any other text is passed through unchanged.
     */
    private void updateShortDescription() {
        String description = this._seed.getDescription();
        if (description == null) {
            description = "";
        } else if (HtmlUtils.containsHtmlLink(description)) {
            description = HtmlUtils.getPlainText(description);
        }

        this._descriptionLabel.setText(description);
        this._descriptionLabel.setForeground(LAF.getColor("hub-item-description-fg"));
        this._descriptionLabel.setFont(HubSeedUtils.getFontScaled("hub-item-description-font"));
    }

    private void updateTxEntityCounts() {
        // A null or empty counts string hides the label instead of leaving an empty row. Color and
        // font are applied only when there is text to show.
        String text = HubSeedUtils.getTxEntityCounts(this._seed);
        if (!StringUtilities.isNullOrEmpty(text)) {
            this._txEntityCountLabel.setVisible(true);
            this._txEntityCountLabel.setText(text);
            this._txEntityCountLabel.setForeground(LAF.getColor("hub-item-tx-entity-counts-fg"));
            this._txEntityCountLabel.setFont(HubSeedUtils.getFontScaled("hub-item-tx-entity-counts-font"));
        } else {
            this._txEntityCountLabel.setVisible(false);
        }

    }

    private void updateDateModified() {
        // Uses the same show-or-hide pattern as the counts line: an empty text hides the label.
        String text = "";
        if (!StringUtilities.isNullOrEmpty(text)) {
            this._modifiedLabel.setVisible(true);
            this._modifiedLabel.setText(text);
            this._modifiedLabel.setForeground(LAF.getColor("hub-item-date-modified-fg"));
            this._modifiedLabel.setFont(HubSeedUtils.getFontScaled("hub-item-date-modified-font"));
        } else {
            this._modifiedLabel.setVisible(false);
        }

    }

    private void updateLeftBadge() {
        // Hidden first, so a badge that has gone away since the last update does not stay on
        // screen. It reappears only if a badge is found for the south-west location.
        this._leftBadgeLabel.setVisible(false);
        String location = "SouthWest";
        HubSeedBadge locationBadge = HubSeedUtils.getLocationBadge(this._seed, location);
        if (locationBadge != null) {
            this._leftBadgeLabel.setVisible(true);
            // A JLabel paints its background only when opaque, so this is needed for the badge
            // background color to show behind the text.
            this._leftBadgeLabel.setOpaque(true);
            this._leftBadgeLabel.setFont(HubSeedUtils.getFontScaled("hub-item-installed-font"));
            this._leftBadgeLabel.setForeground(HubSeedUtils.getBadgeFgColor(this, locationBadge));
            this._leftBadgeLabel.setBackground(HubSeedUtils.getBadgeBgColor(this, locationBadge));
            this._leftBadgeLabel.setText(locationBadge.getValue());
        }

    }

    private void updateRightBadge() {
        // Mirrors updateLeftBadge for the south-east location, which the layout places at the
        // right end of the bottom row.
        this._rightBadgeLabel.setVisible(false);
        String location = "SouthEast";
        HubSeedBadge locationBadge = HubSeedUtils.getLocationBadge(this._seed, location);
        if (locationBadge != null) {
            this._rightBadgeLabel.setVisible(true);
            this._rightBadgeLabel.setOpaque(true);
            this._rightBadgeLabel.setFont(HubSeedUtils.getFontScaled("hub-item-installed-font"));
            this._rightBadgeLabel.setForeground(HubSeedUtils.getBadgeFgColor(this, locationBadge));
            this._rightBadgeLabel.setBackground(HubSeedUtils.getBadgeBgColor(this, locationBadge));
            this._rightBadgeLabel.setText(locationBadge.getValue());
        }

    }

    private void updateBadgePanel() {
        // GridBagLayout skips invisible components. Hiding the bottom panel when neither badge is
        // shown therefore also drops its 5-pixel top inset from the tile.
        if (!this._leftBadgeLabel.isVisible() && !this._rightBadgeLabel.isVisible()) {
            this._bottomPanel.setVisible(false);
        } else {
            this._bottomPanel.setVisible(true);
        }

    }

    /**
     * Rebuilds every field from the seed, because the settings event that triggers this is not
     * inspected.
     */
    public void onSeedChanged() {
        this.update();
    }

    /**
     * Hover and clicks need no reaction here. HubSeedPanel switches cards around this panel and
     * routes clicks to its hover panel.
     */
    protected void onHoveredChanged() {
    }

    protected void onPanelClicked() {
    }

    /**
     * Inner panel rows are: 0 the description, 1 the counts, 2 the modified line, 3 the badge row.
     * Only the description has a vertical weight, so it absorbs all extra height and pushes the
     * badge row to the bottom.
     */
    private void initComponents() {
        this._innerPanel = new JPanel();
        this._descriptionLabel = new MultiLineLabel(2);
        this._txEntityCountLabel = new JLabel();
        this._modifiedLabel = new JLabel();
        this._bottomPanel = new JPanel();
        this._leftBadgeLabel = new JLabel();
        this._rightBadgeLabel = new JLabel();
        this.jPanel1 = new JPanel();
        this.setOpaque(false);
        this.setLayout(new GridBagLayout());
        this._innerPanel.setOpaque(false);
        this._innerPanel.setLayout(new GridBagLayout());
        // The initial texts come from the resource bundle. update overwrites them when a seed is
        // present.
        org.openide.awt.Mnemonics.setLocalizedText(this._descriptionLabel, NbBundle.getMessage(HubSeedMainPanel.class, "HubSeedMainPanel._descriptionLabel.text"));
        this._descriptionLabel.setVerticalAlignment(JLabel.TOP);
        this._descriptionLabel.setMaximumSize(new Dimension(2000, 2000));
        this._descriptionLabel.setVerticalTextPosition(JLabel.TOP);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(1, 6, 5, 6);
        this._innerPanel.add(this._descriptionLabel, gridBagConstraints);
        org.openide.awt.Mnemonics.setLocalizedText(this._txEntityCountLabel, NbBundle.getMessage(HubSeedMainPanel.class, "HubSeedMainPanel._txEntityCountLabel.text"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(1, 6, 1, 6);
        this._innerPanel.add(this._txEntityCountLabel, gridBagConstraints);
        org.openide.awt.Mnemonics.setLocalizedText(this._modifiedLabel, NbBundle.getMessage(HubSeedMainPanel.class, "HubSeedMainPanel._modifiedLabel.text"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(1, 6, 1, 6);
        this._innerPanel.add(this._modifiedLabel, gridBagConstraints);
        this._bottomPanel.setOpaque(false);
        this._bottomPanel.setLayout(new GridBagLayout());
        this._leftBadgeLabel.setHorizontalAlignment(JLabel.CENTER);
        org.openide.awt.Mnemonics.setLocalizedText(this._leftBadgeLabel, NbBundle.getMessage(HubSeedMainPanel.class, "HubSeedMainPanel._leftBadgeLabel.text"));
        this._leftBadgeLabel.setHorizontalTextPosition(JLabel.LEFT);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        // Internal padding makes the badge 12 pixels wider and 2 pixels taller than its text,
        // which leaves a margin of filled background around it.
        gridBagConstraints.ipadx = 12;
        gridBagConstraints.ipady = 2;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        this._bottomPanel.add(this._leftBadgeLabel, gridBagConstraints);
        this._rightBadgeLabel.setHorizontalAlignment(JLabel.CENTER);
        org.openide.awt.Mnemonics.setLocalizedText(this._rightBadgeLabel, NbBundle.getMessage(HubSeedMainPanel.class, "HubSeedMainPanel._rightBadgeLabel.text"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.ipadx = 13;
        gridBagConstraints.ipady = 2;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
        this._bottomPanel.add(this._rightBadgeLabel, gridBagConstraints);
        this.jPanel1.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        // The empty, transparent spacer in column 1 has weightx 1, so it takes all spare width.
        // That pushes the right badge in column 2 to the far edge, however wide the left badge is.
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        gridBagConstraints.weightx = 1.0;
        this._bottomPanel.add(this.jPanel1, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        this._innerPanel.add(this._bottomPanel, gridBagConstraints);
        // The inner panel fills this panel completely. gridx and gridy stay RELATIVE because it is
        // the only child.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        this.add(this._innerPanel, gridBagConstraints);
    }
}
