/*
 * Builds a two-step modal chooser: the user first picks how to activate (licenseKeyRb or
 * elneroIdRb), then picks online or offline activation, and the panel reports the pair as a
 * ProductSelectionResult. showActivationDialog creates the panel and wraps it in a platform dialog
 * that has no built-in buttons. It then blocks until the panel's own Exit or final Next runs
 * closeUIHook, and afterwards reads result. The field currentStep records which of the two
 * sub-panels is mounted in activationContainerPanel, and the Next handler uses it to choose
 * between advancing and finishing. While the panel is displayed, a listener registered with
 * LicenseManager keeps the Exit label and the preselected option in line with the license mode;
 * addNotify registers it and removeNotify removes it.
 */
package com.dalnono.elnero.licensing.ui.product;

import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.licensing.ui.BrowseToUrl;
import com.dalnono.elnero.licensing.ui.action.CertificateManagerAction;
import com.dalnono.elnero.util.ui.laf.ElneroLAF;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIDefaults;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.netbeans.api.options.OptionsDisplayer;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;

public class ActivationTypePanel extends JPanel {

	/**
	 * Set by a field initializer, so it is already available when the constructor calls
	 * initComponents, which also looks up colors from it.
	 */
	private final UIDefaults LAF = ElneroLAF.getLookAndFeelDefaults();

  // Activation steps
  private final static String STEP_ACTIVATION_OPTIONS = "step.activation_options";
  /**
   * The two step keys are only compared with equals against currentStep; their text is never
   * shown.
   */
  private final static String STEP_ACTIVATION_MODE = "step.activation_mode";
	/**
	 * Holds the exact listener registered in addNotify so removeNotify can unregister that same
	 * instance; null while the panel is not displayed.
	 */
	private ChangeListener licenseListener;

  // --------------------------------------------------------------------------
	private String currentStep;
  /**
   * Stays null unless the final Next click sets it. A dialog dismissed by Exit, by the window's
   * close control, or with no mode button selected therefore yields null.
   */
  private ProductSelectionResult result = null;
  /**
   * Starts as a no-op so Exit and Next never throw when no hook was set, for example when the
   * panel is used without showActivationDialog.
   */
  private Runnable closeUIHook = new Runnable() {
    public void run() {
    }
  };

  /**
   * Creates new form ActivationTypePanel
   */
  // --------------------------------------------------------------------------
  public ActivationTypePanel() {
    // Must run first, because every component field used below is created there.
    initComponents();

    // Add activation option radio buttons into a button group
    activationOptionsBg.add(licenseKeyRb);
    // Grouping makes the two choices exclusive. Selecting one fires a change on the other as it is
    // deselected, and the listeners below rely on that to reset its border.
    activationOptionsBg.add(elneroIdRb);

    // Add activation mode radio buttons into a button group
    activationModeBg.add(onlineActivationRb);
    // licenseKeyRb and onlineActivationRb are already selected by initComponents before they join
    // their groups, so ButtonGroup.add takes them as each group's starting selection.
    activationModeBg.add(offlineActivationRb);

    // The unselected border uses the panel background color, so an option's frame is invisible
    // until it is chosen. Both borders are one-pixel LineBorders, so switching between them does
    // not shift the layout.
    Color selectedTypeBorderColor = LAF.getColor("activation-type-selected-option-border");
    Color nonSelectedTypeBorderColor = LAF.getColor("activation-type-panel-background");

    // ChangeListeners fire on every button model change, including rollover, arm and press, not
    // only on selection. The border is therefore recomputed from isSelected each time, and any of
    // these events enables Next.
    licenseKeyRb.addChangeListener(ce -> {
      // Switch border colors
      licenseKeyOptionPanel.setBorder(new LineBorder(licenseKeyRb.isSelected() ? selectedTypeBorderColor : nonSelectedTypeBorderColor));
      // Enable next button
      nextButton.setEnabled(true);
    });
    // Mirror of the listener above. When this option is picked, the group deselects licenseKeyRb,
    // and that button's own listener drops its highlight.
    elneroIdRb.addChangeListener(ce -> {
      // Switch border colors
      elneroIdOptionPanel.setBorder(new LineBorder(elneroIdRb.isSelected() ? selectedTypeBorderColor : nonSelectedTypeBorderColor));
      // Enable next button
      nextButton.setEnabled(true);
    });
    // licenseKeyRb was already selected in initComponents, and setting a model to the state it
    // already has fires no event, so the listener above does not run here. The next line applies
    // the highlighted border directly for that reason.
    licenseKeyRb.setSelected(true);
    licenseKeyOptionPanel.setBorder(new LineBorder(selectedTypeBorderColor));

    // As above, these listeners fire on hover as well as on selection, and after any such event
    // Next stays enabled.
    onlineActivationRb.addChangeListener(ce -> nextButton.setEnabled(true));
    offlineActivationRb.addChangeListener(ce -> nextButton.setEnabled(true));

    // Same color as the unselected border, which is what lets unselected option frames blend into
    // the background.
    setBackground(LAF.getColor("activation-type-panel-background"));

    Color orange = LAF.getColor("3-elnero-orange");
    titleLabel.setForeground(orange);
    titleMsgLabel.setForeground(orange);

    bottomPanel.setBackground(LAF.getColor("3-main-dark-color"));
    // The three text areas are disabled in initComponents, so Swing draws their text in the
    // disabled text color; setting that color here is what makes their text white instead of
    // greyed.
    Color modeFgColor = Color.WHITE;
    activationOptionsLabel.setForeground(modeFgColor);
    activationModeLabel.setForeground(modeFgColor);
    licenseKeyTextArea.setDisabledTextColor(modeFgColor);
    elneroIdTextArea.setDisabledTextColor(modeFgColor);
    modeTextArea.setDisabledTextColor(modeFgColor);

    // Start with activation options
    showActivationOptions();
  }

