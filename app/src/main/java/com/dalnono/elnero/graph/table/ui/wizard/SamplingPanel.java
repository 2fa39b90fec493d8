/*
 * Collects import options in a Swing panel: a choice between all rows and a sample, blank-cell and
 * trimming options, an optional row limit, link merging, a choice between a new graph and the
 * current one, and whether to save the mapping under a name and description. Callers push values
 * in through the setters and read them back through the getters. The sampling rate and limit come
 * back as raw field text, so parsing is left to the caller. Every setter except
 * setNumEntitiesAndLinks ends in updateEnabled, as do the sampling, limit and save listeners;
 * updateEnabled recomputes which inputs are enabled from the current selections and the _showMerge
 * flag. While saving is checked, the mapping name is looked up in a lazily fetched
 * MappingRegistry, and a warning label shows whether that name already exists.
 */
package com.dalnono.elnero.graph.table.ui.wizard;

import com.dalnono.elnero.graph.table.MappingRegistry;
import com.dalnono.elnero.util.ui.components.MatteBorderLeft;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;

/**
 * After construction neither radio button in either group is selected, the save checkbox is
 * selected, and enabled states are Swing defaults until the first setter or listener runs
 * updateEnabled.
 */
public final class SamplingPanel extends JPanel {
    private final String NAME_WARNING = "Warning: name exists and will be overwritten.";
    /**
     * Null until registry() first runs, which happens only on a name check; cached from then on.
     */
    private MappingRegistry _registry;
    /**
     * Gates the new-graph and current-graph radio buttons in updateEnabled; false until
     * setShowMergeOption(true) is called.
     */
    private boolean _showMerge = false;
    private JPanel _addToPanel;
    private JRadioButton _allRowsRadioButton;
    private JCheckBox _blanksCheckBox;
    private JRadioButton _currentGraphRadioButton;
    private JPanel _emptyCellPanel;
    private JCheckBox _limitCheckBox;
    private JTextField _limitTextField;
    private JTextArea _mappingDescriptionTextArea;
    private JTextField _mappingNameTextField;
    private JCheckBox _mergeLinksCheckBox;
    private JLabel _nameWarningLabel;
    private JRadioButton _newGraphRadioButton;
    private JPanel _northInnerPanel;
    private JPanel _northPanel;
    private JLabel _numEntitiesLinksLabel;
    private JRadioButton _sampleRadioButton;
    private JTextField _sampleTextField;
    private JCheckBox _saveMappingCheckBox;
    private JCheckBox _trimCheckBox;
    private ButtonGroup addToButtonGroup;
    private JPanel savingWrapperPanel;
    private JPanel graphOptionsPanel;
    private JPanel mergeAndOptionsPanel;
    private JScrollPane mappingDescriptionScrollPane;
    private JPanel namePanel;

    public SamplingPanel() {
        this.initComponents();
        // Replaces the bundle text of the warning label with a single space, so the label starts
        // blank but still takes up a line of text height.
        this._nameWarningLabel.setText(" ");
    }

    public void setSamplingEnabled(boolean samplingEnabled) {
        // Both buttons share samplingButtonGroup, where only the call passing true moves the
        // selection: true selects sample and deselects all rows, and false selects all rows.
        this._allRowsRadioButton.setSelected(!samplingEnabled);
        this._sampleRadioButton.setSelected(samplingEnabled);
        this.updateEnabled();
    }

    /**
     * Returns false while neither sampling button is selected, as is the case after construction
     * until setSamplingEnabled runs.
     */
    public boolean getSamplingEnabled() {
        return this._sampleRadioButton.isSelected();
    }

    /**
     * Stores the rate as text, so 10 becomes "10"; getSamplingRate later returns whatever the
     * field holds, including user edits, which are not checked here.
     */
    public void setSamplingRate(int samplingRate) {
        this._sampleTextField.setText(Integer.toString(samplingRate));
        this.updateEnabled();
    }

