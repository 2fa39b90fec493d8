/*
 * Builds the resting card of a hub item for a tabular transform source, showing its display name,
 * a fixed "Tabular Transforms" caption, a blank description line and an "ENABLED" tag. The
 * constructor first builds the label tree in initComponents with placeholder bundle text, then
 * update() overwrites each label's text, font and colour from the Elnero look-and-feel defaults.
 * Every container is non-opaque, so the background painted by the enclosing
 * TabularTransformSourcePanel shows through. The card does nothing itself on hover or click.
 */
package com.dalnono.elnero.transforms.tabular.ui.hub;

import com.dalnono.elnero.util.Args;
import com.dalnono.elnero.util.ui.laf.ElneroLAF;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIDefaults;

import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;

/**
 * Card shown when the hub item is not hovered: a name, a fixed type caption, an empty description
 * and an "ENABLED" tag, all styled from the Elnero look-and-feel defaults.
 */
public class TabularTransformSourceMainPanel extends ObservableTabularTransformSourceHoverAwarePanel {
    /**
     * Looked up once when the class loads and shared by every instance, so all fonts and colours
     * come from this one defaults table.
     */
    private static final UIDefaults LAF = ElneroLAF.getLookAndFeelDefaults();
    /**
     * Descriptor whose transform source supplies the display name; it is fixed for the panel's
     * lifetime.
     */
    private final TabularTransformSourceItemDescriptor item;
    private JPanel bottomPanel;
    private JLabel descriptionLabel;
    private JLabel enabledLabel;
    private JPanel innerPanel;
    private JLabel nameLabel;
    private JLabel statusLabel;
    private JPanel topPanel;

    public TabularTransformSourceMainPanel(TabularTransformSourceItemDescriptor item) {
        Args.notNull(item, "item");

        this.item = item;
        // Must run before update(), because the labels that update() styles are only created here
        // and would otherwise be null.
        initComponents();
        if (item != null) {
            update();
        }
    }

    @Override
    public TabularTransformSourceItemDescriptor getItem() {
        return this.item;
    }

    /**
     * Each step touches a different label, so the order has no effect on the result.
     */
    private void update() {
        this.updateName();
        this.updateStatus();
        this.updateShortDescription();
        this.updateEnabled();
    }

    /**
     * Returns the font stored under the key exactly as the defaults table holds it, with no size
     * change applied here.
     */
    private Font getFontScaled(String key) {
        return LAF.getFont(key);
    }

    private void updateName() {
        // Replaces the placeholder text that initComponents loaded from the bundle with the
        // source's display name.
        this.nameLabel.setText(this.item.getTransformSource().getDisplayName());
        // UIDefaults.getColor yields null when the key is absent or not a Color, and a null
        // foreground makes Swing fall back to the parent's colour.
        Color color = LAF.getColor("hub-item-name-fg");
        this.nameLabel.setForeground(color);
        this.nameLabel.setFont(this.getFontScaled("hub-item-name-font"));
    }

    private void updateStatus() {
        // The caption and its colour key are constant, so every item shows the same type text.
        String text = "Tabular Transforms";
        String colorString = "hub-item-type-fg-datasource";
        this.statusLabel.setText(text);
        this.statusLabel.setForeground(LAF.getColor(colorString));
        this.statusLabel.setFont(this.getFontScaled("hub-item-type-font"));
    }

    private void updateShortDescription() {
        String description = "";
        // The label is always set to an empty string, so the row keeps its styled font but shows
        // no text.
        this.descriptionLabel.setText("");
        this.descriptionLabel.setForeground(LAF.getColor("hub-item-description-fg"));
        this.descriptionLabel.setFont(this.getFontScaled("hub-item-description-font"));
    }

    private void updateEnabled() {
        // Because enabled is fixed at true, the tag always reads "ENABLED" and uses the
        // hub-item-installed-fg colour.
        boolean enabled = true;

        this.enabledLabel.setText(enabled ? "ENABLED" : "");
        this.enabledLabel.setFont(this.getFontScaled("hub-item-installed-font"));
        String fgStr = enabled ? "hub-item-installed-fg" : "hub-item-not-installed-fg";
        this.enabledLabel.setForeground(LAF.getColor(fgStr));
    }

    /**
     * Hover state is acted on by TabularTransformSourcePanel, which swaps this card for the hover
     * card.
     */
    protected void onHoveredChanged() {
    }

    protected void onPanelClicked() {
    }

    /**
     * Lays out three stacked rows inside innerPanel: topPanel with name and caption, the
     * description label, and bottomPanel holding the tag.
     */
    private void initComponents() {
        this.innerPanel = new JPanel();
        this.topPanel = new JPanel();
        this.nameLabel = new JLabel();
        this.statusLabel = new JLabel();
        this.descriptionLabel = new JLabel();
        this.bottomPanel = new JPanel();
        this.enabledLabel = new JLabel();
        this.setOpaque(false);
        this.setLayout(new GridBagLayout());
        this.innerPanel.setOpaque(false);
        this.innerPanel.setLayout(new GridBagLayout());
        this.topPanel.setOpaque(false);
        this.topPanel.setLayout(new GridBagLayout());
        // The bundle text is only a placeholder; updateName replaces it when the constructor calls
        // update().
        Mnemonics.setLocalizedText(this.nameLabel, NbBundle.getMessage(TabularTransformSourceMainPanel.class, "TabularTransformSourceMainPanel.nameLabel.text"));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // The name column takes all spare width, which pushes the caption in the next column to
        // the right edge.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(1, 1, 1, 1);
        this.topPanel.add(this.nameLabel, gridBagConstraints);
        Mnemonics.setLocalizedText(this.statusLabel, NbBundle.getMessage(TabularTransformSourceMainPanel.class, "TabularTransformSourceMainPanel.statusLabel.text"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(1, 1, 1, 1);
        this.topPanel.add(this.statusLabel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        this.innerPanel.add(this.topPanel, gridBagConstraints);
        // gridy is left at RELATIVE, so the description lands on the row below topPanel.
        Mnemonics.setLocalizedText(this.descriptionLabel, NbBundle.getMessage(TabularTransformSourceMainPanel.class, "TabularTransformSourceMainPanel.descriptionLabel.text"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(1, 1, 1, 1);
        this.innerPanel.add(this.descriptionLabel, gridBagConstraints);
        this.bottomPanel.setOpaque(false);
        this.bottomPanel.setLayout(new GridBagLayout());
        Mnemonics.setLocalizedText(this.enabledLabel, NbBundle.getMessage(TabularTransformSourceMainPanel.class, "TabularTransformSourceMainPanel.enabledLabel.text"));
        gridBagConstraints = new GridBagConstraints();
        // With weightx 1 and EAST anchor inside bottomPanel, the tag sits at the right end of the
        // bottom row.
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(1, 1, 1, 1);
        this.bottomPanel.add(this.enabledLabel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        gridBagConstraints.weightx = 1.0;
        // weighty 1 gives this row all spare height and the SOUTH anchor keeps the tag at the
        // bottom of the card.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(3, 0, 0, 0);
        this.innerPanel.add(this.bottomPanel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        // innerPanel fills this panel in both directions, so the card grows with the space its
        // parent gives it.
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        this.add(this.innerPanel, gridBagConstraints);
    }
}
