/*
 * Swing options page that lets the user edit transform settings: link merging, the run-all option,
 * four timeouts and a message lifetime. load copies each stored setting into its control and store
 * writes the control values back, so load must run before the panel is shown or the defaults of
 * zero would be saved. Only the two checkboxes call the controller's changed method when edited.
 * No spinner registers a listener in this class. The message section is built but hidden in the
 * constructor, yet load and store still read and write its spinner.
 */
package com.dalnono.elnero.transform.runner.options;

import com.dalnono.elnero.pws.api.OAuthTokenRefreshTimeout;
import com.dalnono.elnero.transform.protocol.api.TransformDiscoverySettings;
import com.dalnono.elnero.transform.runner.api.TransformMessageCache;
import com.dalnono.elnero.transform.runner.api.TransformTimeout;
import com.dalnono.elnero.transform.runner.api.impl.TransformMergeSettings;
import com.dalnono.elnero.transform.runner.api.impl.TransformRunAllSetting;
import com.dalnono.elnero.util.ui.components.MatteBorderLeft;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;

import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;

/**
 * Package-private page built entirely in initComponents; every control field is assigned there, so
 * no field may be touched before that call returns.
 */
final class TransformOptionsPanel extends JPanel {

    /**
     * Receives changed() from the checkbox handlers so the surrounding options dialog learns the
     * page has edits.
     */
    private final TransformOptionsPanelController _controller;
    /**
     * Its value feeds two settings in store, the discovery timeout and the list-transform timeout,
     * while load fills it from the discovery timeout alone.
     */
    private JSpinner _hubRefreshTimeout;
    private JCheckBox _mergeLinks;
    /**
     * Holds the message lifetime in whole seconds; load and store convert to and from the
     * milliseconds kept by TransformMessageCache.
     */
    private JSpinner _msgExpireSpinner;
    private JCheckBox _runAll;
    private JSpinner _timeout;
    private JSpinner _tokenRefreshTimeout;
    private JSpinner _transformResultFetchTimeout;
    /**
     * Kept as a field, unlike the other section panels, because the constructor must reach it
     * after initComponents to hide it.
     */
    private JPanel messagesPanel;