    public String getSamplingRate() {
        return this._sampleTextField.getText();
    }

    /**
     * The blank-cell and trim boxes have no dependent inputs, so updateEnabled here only reapplies
     * the other states.
     */
    public void setIgnoreBlankCells(boolean ignore) {
        this._blanksCheckBox.setSelected(ignore);
        this.updateEnabled();
    }

    public boolean getIgnoreBlankCells() {
        return this._blanksCheckBox.isSelected();
    }

    public void setTrimValues(boolean trim) {
        this._trimCheckBox.setSelected(trim);
        this.updateEnabled();
    }

    public boolean getTrimValues() {
        return this._trimCheckBox.isSelected();
    }

    /**
     * Checking the limit enables _limitTextField through updateEnabled; the limit text is kept
     * while the box is unchecked.
     */
    public void setLimitEnabled(boolean limitEnabled) {
        this._limitCheckBox.setSelected(limitEnabled);
        this.updateEnabled();
    }

    public boolean getLimitEnabled() {
        return this._limitCheckBox.isSelected();
    }

    public void setLimit(int limit) {
        this._limitTextField.setText(Integer.toString(limit));
        this.updateEnabled();
    }

    /**
     * Returns the field text whether or not the limit box is selected, so the value has meaning
     * only together with getLimitEnabled.
     */
    public String getLimit() {
        return this._limitTextField.getText();
    }

    /**
     * updateEnabled never touches the merge-links checkbox, so it stays enabled whatever
     * _showMerge holds.
     */
    public void setMergeLinks(boolean mergeLinks) {
        this._mergeLinksCheckBox.setSelected(mergeLinks);
        this.updateEnabled();
    }

    public boolean getMergeLinks() {
        return this._mergeLinksCheckBox.isSelected();
    }

    /**
     * Controls only whether the new-graph and current-graph choice is enabled; it does not change
     * which of the two is selected.
     */
    public void setShowMergeOption(boolean enable) {
        this._showMerge = enable;
        this.updateEnabled();
    }

    /**
     * Follows the same ButtonGroup rule as setSamplingEnabled, where the call passing true picks
     * the button. While _showMerge is false, the choice is still set but shown disabled.
     */
    public void setNewGraph(boolean newGraph) {
        this._newGraphRadioButton.setSelected(newGraph);
        this._currentGraphRadioButton.setSelected(!newGraph);
        this.updateEnabled();
    }

    public boolean getNewGraph() {
        return this._newGraphRadioButton.isSelected();
    }

    /**
     * setText fires no key event, so the duplicate-name check that typing triggers is run here
     * directly. It runs only while saving is checked; otherwise the warning label keeps its
     * current text.
     */
    public void setMappingName(String name) {
        this._mappingNameTextField.setText(name);
        if (this._saveMappingCheckBox.isSelected()) {
            this.checkName(name);
        }
        this.updateEnabled();
    }

    public String getMappingName() {
        return this._mappingNameTextField.getText();
    }

    /**
     * The description is not checked against anything; its area is enabled only while saving is
     * checked.
     */
    public void setMappingDescription(String description) {
        this._mappingDescriptionTextArea.setText(description);
        this.updateEnabled();
    }

    public String getMappingDescription() {
        return this._mappingDescriptionTextArea.getText();
    }

    public boolean isSaveMappingChecked() {
        return this._saveMappingCheckBox.isSelected();
    }

    /**
     * A change in selection also fires the checkbox's change listener, which rechecks or clears
     * the name warning before updateEnabled runs here again.
     */
    public void setSaveMappingChecked(boolean enabled) {
        this._saveMappingCheckBox.setSelected(enabled);
        this.updateEnabled();
    }

