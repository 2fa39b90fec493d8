package com.dalnono.elnero.licensing.ui.wizard.offline;

import com.dalnono.elnero.util.ui.dialog.ChangeEventPropagator;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;

import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;

/**
 * Offline activation step: shows the request blob to take to the website and takes the path of
 * the license (or Elnero ID activation) file returned for it. Edits of the path fire change events
 * so the controller re-validates.
 */
public class OfflineActivationControl extends JPanel {

    /**
     * Change events come from edits of the path field only. The request area is never listened to.
     */
    private final ChangeEventPropagator _changeSupport = new ChangeEventPropagator(this);

    public OfflineActivationControl() {
        initComponents();
        // Added after initComponents, so setting up the texts fires no change events.
        licenseFileTextField.getDocument().addDocumentListener(_changeSupport);
    }

    public void addChangeListener(ChangeListener cl) {
        _changeSupport.addChangeListener(cl);
    }

    /**
     * Switches the texts between a license key request and an Elnero ID activation request.
     */
    public void setActivationForElneroID(boolean elneroId) {
        // The suffix picks bundle keys. Both the "elneroId" and "licenseKey" variants must exist,
        // or NbBundle.getMessage throws MissingResourceException.
        String suffix = elneroId ? "elneroId" : "licenseKey";
        Mnemonics.setLocalizedText(requestLabel, NbBundle.getMessage(OfflineActivationControl.class, "OfflineActivationControl.requestLabel." + suffix));
        Mnemonics.setLocalizedText(fileLabel, NbBundle.getMessage(OfflineActivationControl.class, "OfflineActivationControl.fileLabel." + suffix));
    }

    public void setLicenseRequest(String request) {
        requestTextArea.setText(request);
        // Caret back at the start, so the scroll pane shows the beginning of the request rather
        // than its end.
        requestTextArea.setCaretPosition(0);
    }

    public void setLicenseFile(String path) {
        // Setting the text fires the document listener, so this raises a change event like a user
        // edit.
        licenseFileTextField.setText(path);
    }

    public String getLicenseFile() {
        // Trimmed, so the result is empty when no path was given.
        return licenseFileTextField.getText().trim();
    }

    private void initComponents() {
        requestLabel = new JLabel();
        requestTextArea = new JTextArea();
        copyButton = new JButton();
        fileLabel = new JLabel();
        licenseFileTextField = new JTextField();
        browseButton = new JButton();

        setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        setLayout(new GridBagLayout());

        // The license key texts are the default until setActivationForElneroID switches them.
        Mnemonics.setLocalizedText(requestLabel, NbBundle.getMessage(OfflineActivationControl.class, "OfflineActivationControl.requestLabel.licenseKey")); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // The label spans both columns, above the text area and the copy button.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 0, 4, 0);
        add(requestLabel, gridBagConstraints);

        // The request is read-only; it leaves the panel through selection or the copy button.
        requestTextArea.setEditable(false);
        // Wrapping keeps a long request within the column width instead of scrolling sideways.
        requestTextArea.setLineWrap(true);
        requestTextArea.setRows(8);
        requestTextArea.setColumns(40);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        // The text area takes all extra space in both directions. The buttons keep their size.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 12, 0);
        add(new JScrollPane(requestTextArea), gridBagConstraints);

        Mnemonics.setLocalizedText(copyButton, NbBundle.getMessage(OfflineActivationControl.class, "OfflineActivationControl.copyButton.text")); // NOI18N
        copyButton.addActionListener(this::copyButtonActionPerformed);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        // The copy button sits beside the top of the text area, in the same row.
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 6, 12, 0);
        add(copyButton, gridBagConstraints);

        Mnemonics.setLocalizedText(fileLabel, NbBundle.getMessage(OfflineActivationControl.class, "OfflineActivationControl.fileLabel.licenseKey")); // NOI18N
        // Ties the label's mnemonic to the path field.
        fileLabel.setLabelFor(licenseFileTextField);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 0, 4, 0);
        add(fileLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // The field takes the extra width; the browse button beside it does not grow.
        gridBagConstraints.weightx = 1.0;
        add(licenseFileTextField, gridBagConstraints);

        Mnemonics.setLocalizedText(browseButton, NbBundle.getMessage(OfflineActivationControl.class, "OfflineActivationControl.browseButton.text")); // NOI18N
        browseButton.addActionListener(this::browseButtonActionPerformed);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 6, 0, 0);
        add(browseButton, gridBagConstraints);
    }

    private void copyButtonActionPerformed(ActionEvent evt) {
        // Copies the whole request, not just a selection. With a null owner, losing the clipboard
        // is never reported.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(requestTextArea.getText()), null);
    }

    /**
     * Starts in the folder of the current path, if any; the chosen file replaces the path, which
     * fires a change through the document listener.
     */
    private void browseButtonActionPerformed(ActionEvent evt) {
        JFileChooser chooser = new JFileChooser();
        String path = getLicenseFile();
        // An empty path leaves the chooser in its default folder.
        if (!path.isEmpty()) {
            chooser.setSelectedFile(new File(path));
        }
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            // Cancelling leaves the path unchanged. Otherwise the absolute path of the chosen file
            // replaces it.
            setLicenseFile(chooser.getSelectedFile().getAbsolutePath());
        }
    }

    private JButton browseButton;
    private JButton copyButton;
    private JLabel fileLabel;
    private JTextField licenseFileTextField;
    private JLabel requestLabel;
    private JTextArea requestTextArea;
}
