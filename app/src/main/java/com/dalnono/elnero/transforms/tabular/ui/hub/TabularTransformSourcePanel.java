/*
 * Builds a hub item for a tabular transform source as a row holding a thin type strip, an icon and
 * a card area that swaps between the resting card and the hover card. The constructor builds the
 * layout, installs a CardLayout holding both cards, then sets the icon and background. When hover
 * state changes, onHoveredChanged repaints the background and shows the matching card. The icon
 * comes from the importer factory for the source's first file.
 */
package com.dalnono.elnero.transforms.tabular.ui.hub;

import com.dalnono.elnero.graph.table.io.TabularGraphFileImporterFactory;
import com.dalnono.elnero.util.Args;
import com.dalnono.elnero.util.IconSize;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.List;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;

public class TabularTransformSourcePanel extends ObservableTabularTransformSourceHoverAwarePanel {
    /**
     * Square size used as the icon label's minimum, preferred and maximum size, so GridBagLayout
     * keeps it fixed.
     */
    private static final Dimension ICON_DIMENSION_LARGE_48 = new Dimension(IconSize.LARGE.getSize(), IconSize.LARGE.getSize());

    private final TabularTransformSourceItemDescriptor item;

    /**
     * The cards are registered under the literals "main" and "hover", which must match these names
     * and the ones onHoveredChanged shows.
     */
    private static final String MAIN_CARD = "main";
    private static final String HOVER_CARD = "hover";
    private final CardLayout cardLayout;

    private JPanel cardPanel;
    private JLabel iconLabel;
    private JPanel typePanel;

    public TabularTransformSourcePanel(TabularTransformSourceItemDescriptor item) {
        Args.notNull(item, "item");
        this.item = item;
        this.initComponents();
        // Created after initComponents because cardPanel must already exist to receive the layout.
        this.cardLayout = new CardLayout();
        this.cardPanel.setLayout(this.cardLayout);
        // CardLayout shows the first card added, so the resting card is visible until hover state
        // changes.
        this.cardPanel.add(new TabularTransformSourceMainPanel(item), "main");
        this.cardPanel.add(new TabularTransformSourceHoverPanel(item), "hover");
        if (item != null) {
            this.update();
        }
    }

    @Override
    public TabularTransformSourceItemDescriptor getItem() {
        return this.item;
    }

    private void update() {
        this.updateType();
        this.updateIcon();
        this.updateBackground();
    }

    private void updateType() {
        // The type strip is always hidden, so its four-pixel column takes no visible room.
        this.typePanel.setVisible(false);
    }

    private void updateIcon() {
        this.iconLabel.setText("");

        // The icon is only set while the label has none, so a later call keeps the first icon.
        if(this.iconLabel.getIcon() == null) {
            if (this.item != null) {
                List<String> txSourceFiles = this.item.getTransformSource().getSourceFiles();
                if(txSourceFiles.size() > 0) {
                    // Only the first path is used; for sources ["a.csv", "b.xlsx"] the icon comes
                    // from a.csv alone.
                    File dsf = new File(txSourceFiles.get(0));
                    // If no factory is found for the file or it has no icon, the label stays empty
                    // but keeps its fixed size.
                    Optional<TabularGraphFileImporterFactory> importerFactoryOpt = TabularGraphFileImporterFactory.get(dsf);
                    if(importerFactoryOpt.isPresent()) {
                        ImageIcon imageIcon = importerFactoryOpt.get().getImageIcon();
                        if(imageIcon != null) {
                            this.setImage(imageIcon);
                        }
                    }
                }
            }
        }
    }

    /**
     * A null icon is ignored, so an icon that is already set is never cleared.
     */
    private void setImage(ImageIcon icon) {
        if (icon != null) {
            this.iconLabel.setIcon(icon);
        }
    }

    private void initComponents() {
        this.iconLabel = new JLabel();
        this.cardPanel = new JPanel();
        this.typePanel = new JPanel();
        this.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        this.setLayout(new GridBagLayout());
        Mnemonics.setLocalizedText(this.iconLabel, NbBundle.getMessage(TabularTransformSourcePanel.class, "TabularTransformSourcePanel.iconLabel.text"));
        this.iconLabel.setMaximumSize(ICON_DIMENSION_LARGE_48);
        this.iconLabel.setMinimumSize(ICON_DIMENSION_LARGE_48);
        this.iconLabel.setPreferredSize(ICON_DIMENSION_LARGE_48);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(3, 6, 3, 3);
        this.add(this.iconLabel, gridBagConstraints);
        this.cardPanel.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // The card area takes all spare width and height, leaving the strip and icon at their
        // fixed sizes.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        this.add(this.cardPanel, gridBagConstraints);
        // A four-pixel-wide strip in column 0, left of the icon, that can grow only in height.
        this.typePanel.setMaximumSize(new Dimension(4, 32767));
        this.typePanel.setMinimumSize(new Dimension(4, 4));
        this.typePanel.setPreferredSize(new Dimension(4, 4));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        this.add(this.typePanel, gridBagConstraints);
    }

    @Override
    protected void onHoveredChanged() {
        this.updateBackground();
        // isHovered(false) picks both the background key and the card, so colour and card always
        // change together.
        this.cardLayout.show(this.cardPanel, this.isHovered(false) ? "hover" : "main");
    }

    protected void onPanelClicked() {
    }

    private void updateBackground() {
        // Colours are read from UIManager's look-and-feel defaults, unlike the main panel, which
        // uses ElneroLAF.
        String colorString = this.isHovered(false) ? "hub-item-hover-datasource-bg" : "hub-item-datasource-bg";
        // A key that is missing from the defaults gives a null Color, and Swing then uses the
        // parent's background.
        Color bgColor = UIManager.getLookAndFeelDefaults().getColor(colorString);
        this.setBackground(bgColor);
        this.repaint();
    }
}