    /**
     * Builds the count text in code and uses the singular word only for exactly 1, so (1, 3) gives
     * "(1 entity, 3 links)" and (0, 0) gives "(0 entities, 0 links)". Unlike the other setters, it
     * leaves enabled states alone.
     */
    public void setNumEntitiesAndLinks(int numEntities, int numLinks) {
        String entityName = "entities";
        String linkName = "links";
        if (numEntities == 1) {
            entityName = "entity";
        }
        if (numLinks == 1) {
            linkName = "link";
        }
        this._numEntitiesLinksLabel.setText(String.format("(%d %s, %d %s)", numEntities, entityName, numLinks, linkName));
    }

    /**
     * Calls MappingRegistry.getDefault() on first use and reuses the result afterwards, so
     * building the panel does not reach the registry; checkName is its only caller.
     */
    private MappingRegistry registry() {
        if (this._registry == null) {
            this._registry = MappingRegistry.getDefault();
        }
        return this._registry;
    }

    /**
     * Shows the overwrite warning when the registry reports it contains the name. Otherwise it
     * resets the label to a single space, which keeps the label's height steady as the warning
     * comes and goes.
     */
    private void checkName(String name) {
        if (this.registry().contains(name)) {
            this._nameWarningLabel.setText("Warning: name exists and will be overwritten.");
        } else {
            this._nameWarningLabel.setText(" ");
        }
    }

    /**
     * Recomputes enabled states from the current selections alone, so repeated calls in any order
     * give the same result. The rate field follows the sample button, the limit field follows the
     * limit box, the graph choice follows _showMerge, and the name and description follow the save
     * box.
     */
    private void updateEnabled() {
        this._sampleTextField.setEnabled(this._sampleRadioButton.isSelected());
        this._limitTextField.setEnabled(this._limitCheckBox.isSelected());
        this._newGraphRadioButton.setEnabled(this._showMerge);
        this._currentGraphRadioButton.setEnabled(this._showMerge);
        this._mappingNameTextField.setEnabled(this._saveMappingCheckBox.isSelected());
        this._mappingDescriptionTextArea.setEnabled(this._saveMappingCheckBox.isSelected());
    }