    /**
     * Runs initComponents first because the model and editor calls below need the spinners it
     * creates.
     */
    TransformOptionsPanel(TransformOptionsPanelController controller) {
        _controller = controller;

        initComponents();

        // Each of the four timeout spinners gets an Integer model from 0 to Integer.MAX_VALUE in
        // steps of 1, so getValue returns an Integer and the casts in store hold. The "#" pattern
        // has no grouping, so 10000 shows as 10000 rather than 10,000.
        _timeout.setModel(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
        _timeout.setEditor(new JSpinner.NumberEditor(_timeout, "#"));
        
        _tokenRefreshTimeout.setModel(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
        _tokenRefreshTimeout.setEditor(new JSpinner.NumberEditor(_tokenRefreshTimeout, "#"));
        
        _hubRefreshTimeout.setModel(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
        _hubRefreshTimeout.setEditor(new JSpinner.NumberEditor(_hubRefreshTimeout, "#"));

        _transformResultFetchTimeout.setModel(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
        _transformResultFetchTimeout.setEditor(new JSpinner.NumberEditor(_transformResultFetchTimeout, "#"));

        // Hiding the panel removes it from the GridBag layout, but its spinner keeps its value and
        // store still saves it.
        messagesPanel.setVisible(false);
    }

    /**
     * Builds four titled sections, merging, run-all, timeouts and messages, stacked top to bottom
     * in mainPanel, followed by a filler that takes the spare height. Labels and texts come from
     * the package resource bundle.
     */
    @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {

    JPanel mainPanel = new JPanel();
    JPanel mergingPanel = new JPanel();
    JPanel mergingContentPanel = new JPanel();
    _mergeLinks = new JCheckBox();
    JPanel runAllPannel = new JPanel();
    JPanel runAllContentPanel = new JPanel();
    _runAll = new JCheckBox();
    JPanel timeoutPanel = new JPanel();
    JLabel timeoutLabel = new JLabel();
    _timeout = new JSpinner();
    JLabel timeoutUnitLabel = new JLabel();
    JLabel tokenRefreshLabel = new JLabel();
    _tokenRefreshTimeout = new JSpinner();
    JLabel tokenRefreshUnitLabel = new JLabel();
    JPanel timeoutFillerPanel = new JPanel();
    JLabel hubRefreshLabel = new JLabel();
    _hubRefreshTimeout = new JSpinner();
    JLabel hubRefreshUnitLabel = new JLabel();
    JLabel transformFetchLabel = new JLabel();
    _transformResultFetchTimeout = new JSpinner();
    JLabel transformFetchUnitLabel = new JLabel();
    messagesPanel = new JPanel();
    JLabel msgExpireLabel = new JLabel();
    _msgExpireSpinner = new JSpinner();
    JLabel msgExpireUnitLabel = new JLabel();
    JPanel messagesFillerPanel = new JPanel();
    JPanel bottomFillerPanel = new JPanel();

    setLayout(new BorderLayout());

    mainPanel.setLayout(new GridBagLayout());

    // UIDefaults.getInt returns 0 and getColor returns null when the look and feel lacks these
    // keys, and those are the values MatteBorderLeft then receives. The same border recipe repeats
    // for each section.
    mergingPanel.setBorder(BorderFactory.createTitledBorder(new MatteBorderLeft(UIManager.getLookAndFeelDefaults().getInt("TitledBorder.darculaMod.matteBorderWidth"), UIManager.getLookAndFeelDefaults().getColor("TitledBorder.darculaMod.matteBorderColor")), NbBundle.getMessage(TransformOptionsPanel.class, "TransformOptionsPanel.mergingPanel.border.title"))); // NOI18N
    mergingPanel.setLayout(new BorderLayout());

    mergingContentPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

    mergingContentPanel.setLayout(new BorderLayout());

    // Mnemonics takes an ampersand in the bundle text as the mnemonic marker and strips it from
    // the shown label.
    Mnemonics.setLocalizedText(_mergeLinks, NbBundle.getMessage(TransformOptionsPanel.class, "TransformOptionsPanel._mergeLinks.text")); // NOI18N
    // Routes the click to a private handler so the checkbox state reaches the controller as a
    // change.
    _mergeLinks.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        TransformOptionsPanel.this._mergeLinksActionPerformed(evt);
      }
    });
    mergingContentPanel.add(_mergeLinks, BorderLayout.CENTER);

    mergingPanel.add(mergingContentPanel, BorderLayout.PAGE_START);

    // gridx 0 with no weight keeps every section in one column; later sections leave gridy as
    // RELATIVE, so each lands on the row below the previous one.
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.insets = new Insets(3, 3, 3, 3);
    mainPanel.add(mergingPanel, gridBagConstraints);

    runAllPannel.setBorder(BorderFactory.createTitledBorder(new MatteBorderLeft(UIManager.getLookAndFeelDefaults().getInt("TitledBorder.darculaMod.matteBorderWidth"), UIManager.getLookAndFeelDefaults().getColor("TitledBorder.darculaMod.matteBorderColor")), NbBundle.getMessage(TransformOptionsPanel.class, "TransformOptionsPanel.runAllPannel.border.title"))); // NOI18N
    runAllPannel.setLayout(new BorderLayout());

    runAllContentPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

    runAllContentPanel.setLayout(new BorderLayout());

    Mnemonics.setLocalizedText(_runAll, NbBundle.getMessage(TransformOptionsPanel.class, "TransformOptionsPanel._runAll.text")); // NOI18N
    _runAll.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        TransformOptionsPanel.this._runAllActionPerformed(evt);
      }
    });
    runAllContentPanel.add(_runAll, BorderLayout.CENTER);

    runAllPannel.add(runAllContentPanel, BorderLayout.PAGE_START);

    // No gridy is set, so the run-all section falls in row 1 beneath the merging section.
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.insets = new Insets(3, 3, 3, 3);
    mainPanel.add(runAllPannel, gridBagConstraints);

    timeoutPanel.setBorder(BorderFactory.createTitledBorder(new MatteBorderLeft(UIManager.getLookAndFeelDefaults().getInt("TitledBorder.darculaMod.matteBorderWidth"), UIManager.getLookAndFeelDefaults().getColor("TitledBorder.darculaMod.matteBorderColor")), NbBundle.getMessage(TransformOptionsPanel.class, "TransformOptionsPanel.timeoutPanel.border.title"))); // NOI18N
    timeoutPanel.setLayout(new GridBagLayout());

    Mnemonics.setLocalizedText(timeoutLabel, NbBundle.getMessage(TransformOptionsPanel.class, "TransformOptionsPanel.jLabel1.text")); // NOI18N
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    // Rows 0 to 3 of the timeout grid each hold a label in column 0, a spinner in column 1 and a
    // unit label in column 2.
    gridBagConstraints.fill = GridBagConstraints.VERTICAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(0, 6, 0, 0);
    timeoutPanel.add(timeoutLabel, gridBagConstraints);

    // With gridx and gridy both left RELATIVE, GridBag puts the spinner just after the last added
    // component, the label at column 0, row 0, so it lands in column 1. ipadx widens it by 40
    // pixels.
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.fill = GridBagConstraints.VERTICAL;
    gridBagConstraints.ipadx = 40;
    gridBagConstraints.insets = new Insets(3, 6, 3, 0);
    timeoutPanel.add(_timeout, gridBagConstraints);

    Mnemonics.setLocalizedText(timeoutUnitLabel, NbBundle.getMessage(TransformOptionsPanel.class, "TransformOptionsPanel.jLabel2.text")); // NOI18N
    // Also RELATIVE, so it follows the spinner into column 2 of row 0.
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.fill = GridBagConstraints.VERTICAL;
    gridBagConstraints.insets = new Insets(0, 6, 0, 0);
    timeoutPanel.add(timeoutUnitLabel, gridBagConstraints);

    Mnemonics.setLocalizedText(tokenRefreshLabel, NbBundle.getMessage(TransformOptionsPanel.class, "TransformOptionsPanel.jLabel5.text")); // NOI18N
    // Placed on row 1 with the token refresh spinner and unit; the label shown beside each spinner
    // follows these gridy values, not the order of the code.
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.VERTICAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(0, 6, 0, 0);
    timeoutPanel.add(tokenRefreshLabel, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.VERTICAL;
    gridBagConstraints.ipadx = 40;
    gridBagConstraints.insets = new Insets(3, 6, 3, 0);
    timeoutPanel.add(_tokenRefreshTimeout, gridBagConstraints);

    Mnemonics.setLocalizedText(tokenRefreshUnitLabel, NbBundle.getMessage(TransformOptionsPanel.class, "TransformOptionsPanel.jLabel6.text")); // NOI18N
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.VERTICAL;
    gridBagConstraints.insets = new Insets(0, 6, 0, 0);
    timeoutPanel.add(tokenRefreshUnitLabel, gridBagConstraints);

    // weightx 1.0 on this empty column 3 soaks up the extra width, keeping the label, spinner and
    // unit columns packed to the left.
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.VERTICAL;
    gridBagConstraints.weightx = 1.0;
    timeoutPanel.add(timeoutFillerPanel, gridBagConstraints);

    Mnemonics.setLocalizedText(hubRefreshLabel, NbBundle.getMessage(TransformOptionsPanel.class, "TransformOptionsPanel.jLabel7.text")); // NOI18N
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.fill = GridBagConstraints.VERTICAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(0, 6, 0, 0);
    timeoutPanel.add(hubRefreshLabel, gridBagConstraints);

    // Only gridy is given, so the spinner follows hubRefreshLabel in row 2 and takes column 1.
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridy = 2;
    gridBagConstraints.fill = GridBagConstraints.VERTICAL;
    gridBagConstraints.ipadx = 40;
    gridBagConstraints.insets = new Insets(3, 6, 3, 0);
    timeoutPanel.add(_hubRefreshTimeout, gridBagConstraints);

    Mnemonics.setLocalizedText(hubRefreshUnitLabel, NbBundle.getMessage(TransformOptionsPanel.class, "TransformOptionsPanel.jLabel8.text")); // NOI18N
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.fill = GridBagConstraints.VERTICAL;
    gridBagConstraints.insets = new Insets(0, 6, 0, 0);
    timeoutPanel.add(hubRefreshUnitLabel, gridBagConstraints);

    Mnemonics.setLocalizedText(transformFetchLabel, NbBundle.getMessage(TransformOptionsPanel.class, "TransformOptionsPanel.jLabel9.text")); // NOI18N
    // The tooltip goes on the label only, not on the spinner beside it.
    transformFetchLabel.setToolTipText(NbBundle.getMessage(TransformOptionsPanel.class, "TransformOptionsPanel.jLabel9.toolTipText")); // NOI18N
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.fill = GridBagConstraints.VERTICAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(0, 6, 0, 0);
    timeoutPanel.add(transformFetchLabel, gridBagConstraints);

    // Like the hub spinner, it relies on RELATIVE gridx to take column 1 after the row 3 label.
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridy = 3;
    gridBagConstraints.fill = GridBagConstraints.VERTICAL;
    gridBagConstraints.ipadx = 40;
    gridBagConstraints.insets = new Insets(3, 6, 3, 0);
    timeoutPanel.add(_transformResultFetchTimeout, gridBagConstraints);

    Mnemonics.setLocalizedText(transformFetchUnitLabel, NbBundle.getMessage(TransformOptionsPanel.class, "TransformOptionsPanel.jLabel10.text")); // NOI18N
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.fill = GridBagConstraints.VERTICAL;
    gridBagConstraints.insets = new Insets(0, 6, 0, 0);
    timeoutPanel.add(transformFetchUnitLabel, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.insets = new Insets(3, 3, 3, 3);
    mainPanel.add(timeoutPanel, gridBagConstraints);

    messagesPanel.setBorder(BorderFactory.createTitledBorder(new MatteBorderLeft(UIManager.getLookAndFeelDefaults().getInt("TitledBorder.darculaMod.matteBorderWidth"), UIManager.getLookAndFeelDefaults().getColor("TitledBorder.darculaMod.matteBorderColor")), NbBundle.getMessage(TransformOptionsPanel.class, "TransformOptionsPanel.messagesPanel.border.title"))); // NOI18N
    messagesPanel.setLayout(new GridBagLayout());

    Mnemonics.setLocalizedText(msgExpireLabel, NbBundle.getMessage(TransformOptionsPanel.class, "TransformOptionsPanel.jLabel3.text")); // NOI18N
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.VERTICAL;
    messagesPanel.add(msgExpireLabel, gridBagConstraints);

    // Unlike the timeouts, this model has a null maximum, so it has no upper bound. The
    // constructor does not replace it, so it keeps the default editor, not the "#" one.
    _msgExpireSpinner.setModel(new SpinnerNumberModel(0, 0, null, 1));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.fill = GridBagConstraints.VERTICAL;
    gridBagConstraints.ipadx = 40;
    gridBagConstraints.insets = new Insets(3, 6, 3, 0);
    messagesPanel.add(_msgExpireSpinner, gridBagConstraints);

    Mnemonics.setLocalizedText(msgExpireUnitLabel, NbBundle.getMessage(TransformOptionsPanel.class, "TransformOptionsPanel.jLabel4.text")); // NOI18N
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.fill = GridBagConstraints.VERTICAL;
    gridBagConstraints.insets = new Insets(0, 6, 0, 0);
    messagesPanel.add(msgExpireUnitLabel, gridBagConstraints);

    // The filler sits in column 3 of the message row and, with weightx 1.0, pushes the label,
    // spinner and unit to the left.
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.VERTICAL;
    gridBagConstraints.weightx = 1.0;
    messagesPanel.add(messagesFillerPanel, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.insets = new Insets(3, 3, 3, 3);
    mainPanel.add(messagesPanel, gridBagConstraints);

    // weightx and weighty of 1.0 let this empty panel take all spare space below the sections,
    // keeping them pressed together at the top.
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    mainPanel.add(bottomFillerPanel, gridBagConstraints);

    // Placed at NORTH, mainPanel keeps its preferred height instead of stretching to fill the
    // dialog.
    add(mainPanel, BorderLayout.NORTH);
  }// </editor-fold>//GEN-END:initComponents

    /**
     * The event is ignored; any toggle only flags the page as changed.
     */
    private void _mergeLinksActionPerformed(ActionEvent evt) {//GEN-FIRST:event__mergeLinksActionPerformed
        _controller.changed();
    }//GEN-LAST:event__mergeLinksActionPerformed

    /**
     * Same as the merge handler: a toggle only notifies the controller.
     */
    private void _runAllActionPerformed(ActionEvent evt) {//GEN-FIRST:event__runAllActionPerformed
        _controller.changed();
    }//GEN-LAST:event__runAllActionPerformed

    /**
     * Pulls each current setting from its static or singleton holder. Spinner values pass through
     * setValue, so the model's bounds and type apply to what is loaded.
     */
    void load() {
        _mergeLinks.setSelected(TransformMergeSettings.isMergeLinks());
        _timeout.setValue(TransformTimeout.getTimeout());
        _runAll.setSelected(TransformRunAllSetting.isShowRunAll());
        _tokenRefreshTimeout.setValue(OAuthTokenRefreshTimeout.getTimeout());
        // Converts the stored milliseconds to seconds for display; for example, a lifetime of
        // 90000 ms shows as 90.
        _msgExpireSpinner.setValue(TransformMessageCache.getInstance().getMessageLifetimeMillis() / 1000);
        _transformResultFetchTimeout.setValue(TransformTimeout.getResultFetchTimeout());
        _hubRefreshTimeout.setValue(TransformDiscoverySettings.getDiscoveryTimeout());
    }

    /**
     * Writes every control back in the same order load reads them. It does not check whether a
     * value changed, so every setting is rewritten on each call.
     */
    void store() {
        TransformMergeSettings.setMergeLinks(_mergeLinks.isSelected());
        // The casts rely on the Integer models set up in the constructor and in initComponents.
        TransformTimeout.setTimeout((Integer) _timeout.getValue());
        TransformRunAllSetting.setShowRunAll(_runAll.isSelected());
        OAuthTokenRefreshTimeout.setTimeout((Integer) _tokenRefreshTimeout.getValue());
        // Turns seconds back into milliseconds with int arithmetic; 90 seconds is stored as 90000.
        TransformMessageCache.getInstance().setMessageLifetimeMillis(1000 * (Integer) _msgExpireSpinner.getValue());
        TransformTimeout.setResultFetchTimeout((Integer) _transformResultFetchTimeout.getValue());
        // One spinner drives both discovery-related timeouts, so after store they always hold the
        // same value.
        TransformDiscoverySettings.setDiscoveryTimeout((Integer) _hubRefreshTimeout.getValue());
        TransformDiscoverySettings.setListTransformTimeout((Integer) _hubRefreshTimeout.getValue());
    }

    /**
     * Always reports the input as acceptable, which leans on the spinner models allowing no value
     * below 0.
     */
    boolean valid() {
        return true;
    }
}
