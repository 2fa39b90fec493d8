/*
 * Shows one registry icon's name, aliases and five size previews in a Swing panel that switches
 * between cards, and lets the user replace the image for a size or add an alias. setIcon stores
 * the icon and calls update. update shows the "Empty" card when no icon is set. Otherwise it shows
 * the "Details" card, rebuilds the name and alias rows through syncNameAliasPanels, reloads each
 * preview through getIcon, and enables or disables the editing controls from one read-only check.
 * The change buttons pass a fixed IconSize to changeIcon, which reads the chosen file through
 * loadImage and hands the image to IconLayerRegistry; the alias button passes a typed name to
 * IconRegistry. Neither editing path calls update, so rows and previews change only when setIcon
 * is called again.
 */
package com.dalnono.elnero.customicons.manage;

import com.dalnono.elnero.imgfactory.icons.IconExistInfo;
import com.dalnono.elnero.imgfactory.icons.IconLayerRegistry;
import com.dalnono.elnero.imgfactoryapi.IconRegistry;
import com.dalnono.elnero.imgfactoryapi.RegistryIcon;
import com.dalnono.elnero.importexport.ImportAction;
import com.dalnono.elnero.util.IconSize;
import com.dalnono.elnero.util.ui.components.ScrollablePanel;
import com.dalnono.elnero.util.ui.dialog.EditDialogDescriptor;
import com.dalnono.elnero.util.ui.dialog.EditDialogDisplayer;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Optional;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import org.apache.commons.lang3.StringUtils;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.awt.Mnemonics;
import org.openide.filesystems.FileChooserBuilder;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;

/**
 * The outer container uses a CardLayout whose card names "Details" and "Empty" are set in
 * initComponents and must match the strings passed to show in update.
 */
public class IconDetailsPanel extends JPanel {
    /**
     * Set only through setIcon. The alias handler reads its category and changeIcon passes it to
     * the registry; both buttons sit on the "Details" card, which update shows only when this
     * field is non-null.
     */
    private RegistryIcon _icon;
    /**
     * A single instance serves every read-only check made in update.
     */
    private final IconExistInfo _existInfo = new IconExistInfo();

    /**
     * Creates new form IconDetailsPanel
     */
    public IconDetailsPanel() {
        // Must run first, since it creates every component field the following lines dereference.
        initComponents();

        // The generated code only constructs _scrollablePanel, so its width and height size hints
        // are applied here, after initComponents.
        _scrollablePanel.setScrollableWidth(ScrollablePanel.ScrollableSizeHint.FIT);
        _scrollablePanel.setScrollableHeight(ScrollablePanel.ScrollableSizeHint.NONE);

        //clear the text values from the builder
        _16icon.setText("");
        _24icon.setText("");
        _32icon.setText("");
        _48icon.setText("");
        _96icon.setText("");

        // _icon is still null here, so this call switches to the "Empty" card.
        update();
    }

    /**
     * Public entry point; null is accepted and leads update to the "Empty" card. The fixed name
     * row gets null as its second argument, whereas insertAliasPanel passes an alias string there.
     */
    public void setIcon(RegistryIcon icon) {
        _icon = icon;
        _displayNamePanel.setIcon(icon, null);
        update();
    }

    /**
     * Rebuilds the visible state from _icon. All enabling follows one read-only flag, so the name
     * row, alias rows, add-alias button and five change buttons always agree.
     */
    private void update() {
        CardLayout layout = (CardLayout) getLayout();
        if(_icon == null) {
            layout.show(this, "Empty");
        } else {
            layout.show(this, "Details");

            // Computed once per update and passed down, so every control below uses the same
            // answer from IconExistInfo.
            boolean isReadOnly = _existInfo.isReadOnly(_icon);
            // This adds, removes and moves grid rows, which is why revalidate is called at the end
            // of this branch.
            syncNameAliasPanels(isReadOnly);
            _displayNamePanel.setEnabled(!isReadOnly);
            _addAliasButton.setEnabled(!isReadOnly);
            
            // Each preview is requested at the pixel size of its IconSize constant. getIcon
            // returns null when no image exists for that size, which leaves the label without an
            // image.
            _16icon.setIcon(this.getIcon(IconSize.TINY.getSize()));
            _24icon.setIcon(this.getIcon(IconSize.SMALL.getSize()));
            _32icon.setIcon(this.getIcon(IconSize.MEDIUM.getSize()));
            _48icon.setIcon(this.getIcon(IconSize.LARGE.getSize()));
            _96icon.setIcon(this.getIcon(IconSize.MASSIVE.getSize()));

            _16ChangeButton.setEnabled(!isReadOnly);
            _24ChangeButton.setEnabled(!isReadOnly);
            _32ChangeButton.setEnabled(!isReadOnly);
            _48ChangeButton.setEnabled(!isReadOnly);
            _96ChangeButton.setEnabled(!isReadOnly);

            // revalidate makes the GridBagLayout recompute after children were added and removed;
            // repaint then draws the new previews.
            revalidate();
            repaint();
        }
    }