    /**
     * Builds the component tree. The sampling choice sits at the top of _northPanel with the
     * empty-cell options below it. The centre stacks the graph-size row, link merging, the add-to
     * choice and the saving section by nesting each in a BorderLayout NORTH slot. Titles and
     * starting texts come from the class's resource bundle via NbBundle, and Mnemonics sets each
     * text along with any mnemonic marked in it.
     */
    private void initComponents() {
        // The sampling group is kept only as a local; its buttons are read later through their own
        // fields.
        ButtonGroup samplingButtonGroup = new ButtonGroup();
        this.addToButtonGroup = new ButtonGroup();
        this._northPanel = new JPanel();
        this._emptyCellPanel = new JPanel();
        this._blanksCheckBox = new JCheckBox();
        this._trimCheckBox = new JCheckBox();
        this._northInnerPanel = new JPanel();
        JPanel _samplingPanel = new JPanel();
        JPanel allRowsPanel = new JPanel();
        this._allRowsRadioButton = new JRadioButton();
        JPanel samplePanel = new JPanel();
        this._sampleRadioButton = new JRadioButton();
        this._sampleTextField = new JTextField();
        JLabel sampleSuffixLabel = new JLabel();
        JPanel _centerPanel = new JPanel();
        JPanel _graphSizePanel = new JPanel();
        this._limitCheckBox = new JCheckBox();
        this._limitTextField = new JTextField();
        JLabel limitLabel = new JLabel();
        this.mergeAndOptionsPanel = new JPanel();
        JPanel _linkmergingPanel = new JPanel();
        this._mergeLinksCheckBox = new JCheckBox();
        this.graphOptionsPanel = new JPanel();
        this._addToPanel = new JPanel();
        this._newGraphRadioButton = new JRadioButton();
        this._currentGraphRadioButton = new JRadioButton();
        this.savingWrapperPanel = new JPanel();
        JPanel _savingPanel = new JPanel();
        JLabel mappingLabel = new JLabel();
        this._saveMappingCheckBox = new JCheckBox();
        this.mappingDescriptionScrollPane = new JScrollPane();
        this._mappingDescriptionTextArea = new JTextArea();
        JLabel descriptionLabel = new JLabel();
        this._numEntitiesLinksLabel = new JLabel();
        this.namePanel = new JPanel();
        this._mappingNameTextField = new JTextField();
        this._nameWarningLabel = new JLabel();
        this.setLayout(new BorderLayout(10, 10));
        this._northPanel.setLayout(new BorderLayout());
        // Each section's titled border pairs a MatteBorderLeft, built from a width and colour read
        // from the look-and-feel defaults, with a title from the bundle; every section panel below
        // repeats this pattern.
        this._emptyCellPanel.setBorder(BorderFactory.createTitledBorder(new MatteBorderLeft(UIManager.getLookAndFeelDefaults().getInt("TitledBorder.darculaMod.matteBorderWidth"), UIManager.getLookAndFeelDefaults().getColor("TitledBorder.darculaMod.matteBorderColor")), NbBundle.getMessage(SamplingPanel.class, "SamplingPanel._emptyCellPanel.border.title")));
        this._emptyCellPanel.setLayout(new GridBagLayout());
        Mnemonics.setLocalizedText(this._blanksCheckBox, NbBundle.getMessage(SamplingPanel.class, "SamplingPanel._blanksCheckBox.text"));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        // The checkboxes hug the left edge.
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        this._emptyCellPanel.add(this._blanksCheckBox, gridBagConstraints);
        Mnemonics.setLocalizedText(this._trimCheckBox, NbBundle.getMessage(SamplingPanel.class, "SamplingPanel._trimCheckBox.text"));
        this._trimCheckBox.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent evt) {
                SamplingPanel.this._trimCheckBoxlimitActionPerformed(evt);
            }
        });
        // A fresh constraints object resets the anchor and weight left from the previous
        // component; the trim box goes to row 1, under the blanks box, spanning three columns.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        this._emptyCellPanel.add(this._trimCheckBox, gridBagConstraints);
        this._northPanel.add(this._emptyCellPanel, BorderLayout.CENTER);
        this._northInnerPanel.setLayout(new BorderLayout());
        _samplingPanel.setBorder(BorderFactory.createTitledBorder(new MatteBorderLeft(UIManager.getLookAndFeelDefaults().getInt("TitledBorder.darculaMod.matteBorderWidth"), UIManager.getLookAndFeelDefaults().getColor("TitledBorder.darculaMod.matteBorderColor")), NbBundle.getMessage(SamplingPanel.class, "SamplingPanel._samplingPanel.border.title")));
        // Stacks the "all rows" and "sample" rows vertically.
        _samplingPanel.setLayout(new BoxLayout(_samplingPanel, BoxLayout.Y_AXIS));
        allRowsPanel.setLayout(new BoxLayout(allRowsPanel, BoxLayout.Y_AXIS));
        // One group makes the two sampling buttons mutually exclusive; their listeners only
        // reapply updateEnabled, so the rate field's enabled state follows the choice.
        samplingButtonGroup.add(this._allRowsRadioButton);
        Mnemonics.setLocalizedText(this._allRowsRadioButton, NbBundle.getMessage(SamplingPanel.class, "SamplingPanel._allRowsRadioButton.text"));
        this._allRowsRadioButton.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent evt) {
                SamplingPanel.this.allRowsActionPerformed(evt);
            }
        });
        allRowsPanel.add(this._allRowsRadioButton);
        _samplingPanel.add(allRowsPanel);
        samplePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        // Left-aligned with no gaps, so the radio button, field and suffix label
        // sit flush together.
        samplePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        samplingButtonGroup.add(this._sampleRadioButton);
        Mnemonics.setLocalizedText(this._sampleRadioButton, NbBundle.getMessage(SamplingPanel.class, "SamplingPanel._sampleRadioButton.text"));
        this._sampleRadioButton.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent evt) {
                SamplingPanel.this.sampleActionPerformed(evt);
            }
        });
        samplePanel.add(this._sampleRadioButton);
        // Numbers are right-aligned in the field.
        this._sampleTextField.setHorizontalAlignment(JTextField.RIGHT);
        // The starting rate and limit texts come from the bundle, and setSamplingRate and setLimit
        // overwrite them.
        this._sampleTextField.setText(NbBundle.getMessage(SamplingPanel.class, "SamplingPanel._sampleTextField.text"));
        this._sampleTextField.setPreferredSize(new Dimension(100, 20));
        samplePanel.add(this._sampleTextField);
        Mnemonics.setLocalizedText(sampleSuffixLabel, NbBundle.getMessage(SamplingPanel.class, "SamplingPanel.jLabel2.text"));
        samplePanel.add(sampleSuffixLabel);
        _samplingPanel.add(samplePanel);
        this._northInnerPanel.add(_samplingPanel, BorderLayout.CENTER);
        this._northPanel.add(this._northInnerPanel, BorderLayout.NORTH);
        this.add(this._northPanel, BorderLayout.NORTH);
        _centerPanel.setLayout(new BorderLayout(10, 10));
        _graphSizePanel.setBorder(BorderFactory.createTitledBorder(new MatteBorderLeft(UIManager.getLookAndFeelDefaults().getInt("TitledBorder.darculaMod.matteBorderWidth"), UIManager.getLookAndFeelDefaults().getColor("TitledBorder.darculaMod.matteBorderColor")), NbBundle.getMessage(SamplingPanel.class, "SamplingPanel._graphSizePanel.border.title")));
        _graphSizePanel.setLayout(new GridBagLayout());
        Mnemonics.setLocalizedText(this._limitCheckBox, NbBundle.getMessage(SamplingPanel.class, "SamplingPanel._limitCheckBox.text"));
        this._limitCheckBox.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent evt) {
                SamplingPanel.this.limitActionPerformed(evt);
            }
        });
        // Default constraints use relative placement, which puts the limit checkbox, its field and
        // its label one after another in a single row.
        _graphSizePanel.add(this._limitCheckBox, new GridBagConstraints());
        this._limitTextField.setHorizontalAlignment(JTextField.RIGHT);
        this._limitTextField.setText(NbBundle.getMessage(SamplingPanel.class, "SamplingPanel._limitTextField.text"));
        this._limitTextField.setPreferredSize(new Dimension(100, 20));
        _graphSizePanel.add(this._limitTextField, new GridBagConstraints());
        Mnemonics.setLocalizedText(limitLabel, NbBundle.getMessage(SamplingPanel.class, "SamplingPanel.jLabel1.text"));
        gridBagConstraints = new GridBagConstraints();
        // Filled horizontally with weightx 1.0, the label takes the spare width, keeping
        // the checkbox and field packed on the left.
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        _graphSizePanel.add(limitLabel, gridBagConstraints);
        _centerPanel.add(_graphSizePanel, BorderLayout.NORTH);
        this.mergeAndOptionsPanel.setLayout(new BorderLayout(10, 10));
        _linkmergingPanel.setBorder(BorderFactory.createTitledBorder(new MatteBorderLeft(UIManager.getLookAndFeelDefaults().getInt("TitledBorder.darculaMod.matteBorderWidth"), UIManager.getLookAndFeelDefaults().getColor("TitledBorder.darculaMod.matteBorderColor")), NbBundle.getMessage(SamplingPanel.class, "SamplingPanel._linkmergingPanel.border.title")));
        _linkmergingPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        Mnemonics.setLocalizedText(this._mergeLinksCheckBox, NbBundle.getMessage(SamplingPanel.class, "SamplingPanel._mergeLinksCheckBox.text"));
        _linkmergingPanel.add(this._mergeLinksCheckBox);
        this.mergeAndOptionsPanel.add(_linkmergingPanel, BorderLayout.NORTH);
        this.graphOptionsPanel.setLayout(new BorderLayout(10, 10));
        this._addToPanel.setBorder(BorderFactory.createTitledBorder(new MatteBorderLeft(UIManager.getLookAndFeelDefaults().getInt("TitledBorder.darculaMod.matteBorderWidth"), UIManager.getLookAndFeelDefaults().getColor("TitledBorder.darculaMod.matteBorderColor")), NbBundle.getMessage(SamplingPanel.class, "SamplingPanel._addToPanel.border.title")));
        this._addToPanel.setLayout(new BoxLayout(this._addToPanel, BoxLayout.Y_AXIS));
        this.addToButtonGroup.add(this._newGraphRadioButton);
        Mnemonics.setLocalizedText(this._newGraphRadioButton, NbBundle.getMessage(SamplingPanel.class, "SamplingPanel._newGraphRadioButton.text"));
        this._addToPanel.add(this._newGraphRadioButton);
        this.addToButtonGroup.add(this._currentGraphRadioButton);
        Mnemonics.setLocalizedText(this._currentGraphRadioButton, NbBundle.getMessage(SamplingPanel.class, "SamplingPanel._currentGraphRadioButton.text"));
        this._addToPanel.add(this._currentGraphRadioButton);
        this.graphOptionsPanel.add(this._addToPanel, BorderLayout.NORTH);
        this.savingWrapperPanel.setLayout(new BorderLayout());
        _savingPanel.setBorder(BorderFactory.createTitledBorder(new MatteBorderLeft(UIManager.getLookAndFeelDefaults().getInt("TitledBorder.darculaMod.matteBorderWidth"), UIManager.getLookAndFeelDefaults().getColor("TitledBorder.darculaMod.matteBorderColor")), NbBundle.getMessage(SamplingPanel.class, "SamplingPanel._savingPanel.border.title")));
        // Gives the saving section a preferred size of 250 by 180 pixels, which its NORTH slot in
        // savingWrapperPanel then uses for its height.
        _savingPanel.setPreferredSize(new Dimension(250, 180));
        _savingPanel.setLayout(new GridBagLayout());
        Mnemonics.setLocalizedText(mappingLabel, NbBundle.getMessage(SamplingPanel.class, "SamplingPanel.jLabel3.text"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(3, 6, 3, 0);
        _savingPanel.add(mappingLabel, gridBagConstraints);
        // The save box is checked before its listener is attached, so no change event fires during
        // construction and no registry lookup happens.
        this._saveMappingCheckBox.setSelected(true);
        Mnemonics.setLocalizedText(this._saveMappingCheckBox, NbBundle.getMessage(SamplingPanel.class, "SamplingPanel._saveMappingCheckBox.text"));
        // A button's ChangeListener fires on rollover, press and arm changes as well as on
        // selection. The handler just recomputes the same warning and states each time, so the
        // extra calls change nothing.
        this._saveMappingCheckBox.addChangeListener(new ChangeListener(){

            @Override
            public void stateChanged(ChangeEvent evt) {
                SamplingPanel.this._saveMappingCheckBoxStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(3, 0, 3, 0);
        _savingPanel.add(this._saveMappingCheckBox, gridBagConstraints);
        this._mappingDescriptionTextArea.setLineWrap(true);
        // Three rows set the area's preferred height, and word wrapping keeps long descriptions
        // breaking at word boundaries inside the scroll pane instead of scrolling sideways.
        this._mappingDescriptionTextArea.setRows(3);
        this._mappingDescriptionTextArea.setWrapStyleWord(true);
        this.mappingDescriptionScrollPane.setViewportView(this._mappingDescriptionTextArea);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        // The fill and the weights let the description area take any remaining space in the
        // saving panel.
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(3, 0, 3, 3);
        _savingPanel.add(this.mappingDescriptionScrollPane, gridBagConstraints);
        Mnemonics.setLocalizedText(descriptionLabel, NbBundle.getMessage(SamplingPanel.class, "SamplingPanel.jLabel4.text"));
        descriptionLabel.setVerticalAlignment(SwingConstants.TOP);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        // Keeps the description label at the top left beside
        // the multi-line area.
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.insets = new Insets(3, 6, 3, 6);
        _savingPanel.add(descriptionLabel, gridBagConstraints);
        // Row 0, above the name row; setNumEntitiesAndLinks replaces this bundle text later.
        Mnemonics.setLocalizedText(this._numEntitiesLinksLabel, NbBundle.getMessage(SamplingPanel.class, "SamplingPanel._numEntitiesLinksLabel.text"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        _savingPanel.add(this._numEntitiesLinksLabel, gridBagConstraints);
        // The name field sits on the west and the warning label in the centre, 6 pixels apart, so
        // the warning gets whatever width is left beside the 30-column field.
        this.namePanel.setLayout(new BorderLayout(6, 0));
        this._mappingNameTextField.setColumns(30);
        this._mappingNameTextField.setText(NbBundle.getMessage(SamplingPanel.class, "SamplingPanel._mappingNameTextField.text"));
        // Checking on key release runs after the typed character is in the document, so getText
        // already holds the new name.
        this._mappingNameTextField.addKeyListener(new KeyAdapter(){

            @Override
            public void keyReleased(KeyEvent evt) {
                SamplingPanel.this._mappingNameTextFieldKeyReleased(evt);
            }
        });
        this.namePanel.add(this._mappingNameTextField, BorderLayout.WEST);
        this._nameWarningLabel.setForeground(new Color(172, 121, 71));
        Mnemonics.setLocalizedText(this._nameWarningLabel, NbBundle.getMessage(SamplingPanel.class, "SamplingPanel._nameWarningLabel.text"));
        this.namePanel.add(this._nameWarningLabel, BorderLayout.CENTER);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        _savingPanel.add(this.namePanel, gridBagConstraints);
        // Nesting in NORTH slots keeps each section at its preferred height, so spare height goes
        // to the outer CENTER areas instead of stretching the sections.
        this.savingWrapperPanel.add(_savingPanel, BorderLayout.NORTH);
        this.graphOptionsPanel.add(this.savingWrapperPanel, BorderLayout.CENTER);
        this.mergeAndOptionsPanel.add(this.graphOptionsPanel, BorderLayout.CENTER);
        _centerPanel.add(this.mergeAndOptionsPanel, BorderLayout.CENTER);
        this.add(_centerPanel, BorderLayout.CENTER);
    }

    /**
     * The all-rows, sample and limit handlers only refresh enabled states; the chosen values are
     * read later through the getters.
     */
    private void allRowsActionPerformed(ActionEvent evt) {
        this.updateEnabled();
    }

    private void sampleActionPerformed(ActionEvent evt) {
        this.updateEnabled();
    }

    private void limitActionPerformed(ActionEvent evt) {
        this.updateEnabled();
    }

    /**
     * Checking the box reruns the duplicate check on the current name, and unchecking it blanks
     * the warning; both paths then reapply the enabled states.
     */
    private void _saveMappingCheckBoxStateChanged(ChangeEvent evt) {
        if (this._saveMappingCheckBox.isSelected()) {
            this.checkName(this._mappingNameTextField.getText());
        } else {
            this._nameWarningLabel.setText(" ");
        }
        this.updateEnabled();
    }

    /**
     * Runs the check whatever the save box shows; changes made through setText are covered in
     * setMappingName instead.
     */
    private void _mappingNameTextFieldKeyReleased(KeyEvent evt) {
        this.checkName(this._mappingNameTextField.getText());
    }

    private void _trimCheckBoxlimitActionPerformed(ActionEvent evt) {
    }
}
