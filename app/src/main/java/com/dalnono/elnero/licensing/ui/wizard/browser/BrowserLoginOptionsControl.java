/*
 * A Swing wizard panel that shows a login URL in a read-only field and lets the user either copy
 * it to the system clipboard or choose browser login. setAuthString fills the field and switches
 * the buttons and instruction labels between a ready state and a failure state, depending on
 * whether the URL is null or empty. The copy and browser handlers set the linkCopied or
 * browserLoginClicked flag only when a URL is present. They then pass their event to
 * _changeSupport, the same object that holds the listeners added through addChangeListener. Two
 * further buttons open the General category of the options dialog and the certificate manager
 * action.
 */
package com.dalnono.elnero.licensing.ui.wizard.browser;

import com.dalnono.elnero.licensing.ui.action.CertificateManagerAction;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.dialog.ChangeEventPropagator;
import com.dalnono.elnero.util.ui.laf.ElneroLAF;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;
import javax.swing.event.ChangeListener;

import org.netbeans.api.options.OptionsDisplayer;
import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;

/**
 *
 * Browser login link options panel
 */
public class BrowserLoginOptionsControl extends javax.swing.JPanel {

    /**
     * Look-and-feel defaults read once per instance; used only to fetch the background colour of
     * the copy and browser buttons.
     */
    private final UIDefaults LAF = ElneroLAF.getLookAndFeelDefaults();
    /**
     * Holds the listeners registered through addChangeListener and receives every copy and browser
     * button event, so a controller can react to either click.
     */
    private final ChangeEventPropagator _changeSupport = new ChangeEventPropagator(this);

    /**
     * Set by a copy while a URL is present and never cleared inside this class; a caller must
     * reset it with setLinkCopied(false) before the panel is shown again.
     */
    private boolean linkCopied = false;
    /**
     * Same life cycle as linkCopied, but set by the browser button; the choice is only recorded
     * here, and nothing in this class opens a browser.
     */
    private boolean browserLoginClicked = false;

    /**
     * Creates new form BrowserLoginOptionsControl
     */
    public BrowserLoginOptionsControl() {
        initComponents();

        // Must run after initComponents, which creates header1 and gives it its text; for a
        // 12-point default font the header becomes 14-point bold.
        this.header1.setFont(this.header1.getFont().deriveFont(Font.BOLD, this.header1.getFont().getSize() + 2));
    }

    @Override
    public void addNotify() {
        super.addNotify();
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
    }

    /**
     * Before the first setAuthString call this returns the bundle default text of the field rather
     * than a URL.
     */
    public String getAuthString() {
        return this.authUrlTextField.getText();
    }

    /**
     * A null or empty value is treated as a failure to build the link; any other value is shown as
     * the URL.
     */
    public void setAuthString(String authUrl) {
        this.authUrlTextField.setText(authUrl);
        // Moves the caret to the start so the beginning of a long URL, not its tail, is visible in
        // the narrow field.
        this.authUrlTextField.setCaretPosition(0);

        // Failure state: both action buttons are disabled so their handlers cannot be triggered,
        // the labels switch to troubleshooting text, and step3 is hidden because only two lines of
        // advice are shown.
        if (StringUtilities.isNullOrEmpty(authUrl)) {
            this.copyButton.setEnabled(false);
            this.browserButton.setEnabled(false);
            this.steps.setText("Login link cannot be generated:");
            this.step1.setText("• Please check your network and proxy settings, and make sure the system is online. Click Back to try again.");
            this.step2.setText("• If the problem persists, please reach out to support@company.example");
            this.step3.setVisible(false);
        } else {
            // Ready state: re-enables the buttons and restores the instructions and step3, undoing
            // an earlier failure state when the panel is filled again with a valid URL.
            this.copyButton.setEnabled(true);
            this.browserButton.setEnabled(true);
            this.steps.setText("STEPS:");
            this.step1.setText("• Copy the link into your preferred browser or open the Browser Login in the default browser");
            this.step2.setText("• Authenticate in the browser");
            this.step3.setVisible(true);
        }
    }

    /**
     * Listeners are kept by _changeSupport, which is also handed each copy and browser click.
     */
    public void addChangeListener(ChangeListener cl) {
        this._changeSupport.addChangeListener(cl);
    }

    public void removeChangeListener(ChangeListener cl) {
        this._changeSupport.removeChangeListener(cl);
    }

    public boolean isLinkCopied() {
        return linkCopied;
    }

