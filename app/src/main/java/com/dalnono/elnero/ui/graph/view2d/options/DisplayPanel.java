/*
 * Builds the graph display options form, copies saved settings into it, and writes the edited
 * values back. The constructor creates every widget and groups each label-limit checkbox with its
 * spinner and option key. load() reads preferences and option holders into the widgets and
 * rebuilds the font-size and antialiasing rows. store() writes every widget value back. Each user
 * edit calls the controller's changed() method. load() is expected to run before store(), because
 * the two pending link colours and the font-size spinner map are filled only by load().
 */
package com.dalnono.elnero.ui.graph.view2d.options;

import com.dalnono.elnero.entity.api.ElneroLinkSpec;
import com.dalnono.elnero.ui.graph.nodes.CopyToNewGraphAction;
import com.dalnono.elnero.ui.graph.view2d.EntityLabelMax;
import com.dalnono.elnero.ui.graph.view2d.EntityLabelOptions;
import com.dalnono.elnero.ui.graph.view2d.VisiblePrunerOptions;
import com.dalnono.elnero.util.ui.ColorButton;
import com.dalnono.elnero.util.ui.components.MatteBorderLeft;
import com.dalnono.elnero.util.ui.components.MultiLineLabel;
import com.dalnono.elnero.util.ui.fonts.FontAAValues;
import com.dalnono.elnero.util.ui.fonts.FontSizeDescriptor;
import com.dalnono.elnero.util.ui.fonts.FontSizeRegistry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;

/**
 * Swing panel that holds the edited values and is driven by DisplayOptionsPanelController through
 * the package-private load(), store() and valid() methods.
 */
public final class DisplayPanel extends JPanel {
    /**
     * Keys under this module's preference node for the four plain checkboxes; load() treats each
     * missing key as true.
     */
    private static final String PREF_SHOW_MANUAL_DIALOG = "showEdgeCreationProperties";
    private static final String PREF_TYPE_OVERLAY = "showTypeOverlayIcons";
    private static final String PREF_ATTACHMENTS_OVERLAY = "showAttachmentsOverlayIcons";
    private static final String PREF_IMAGE_TYPE_OVERLAY = "showImageTypeOverlayIcons";

    /**
     * Character-length limits: each entry ties an EntityLabelMax key to the checkbox that turns
     * the limit on and the spinner that holds the length, so load() and store() can handle all of
     * them in one loop.
     */
    private final List<LabelMax> maxLabels;
    /**
     * Line-count limit for notes, kept apart from maxLabels but loaded and stored the same way;
     * its spinner allows 1 to 5000 instead of 5 to 1000.
     */
    private final List<LabelMax> maxLinesLabels;

    /**
     * Told through changed() after every user edit, including cancelled colour choices.
     */
    private final DisplayOptionsPanelController _controller;
    /**
     * Font-size name to its spinner, cleared and refilled by addFontSizes() on each load();
     * store() writes back exactly the sizes found here, so non-editable sizes are never written.
     */
    private final Map<String, JSpinner> _fontSizeItems = new HashMap<>();

    /**
     * Link colours chosen in the dialog but not yet saved; load() seeds them from ElneroLinkSpec
     * and store() writes them back, so cancelling the options leaves the saved colours unchanged.
     */
    private Color _defaultManualLinkColor;
    private Color _defaultTransformLinkColor;
    
    /**
     * initComponents() must run first, because the listeners and the LabelMax lists below refer to
     * widget fields that are still null until it has run.
     */
    DisplayPanel(DisplayOptionsPanelController controller) {
        _controller = controller;

        initComponents();

        // One listener shared by both spinners; any value change, typed or stepped, marks the
        // options as modified.
        ChangeListener listener = e -> _controller.changed();

        // Spinner edits on these two report to the controller the same way the checkbox action
        // handlers do.
        _limitValueSpinner.addChangeListener(listener);
        _hideLinksSpinner.addChangeListener(listener);
        
        // The hide-passthrough controls stay hidden, yet load() and store() still read and write
        // their values, so the stored setting is written back unchanged.
        _hideLinksCheckBox.setVisible(false); //Checkbox and spinner, along with the panel
        _hideLinksSpinner.setVisible(false);
        _hidePassthroughPanel.setVisible(false);
        
        // Each EntityLabelMax key is paired with the widgets shown in the same row of the length
        // panel; the list order only sets the order of the load() and store() loops.
        maxLabels = Arrays.asList(new LabelMax(EntityLabelMax.VALUE,
                                               _limitValueCheckBox,
                                               _limitValueSpinner),
                new LabelMax(EntityLabelMax.NOTES,
                             _limitNotesCheckBox,
                             _limitNotesSpinner),
                new LabelMax(EntityLabelMax.NORTH,
                             _limitNorthOverlayCheckBox,
                             _limitNorthOverlaySpinner),
                new LabelMax(EntityLabelMax.WEST,
                             _limitWestOverlayCheckBox,
                             _limitWestOverlaySpinner));
        
        // Holds only the notes line-count limit, so both loops over this list run once.
        maxLinesLabels = Arrays.asList(new LabelMax(EntityLabelMax.NOTES_LINES,
                                                    _limitNotesLinesCheckBox,
                                                    _limitNotesLinesSpinner));  
    }