    /**
     * Removes every IconNameDisplayPanel, re-adds _displayNamePanel at row 0 and adds one fresh
     * panel per alias at rows 1 to n. It then moves every other child of _detailsPanel down so
     * that child sits below the alias rows.
     */
    private void syncNameAliasPanels(boolean isReadOnly) {
        // getComponents returns an array copy, so removing inside the loop does not disturb the
        // iteration. _displayNamePanel is removed here too, because it is an IconNameDisplayPanel,
        // and is re-added just below.
        for (Component component : _detailsPanel.getComponents()) {
            if(component instanceof IconNameDisplayPanel)
                _detailsPanel.remove(component);
        }

        // One constraints object is reused for every row and only gridy changes. GridBagLayout
        // stores a copy when a component is added, so later changes to gbc do not move rows that
        // were already added.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1;
        
        _detailsPanel.add(_displayNamePanel, gbc);

        // Alias rows follow the iteration order of the Set returned by getAliases.
        Set<String> iconAliases = _icon.getAliases();

        for (String alias : iconAliases) {
            gbc.gridy++;
            insertAliasPanel(_icon, alias, gbc, isReadOnly);
        }

        // For n aliases gbc.gridy is now n + 1, the first row after the alias rows.
        gbc.gridy++;
        GridBagLayout gbl = (GridBagLayout) _detailsPanel.getLayout();

        // shift the remaining components down below the name and alias rows
        for (Component component : _detailsPanel.getComponents()) {
            if (component instanceof IconNameDisplayPanel) {
                //ignore this one
                continue;
            }

            // getConstraints returns a copy, so the new row takes effect only after it is written
            // back with setConstraints.
            GridBagConstraints constraints = gbl.getConstraints(component);
            // The shift is gbc.gridy - 1, which equals n. With two aliases gbc.gridy is 3, so a
            // child at row 1 goes to 3 + 1 - 1 = 3 and one at row 2 goes to 4. With no aliases the
            // shift is 0. The shift is added to the child's current row, that is, wherever the
            // previous call left it.
            constraints.gridy = gbc.gridy + constraints.gridy - 1;
            gbl.setConstraints(component, constraints);
        }
    }

    /**
     * Builds one alias row for the given alias, disabled when the icon is read-only. The caller
     * has already advanced gbc.gridy.
     */
    private void insertAliasPanel(RegistryIcon icon, String aliasName, GridBagConstraints gbc, boolean isReadOnly) {
        IconNameDisplayPanel aliasPanel = new IconNameDisplayPanel();
        aliasPanel.setIcon(icon, aliasName);
        aliasPanel.setEnabled(!isReadOnly);
        _detailsPanel.add(aliasPanel, gbc);
    }

    /**
     * Converts the pixel size back to an IconSize and asks the default IconRegistry for that
     * image. Returns null when no icon is set or the Optional is empty.
     */
    private Icon getIcon(int size) {
        if(_icon != null) {
            Optional imgOpt = IconRegistry.getDefault().loadImage(_icon, IconSize.getSize(size));
            if (imgOpt.isPresent()) {
                // The Optional is raw, so its content is cast to Image before it is wrapped for
                // the JLabel.
                return new ImageIcon((Image) imgOpt.get());
            }
        }
        return null;
    }

