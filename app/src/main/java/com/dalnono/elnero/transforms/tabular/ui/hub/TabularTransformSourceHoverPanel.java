/*
 * Hub item panel for one tabular transform source. The source's name and description are on the
 * left, and on the right are a stacked Enable/Details button pair plus an icon delete button. The
 * constructor first builds the form in initComponents, then adds the delete button, records the
 * details button's natural size and runs update, which restyles the labels and sizes the buttons.
 * Delete asks for confirmation, then removes both the mapping registered under the source's
 * tabular graph name and the source itself from the repository. Details opens the source's details
 * view.
 */
package com.dalnono.elnero.transforms.tabular.ui.hub;

import com.dalnono.elnero.graph.table.MappingRegistry;
import com.dalnono.elnero.transforms.tabular.TabularTransformSourceRepository;
import com.dalnono.elnero.transforms.tabular.data.TabularTransformSource;
import com.dalnono.elnero.transforms.tabular.ui.TabularTransformSourceDetailsDisplayer;
import com.dalnono.elnero.util.Args;
import com.dalnono.elnero.util.ui.FlatButton;
import com.dalnono.elnero.util.ui.components.MultiLineLabel;
import com.dalnono.elnero.util.ui.laf.ElneroLAF;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.awt.Mnemonics;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

public class TabularTransformSourceHoverPanel extends ObservableTabularTransformSourceHoverAwarePanel {
    /**
     * Normal and hover images for the flat delete button, loaded once for all instances.
     */
    private static final ImageIcon IMG_DEL_NORMAL = ImageUtilities.loadImageIcon("com/dalnono/elnero/seeds/ui/resources/DeleteNormal.png", true);
    private static final ImageIcon IMG_DEL_HOVER = ImageUtilities.loadImageIcon("com/dalnono/elnero/seeds/ui/resources/DeleteHover.png", true);
    /**
     * Look-and-feel defaults that supply every color and font used in the update methods.
     */
    private static final UIDefaults LAF = ElneroLAF.getLookAndFeelDefaults();

    private final TabularTransformSourceItemDescriptor item;
    private final FlatButton deleteButton;
    /**
     * Preferred size of the details button as the form built it, before updateDetails changes it.
     * It is the baseline for the enlarged size.
     */
    private Dimension detailsButtonSize = new Dimension();
    private JPanel buttonPanel;
    private JPanel deletePanel;
    private JLabel descriptionLabel;
    private JButton detailsButton;
    private JButton enableButton;
    private JPanel innerButtonPanel;
    private TabularTransformSourceLeftPanel leftPanel;
    private JLabel nameLabel;

    /**
     * Order matters here: initComponents must run first, because deletePanel, detailsButton and
     * enableButton are created there and are used below.
     */
    public TabularTransformSourceHoverPanel(TabularTransformSourceItemDescriptor item) {
        Args.notNull(item, "item");
        this.item = item;
        initComponents();

        deleteButton = new FlatButton(IMG_DEL_NORMAL, IMG_DEL_HOVER);
        deleteButton.setBorder(null);
        // Only an OK answer removes anything. The mapping entry is removed by graph name before
        // the source leaves the repository.
        deleteButton.addActionListener(e -> {
            String msg = "Are you sure you want to remove the Transform source completely?";
            NotifyDescriptor.Confirmation nd = new NotifyDescriptor.Confirmation(msg, "Remove");
            if (NotifyDescriptor.OK_OPTION.equals(DialogDisplayer.getDefault().notify(nd))) {
                TabularTransformSource txSource = item.getTransformSource();
                String tabularGraphName = txSource.getTabularGraphName();
                MappingRegistry.getDefault().remove(tabularGraphName);
                TabularTransformSourceRepository.getInstance().remove(txSource);
            }
        });
        // NORTH anchor with weighty 1 and no fill: the delete icon keeps its natural size and
        // stays at the top of the delete panel's height.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weighty = 1;
        deletePanel.add(deleteButton, gbc);

        // Read before update runs, so it holds the details button's own preferred size, not the
        // enlarged one.
        detailsButtonSize = detailsButton.getPreferredSize();

        if (this.item != null) {
            update();
        }

        // Hidden only after update, so the enable button's text still contributes to the details
        // button's size.
        enableButton.setVisible(false);
    }

    @Override
    public TabularTransformSourceItemDescriptor getItem() {
        return item;
    }

    /**
     * updateEnable sets the enable button's text before updateDetails reads that button's
     * preferred size, so the sizing matches the final label.
     */
    private void update() {
        updateName();
        updateEnable();
        updateDetails();
        updateDescription();
    }

    /**
     * Returns the look-and-feel font stored under the key. No scaling is applied in this method.
     */
    private Font getFontScaled(String key) {
        Args.notNull(key, "key");

        return LAF.getFont(key);
    }

    /**
     * Replaces the bundle placeholder text with the source's display name and applies the hub
     * hover colour and font.
     */
    private void updateName() {
        nameLabel.setText(item.getTransformSource().getDisplayName());
        Color color = LAF.getColor("hub-item-name-hover-fg");
        nameLabel.setForeground(color);
        nameLabel.setFont(getFontScaled("hub-item-name-font"));
    }

    /**
     * Applies the hover colour and font, then replaces the bundle text set in initComponents.
     */
    private void updateDescription() {
        String details = "";
        descriptionLabel.setForeground(LAF.getColor("hub-item-description-hover-fg"));
        descriptionLabel.setFont(getFontScaled("hub-item-description-hover-font"));
        descriptionLabel.setText(details);
    }

    private void updateEnable() {
        boolean enabled = true;
        String text = "Disable";
        if (!enabled) {
            text = "Enable";
        }
        enableButton.setText(text);
    }