  /**
   * Sets a callback function for dismissing the containing UI, e.g. the
   * activation dialog
   * @param closeUIHook A callback function
   */
  // --------------------------------------------------------------------------
  public void setCloseUIHook(Runnable closeUIHook) {
    // showActivationDialog passes a hook that disposes the dialog. A null hook would make Exit and
    // the final Next throw, because run is called without a check.
    this.closeUIHook = closeUIHook;
  }

  @Override
  public void addNotify() {
		super.addNotify();
		// A new listener is built on each addNotify, and removeNotify drops the previous one, so a
		// panel that is removed and shown again holds only one registration.
		ChangeListener listener = (ChangeEvent ce) -> {
      LicenseMode licenseMode = LicenseManager.getDefault().getLicenseMode(false);

      // Configure 'exit' button
      String exitButtonText;
      // With an unknown license mode, the button keeps its exit text and the option selection is
      // left as it was. Any known mode switches to the close text and overwrites the option
      // choice.
      if (licenseMode.isUnknown())
        exitButtonText = NbBundle.getMessage(ActivationTypePanel.class, "ActivationTypePanel.exitButton.text");
      else {
        // This branch runs on every LicenseManager change while a mode is known, so a manual
        // choice on the first step is replaced each time the listener fires.
        exitButtonText = NbBundle.getMessage(ActivationTypePanel.class, "ActivationTypePanel.exitButton.closeText");

        // Select appropriate activation option
        if (licenseMode.isGatewayElneroId() || licenseMode.isElneroIdOffline()) {
          // If Elnero ID is already used for activation, preselect it
          elneroIdRb.setSelected(true);
        }
        else {
          // Every other known mode falls back to the license key option. When this changes the
          // selection, the radio listeners update both frame borders.
          licenseKeyRb.setSelected(true);
        }
      }
      // Mnemonics reads a mnemonic marker from the bundle text, so the label is set through it
      // rather than with setText.
      Mnemonics.setLocalizedText(exitButton, exitButtonText);
    };
    // Called once directly with a null event so the Exit text and preselection are right before
    // any license change arrives. The listener never reads its event argument, so null is
    // harmless.
    listener.stateChanged(null);

    licenseListener = listener;
    // Pairs with removeNotify, which unregisters this listener so LicenseManager stops holding a
    // reference to the panel once it leaves the screen.
    LicenseManager.getDefault().addChangeListener(licenseListener);
  }

	@Override
	public void removeNotify() {
		// Unregisters the instance stored by addNotify and clears the field. The superclass call
		// comes last, the reverse of addNotify's order.
		LicenseManager.getDefault().removeChangeListener(licenseListener);
		licenseListener = null;
		super.removeNotify();
	}

  /**
   * Retrieves the product selection result
   * @return The product selection result
   */
  // --------------------------------------------------------------------------
  public ProductSelectionResult getResult() {
    // Read by showActivationDialog after the modal dialog returns. It holds one of four
    // ProductSelectionResult constants after a finished second step, and null otherwise.
    return result;
  }

  /**
   * Displays the activation options panel within the containing UI
   */
  // --------------------------------------------------------------------------
  final void showActivationOptions() {
    // Display the corresponding panel in the activation container panel
    activationContainerPanel.removeAll();
    // removeAll comes first because activationContainerPanel uses a BorderLayout and shows one
    // sub-panel at a time in CENTER; revalidate then lays out the swapped content.
    activationContainerPanel.add(optionsPanel, BorderLayout.CENTER);
    revalidate();

    // Adjust buttons
    backButton.setEnabled(false);
    // Next is enabled only if one of the two option buttons is selected. Because the constructor
    // selects licenseKeyRb, this holds on first display and after Back.
    nextButton.setEnabled(activationOptionsBg.getSelection() != null);

    // Make sure the "Compare Products" button is visible
    compareButton.setVisible(true);

    // Switch to the activation options step
    currentStep = STEP_ACTIVATION_OPTIONS;
  }