    public void setLinkCopied(boolean linkCopied) {
        this.linkCopied = linkCopied;
    }

    public boolean isBrowserLoginClicked() {
        return browserLoginClicked;
    }

    public void setBrowserLoginClicked(boolean browserLoginClicked) {
        this.browserLoginClicked = browserLoginClicked;
    }

    /**
     * Opens the platform options dialog at the category registered as General.
     */
    private void showOptions() {
        OptionsDisplayer.getDefault().open("General");
    }

    /**
     * Grid layout: row 0 holds the bold header and, from column 2, a nested panel with the options
     * and certificates buttons; row 1 a sub-header; row 2 the URL field with the copy and browser
     * buttons; rows 3 to 6 the steps heading and three step labels; column 3, row 7 a filler.
     */
    private void initComponents() {

        this.header1 = new JLabel();
        this.jPanel1 = new JPanel();
        this.optionsButton = new JButton();
        this.certificatesButton = new JButton();
        this.header2 = new JLabel();
        this.authUrlTextField = new JTextField();
        this.copyButton = new JButton();
        this.browserButton = new JButton();
        this.steps = new JLabel();
        this.step1 = new JLabel();
        this.step2 = new JLabel();
        this.step3 = new JLabel();
        this.resizePanel = new JPanel();

        this.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        this.setLayout(new GridBagLayout());

        Mnemonics.setLocalizedText(this.header1, NbBundle.getMessage(BrowserLoginOptionsControl.class, "BrowserLoginOptionsControl.header1.text")); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // The 35-pixel bottom inset leaves a gap between the header row and the sub-header.
        gridBagConstraints.insets = new Insets(0, 0, 35, 0);
        this.add(this.header1, gridBagConstraints);

        this.jPanel1.setLayout(new GridBagLayout());

        // Style 0 is Font.PLAIN; both small buttons use a fixed 12-point Dialog font instead of
        // the look-and-feel default.
        this.optionsButton.setFont(new Font("Dialog", 0, 12)); // NOI18N
        Mnemonics.setLocalizedText(this.optionsButton, NbBundle.getMessage(BrowserLoginOptionsControl.class, "BrowserLoginOptionsControl.optionsButton.text")); // NOI18N
        this.optionsButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                optionsButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        this.jPanel1.add(this.optionsButton, gridBagConstraints);

        this.certificatesButton.setFont(new Font("Dialog", 0, 12)); // NOI18N
        Mnemonics.setLocalizedText(this.certificatesButton, NbBundle.getMessage(BrowserLoginOptionsControl.class, "BrowserLoginOptionsControl.certificatesButton.text")); // NOI18N
        this.certificatesButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                certificatesButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(0, 6, 0, 0);
        this.jPanel1.add(this.certificatesButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        // The cell spans columns 2 and 3, and with the NORTHEAST anchor the button panel sits at
        // the right end of that span, next to the filler's column.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(0, 0, 35, 0);
        this.add(this.jPanel1, gridBagConstraints);

        Mnemonics.setLocalizedText(this.header2, NbBundle.getMessage(BrowserLoginOptionsControl.class, "BrowserLoginOptionsControl.header2.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 0, 10, 0);
        this.add(this.header2, gridBagConstraints);

        // Not editable and disabled, so the user cannot type into it or select text in it; the URL
        // only changes through setAuthString.
        this.authUrlTextField.setEditable(false);
        this.authUrlTextField.setColumns(8);
        this.authUrlTextField.setText(NbBundle.getMessage(BrowserLoginOptionsControl.class, "BrowserLoginOptionsControl.authUrlTextField.text")); // NOI18N
        this.authUrlTextField.setEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // The preferred width comes from the 8 columns, not from the URL length; ipadx adds 250
        // pixels to that width, keeping the field wide whatever URL it holds.
        gridBagConstraints.ipadx = 250;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 0, 15, 0);
        this.add(this.authUrlTextField, gridBagConstraints);

        // The copy and browser buttons take their background from this look-and-feel key; the
        // options and certificates buttons keep the default.
        this.copyButton.setBackground(this.LAF.getColor("Button.darcula.selection.color1"));
        this.copyButton.setIcon(new ImageIcon(getClass().getResource("/com/dalnono/elnero/licensing/ui/resources/copy.png"))); // NOI18N
        Mnemonics.setLocalizedText(this.copyButton, NbBundle.getMessage(BrowserLoginOptionsControl.class, "BrowserLoginOptionsControl.copyButton.text")); // NOI18N
        this.copyButton.setToolTipText(NbBundle.getMessage(BrowserLoginOptionsControl.class, "BrowserLoginOptionsControl.copyButton.toolTipText")); // NOI18N
        this.copyButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                copyButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 6, 15, 0);
        this.add(this.copyButton, gridBagConstraints);

        this.browserButton.setBackground(this.LAF.getColor("Button.darcula.selection.color1"));
        this.browserButton.setIcon(new ImageIcon(getClass().getResource("/com/dalnono/elnero/licensing/ui/resources/browse.png"))); // NOI18N
        Mnemonics.setLocalizedText(this.browserButton, NbBundle.getMessage(BrowserLoginOptionsControl.class, "BrowserLoginOptionsControl.browserButton.text")); // NOI18N
        this.browserButton.setToolTipText(NbBundle.getMessage(BrowserLoginOptionsControl.class, "BrowserLoginOptionsControl.browserButton.toolTipText")); // NOI18N
        // Puts the text to the left of the icon, the reverse of the copy button's order.
        this.browserButton.setHorizontalTextPosition(SwingConstants.LEFT);
        this.browserButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                browserButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 6, 15, 0);
        this.add(this.browserButton, gridBagConstraints);

        // The step labels start with bundle text; setAuthString later replaces steps, step1 and
        // step2 with fixed English strings and only toggles the visibility of step3.
        Mnemonics.setLocalizedText(this.steps, NbBundle.getMessage(BrowserLoginOptionsControl.class, "BrowserLoginOptionsControl.steps.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 0, 10, 0);
        this.add(this.steps, gridBagConstraints);

        Mnemonics.setLocalizedText(this.step1, NbBundle.getMessage(BrowserLoginOptionsControl.class, "BrowserLoginOptionsControl.step1.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // The 6-pixel left inset indents each step line under the steps heading.
        gridBagConstraints.insets = new Insets(0, 6, 6, 0);
        this.add(this.step1, gridBagConstraints);

        Mnemonics.setLocalizedText(this.step2, NbBundle.getMessage(BrowserLoginOptionsControl.class, "BrowserLoginOptionsControl.step2.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 6, 6, 0);
        this.add(this.step2, gridBagConstraints);

        Mnemonics.setLocalizedText(this.step3, NbBundle.getMessage(BrowserLoginOptionsControl.class, "BrowserLoginOptionsControl.step3.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 6, 6, 0);
        this.add(this.step3, gridBagConstraints);

        // Resize panel takes up the remaining space
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 7;
        // Column 3 and row 7 hold nothing else, so these weights give all spare width and height
        // to the filler and keep the other cells packed at the top left.
        gridBagConstraints.weightx = 1;
        gridBagConstraints.weighty = 1;
        this.add(this.resizePanel, gridBagConstraints);
    }

    /**
     * The guard skips copying and flagging when the URL is null or empty, yet the event is
     * forwarded to _changeSupport in every case, so listeners hear each click.
     */
    private void copyButtonActionPerformed(ActionEvent evt) {
        if (!StringUtilities.isNullOrEmpty(this.getAuthString())) {
            // Make the text go into the clipboard
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            // A null owner means this panel gets no notice when another program later replaces the
            // clipboard contents.
            clipboard.setContents(new StringSelection(this.authUrlTextField.getText()), null);
            this.setLinkCopied(true);
        }
        this._changeSupport.actionPerformed(evt);
    }

    /**
     * Only records the choice when a URL is present; the controller later saves this flag into the
     * wizard settings, and the event is forwarded just as in the copy handler.
     */
    private void browserButtonActionPerformed(ActionEvent evt) {
        if (!StringUtilities.isNullOrEmpty(this.getAuthString())) {
            this.setBrowserLoginClicked(true);
        }
        this._changeSupport.actionPerformed(evt);
    }

    private void optionsButtonActionPerformed(ActionEvent evt) {
        this.showOptions();
    }

    private void certificatesButtonActionPerformed(ActionEvent evt) {
        // Delegates to the single instance of the certificate manager action; nothing from it
        // flows back into this panel.
        CertificateManagerAction.getInstance().performAction();
    }

    private JButton browserButton;
    private JButton certificatesButton;
    private JTextField authUrlTextField;
    private JButton copyButton;
    private JLabel header1;
    private JLabel header2;
    private JPanel jPanel1;
    private JButton optionsButton;
    private JPanel resizePanel;
    private JLabel step1;
    private JLabel step2;
    private JLabel step3;
    private JLabel steps;
}