    /**
     * Takes the width and height maximum separately, so the result can combine sizes from
     * different inputs. For example, (80, 24) and (60, 28) give (80, 28). With no arguments it
     * returns (0, 0).
     */
    private Dimension getMax(Dimension... d) {
        Dimension rtn = new Dimension(0, 0);
        for (Dimension d1 : d) {
            if (d1.width > rtn.width) {
                rtn.width = d1.width;
            }
            if (d1.height > rtn.height) {
                rtn.height = d1.height;
            }
        }
        return rtn;
    }

    /**
     * Makes the details button at least as wide and tall as the enable button, so both buttons in
     * the stack line up.
     */
    private void updateDetails() {
        detailsButton.setPreferredSize(getMax(enableButton.getPreferredSize(), detailsButtonSize));
    }

    private void enableTransformSource() {
    }

    private void disableTransformSource() {
        String msg = "Are you sure you want to disable " + item.getTransformSource().getDisplayName() + "?";
        String title = "Disable Transform Source";
        NotifyDescriptor nd = new NotifyDescriptor.Confirmation(msg, title);
        DialogDisplayer dialogDisplayer = DialogDisplayer.getDefault();
        if (NotifyDescriptor.OK_OPTION.equals(dialogDisplayer.notify(nd))) {
        }
    }

    protected void onHoveredChanged() {
    }

    protected void onPanelClicked() {
    }

    /**
     * Creates and lays out the form components. Called from the constructor.
     */
    private void initComponents() {
        // The left panel is built with the item, then given a BorderLayout below: the name goes at
        // the top, and the description fills the rest.
        leftPanel = new TabularTransformSourceLeftPanel(item);
        nameLabel = new JLabel();
        descriptionLabel = new MultiLineLabel();
        buttonPanel = new JPanel();
        innerButtonPanel = new JPanel();
        enableButton = new JButton();
        detailsButton = new JButton();
        deletePanel = new JPanel();

        // Transparent, so the hub's own background shows through this panel and its button panels.
        setOpaque(false);
        setLayout(new BorderLayout());

        leftPanel.setLayout(new BorderLayout());

        // Mnemonics.setLocalizedText handles an '&' marker in the bundle text as a mnemonic.
        // updateName overwrites this text later.
        Mnemonics.setLocalizedText(nameLabel, NbBundle.getMessage(TabularTransformSourceHoverPanel.class, "TabularTransformSourceHoverPanel.nameLabel.text")); // NOI18N
        nameLabel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        leftPanel.add(nameLabel, BorderLayout.NORTH);

        Mnemonics.setLocalizedText(descriptionLabel, NbBundle.getMessage(TabularTransformSourceHoverPanel.class, "TabularTransformSourceHoverPanel.descriptionLabel.text")); // NOI18N
        descriptionLabel.setVerticalAlignment(SwingConstants.TOP);
        descriptionLabel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 3));
        // A large maximum size, so the layout does not limit how far the multi-line description
        // can stretch.
        descriptionLabel.setMaximumSize(new Dimension(2000, 2000));
        descriptionLabel.setVerticalTextPosition(SwingConstants.TOP);
        leftPanel.add(descriptionLabel, BorderLayout.CENTER);

        add(leftPanel, BorderLayout.CENTER);

        buttonPanel.setOpaque(false);
        buttonPanel.setLayout(new BorderLayout());

        innerButtonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 2));
        innerButtonPanel.setOpaque(false);
        innerButtonPanel.setLayout(new GridBagLayout());

        Mnemonics.setLocalizedText(enableButton, NbBundle.getMessage(TabularTransformSourceHoverPanel.class, "TabularTransformSourceHoverPanel.enableButton.text")); // NOI18N
        enableButton.setMargin(new Insets(1, 10, 1, 10));
        enableButton.setMinimumSize(new Dimension(1, 1));
        enableButton.setOpaque(false);
        enableButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                enableButtonActionPerformed(evt);
            }
        });
        // Row 0 anchored to PAGE_END with a 1-pixel bottom inset, and row 1 below anchored to
        // PAGE_START. The two buttons meet in the vertical middle of the panel with a 1-pixel gap.
        // HORIZONTAL fill gives both the same width.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.PAGE_END;
        gridBagConstraints.insets = new Insets(0, 0, 1, 0);
        innerButtonPanel.add(enableButton, gridBagConstraints);

        Mnemonics.setLocalizedText(detailsButton, NbBundle.getMessage(TabularTransformSourceHoverPanel.class, "TabularTransformSourceHoverPanel.detailsButton.text")); // NOI18N
        detailsButton.setMargin(new Insets(1, 3, 1, 3));
        detailsButton.setMinimumSize(new Dimension(1, 1));
        detailsButton.setOpaque(false);
        detailsButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                detailsButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.PAGE_START;
        innerButtonPanel.add(detailsButton, gridBagConstraints);

        buttonPanel.add(innerButtonPanel, BorderLayout.CENTER);

        // The delete panel sits to the east of the button stack and is filled in the constructor,
        // after initComponents returns.
        deletePanel.setMinimumSize(new Dimension(1, 1));
        deletePanel.setOpaque(false);
        deletePanel.setLayout(new GridBagLayout());
        buttonPanel.add(deletePanel, BorderLayout.EAST);

        // Buttons on the east edge at their preferred width. The left panel in CENTER takes the
        // remaining width.
        add(buttonPanel, BorderLayout.EAST);
    }

    private void enableButtonActionPerformed(ActionEvent evt) {
    }

    /**
     * Opens a new details view on each click, for the source this panel was built with.
     */
    private void detailsButtonActionPerformed(ActionEvent evt) {
        new TabularTransformSourceDetailsDisplayer().show(item.getTransformSource());
    }
}