  /**
   * Displays the activation mode panel within the containing UI
   */
  // --------------------------------------------------------------------------
  final void showActivationMode() {
    // Set texts according to user selection
    if (licenseKeyRb.isSelected()) {
      // The label text and the tooltip come from the same bundle key, so a label cut short by its
      // fixed 422-pixel width can still be read in full on hover.
      Mnemonics.setLocalizedText(activationModeLabel, NbBundle.getMessage(ActivationTypePanel.class, "ActivationTypePanel.activationModeLabel.text_licenseKey"));
      activationModeLabel.setToolTipText(NbBundle.getMessage(ActivationTypePanel.class, "ActivationTypePanel.activationModeLabel.text_licenseKey"));
      // The second-step text depends only on whether licenseKeyRb is selected; every other case
      // takes the else branch with the elneroIdRb texts.
      modeTextArea.setText(NbBundle.getMessage(ActivationTypePanel.class, "ActivationTypePanel.modeTextArea.text_licenseKey"));
    }
    else {
      Mnemonics.setLocalizedText(activationModeLabel, NbBundle.getMessage(ActivationTypePanel.class, "ActivationTypePanel.activationModeLabel.text_elneroId"));
      activationModeLabel.setToolTipText(NbBundle.getMessage(ActivationTypePanel.class, "ActivationTypePanel.activationModeLabel.text_elneroId"));
      modeTextArea.setText(NbBundle.getMessage(ActivationTypePanel.class, "ActivationTypePanel.modeTextArea.text_elneroId"));
    }

    // Display the corresponding panel in the activation container panel
    activationContainerPanel.removeAll();
    // Replaces whichever sub-panel was shown. Both show methods set currentStep last, so the Next
    // handler always sees the step that is visible.
    activationContainerPanel.add(modePanel, BorderLayout.CENTER);
    revalidate();

    // Adjust buttons
    backButton.setEnabled(true);
    // onlineActivationRb starts selected, so Next is normally enabled on arrival. The groups are
    // never reset, so the mode choice survives Back and a second visit.
    nextButton.setEnabled(activationModeBg.getSelection() != null);

    // Hide the "Compare Products" button
    compareButton.setVisible(false);

    // Switch to the activation mode step
    currentStep = STEP_ACTIVATION_MODE;
  }

  /**
   * Shows a modal activation dialog. The exact layout of the dialog is chosen
   * according to the current activation state. The method returns a result
   * flag, which represents the user's activation choice, if any.
   * @return the user's activation choice
   */
  // --------------------------------------------------------------------------
  public static ProductSelectionResult showActivationDialog() {
    // A fresh panel is built for each call, so no selection or result carries over between
    // dialogs.
    ActivationTypePanel asp = new ActivationTypePanel();
    DialogDescriptor dd = new DialogDescriptor(asp,
            NbBundle.getMessage(ActivationTypePanel.class, "ActivationTypePanel.title"));
    // An empty options array keeps the dialog from adding buttons of its own, leaving the panel's
    // Back, Next and Exit as the only controls besides the window frame.
    dd.setOptions(new Object[]{});

    // The cast to JDialog is needed for the setResizable and getRootPane calls below.
    final JDialog dialog = (JDialog) DialogDisplayer.getDefault().createDialog(dd);
    // The hook captures the dialog, so Exit and the final Next dispose it, which ends the blocking
    // setVisible call below.
    asp.setCloseUIHook(new Runnable() {

      public void run() {
        dialog.dispose();
      }
    });
    dialog.setResizable(false);
    // Enter triggers Next, so the keyboard alone can move through both steps: the first press goes
    // to the mode step, the second finishes.
    dialog.getRootPane().setDefaultButton(asp.nextButton);
    // For the modal dialog, this call blocks until the hook or the window frame closes it; only
    // then is the result read.
    dialog.setVisible(true);
    // Example: the license key option with offline gives OFFLINE; Exit or closing the frame gives
    // null.
    return asp.getResult();
  }

  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JPanel activationContainerPanel;
  /**
   * Exclusive pair for the second step; only online and offline are added to it.
   */
  private javax.swing.ButtonGroup activationModeBg;
  private javax.swing.JLabel activationModeLabel;
  private javax.swing.ButtonGroup activationOptionsBg;
  private javax.swing.JLabel activationOptionsLabel;
  private javax.swing.JButton backButton;
  private javax.swing.JPanel bottomPanel;
  private javax.swing.JButton certificatesButton;
  /**
   * Visible only on the first step; showActivationMode hides it and showActivationOptions shows it
   * again.
   */
  private javax.swing.JButton compareButton;
  private javax.swing.JButton exitButton;
  /**
   * Frame around the license key choice. Its border color shows whether licenseKeyRb is selected,
   * and clicks on it select that button.
   */
  private javax.swing.JPanel licenseKeyOptionPanel;
  private javax.swing.JRadioButton licenseKeyRb;
  private javax.swing.JScrollPane licenseKeySp;
  private javax.swing.JTextArea licenseKeyTextArea;
  /**
   * Frame around the elneroIdRb choice, with the same border and click behaviour as
   * licenseKeyOptionPanel.
   */
  private javax.swing.JPanel elneroIdOptionPanel;
  private javax.swing.JRadioButton elneroIdRb;
  private javax.swing.JScrollPane elneroIdSp;
  private javax.swing.JTextArea elneroIdTextArea;
  /**
   * Second-step sub-panel; showActivationMode swaps it into activationContainerPanel.
   */
  private javax.swing.JPanel modePanel;
  private javax.swing.JScrollPane modeSp;
  private javax.swing.JTextArea modeTextArea;
  private javax.swing.JButton nextButton;
  private javax.swing.JRadioButton offlineActivationRb;
  private javax.swing.JRadioButton onlineActivationRb;
  private javax.swing.JButton optionsButton;
  /**
   * First-step sub-panel; showActivationOptions swaps it into activationContainerPanel.
   */
  private javax.swing.JPanel optionsPanel;
  private javax.swing.JLabel titleLabel;
  private javax.swing.JLabel titleMsgLabel;
  /**
   * Top area holding the title and the three helper buttons. It is shown on both steps.
   */
  private javax.swing.JPanel welcomePanel;
  // End of variables declaration//GEN-END:variables