    /**
     * Lets the user pick a file and stores its image as this icon's image for the given size.
     * Cancelling does nothing, an unreadable or undecodable file triggers a warning dialog, and a
     * registry IOException only goes to Exceptions.printStackTrace.
     */
    private void changeIcon(IconSize size) {
        // Built with ImportAction's class as its key, so this chooser shares remembered settings,
        // such as the last directory, with other choosers created with that key.
        FileChooserBuilder builder = new FileChooserBuilder(ImportAction.class);
        builder.setApproveText("Select Image");
        builder.setFilesOnly(true);
        builder.setTitle("Select image");
        // Returns null when the user cancels the dialog.
        File file = builder.showOpenDialog();
        if (file != null) {
            BufferedImage img = loadImage(file);
            // Null here covers two cases: ImageIO found no reader for the file, or loadImage
            // caught an exception.
            if (img == null) {
                NotifyDescriptor nd = new NotifyDescriptor.Message("Not a valid image file.");
                nd.setTitle("Invalid Image");
                nd.setMessageType(NotifyDescriptor.WARNING_MESSAGE);
                DialogDisplayer.getDefault().notify(nd);
                return;
            }
            try {
                // Nothing in this method calls update, so the previews keep their old images after
                // a successful replace.
                IconLayerRegistry.getDefault().replace(_icon, size, img);
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    /**
     * ImageIO.read returns null when no installed reader recognises the format. Any exception,
     * such as an I/O error, is reported and also turned into null, so the caller has only one case
     * to test.
     */
    private BufferedImage loadImage(File file) {
        try {
            return ImageIO.read(file);
        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
            return null;
        }
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        _detailsScrollPane = new JScrollPane();
        _scrollablePanel = new ScrollablePanel();
        _detailsPanel = new JPanel();
        _pad = new JPanel();
        _iconSizes = new JPanel();
        _24label = new JLabel();
        _96label = new JLabel();
        _32label = new JLabel();
        _16label = new JLabel();
        _16ChangeButton = new JButton();
        _24ChangeButton = new JButton();
        _32ChangeButton = new JButton();
        _96ChangeButton = new JButton();
        _24icon = new JLabel();
        _96icon = new JLabel();
        _32icon = new JLabel();
        _16icon = new JLabel();
        _48label = new JLabel();
        _48ChangeButton = new JButton();
        _48icon = new JLabel();
        _displayNamePanel = new IconNameDisplayPanel();
        _addAliasButton = new JButton();
        jPanel4 = new JPanel();
        jLabel2 = new JLabel();

        // The strings passed to add below ("Details", "Empty") are the card names that update
        // passes to CardLayout.show.
        setLayout(new CardLayout());

        _detailsScrollPane.setMinimumSize(new Dimension(280, 100));

        _scrollablePanel.setLayout(new BorderLayout());

        // Rows of _detailsPanel before syncNameAliasPanels first runs: name 0, add-alias button 1,
        // size grid 2, filler 3.
        _detailsPanel.setLayout(new GridBagLayout());

        GroupLayout _padLayout = new GroupLayout(_pad);
        _pad.setLayout(_padLayout);
        _padLayout.setHorizontalGroup(_padLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 320, Short.MAX_VALUE)
        );
        _padLayout.setVerticalGroup(_padLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 1, Short.MAX_VALUE)
        );

        // _pad is the only child with weighty 1, so it takes all spare vertical space and keeps
        // the rows above packed at the top.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        _detailsPanel.add(_pad, gridBagConstraints);

        // In the size grid, column 0 holds the preview, column 1 the label and column 2 the change
        // button. Rows 0 to 4 hold the _16, _24, _32, _48 and _96 components in that order.
        _iconSizes.setLayout(new GridBagLayout());

        Mnemonics.setLocalizedText(_24label, NbBundle.getMessage(IconDetailsPanel.class, "IconDetailsPanel._24label.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(3, 0, 3, 3);
        _iconSizes.add(_24label, gridBagConstraints);

        Mnemonics.setLocalizedText(_96label, NbBundle.getMessage(IconDetailsPanel.class, "IconDetailsPanel._96label.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(3, 0, 3, 3);
        _iconSizes.add(_96label, gridBagConstraints);

        Mnemonics.setLocalizedText(_32label, NbBundle.getMessage(IconDetailsPanel.class, "IconDetailsPanel._32label.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(3, 0, 3, 3);
        _iconSizes.add(_32label, gridBagConstraints);

        Mnemonics.setLocalizedText(_16label, NbBundle.getMessage(IconDetailsPanel.class, "IconDetailsPanel._16label.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(3, 0, 3, 3);
        _iconSizes.add(_16label, gridBagConstraints);

        Mnemonics.setLocalizedText(_16ChangeButton, NbBundle.getMessage(IconDetailsPanel.class, "IconDetailsPanel._16ChangeButton.text")); // NOI18N
        // Each change button has its own handler, which forwards a fixed IconSize to changeIcon.
        _16ChangeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _16ChangeButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 3, 3, 0);
        _iconSizes.add(_16ChangeButton, gridBagConstraints);

        Mnemonics.setLocalizedText(_24ChangeButton, NbBundle.getMessage(IconDetailsPanel.class, "IconDetailsPanel._24ChangeButton.text")); // NOI18N
        _24ChangeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _24ChangeButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 3, 3, 0);
        _iconSizes.add(_24ChangeButton, gridBagConstraints);

        Mnemonics.setLocalizedText(_32ChangeButton, NbBundle.getMessage(IconDetailsPanel.class, "IconDetailsPanel._32ChangeButton.text")); // NOI18N
        _32ChangeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _32ChangeButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 3, 3, 0);
        _iconSizes.add(_32ChangeButton, gridBagConstraints);

        Mnemonics.setLocalizedText(_96ChangeButton, NbBundle.getMessage(IconDetailsPanel.class, "IconDetailsPanel._96ChangeButton.text")); // NOI18N
        _96ChangeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _96ChangeButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 3, 3, 0);
        _iconSizes.add(_96ChangeButton, gridBagConstraints);

        Mnemonics.setLocalizedText(_24icon, NbBundle.getMessage(IconDetailsPanel.class, "IconDetailsPanel._24icon.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(3, 0, 3, 3);
        _iconSizes.add(_24icon, gridBagConstraints);

        Mnemonics.setLocalizedText(_96icon, NbBundle.getMessage(IconDetailsPanel.class, "IconDetailsPanel._96icon.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new Insets(3, 0, 3, 3);
        _iconSizes.add(_96icon, gridBagConstraints);

        Mnemonics.setLocalizedText(_32icon, NbBundle.getMessage(IconDetailsPanel.class, "IconDetailsPanel._32icon.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(3, 0, 3, 3);
        _iconSizes.add(_32icon, gridBagConstraints);

        Mnemonics.setLocalizedText(_16icon, NbBundle.getMessage(IconDetailsPanel.class, "IconDetailsPanel._16icon.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(3, 0, 3, 3);
        _iconSizes.add(_16icon, gridBagConstraints);

        Mnemonics.setLocalizedText(_48label, NbBundle.getMessage(IconDetailsPanel.class, "IconDetailsPanel._48label.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(3, 0, 3, 3);
        _iconSizes.add(_48label, gridBagConstraints);

        Mnemonics.setLocalizedText(_48ChangeButton, NbBundle.getMessage(IconDetailsPanel.class, "IconDetailsPanel._48ChangeButton.text")); // NOI18N
        _48ChangeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _48ChangeButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 3, 3, 0);
        _iconSizes.add(_48ChangeButton, gridBagConstraints);

        Mnemonics.setLocalizedText(_48icon, NbBundle.getMessage(IconDetailsPanel.class, "IconDetailsPanel._48icon.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new Insets(3, 0, 3, 3);
        _iconSizes.add(_48icon, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        _detailsPanel.add(_iconSizes, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        // This placement at row 0 is replaced each time update runs with a non-null icon, because
        // syncNameAliasPanels removes the panel and re-adds it with its own constraints.
        _detailsPanel.add(_displayNamePanel, gridBagConstraints);

        _addAliasButton.setIcon(new ImageIcon(getClass().getResource("/com/dalnono/elnero/customicons/resources/Add.png"))); // NOI18N
        Mnemonics.setLocalizedText(_addAliasButton, NbBundle.getMessage(IconDetailsPanel.class, "IconDetailsPanel._addAliasButton.text")); // NOI18N
        _addAliasButton.setToolTipText(NbBundle.getMessage(IconDetailsPanel.class, "IconDetailsPanel._addAliasButton.toolTipText")); // NOI18N
        _addAliasButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _addAliasButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 6, 6, 0);
        // syncNameAliasPanels inserts alias rows starting at row 1 and moves this button down
        // below them.
        _detailsPanel.add(_addAliasButton, gridBagConstraints);

        _scrollablePanel.add(_detailsPanel, BorderLayout.CENTER);

        _detailsScrollPane.setViewportView(_scrollablePanel);

        // Added first, so CardLayout shows this card until the constructor's update switches to
        // "Empty".
        add(_detailsScrollPane, "Details");

        jPanel4.setLayout(new BorderLayout());

        jLabel2.setForeground(new Color(153, 153, 153));
        jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
        Mnemonics.setLocalizedText(jLabel2, NbBundle.getMessage(IconDetailsPanel.class, "IconDetailsPanel.jLabel2.text")); // NOI18N
        jPanel4.add(jLabel2, BorderLayout.CENTER);

        // Shown whenever _icon is null; its grey, centred label fills the whole card.
        add(jPanel4, "Empty");
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Button-to-size pairs: _16 with TINY, _24 with SMALL, _32 with MEDIUM, _48 with LARGE, _96
     * with MASSIVE. update uses the same pairs for the previews.
     */
    private void _16ChangeButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event__16ChangeButtonActionPerformed
        this.changeIcon(IconSize.TINY);
    }//GEN-LAST:event__16ChangeButtonActionPerformed

    private void _24ChangeButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event__24ChangeButtonActionPerformed
        this.changeIcon(IconSize.SMALL);
    }//GEN-LAST:event__24ChangeButtonActionPerformed

    private void _32ChangeButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event__32ChangeButtonActionPerformed
        this.changeIcon(IconSize.MEDIUM);
    }//GEN-LAST:event__32ChangeButtonActionPerformed

    private void _96ChangeButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event__96ChangeButtonActionPerformed
        this.changeIcon(IconSize.MASSIVE);
    }//GEN-LAST:event__96ChangeButtonActionPerformed

    private void _48ChangeButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event__48ChangeButtonActionPerformed
        this.changeIcon(IconSize.LARGE);
    }//GEN-LAST:event__48ChangeButtonActionPerformed

    /**
     * Opens an edit dialog prefilled with the icon's category and an empty name. On OK a non-blank
     * result is trimmed and added as an alias. Cancel and empty or whitespace-only input add
     * nothing. update is not called here, so the new alias row appears only after setIcon runs
     * again.
     */
    private void _addAliasButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event__addAliasButtonActionPerformed
        // The controller and the dialog exchange values through the "iconCategory" and "iconName"
        // descriptor properties set below.
        IconNameController controller = new IconNameController("Alias ", true);
        EditDialogDescriptor descriptor = new EditDialogDescriptor(controller);
        descriptor.putProperty("iconCategory", _icon.getCategory());
        descriptor.putProperty("iconName", "");
        // Only OK_OPTION counts; any other result from notify leaves the icon unchanged.
        if (EditDialogDescriptor.OK_OPTION.equals(EditDialogDisplayer.getDefault().notify(descriptor))) {
            String alias = (String)descriptor.getProperty("iconName");
            if(StringUtils.isNotBlank(alias)) {
                try { 
                    // Trimming means " foo " is stored as "foo". An IOException is only printed,
                    // and no dialog tells the user.
                    IconRegistry.getDefault().addAlias(_icon, alias.trim());
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }
    }//GEN-LAST:event__addAliasButtonActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton _16ChangeButton;
    /**
     * The preview labels _16icon to _96icon have their builder text cleared in the constructor, so
     * they show only the image that update sets.
     */
    private JLabel _16icon;
    private JLabel _16label;
    private JButton _24ChangeButton;
    private JLabel _24icon;
    private JLabel _24label;
    private JButton _32ChangeButton;
    private JLabel _32icon;
    private JLabel _32label;
    private JButton _48ChangeButton;
    private JLabel _48icon;
    private JLabel _48label;
    private JButton _96ChangeButton;
    private JLabel _96icon;
    private JLabel _96label;
    private JButton _addAliasButton;
    private JPanel _detailsPanel;
    private JScrollPane _detailsScrollPane;
    /**
     * The single IconNameDisplayPanel that is kept across updates. Alias rows are recreated on
     * every call to syncNameAliasPanels, but this one is only removed and re-added at row 0.
     */
    private IconNameDisplayPanel _displayNamePanel;
    private JPanel _iconSizes;
    /**
     * Filler below all rows. syncNameAliasPanels shifts it down along with the size grid and the
     * add-alias button.
     */
    private JPanel _pad;
    /**
     * Placed as the scroll pane's viewport view, with _detailsPanel in its center.
     */
    private ScrollablePanel _scrollablePanel;
    private JLabel jLabel2;
    private JPanel jPanel4;
    // End of variables declaration//GEN-END:variables
}