    /**
     * Creates every widget and places nine titled sections in one column of a GridBagLayout at
     * gridy 0 to 8. Each section has its own inner GridBagLayout, and a stretchable filler keeps
     * its controls left-aligned. The font-size panel and the antialiasing combo are left empty
     * here because load() fills them.
     */
    private void initComponents() {
        JPanel linkPanel = new JPanel();
        _showEditCheckBox = new JCheckBox();
        JLabel manualLinkLabel = new JLabel();
        _manualLinkColorButton = new ColorButton();
        _manualLinkColorChangeButton = new JButton();
        JLabel transformLinkLabel = new JLabel();
        _transformLinkColorButton = new ColorButton();
        _transformLinkColorChangeButton = new JButton();
        JPanel linkFiller = new JPanel();
        JPanel overlayPanel = new JPanel();
        _typeOverlayCheckBox = new JCheckBox();
        _attachmentsOverlayCheckBox = new JCheckBox();
        _imageTypeOverlayCheckBox = new JCheckBox();
        JPanel overlayFiller = new JPanel();
        _fontSizePanel = new JPanel();
        _fontAntialiasingPanel = new JPanel();
        JLabel antialiasingLabel = new JLabel();
        _antialiasingComboBox = new JComboBox<>();
        JPanel antialiasingFiller = new JPanel();
        _maxLabelLenghtPanel = new JPanel();
        _limitValueCheckBox = new JCheckBox();
        _limitValueSpinner = new JSpinner();
        _limitNotesCheckBox = new JCheckBox();
        _limitNotesSpinner = new JSpinner();
        _limitNorthOverlayCheckBox = new JCheckBox();
        _limitNorthOverlaySpinner = new JSpinner();
        _limitWestOverlayCheckBox = new JCheckBox();
        _limitWestOverlaySpinner = new JSpinner();
        JPanel maxLabelFiller = new JPanel();
        _maxLabelLinestPanel = new JPanel();
        _limitNotesLinesCheckBox = new JCheckBox();
        _limitNotesLinesSpinner = new JSpinner();
        JPanel maxLinesFiller = new JPanel();
        _hidePassthroughPanel = new JPanel();
        _hideLinksCheckBox = new JCheckBox();
        _hideLinksSpinner = new JSpinner();
        JPanel hidePassthroughFiller = new JPanel();
        _layoutPanel = new JPanel();
        _relayoutAfterCopyCheckBox = new JCheckBox();
        JPanel layoutFiller = new JPanel();
        JPanel bottomFiller = new JPanel();

        // Keeps the options dialog from shrinking below 550 by 500 pixels.
        setMinimumSize(new Dimension(550, 500));
        setLayout(new GridBagLayout());

        // Each section border combines a left-side matte line with a localized title; the width
        // and colour come from look-and-feel defaults. UIDefaults.getInt gives 0 and getColor
        // gives null when a key is missing.
        linkPanel.setBorder(BorderFactory.createTitledBorder(new MatteBorderLeft(UIManager.getLookAndFeelDefaults().getInt("TitledBorder.darculaMod.matteBorderWidth"), UIManager.getLookAndFeelDefaults().getColor("TitledBorder.darculaMod.matteBorderColor")), NbBundle.getMessage(DisplayPanel.class, "DisplayPanel.jPanel1.border.title"))); // NOI18N
        linkPanel.setLayout(new GridBagLayout());

        // Mnemonics.setLocalizedText takes an ampersand in the bundle text as the mnemonic marker
        // and removes it from the visible label.
        Mnemonics.setLocalizedText(_showEditCheckBox, NbBundle.getMessage(DisplayPanel.class, "DisplayPanel._showEditCheckBox.text")); // NOI18N
        _showEditCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _showEditCheckBoxActionPerformed(evt);
            }
        });
        // Only rows 1, 3 and 4 hold components in this section; GridBagLayout gives the empty rows
        // 0 and 2 zero height, so no gap shows.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 3, 3, 3);
        linkPanel.add(_showEditCheckBox, gridBagConstraints);

        // Each link-colour row places the label in column 0, the colour swatch in column 1 and the
        // change button in column 2.
        Mnemonics.setLocalizedText(manualLinkLabel, NbBundle.getMessage(DisplayPanel.class, "DisplayPanel.jLabel1.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(3, 9, 3, 3);
        linkPanel.add(manualLinkLabel, gridBagConstraints);

        // The swatch is fixed at 15 by 15 pixels and has no action listener; it only shows a
        // colour, which updateLinkColorButtons() sets as its background.
        Mnemonics.setLocalizedText(_manualLinkColorButton, NbBundle.getMessage(DisplayPanel.class, "DisplayPanel._manualLinkColorButton.text")); // NOI18N
        _manualLinkColorButton.setMaximumSize(new Dimension(15, 15));
        _manualLinkColorButton.setMinimumSize(new Dimension(15, 15));
        _manualLinkColorButton.setPreferredSize(new Dimension(15, 15));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        linkPanel.add(_manualLinkColorButton, gridBagConstraints);

        Mnemonics.setLocalizedText(_manualLinkColorChangeButton, NbBundle.getMessage(DisplayPanel.class, "DisplayPanel._manualLinkColorChangeButton.text")); // NOI18N
        // Opens the colour chooser for the manual link colour and updates the pending value.
        _manualLinkColorChangeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _manualLinkColorChangeButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 3, 3, 3);
        linkPanel.add(_manualLinkColorChangeButton, gridBagConstraints);

        Mnemonics.setLocalizedText(transformLinkLabel, NbBundle.getMessage(DisplayPanel.class, "DisplayPanel.jLabel2.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(3, 9, 3, 3);
        linkPanel.add(transformLinkLabel, gridBagConstraints);

        Mnemonics.setLocalizedText(_transformLinkColorButton, NbBundle.getMessage(DisplayPanel.class, "DisplayPanel._transformLinkColorButton.text")); // NOI18N
        _transformLinkColorButton.setMaximumSize(new Dimension(15, 15));
        _transformLinkColorButton.setMinimumSize(new Dimension(15, 15));
        _transformLinkColorButton.setPreferredSize(new Dimension(15, 15));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        linkPanel.add(_transformLinkColorButton, gridBagConstraints);

        Mnemonics.setLocalizedText(_transformLinkColorChangeButton, NbBundle.getMessage(DisplayPanel.class, "DisplayPanel._transformLinkColorChangeButton.text")); // NOI18N
        // Same chooser flow as above, applied to the transform link colour.
        _transformLinkColorChangeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _transformLinkColorChangeButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        linkPanel.add(_transformLinkColorChangeButton, gridBagConstraints);

        // Filler pattern used in every section: the 1 by 1 preferred size overrides the
        // GroupLayout gap sizes, and the weightx of 1.0 where it is added lets it take all spare
        // width, so the real controls keep their preferred size at the left.
        linkFiller.setPreferredSize(new Dimension(1, 1));

        GroupLayout linkFillerLayout = new GroupLayout(linkFiller);
        linkFiller.setLayout(linkFillerLayout);
        linkFillerLayout.setHorizontalGroup(
            linkFillerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 393, Short.MAX_VALUE)
        );
        linkFillerLayout.setVerticalGroup(
            linkFillerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 29, Short.MAX_VALUE)
        );

        // The filler sits in column 3, to the right of the buttons, and takes the panel's extra
        // width.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        linkPanel.add(linkFiller, gridBagConstraints);

        // Link section at row 0 of the main panel; it fills horizontally and has no top inset
        // because it is the first section.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        add(linkPanel, gridBagConstraints);

        // Overlay section: three independent checkboxes in one column, each saved under its own
        // preference key.
        overlayPanel.setBorder(BorderFactory.createTitledBorder(new MatteBorderLeft(UIManager.getLookAndFeelDefaults().getInt("TitledBorder.darculaMod.matteBorderWidth"), UIManager.getLookAndFeelDefaults().getColor("TitledBorder.darculaMod.matteBorderColor")), NbBundle.getMessage(DisplayPanel.class, "DisplayPanel.jPanel2.border.title"))); // NOI18N
        overlayPanel.setLayout(new GridBagLayout());

        Mnemonics.setLocalizedText(_typeOverlayCheckBox, NbBundle.getMessage(DisplayPanel.class, "DisplayPanel._typeOverlayCheckBox.text")); // NOI18N
        _typeOverlayCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _typeOverlayCheckBoxActionPerformed(evt);
            }
        });
        // The first checkbox fills and weighs horizontally, so column 0 is as wide as the widest
        // row.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        overlayPanel.add(_typeOverlayCheckBox, gridBagConstraints);

        Mnemonics.setLocalizedText(_attachmentsOverlayCheckBox, NbBundle.getMessage(DisplayPanel.class, "DisplayPanel._attachmentsOverlayCheckBox.text")); // NOI18N
        _attachmentsOverlayCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _attachmentsOverlayCheckBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 3, 3, 3);
        overlayPanel.add(_attachmentsOverlayCheckBox, gridBagConstraints);

        Mnemonics.setLocalizedText(_imageTypeOverlayCheckBox, NbBundle.getMessage(DisplayPanel.class, "DisplayPanel._imageTypeOverlayCheckBox.text")); // NOI18N
        _imageTypeOverlayCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _imageTypeOverlayCheckBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 3, 3, 3);
        overlayPanel.add(_imageTypeOverlayCheckBox, gridBagConstraints);

        overlayFiller.setPreferredSize(new Dimension(1, 1));

        GroupLayout overlayFillerLayout = new GroupLayout(overlayFiller);
        overlayFiller.setLayout(overlayFillerLayout);
        overlayFillerLayout.setHorizontalGroup(
            overlayFillerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 72, Short.MAX_VALUE)
        );
        overlayFillerLayout.setVerticalGroup(
            overlayFillerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 75, Short.MAX_VALUE)
        );

        // The overlay filler spans all three checkbox rows in column 1, giving the section one
        // stretch area on the right.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        overlayPanel.add(overlayFiller, gridBagConstraints);

        // Every section after the first gets a 6-pixel top inset, which is the only vertical gap
        // between sections.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(overlayPanel, gridBagConstraints);

        // Added empty; addFontSizes() sets a new layout and fills the rows from the font-size
        // registry each time load() runs.
        _fontSizePanel.setBorder(BorderFactory.createTitledBorder(new MatteBorderLeft(UIManager.getLookAndFeelDefaults().getInt("TitledBorder.darculaMod.matteBorderWidth"), UIManager.getLookAndFeelDefaults().getColor("TitledBorder.darculaMod.matteBorderColor")), NbBundle.getMessage(DisplayPanel.class, "DisplayPanel._fontSizePanel.border.title"))); // NOI18N
        _fontSizePanel.setLayout(new GridBagLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(_fontSizePanel, gridBagConstraints);

        // Antialiasing section: label in column 0, combo in column 1, a restart hint added at load
        // in column 2, and the filler in column 3.
        _fontAntialiasingPanel.setBorder(BorderFactory.createTitledBorder(new MatteBorderLeft(UIManager.getLookAndFeelDefaults().getInt("TitledBorder.darculaMod.matteBorderWidth"), UIManager.getLookAndFeelDefaults().getColor("TitledBorder.darculaMod.matteBorderColor")), NbBundle.getMessage(DisplayPanel.class, "DisplayPanel._fontAntialiasingPanel.border.title"))); // NOI18N
        _fontAntialiasingPanel.setLayout(new GridBagLayout());

        Mnemonics.setLocalizedText(antialiasingLabel, NbBundle.getMessage(DisplayPanel.class, "DisplayPanel.jLabel3.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 9, 0, 3);
        _fontAntialiasingPanel.add(antialiasingLabel, gridBagConstraints);

        // No items are added here; addFontAntialiasing() fills the combo the first time load()
        // runs.
        _antialiasingComboBox.setToolTipText(NbBundle.getMessage(DisplayPanel.class, "DisplayPanel._antialiasingComboBox.toolTipText")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // Adds 30 pixels to the combo's width beyond its preferred size.
        gridBagConstraints.ipadx = 30;
        _fontAntialiasingPanel.add(_antialiasingComboBox, gridBagConstraints);

        antialiasingFiller.setPreferredSize(new Dimension(1, 1));

        GroupLayout antialiasingFillerLayout = new GroupLayout(antialiasingFiller);
        antialiasingFiller.setLayout(antialiasingFillerLayout);
        antialiasingFillerLayout.setHorizontalGroup(
            antialiasingFillerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 472, Short.MAX_VALUE)
        );
        antialiasingFillerLayout.setVerticalGroup(
            antialiasingFillerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 23, Short.MAX_VALUE)
        );

        // Column 3 is used instead of 2 so that column 2 stays free for the restart label that
        // addFontAntialiasingRestartLabel() places there.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        _fontAntialiasingPanel.add(antialiasingFiller, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(_fontAntialiasingPanel, gridBagConstraints);

        // Length-limit section laid out as a 2 by 2 grid of checkbox and spinner pairs: value and
        // notes in columns 0 and 1, the north and west overlays in columns 2 and 3 with a 24-pixel
        // left inset that separates the two groups.
        _maxLabelLenghtPanel.setBorder(BorderFactory.createTitledBorder(new MatteBorderLeft(UIManager.getLookAndFeelDefaults().getInt("TitledBorder.darculaMod.matteBorderWidth"), UIManager.getLookAndFeelDefaults().getColor("TitledBorder.darculaMod.matteBorderColor")), NbBundle.getMessage(DisplayPanel.class, "DisplayPanel._maxLabelLenghtPanel.border.title"))); // NOI18N
        _maxLabelLenghtPanel.setLayout(new GridBagLayout());

        Mnemonics.setLocalizedText(_limitValueCheckBox, NbBundle.getMessage(DisplayPanel.class, "DisplayPanel._limitValueCheckBox.text")); // NOI18N
        // Ticking a limit checkbox enables its spinner; the handlers below apply the rule.
        _limitValueCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _limitValueCheckBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 10;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        _maxLabelLenghtPanel.add(_limitValueCheckBox, gridBagConstraints);

        // Starts at 35 and allows 5 to 1000 characters in steps of 1; load() replaces the starting
        // value with the stored length.
        _limitValueSpinner.setModel(new SpinnerNumberModel(35, 5, 1000, 1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 0, 2, 0);
        _maxLabelLenghtPanel.add(_limitValueSpinner, gridBagConstraints);

        Mnemonics.setLocalizedText(_limitNotesCheckBox, NbBundle.getMessage(DisplayPanel.class, "DisplayPanel._limitNotesCheckBox.text")); // NOI18N
        _limitNotesCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _limitNotesCheckBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 3, 3, 3);
        _maxLabelLenghtPanel.add(_limitNotesCheckBox, gridBagConstraints);
        
        // Notes length starts at 50, with the same 5 to 1000 range.
        _limitNotesSpinner.setModel(new SpinnerNumberModel(50, 5, 1000, 1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 0, 2, 0);
        _maxLabelLenghtPanel.add(_limitNotesSpinner, gridBagConstraints);

        Mnemonics.setLocalizedText(_limitNorthOverlayCheckBox, NbBundle.getMessage(DisplayPanel.class, "DisplayPanel._limitNorthOverlayCheckBox.text")); // NOI18N
        _limitNorthOverlayCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _limitNorthOverlayCheckBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 10;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 24, 3, 3);
        _maxLabelLenghtPanel.add(_limitNorthOverlayCheckBox, gridBagConstraints);

        // North overlay length starts at 35, with the same 5 to 1000 range.
        _limitNorthOverlaySpinner.setModel(new SpinnerNumberModel(35, 5, 1000, 1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 0, 2, 0);
        _maxLabelLenghtPanel.add(_limitNorthOverlaySpinner, gridBagConstraints);

        Mnemonics.setLocalizedText(_limitWestOverlayCheckBox, NbBundle.getMessage(DisplayPanel.class, "DisplayPanel._limitWestOverlayCheckBox.text")); // NOI18N
        _limitWestOverlayCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _limitWestOverlayCheckBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 24, 3, 3);
        _maxLabelLenghtPanel.add(_limitWestOverlayCheckBox, gridBagConstraints);

        // West overlay length starts at 16, with the same 5 to 1000 range.
        _limitWestOverlaySpinner.setModel(new SpinnerNumberModel(16, 5, 1000, 1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 0, 2, 0);
        _maxLabelLenghtPanel.add(_limitWestOverlaySpinner, gridBagConstraints);

        maxLabelFiller.setPreferredSize(new Dimension(1, 1));

        GroupLayout maxLabelFillerLayout = new GroupLayout(maxLabelFiller);
        maxLabelFiller.setLayout(maxLabelFillerLayout);
        maxLabelFillerLayout.setHorizontalGroup(
            maxLabelFillerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 264, Short.MAX_VALUE)
        );
        maxLabelFillerLayout.setVerticalGroup(
            maxLabelFillerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 52, Short.MAX_VALUE)
        );

        // Filler spanning both rows of the grid to take the section's spare width.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        _maxLabelLenghtPanel.add(maxLabelFiller, gridBagConstraints);

        // Length section at row 4 of the main panel.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(_maxLabelLenghtPanel, gridBagConstraints);

        // Line-limit section: one checkbox and spinner pair in row 1 plus a two-row filler.
        _maxLabelLinestPanel.setBorder(BorderFactory.createTitledBorder(new MatteBorderLeft(UIManager.getLookAndFeelDefaults().getInt("TitledBorder.darculaMod.matteBorderWidth"), UIManager.getLookAndFeelDefaults().getColor("TitledBorder.darculaMod.matteBorderColor")), NbBundle.getMessage(DisplayPanel.class, "DisplayPanel._maxLabelLinestPanel.border.title"))); // NOI18N
        _maxLabelLinestPanel.setLayout(new GridBagLayout());

        Mnemonics.setLocalizedText(_limitNotesLinesCheckBox, NbBundle.getMessage(DisplayPanel.class, "DisplayPanel._limitNotesLinesCheckBox.text")); // NOI18N
        _limitNotesLinesCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _limitNotesLinesCheckBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 3, 3, 3);
        _maxLabelLinestPanel.add(_limitNotesLinesCheckBox, gridBagConstraints);
        
        // Starts at 100 and allows 1 to 5000 lines; this is the only limit spinner whose minimum
        // is below 5.
        _limitNotesLinesSpinner.setModel(new SpinnerNumberModel(100, 1, 5000, 1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 0, 2, 0);
        _maxLabelLinestPanel.add(_limitNotesLinesSpinner, gridBagConstraints);
        
        maxLinesFiller.setPreferredSize(new Dimension(1, 1));

        GroupLayout maxLinesFillerLayout = new GroupLayout(maxLinesFiller);
        maxLinesFiller.setLayout(maxLinesFillerLayout);
        maxLinesFillerLayout.setHorizontalGroup(
            maxLinesFillerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 539, Short.MAX_VALUE)
        );
        maxLinesFillerLayout.setVerticalGroup(
            maxLinesFillerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 25, Short.MAX_VALUE)
        );

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        _maxLabelLinestPanel.add(maxLinesFiller, gridBagConstraints);
                
        // Line-limit section at row 5 of the main panel.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(_maxLabelLinestPanel, gridBagConstraints);

        // Hide-passthrough section; the constructor hides this panel and its two controls right
        // after building them.
        _hidePassthroughPanel.setBorder(BorderFactory.createTitledBorder(new MatteBorderLeft(UIManager.getLookAndFeelDefaults().getInt("TitledBorder.darculaMod.matteBorderWidth"), UIManager.getLookAndFeelDefaults().getColor("TitledBorder.darculaMod.matteBorderColor")), NbBundle.getMessage(DisplayPanel.class, "DisplayPanel._hidePassthroughPanel.border.title"))); // NOI18N
        _hidePassthroughPanel.setLayout(new GridBagLayout());

        Mnemonics.setLocalizedText(_hideLinksCheckBox, NbBundle.getMessage(DisplayPanel.class, "DisplayPanel._hideLinksCheckBox.text")); // NOI18N
        _hideLinksCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _hideLinksCheckBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 3, 3, 3);
        _hidePassthroughPanel.add(_hideLinksCheckBox, gridBagConstraints);

        // Starts at 35 and allows 10 to 100000 in steps of 1; load() sets it from
        // VisiblePrunerOptions.
        _hideLinksSpinner.setModel(new SpinnerNumberModel(35, 10, 100000, 1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        // Fills only vertically and is widened by 20 pixels of padding, so the spinner does not
        // stretch even with a weightx of 1.0.
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.ipadx = 20;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        _hidePassthroughPanel.add(_hideLinksSpinner, gridBagConstraints);

        hidePassthroughFiller.setPreferredSize(new Dimension(1, 1));

        GroupLayout hidePassthroughFillerLayout = new GroupLayout(hidePassthroughFiller);
        hidePassthroughFiller.setLayout(hidePassthroughFillerLayout);
        hidePassthroughFillerLayout.setHorizontalGroup(
            hidePassthroughFillerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 3, Short.MAX_VALUE)
        );
        hidePassthroughFillerLayout.setVerticalGroup(
            hidePassthroughFillerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 24, Short.MAX_VALUE)
        );

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        _hidePassthroughPanel.add(hidePassthroughFiller, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(_hidePassthroughPanel, gridBagConstraints);

        // Layout section with the single relayout-after-copy checkbox and a filler.
        _layoutPanel.setBorder(BorderFactory.createTitledBorder(new MatteBorderLeft(UIManager.getLookAndFeelDefaults().getInt("TitledBorder.darculaMod.matteBorderWidth"), UIManager.getLookAndFeelDefaults().getColor("TitledBorder.darculaMod.matteBorderColor")), NbBundle.getMessage(DisplayPanel.class, "DisplayPanel._layoutPanel.border.title"))); // NOI18N
        _layoutPanel.setLayout(new GridBagLayout());

        Mnemonics.setLocalizedText(_relayoutAfterCopyCheckBox, NbBundle.getMessage(DisplayPanel.class, "DisplayPanel._relayoutAfterCopyCheckBox.text")); // NOI18N
        _relayoutAfterCopyCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _relayoutAfterCopyCheckBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 3, 3, 3);
        _layoutPanel.add(_relayoutAfterCopyCheckBox, gridBagConstraints);

        layoutFiller.setPreferredSize(new Dimension(1, 1));

        GroupLayout layoutFillerLayout = new GroupLayout(layoutFiller);
        layoutFiller.setLayout(layoutFillerLayout);
        layoutFillerLayout.setHorizontalGroup(
            layoutFillerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 454, Short.MAX_VALUE)
        );
        layoutFillerLayout.setVerticalGroup(
            layoutFillerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 24, Short.MAX_VALUE)
        );

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        _layoutPanel.add(layoutFiller, gridBagConstraints);

        // Last real section at row 7, with 6 pixels above and below.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(6, 0, 6, 0);
        add(_layoutPanel, gridBagConstraints);

        // Bottom filler with no preferred size override; only its vertical weight matters.
        GroupLayout bottomFillerLayout = new GroupLayout(bottomFiller);
        bottomFiller.setLayout(bottomFillerLayout);
        bottomFillerLayout.setHorizontalGroup(
            bottomFillerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 702, Short.MAX_VALUE)
        );
        bottomFillerLayout.setVerticalGroup(
            bottomFillerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 3, Short.MAX_VALUE)
        );

        // With weighty 1.0 this row takes all spare height, so the sections above stay packed at
        // the top when the dialog is taller than needed.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 1.0;
        add(bottomFiller, gridBagConstraints);
    }

    /**
     * Plain checkbox handlers only mark the options as modified; the value is read from the
     * checkbox later in store().
     */
    private void _showEditCheckBoxActionPerformed(ActionEvent evt) {
        _controller.changed();
    }

    /**
     * JColorChooser.showDialog blocks until the user closes it and returns null on cancel. In that
     * case the pending colour is kept, but the controller is still notified and the swatches are
     * repainted with the unchanged colours.
     */
    private void _manualLinkColorChangeButtonActionPerformed(ActionEvent evt) {
        Color newColor = JColorChooser.showDialog(this, "Choose a Link Color", _defaultManualLinkColor);
        if(newColor != null) {
            _defaultManualLinkColor = newColor;
        }
        _controller.changed();
        updateLinkColorButtons();
    }

    /**
     * Same flow as the manual colour handler. Cancelling leaves _defaultTransformLinkColor as
     * loaded or as last chosen.
     */
    private void _transformLinkColorChangeButtonActionPerformed(ActionEvent evt) {
        Color newColor = JColorChooser.showDialog(this, "Choose a Link Color", _defaultTransformLinkColor);
        if(newColor != null) {
            _defaultTransformLinkColor = newColor;
        }
        _controller.changed();
        updateLinkColorButtons();
    }

    private void _typeOverlayCheckBoxActionPerformed(ActionEvent evt) {
        _controller.changed();
    }

    private void _attachmentsOverlayCheckBoxActionPerformed(ActionEvent evt) {
        _controller.changed();
    }

    /**
     * After notifying the controller, the spinner's enabled state follows the checkbox, the same
     * rule load() applies, so an unticked limit shows a greyed spinner that still keeps its
     * number.
     */
    private void _limitValueCheckBoxActionPerformed(ActionEvent evt) {
        _controller.changed();
        _limitValueSpinner.setEnabled(_limitValueCheckBox.isSelected());
    }

    private void _hideLinksCheckBoxActionPerformed(ActionEvent evt) {
        _controller.changed();
    }

    private void _relayoutAfterCopyCheckBoxActionPerformed(ActionEvent evt) {
        _controller.changed();
    }

    /**
     * Same enable-following rule for the west overlay spinner.
     */
    private void _limitWestOverlayCheckBoxActionPerformed(ActionEvent evt) {
        _controller.changed();
        _limitWestOverlaySpinner.setEnabled(_limitWestOverlayCheckBox.isSelected());
    }

    /**
     * Same enable-following rule for the north overlay spinner.
     */
    private void _limitNorthOverlayCheckBoxActionPerformed(ActionEvent evt) {
        _controller.changed();
        _limitNorthOverlaySpinner.setEnabled(_limitNorthOverlayCheckBox.isSelected());
    }

    /**
     * Same enable-following rule for the notes length spinner.
     */
    private void _limitNotesCheckBoxActionPerformed(ActionEvent evt) {
        _controller.changed();
        _limitNotesSpinner.setEnabled(_limitNotesCheckBox.isSelected());
    }
    
    /**
     * Same enable-following rule for the notes line-count spinner.
     */
    private void _limitNotesLinesCheckBoxActionPerformed(ActionEvent evt) {
        _controller.changed();
        _limitNotesLinesSpinner.setEnabled(_limitNotesLinesCheckBox.isSelected());
    }

    private void _imageTypeOverlayCheckBoxActionPerformed(ActionEvent evt) {
        _controller.changed();
    }

    /**
     * Rebuilds the font-size section from the registry on every load(). The map and panel are
     * cleared first so repeated loads do not add duplicate rows or keep spinners from an earlier
     * load. Each descriptor gets one row: name in column 0, a spinner or the non-editable reason
     * in column 1, and a restart hint in column 2 when needed.
     */
    private void addFontSizes() {
        _fontSizeItems.clear();
        _fontSizePanel.removeAll();
        GridBagLayout gbl = new GridBagLayout();
        _fontSizePanel.setLayout(gbl);
        // The registry list is raw, so each element is cast to FontSizeDescriptor; an element of
        // another type would throw ClassCastException while building the rows.
        List fontSizes = FontSizeRegistry.getDefault().getAll();
        int row = 0;
        for (Iterator it = fontSizes.iterator(); it.hasNext();) {
            FontSizeDescriptor fontSizeDesc = (FontSizeDescriptor)it.next();
            addFontSizeLabel(row, fontSizeDesc);
            // Only editable descriptors get a spinner and a map entry, which is what store() later
            // iterates.
            if (fontSizeDesc.isEditable()) {
                addFontSizeSpinner(row, fontSizeDesc);
            } else {
                addFontSizeNoEditReason(row, fontSizeDesc);
            }
            if (fontSizeDesc.isRestartRequired()) {
                addFontSizeRestartLabel(row);
            }
            // Row numbers follow the registry's list order, starting at 0.
            row++;
        }
    }

    /**
     * Name label in column 0 of the given row, using the shared font-size constraints.
     */
    private void addFontSizeLabel(int row, FontSizeDescriptor fontSizeDesc) {
        JLabel mainDisplayLabel = new JLabel(fontSizeDesc.getDisplayName());
        GridBagConstraints labelCons = createFontSizeConstraints(row, 0);
        _fontSizePanel.add(mainDisplayLabel, labelCons);
    }

    /**
     * Seeds the spinner with the registry's current size for this name, bounded by the
     * descriptor's limits; for example a size of 12 with limits 8 and 24 gives a spinner that
     * steps from 8 to 24 starting at 12. SpinnerNumberModel throws IllegalArgumentException if the
     * current size lies outside those limits.
     */
    private void addFontSizeSpinner(int row, FontSizeDescriptor fontSizeDesc) {
        GridBagConstraints spinEditCons = createFontSizeConstraints(row, 1);
        int fontSize = FontSizeRegistry.getDefault().getFontSize(fontSizeDesc.getName());
        JSpinner spinEdit = new JSpinner();
        spinEdit.setModel(new SpinnerNumberModel(fontSize,
                fontSizeDesc.getMinFontSize(),
                fontSizeDesc.getMaxFontSize(),
                1));

        // Keyed by descriptor name; if two descriptors shared a name, both spinners would be shown
        // but only the later one would be kept here and stored.
        _fontSizeItems.put(fontSizeDesc.getName(),spinEdit);

        // Each font spinner gets its own listener, which only calls changed(); the size is read
        // back in store().
        spinEdit.addChangeListener(new FontSizeChangeListener());
        _fontSizePanel.add(spinEdit, spinEditCons);
    }

    /**
     * Shows why a size cannot be edited. The multi-line label sits in a BorderLayout panel so it
     * can stretch, and its constraints fill both ways, take the rest of the row and span three
     * rows so long text has room.
     */
    private void addFontSizeNoEditReason(int row, FontSizeDescriptor fontSizeDesc) {
        //add a multiline label
        JLabel nonEditableReasonLabel = new MultiLineLabel();
        // Text colour comes from a look-and-feel key; UIDefaults.getColor gives null when the key
        // is missing.
        nonEditableReasonLabel.setForeground(UIManager.getLookAndFeelDefaults().getColor("Label.darculaMod.label-desired-fg"));
        nonEditableReasonLabel.setVerticalAlignment(SwingConstants.TOP);
        nonEditableReasonLabel.setMaximumSize(new Dimension(2000, 2000));
        nonEditableReasonLabel.setVerticalTextPosition(SwingConstants.TOP);
        nonEditableReasonLabel.setText(fontSizeDesc.nonEditableReason());
        JPanel labelPanel = new JPanel(new BorderLayout(0, 0));
        labelPanel.add(nonEditableReasonLabel, BorderLayout.CENTER);
        GridBagConstraints nonEditCons = createFontSizeConstraints(row, 1);
        nonEditCons.fill = GridBagConstraints.BOTH;
        nonEditCons.weightx = 1.0;
        nonEditCons.gridheight = 3;
        nonEditCons.gridwidth = GridBagConstraints.REMAINDER;
        _fontSizePanel.add(labelPanel, nonEditCons);
    }

    /**
     * Restart hint for a font-size row, placed in column 2 of that row.
     */
    private void addFontSizeRestartLabel(int row) {
        GridBagConstraints restartCons = createFontSizeConstraints(row, 2);
        JLabel restartLabel = getRestartLabel();
        _fontSizePanel.add(restartLabel, restartCons);
    }

    /**
     * Builds a new hint label each call, one point smaller than the default label font; for
     * example a 12-point default gives 11 points.
     */
    private JLabel getRestartLabel() {
        JLabel restartLabel = new JLabel("(Requires restart)");
        Font font = restartLabel.getFont();
        restartLabel.setFont(font.deriveFont(font.getSize() - 1.0f));
        return restartLabel;
    }

    /**
     * Shared cell constraints for the font-size and antialiasing rows: left-anchored, no fill, 3
     * pixels above and below and 6 on the left.
     */
    private GridBagConstraints createFontSizeConstraints(int row, int col) {
        GridBagConstraints cons = new GridBagConstraints();
        cons.gridx = col;
        cons.gridy = row;
        cons.anchor = GridBagConstraints.WEST;
        cons.insets = new Insets(3, 6, 3, 0);
        return cons;
    }

    /**
     * Fills the combo with the string form of each FontAAValues entry only while it is empty, so a
     * second load() does not duplicate items. It then selects the value stored under
     * "fontAntialiasing" in the FontAAValues module's preferences, or the string of the fifth
     * array entry when nothing is stored, so the array must hold at least five entries.
     */
    private void addFontAntialiasing() {
        FontAAValues[] aaValues = FontAAValues.getArray();
        if (_antialiasingComboBox.getItemCount() == 0) {
            for (FontAAValues aaValue : aaValues) {
                _antialiasingComboBox.addItem(aaValue.toString());
            }
        }
        // The combo is not editable, so JComboBox.setSelectedItem ignores a stored string that
        // matches no item and keeps the current selection.
        _antialiasingComboBox.setSelectedItem(NbPreferences.forModule(FontAAValues.class)
                .get("fontAntialiasing", aaValues[4].toString()));
        addFontAntialiasingRestartLabel();
    }

    /**
     * Places the hint at row 0, column 2 of the antialiasing panel, between the combo in column 1
     * and the filler in column 3.
     */
    private void addFontAntialiasingRestartLabel() {
        GridBagConstraints restartCons = createFontSizeConstraints(0, 2);
        JLabel restartLabel = getRestartLabel();
        _fontAntialiasingPanel.add(restartLabel, restartCons);
    }

    /**
     * Copies saved settings into the widgets. The link colours must be read before
     * updateLinkColorButtons() paints the swatches, and the font-size rows are rebuilt so the
     * spinners show the registry's current sizes. Setting a spinner value here also fires any
     * change listener attached to it.
     */
    void load() {
        // Missing keys default to true, so on a first run the edit dialog option and all three
        // overlays start ticked.
        _showEditCheckBox.setSelected(NbPreferences.forModule(DisplayPanel.class).getBoolean(PREF_SHOW_MANUAL_DIALOG, true));
        _defaultManualLinkColor = com.dalnono.elnero.entity.api.ElneroLinkSpec.getDefaultManualLinkColor();
        _defaultTransformLinkColor = com.dalnono.elnero.entity.api.ElneroLinkSpec.getDefaultTransformLinkColor();
        updateLinkColorButtons();
        _typeOverlayCheckBox.setSelected(NbPreferences.forModule(DisplayPanel.class).getBoolean(PREF_TYPE_OVERLAY, true));
        _attachmentsOverlayCheckBox.setSelected(NbPreferences.forModule(DisplayPanel.class).getBoolean(PREF_ATTACHMENTS_OVERLAY, true));
        _imageTypeOverlayCheckBox.setSelected(NbPreferences.forModule(DisplayPanel.class).getBoolean(PREF_IMAGE_TYPE_OVERLAY, true));



        addFontSizes();
        addFontAntialiasing();

        // The stored enabled flag drives both the checkbox tick and the spinner's enabled state,
        // matching the rule the checkbox handlers apply after user clicks.
        for (LabelMax maxLabel : maxLabels) {
            EntityLabelMax label = maxLabel.getLabel();
            JCheckBox checkBox = maxLabel.getCheckBox();
            JSpinner spinner = maxLabel.getSpinner();
            boolean enabled = EntityLabelOptions.isEnabled(label);
            checkBox.setSelected(enabled);
            spinner.setValue(EntityLabelOptions.getMaxLength(label));
            spinner.setEnabled(enabled);
        }
        
        // Same handling for the line-count limit, whose value also comes from
        // EntityLabelOptions.getMaxLength.
        for (LabelMax maxLinesLabel : maxLinesLabels) {
            EntityLabelMax label = maxLinesLabel.getLabel();
            JCheckBox checkBox = maxLinesLabel.getCheckBox();
            JSpinner spinner = maxLinesLabel.getSpinner();
            boolean enabled = EntityLabelOptions.isEnabled(label);
            checkBox.setSelected(enabled);
            spinner.setValue(EntityLabelOptions.getMaxLength(label));
            spinner.setEnabled(enabled);
        }

        // Loaded even though these controls are hidden, so store() writes the same values back.
        _hideLinksCheckBox.setSelected(VisiblePrunerOptions.isHidePassthroughEdges());
        _hideLinksSpinner.setValue(VisiblePrunerOptions.getStartHidingEdgesCount());
        _relayoutAfterCopyCheckBox.setSelected(CopyToNewGraphAction.isRelayoutAfterCopy());
    }

    /**
     * Writes every widget value back to its owner: preferences, ElneroLinkSpec, the font-size
     * registry, EntityLabelOptions, VisiblePrunerOptions and CopyToNewGraphAction. The Integer
     * casts hold because every spinner model here was built from int values.
     */
    void store() {
        NbPreferences.forModule(DisplayPanel.class).putBoolean(PREF_SHOW_MANUAL_DIALOG, _showEditCheckBox.isSelected());
        com.dalnono.elnero.entity.api.ElneroLinkSpec.setDefaultManualLinkColor(_defaultManualLinkColor);
        com.dalnono.elnero.entity.api.ElneroLinkSpec.setDefaultTransformLinkColor(_defaultTransformLinkColor);
        NbPreferences.forModule(DisplayPanel.class).putBoolean(PREF_TYPE_OVERLAY, _typeOverlayCheckBox.isSelected());
        NbPreferences.forModule(DisplayPanel.class).putBoolean(PREF_ATTACHMENTS_OVERLAY, _attachmentsOverlayCheckBox.isSelected());
        NbPreferences.forModule(DisplayPanel.class).putBoolean(PREF_IMAGE_TYPE_OVERLAY, _imageTypeOverlayCheckBox.isSelected());

        // Only the spinners created by the last load() are in the map, so non-editable sizes keep
        // whatever the registry already holds.
        for (Map.Entry<String, JSpinner> entry : _fontSizeItems.entrySet()) {
            String key = entry.getKey();
            JSpinner value = entry.getValue();
            FontSizeRegistry.getDefault().setFontSize(key, (Integer) value.getValue());
        }
        // Saves the selected combo string under the same key that addFontAntialiasing() reads.
        NbPreferences.forModule(FontAAValues.class).put("fontAntialiasing", (String) _antialiasingComboBox.getSelectedItem());

        // Both the flag and the length are saved even when a limit is off, so a length set earlier
        // comes back when the limit is ticked again.
        for (LabelMax maxLabel : maxLabels) {
            EntityLabelMax label = maxLabel.getLabel();
            EntityLabelOptions.setEnabled(label, maxLabel.getCheckBox().isSelected());
            EntityLabelOptions.setMaxLength(label, (Integer) maxLabel.getSpinner().getValue());
        }
        
        for (LabelMax maxLinesLabel : maxLinesLabels) {
            EntityLabelMax label = maxLinesLabel.getLabel();
            EntityLabelOptions.setEnabled(label, maxLinesLabel.getCheckBox().isSelected());
            EntityLabelOptions.setMaxLength(label, (Integer) maxLinesLabel.getSpinner().getValue());
        }

        // The hidden passthrough controls still hold the values load() read, so this rewrites the
        // current settings.
        VisiblePrunerOptions.setHidePassthroughEdges(_hideLinksCheckBox.isSelected());
        VisiblePrunerOptions.setStartHidingEdgesCount((Integer)_hideLinksSpinner.getValue());
        CopyToNewGraphAction.setRelayoutAfterCopy(_relayoutAfterCopyCheckBox.isSelected());
    }

    /**
     * Always valid: the spinner models already keep every number within its range, and the other
     * controls cannot hold an invalid value.
     */
    boolean valid() {
        return true;
    }

    /**
     * Paints the two swatches with the pending colours; a null colour makes a Swing component
     * inherit its parent's background.
     */
    private void updateLinkColorButtons() {
        _manualLinkColorButton.setBackground(_defaultManualLinkColor);
        _transformLinkColorButton.setBackground(_defaultTransformLinkColor);
    }

    /**
     * Used for each font-size spinner; it only marks the options as modified.
     */
    private class FontSizeChangeListener implements ChangeListener {
        @Override
        public void stateChanged(ChangeEvent e) {
            _controller.changed();
        }
    }

    /**
     * Immutable grouping of an EntityLabelMax key with its checkbox and spinner, used only by the
     * load() and store() loops.
     */
    private static class LabelMax {
        private final EntityLabelMax label;
        private final JCheckBox checkBox;
        private final JSpinner spinner;

        public LabelMax(EntityLabelMax label, JCheckBox checkBox, JSpinner spinner) {
            this.label = label;
            this.checkBox = checkBox;
            this.spinner = spinner;
        }

        public EntityLabelMax getLabel() {
            return label;
        }

        public JCheckBox getCheckBox() {
            return checkBox;
        }

        public JSpinner getSpinner() {
            return spinner;
        }
    }

    /**
     * Widget fields are created in initComponents() and stay null until the constructor has called
     * it.
     */
    private JCheckBox _attachmentsOverlayCheckBox;
    /**
     * Raw combo holding the strings of FontAAValues entries; store() casts the selected item back
     * to String.
     */
    private JComboBox _antialiasingComboBox;
    private JPanel _fontAntialiasingPanel;
    private JPanel _fontSizePanel;
    /**
     * The two swatch buttons only display a colour; the paired change buttons open the chooser.
     */
    private JButton _manualLinkColorButton;
    private JButton _manualLinkColorChangeButton;
    private JButton _transformLinkColorButton;
    private JButton _transformLinkColorChangeButton;
    private JCheckBox _typeOverlayCheckBox;
    private JCheckBox _showEditCheckBox;
    private JCheckBox _hideLinksCheckBox;
    private JSpinner _hideLinksSpinner;
    private JCheckBox _limitValueCheckBox;
    private JSpinner _limitValueSpinner;
    private JCheckBox _limitNotesCheckBox;
    private JSpinner _limitNotesSpinner;
    private JCheckBox _limitNotesLinesCheckBox;
    private JSpinner _limitNotesLinesSpinner;
    private JCheckBox _limitNorthOverlayCheckBox;
    private JSpinner _limitNorthOverlaySpinner;
    private JCheckBox _limitWestOverlayCheckBox;
    private JSpinner _limitWestOverlaySpinner;
    private JCheckBox _relayoutAfterCopyCheckBox;
    private JPanel _maxLabelLenghtPanel;
    private JPanel _maxLabelLinestPanel;
    private JCheckBox _imageTypeOverlayCheckBox;
    private JPanel _layoutPanel;
    /**
     * Hidden with its controls in the constructor; it still takes row 6 of the main grid but adds
     * no space while invisible.
     */
    private JPanel _hidePassthroughPanel;
}