  // --------------------------------------------------------------------------
  private void initComponents() {
    // All components are created before any is configured. The three logo labels are locals
    // because nothing outside this method refers to them.
    activationOptionsBg = new javax.swing.ButtonGroup();
    activationModeBg = new javax.swing.ButtonGroup();
    modePanel = new javax.swing.JPanel();
    JLabel elneroLogoLabel1 = new javax.swing.JLabel();
    activationModeLabel = new javax.swing.JLabel();
    offlineActivationRb = new javax.swing.JRadioButton();
    onlineActivationRb = new javax.swing.JRadioButton();
    modeSp = new javax.swing.JScrollPane();
    // The viewport, the scroll pane and the text area are all made non-opaque, so the panel
    // background shows through behind the text.
    modeSp.getViewport().setOpaque(false);
    modeTextArea = new javax.swing.JTextArea();
    optionsPanel = new javax.swing.JPanel();
    JLabel elneroLogoLabel = new javax.swing.JLabel();
    activationOptionsLabel = new javax.swing.JLabel();
    licenseKeyOptionPanel = new javax.swing.JPanel();
    licenseKeyRb = new javax.swing.JRadioButton();
    licenseKeySp = new javax.swing.JScrollPane();
    licenseKeySp.getViewport().setOpaque(false);
    licenseKeyTextArea = new javax.swing.JTextArea();
    elneroIdOptionPanel = new javax.swing.JPanel();
    elneroIdRb = new javax.swing.JRadioButton();
    elneroIdSp = new javax.swing.JScrollPane();
    elneroIdSp.getViewport().setOpaque(false);
    elneroIdTextArea = new javax.swing.JTextArea();
    welcomePanel = new javax.swing.JPanel();
    titleLabel = new javax.swing.JLabel();
    titleMsgLabel = new javax.swing.JLabel();
    compareButton = new javax.swing.JButton();
    optionsButton = new javax.swing.JButton();
    certificatesButton = new javax.swing.JButton();
    JLabel splashLogo = new javax.swing.JLabel();
    activationContainerPanel = new javax.swing.JPanel();
    bottomPanel = new javax.swing.JPanel();
    exitButton = new javax.swing.JButton();
    nextButton = new javax.swing.JButton();
    backButton = new javax.swing.JButton();

    modePanel.setOpaque(false);

    // The image must exist at this classpath path, because getResource yields null when it is
    // absent.
    elneroLogoLabel1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/dalnono/elnero/licensing/ui/product/ico_activation_options.png"))); // NOI18N

    // Adds bold to the current style and two points to the size; a 12-point plain font becomes
    // 14-point bold.
    activationModeLabel.setFont(activationModeLabel.getFont().deriveFont(activationModeLabel.getFont().getStyle() | java.awt.Font.BOLD, activationModeLabel.getFont().getSize()+2));
    org.openide.awt.Mnemonics.setLocalizedText(activationModeLabel, org.openide.util.NbBundle.getMessage(ActivationTypePanel.class, "ActivationTypePanel.activationModeLabel.text_elneroId")); // NOI18N
    activationModeLabel.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 5, 0, 0));

    // Masking with the complement of BOLD clears only the bold bit and keeps italic if present;
    // the size grows by one point.
    offlineActivationRb.setFont(offlineActivationRb.getFont().deriveFont(offlineActivationRb.getFont().getStyle() & ~java.awt.Font.BOLD, offlineActivationRb.getFont().getSize()+1));
    org.openide.awt.Mnemonics.setLocalizedText(offlineActivationRb, org.openide.util.NbBundle.getMessage(ActivationTypePanel.class, "ActivationTypePanel.offlineActivationRb.text")); // NOI18N

    onlineActivationRb.setFont(onlineActivationRb.getFont().deriveFont(onlineActivationRb.getFont().getStyle() & ~java.awt.Font.BOLD, onlineActivationRb.getFont().getSize()+1));
    // Preselected before the button joins activationModeBg in the constructor, so the second step
    // opens with a selection and Next enabled.
    onlineActivationRb.setSelected(true);
    org.openide.awt.Mnemonics.setLocalizedText(onlineActivationRb, org.openide.util.NbBundle.getMessage(ActivationTypePanel.class, "ActivationTypePanel.onlineActivationRb.text")); // NOI18N

    modeSp.setBorder(null);
    modeSp.setOpaque(false);

    modeTextArea.setColumns(20);
    // The float overload of deriveFont changes only the size, here by one point, and keeps the
    // style.
    modeTextArea.setFont(modeTextArea.getFont().deriveFont(modeTextArea.getFont().getSize()+1f));
    modeTextArea.setLineWrap(true);
    modeTextArea.setRows(4);
    // Initial text for the elneroIdRb case; showActivationMode replaces it each time the second
    // step is shown.
    modeTextArea.setText(org.openide.util.NbBundle.getMessage(ActivationTypePanel.class, "ActivationTypePanel.modeTextArea.text_elneroId")); // NOI18N
    modeTextArea.setWrapStyleWord(true);
    // Disabled rather than just non-editable, so its text is drawn with the disabled text color
    // the constructor sets to white.
    modeTextArea.setEnabled(false);
    modeTextArea.setOpaque(false);
    modeSp.setViewportView(modeTextArea);

    javax.swing.GroupLayout modePanelLayout = new javax.swing.GroupLayout(modePanel);
    modePanel.setLayout(modePanelLayout);
    // The logo sits left of a column holding the label, the text and the two mode buttons. The
    // text and the label are fixed at 422 pixels wide, so long wrapped text cannot widen the step.
    modePanelLayout.setHorizontalGroup(
      modePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(modePanelLayout.createSequentialGroup()
        .addComponent(elneroLogoLabel1)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
        .addGroup(modePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addComponent(offlineActivationRb)
          .addComponent(onlineActivationRb)
          .addComponent(modeSp, javax.swing.GroupLayout.PREFERRED_SIZE, 422, javax.swing.GroupLayout.PREFERRED_SIZE)
          .addComponent(activationModeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 422, javax.swing.GroupLayout.PREFERRED_SIZE))
        .addContainerGap())
    );
    // The logo and label share the top row at full height. The text, online and offline buttons
    // stack below them, and a bottom gap absorbs any extra height.
    modePanelLayout.setVerticalGroup(
      modePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(modePanelLayout.createSequentialGroup()
        .addGroup(modePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
          .addComponent(elneroLogoLabel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
          .addComponent(activationModeLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(modeSp, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(onlineActivationRb)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(offlineActivationRb)
        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );

    optionsPanel.setOpaque(false);

    elneroLogoLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/dalnono/elnero/licensing/ui/product/ico_activation_options.png"))); // NOI18N

    activationOptionsLabel.setFont(activationOptionsLabel.getFont().deriveFont(activationOptionsLabel.getFont().getSize()+5f));
    org.openide.awt.Mnemonics.setLocalizedText(activationOptionsLabel, org.openide.util.NbBundle.getMessage(ActivationTypePanel.class, "ActivationTypePanel.activationOptionsLabel.text")); // NOI18N
    activationOptionsLabel.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 5, 0, 0));

    // The initial border matches the panel background, which is the unselected look; the
    // constructor then gives this frame the selected border.
    licenseKeyOptionPanel.setBorder(javax.swing.BorderFactory.createLineBorder((LAF.getColor("activation-type-panel-background"))));
    licenseKeyOptionPanel.setOpaque(false);
    // Clicking anywhere in the frame, not only on the radio button, selects its option. The same
    // routing is added to the scroll pane and the text area below.
    licenseKeyOptionPanel.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(java.awt.event.MouseEvent evt) {
        licenseKeyOptionPanelMouseClicked(evt);
      }
    });

    licenseKeyRb.setFont(licenseKeyRb.getFont().deriveFont(licenseKeyRb.getFont().getStyle() & ~java.awt.Font.BOLD, licenseKeyRb.getFont().getSize()+2));
    // Selected before it joins activationOptionsBg, so the group starts with this selection and
    // the first step's Next is enabled.
    licenseKeyRb.setSelected(true);
    org.openide.awt.Mnemonics.setLocalizedText(licenseKeyRb, org.openide.util.NbBundle.getMessage(ActivationTypePanel.class, "ActivationTypePanel.licenseKeyRb.text")); // NOI18N

    licenseKeySp.setBorder(null);
    licenseKeySp.setOpaque(false);
    licenseKeySp.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(java.awt.event.MouseEvent evt) {
        licenseKeySpMouseClicked(evt);
      }
    });

    licenseKeyTextArea.setColumns(20);
    licenseKeyTextArea.setLineWrap(true);
    licenseKeyTextArea.setRows(5);
    licenseKeyTextArea.setText(org.openide.util.NbBundle.getMessage(ActivationTypePanel.class, "ActivationTypePanel.licenseKeyTextArea.text")); // NOI18N
    licenseKeyTextArea.setWrapStyleWord(true);
    licenseKeyTextArea.setEnabled(false);
    licenseKeyTextArea.setOpaque(false);
    licenseKeyTextArea.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(java.awt.event.MouseEvent evt) {
        licenseKeyTextAreaMouseClicked(evt);
      }
    });
    licenseKeySp.setViewportView(licenseKeyTextArea);

    javax.swing.GroupLayout licenseKeyOptionPanelLayout = new javax.swing.GroupLayout(licenseKeyOptionPanel);
    licenseKeyOptionPanel.setLayout(licenseKeyOptionPanelLayout);
    // The text scroll pane is fixed at 189 pixels wide, and the radio button shares its left edge.
    licenseKeyOptionPanelLayout.setHorizontalGroup(
      licenseKeyOptionPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(licenseKeyOptionPanelLayout.createSequentialGroup()
        .addContainerGap()
        .addGroup(licenseKeyOptionPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addComponent(licenseKeySp, javax.swing.GroupLayout.PREFERRED_SIZE, 189, javax.swing.GroupLayout.PREFERRED_SIZE)
          .addComponent(licenseKeyRb))
        .addContainerGap())
    );
    // A fixed 20-pixel gap sits above the radio button, and the text takes the rest of the frame's
    // height.
    licenseKeyOptionPanelLayout.setVerticalGroup(
      licenseKeyOptionPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(licenseKeyOptionPanelLayout.createSequentialGroup()
        .addGap(20, 20, 20)
        .addComponent(licenseKeyRb)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(licenseKeySp)
        .addContainerGap())
    );

    elneroIdOptionPanel.setBorder(javax.swing.BorderFactory.createLineBorder((LAF.getColor("activation-type-panel-background"))));
    elneroIdOptionPanel.setOpaque(false);
    elneroIdOptionPanel.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(java.awt.event.MouseEvent evt) {
        elneroIdOptionPanelMouseClicked(evt);
      }
    });

    elneroIdRb.setFont(elneroIdRb.getFont().deriveFont(elneroIdRb.getFont().getStyle() & ~java.awt.Font.BOLD, elneroIdRb.getFont().getSize()+2));
    org.openide.awt.Mnemonics.setLocalizedText(elneroIdRb, org.openide.util.NbBundle.getMessage(ActivationTypePanel.class, "ActivationTypePanel.elneroIdRb.text")); // NOI18N

    elneroIdSp.setBorder(null);
    elneroIdSp.setOpaque(false);
    elneroIdSp.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(java.awt.event.MouseEvent evt) {
        elneroIdSpMouseClicked(evt);
      }
    });

    elneroIdTextArea.setColumns(20);
    elneroIdTextArea.setLineWrap(true);
    elneroIdTextArea.setRows(6);
    elneroIdTextArea.setText(org.openide.util.NbBundle.getMessage(ActivationTypePanel.class, "ActivationTypePanel.elneroIdTextArea.text")); // NOI18N
    elneroIdTextArea.setWrapStyleWord(true);
    elneroIdTextArea.setEnabled(false);
    elneroIdTextArea.setOpaque(false);
    elneroIdTextArea.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(java.awt.event.MouseEvent evt) {
        elneroIdTextAreaMouseClicked(evt);
      }
    });
    elneroIdSp.setViewportView(elneroIdTextArea);

    javax.swing.GroupLayout elneroIdOptionPanelLayout = new javax.swing.GroupLayout(elneroIdOptionPanel);
    elneroIdOptionPanel.setLayout(elneroIdOptionPanelLayout);
    elneroIdOptionPanelLayout.setHorizontalGroup(
      elneroIdOptionPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(elneroIdOptionPanelLayout.createSequentialGroup()
        .addContainerGap()
        .addGroup(elneroIdOptionPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addComponent(elneroIdSp, javax.swing.GroupLayout.PREFERRED_SIZE, 188, javax.swing.GroupLayout.PREFERRED_SIZE)
          .addComponent(elneroIdRb))
        .addContainerGap())
    );
    // Here the text has a preferred height of 145 and may grow. optionsPanel's vertical group
    // stretches both frames in one parallel row, so licenseKeyOptionPanel matches this height.
    elneroIdOptionPanelLayout.setVerticalGroup(
      elneroIdOptionPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(elneroIdOptionPanelLayout.createSequentialGroup()
        .addGap(20, 20, 20)
        .addComponent(elneroIdRb)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(elneroIdSp, javax.swing.GroupLayout.DEFAULT_SIZE, 145, Short.MAX_VALUE)
        .addContainerGap())
    );

    javax.swing.GroupLayout optionsPanelLayout = new javax.swing.GroupLayout(optionsPanel);
    optionsPanel.setLayout(optionsPanelLayout);
    // The two option frames sit side by side after a 46-pixel indent, under a row with the logo
    // and the step label. A trailing gap of at least 23 pixels takes up spare width.
    optionsPanelLayout.setHorizontalGroup(
      optionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(optionsPanelLayout.createSequentialGroup()
        .addGroup(optionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addGroup(optionsPanelLayout.createSequentialGroup()
            .addGap(46, 46, 46)
            .addComponent(licenseKeyOptionPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(elneroIdOptionPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
          .addGroup(optionsPanelLayout.createSequentialGroup()
            .addComponent(elneroLogoLabel)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
            .addComponent(activationOptionsLabel)))
        .addContainerGap(23, Short.MAX_VALUE))
    );
    optionsPanelLayout.setVerticalGroup(
      optionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(optionsPanelLayout.createSequentialGroup()
        .addGroup(optionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
          .addComponent(elneroLogoLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
          .addComponent(activationOptionsLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
        .addGroup(optionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addComponent(elneroIdOptionPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
          .addComponent(licenseKeyOptionPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        .addContainerGap())
    );

    welcomePanel.setOpaque(false);

    titleLabel.setFont(titleLabel.getFont().deriveFont(titleLabel.getFont().getStyle() | java.awt.Font.BOLD, titleLabel.getFont().getSize()+5));
    org.openide.awt.Mnemonics.setLocalizedText(titleLabel, org.openide.util.NbBundle.getMessage(ActivationTypePanel.class, "ActivationTypePanel.titleLabel.text")); // NOI18N

    org.openide.awt.Mnemonics.setLocalizedText(titleMsgLabel, org.openide.util.NbBundle.getMessage(ActivationTypePanel.class, "ActivationTypePanel.titleMsgLabel.text")); // NOI18N

    compareButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/dalnono/elnero/licensing/ui/resources/browser.png"))); // NOI18N
    org.openide.awt.Mnemonics.setLocalizedText(compareButton, org.openide.util.NbBundle.getMessage(ActivationTypePanel.class, "ActivationTypePanel.compareButton.text")); // NOI18N
    compareButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        compareButtonActionPerformed(evt);
      }
    });

    org.openide.awt.Mnemonics.setLocalizedText(optionsButton, org.openide.util.NbBundle.getMessage(ActivationTypePanel.class, "ActivationTypePanel.optionsButton.text")); // NOI18N
    optionsButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        optionsButtonActionPerformed(evt);
      }
    });

    org.openide.awt.Mnemonics.setLocalizedText(certificatesButton, org.openide.util.NbBundle.getMessage(ActivationTypePanel.class, "ActivationTypePanel.certificatesButton.text")); // NOI18N
    certificatesButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        certificatesButtonActionPerformed(evt);
      }
    });

    javax.swing.GroupLayout welcomePanelLayout = new javax.swing.GroupLayout(welcomePanel);
    welcomePanel.setLayout(welcomePanelLayout);
    // The title lines are left-aligned, and the three helper buttons are pushed to the right by a
    // gap that can grow from zero.
    welcomePanelLayout.setHorizontalGroup(
      welcomePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(welcomePanelLayout.createSequentialGroup()
        .addGroup(welcomePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addComponent(titleMsgLabel)
          .addComponent(titleLabel))
        .addGap(0, 0, Short.MAX_VALUE))
      .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, welcomePanelLayout.createSequentialGroup()
        .addGap(0, 0, Short.MAX_VALUE)
        .addComponent(compareButton)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(optionsButton)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(certificatesButton))
    );
    // optionsButton and certificatesButton share a baseline with a preferred height of 26, and
    // compareButton sits beside them in a plain leading group.
    welcomePanelLayout.setVerticalGroup(
      welcomePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(welcomePanelLayout.createSequentialGroup()
        .addGap(0, 0, 0)
        .addComponent(titleLabel)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
        .addComponent(titleMsgLabel)
        .addGap(29, 29, 29)
        .addGroup(welcomePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addComponent(compareButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
          .addGroup(welcomePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
            .addComponent(optionsButton, javax.swing.GroupLayout.DEFAULT_SIZE, 26, Short.MAX_VALUE)
            .addComponent(certificatesButton, javax.swing.GroupLayout.DEFAULT_SIZE, 26, Short.MAX_VALUE)))
        .addContainerGap())
    );

    splashLogo.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/dalnono/elnero/licensing/ui/product/img_activation_options.png"))); // NOI18N

    activationContainerPanel.setOpaque(false);
    // The BorderLayout lets the two show methods swap a single CENTER child.
    activationContainerPanel.setLayout(new java.awt.BorderLayout());

    // This text is only the initial value; the license listener in addNotify sets the final text
    // as soon as the panel is displayed.
    org.openide.awt.Mnemonics.setLocalizedText(exitButton, org.openide.util.NbBundle.getMessage(ActivationTypePanel.class, "ActivationTypePanel.exitButton.text")); // NOI18N
    exitButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        exitButtonActionPerformed(evt);
      }
    });

    org.openide.awt.Mnemonics.setLocalizedText(nextButton, org.openide.util.NbBundle.getMessage(ActivationTypePanel.class, "ActivationTypePanel.nextButton.text")); // NOI18N
    nextButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        nextButtonActionPerformed(evt);
      }
    });

    org.openide.awt.Mnemonics.setLocalizedText(backButton, org.openide.util.NbBundle.getMessage(ActivationTypePanel.class, "ActivationTypePanel.backButton.text")); // NOI18N
    backButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        backButtonActionPerformed(evt);
      }
    });

    javax.swing.GroupLayout bottomPanelLayout = new javax.swing.GroupLayout(bottomPanel);
    bottomPanel.setLayout(bottomPanelLayout);
    // The buttons are packed against the right edge in Back, Next, Exit order, with a 10-pixel
    // right margin.
    bottomPanelLayout.setHorizontalGroup(
      bottomPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, bottomPanelLayout.createSequentialGroup()
        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        .addComponent(backButton)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(nextButton)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(exitButton)
        .addGap(10, 10, 10))
    );
    bottomPanelLayout.setVerticalGroup(
      bottomPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, bottomPanelLayout.createSequentialGroup()
        .addContainerGap(22, Short.MAX_VALUE)
        .addGroup(bottomPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(exitButton)
          .addComponent(nextButton)
          .addComponent(backButton))
        .addGap(10, 10, 10))
    );

    javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
    this.setLayout(layout);
    // The step container is fixed at 480 pixels wide, and a stretchable gap pushes the splash
    // image to the right. The bottom bar spans the full width with no side margins.
    layout.setHorizontalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
        .addGap(10, 10, 10)
        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addGroup(layout.createSequentialGroup()
            .addComponent(welcomePanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGap(10, 10, 10))
          .addGroup(layout.createSequentialGroup()
            .addComponent(activationContainerPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 480, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(splashLogo))))
      .addComponent(bottomPanel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
    );
    // From top to bottom: the welcome area, then the step container beside the splash image, then
    // the bottom bar flush with the lower edge.
    layout.setVerticalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
        .addGap(10, 10, 10)
        .addComponent(welcomePanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addComponent(splashLogo)
          .addComponent(activationContainerPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        .addComponent(bottomPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        .addGap(0, 0, 0))
    );
  }//GEN-END:initComponents

  /**
   * doClick selects the button as a real click would and fires its listeners, so the frame border
   * and Next update the same way.
   */
  private void licenseKeyTextAreaMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_licenseKeyTextAreaMouseClicked
    // Make sure the target radio button gets selected
    licenseKeyRb.doClick();
  }//GEN-LAST:event_licenseKeyTextAreaMouseClicked

  private void licenseKeySpMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_licenseKeySpMouseClicked
    // Make sure the target radio button gets selected
    licenseKeyRb.doClick();
  }//GEN-LAST:event_licenseKeySpMouseClicked

  private void licenseKeyOptionPanelMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_licenseKeyOptionPanelMouseClicked
    // Make sure the target radio button gets selected
    licenseKeyRb.doClick();
  }//GEN-LAST:event_licenseKeyOptionPanelMouseClicked

  /**
   * The selection still goes through the button model, so the change listeners update the border
   * and Next.
   */
  private void elneroIdTextAreaMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_elneroIdTextAreaMouseClicked
    // Make sure the target radio button gets selected
    elneroIdRb.setSelected(true);
  }//GEN-LAST:event_elneroIdTextAreaMouseClicked

  private void elneroIdSpMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_elneroIdSpMouseClicked
    // Make sure the target radio button gets selected
    elneroIdRb.doClick();
  }//GEN-LAST:event_elneroIdSpMouseClicked

  private void elneroIdOptionPanelMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_elneroIdOptionPanelMouseClicked
    // Make sure the target radio button gets selected
    elneroIdRb.doClick();
  }//GEN-LAST:event_elneroIdOptionPanelMouseClicked

  /**
   * Passes the license key currently held by LicenseManager to the product comparison; what
   * happens when no key is held is decided inside BrowseToUrl.
   */
  private void compareButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_compareButtonActionPerformed
    String licenseKey = LicenseManager.getDefault().getLicenseKey();
    BrowseToUrl.compareProducts(licenseKey);
  }//GEN-LAST:event_compareButtonActionPerformed

  private void optionsButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_optionsButtonActionPerformed
    // Opens the platform options window at the category whose ID is General.
    OptionsDisplayer.getDefault().open("General");
  }//GEN-LAST:event_optionsButtonActionPerformed

  private void exitButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_exitButtonActionPerformed
    // Exit selected
    result = null;
    // result was cleared just above, so showActivationDialog returns null for Exit; the hook then
    // dismisses the dialog.
    closeUIHook.run();
  }//GEN-LAST:event_exitButtonActionPerformed

  private void nextButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_nextButtonActionPerformed
    // currentStep identifies the visible sub-panel. Any value other than the mode step, including
    // the first step, advances instead of finishing.
    if (STEP_ACTIVATION_MODE.equals(currentStep)) {
      // Next button was clicked on the activation mode step; set result and dismiss the UI
      if (licenseKeyRb.isSelected()) {
        // Example: licenseKeyRb with offlineActivationRb gives OFFLINE, and elneroIdRb with
        // onlineActivationRb gives ACTIVATE_GATEWAY_ELNERO_ID. If neither mode button is selected,
        // result keeps its current value.
        if (onlineActivationRb.isSelected())
          result = ProductSelectionResult.ACTIVATE;
        else if (offlineActivationRb.isSelected())
          result = ProductSelectionResult.OFFLINE;
      }
      else if (elneroIdRb.isSelected()) {
        if (onlineActivationRb.isSelected())
          result = ProductSelectionResult.ACTIVATE_GATEWAY_ELNERO_ID;
        else if (offlineActivationRb.isSelected())
          result = ProductSelectionResult.OFFLINE_GATEWAY_ELNERO_ID;
      }
      // The hook runs whether or not a result was set, so the second-step Next always ends the
      // dialog.
      closeUIHook.run();
    }
    else {
      // Next button was clicked on the activation options step; display the activation mode step
      showActivationMode();
    }
  }//GEN-LAST:event_nextButtonActionPerformed

  /**
   * Back is enabled only on the mode step, so this always returns to the first step, and the
   * earlier choices are kept.
   */
  private void backButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_backButtonActionPerformed
    // Back button was clicked on the activation mode step; display the activation options step
    showActivationOptions();
  }//GEN-LAST:event_backButtonActionPerformed

  private void certificatesButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_certificatesButtonActionPerformed
    // Opens the certificate manager through its shared action instance; this handler does not
    // close the activation dialog.
    CertificateManagerAction.getInstance().performAction();
  }//GEN-LAST:event_certificatesButtonActionPerformed
}
