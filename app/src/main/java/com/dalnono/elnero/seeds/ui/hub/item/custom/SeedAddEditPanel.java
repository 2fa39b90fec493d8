/*
 * Edits one seed entry in a form with name, display name, URL, icon URL, description and
 * multi-line details fields. Callers fill the form through setters, which turn null into an empty
 * field, and read it back through getters that pass the text through StringUtilities.trim. Edits
 * in the name, display name and URL fields are forwarded to registered change listeners through a
 * shared ChangeEventPropagator. A second listener on the URL document keeps the certificate button
 * enabled only for https URLs. The icon field can also be filled with a file URL picked in a file
 * chooser, which remembers its last folder in NetBeans preferences.
 */
package com.dalnono.elnero.seeds.ui.hub.item.custom;

import com.dalnono.elnero.certificates.ui.CertificateDisplayer;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.components.LabelWithBackground;
import com.dalnono.elnero.util.ui.dialog.ChangeEventPropagator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.openide.util.Exceptions;
import org.openide.util.NbPreferences;
import org.openide.util.Utilities;

public class SeedAddEditPanel extends JPanel {
    /**
     * Attached as a DocumentListener to three of the text fields, and holds the listeners added
     * through addChangeListener.
     */
    private final ChangeEventPropagator _changeSupport;
    /**
     * Foreground shared by every hint label under the input fields; it is read once in the
     * constructor.
     */
    private final Color _descriptionFg;
    
    /**
     * Order matters here: the colour must exist before initComponents applies it, and the
     * listeners can only be attached once initComponents has created the fields.
     */
    public SeedAddEditPanel() {
        _changeSupport = new ChangeEventPropagator(this);
        // If the look and feel defines no colour under this key the value is null, and a null
        // foreground makes the hint labels take their parent's colour.
        _descriptionFg = UIManager.getLookAndFeelDefaults().getColor("7-description-foreground");
        initComponents();
        
        // Keeps the height the look and feel computed for the field and replaces only the
        // preferred width, with 400 pixels.
        int h = _nameTextField.getPreferredSize().height;
        _nameTextField.setPreferredSize(new Dimension(400, h));
        
        // Only the name, display name and URL fields notify change listeners. Edits to the icon,
        // description and details fields do not, and neither does a file picked with the browse
        // button.
        _nameTextField.getDocument().addDocumentListener(_changeSupport);
        _displayNameTextField.getDocument().addDocumentListener(_changeSupport);
        _urlTextField.getDocument().addDocumentListener(_changeSupport);
        // A second listener on the same URL document re-checks the certificate button on every
        // edit.
        _urlTextField.getDocument().addDocumentListener(new UrlDocumentListener());
        // Sets the button's starting state. The field is still empty here, so the text cannot be
        // parsed as a URL and the button starts disabled.
        onUrlChanged();
    }
    
    /**
     * Getters return the field text after StringUtilities.trim; setters store an empty string for
     * null so the field is never given null.
     */
    public String getSeedName(){
        return StringUtilities.trim(_nameTextField.getText());
    }
    
    public void setSeedName(String name){
        _nameTextField.setText(name != null ? name : "");
    }
    
    public String getSeedDisplayName(){
        return StringUtilities.trim(_displayNameTextField.getText());
    }
    
    public void setSeedDisplayName(String name){
        _displayNameTextField.setText(name != null ? name : "");
    }
    
    public String getSeedUrl(){
        return StringUtilities.trim(_urlTextField.getText());
    }
    
    public void setSeedUrl(String url){
        _urlTextField.setText(url != null ? url : "");
        // Re-checks the certificate button for the new text; the document listener does the same
        // on each edit.
        onUrlChanged();
    }
    
    public String getIconUrl(){
        return StringUtilities.trim(_iconTextField.getText());
    }
    
    public void setIconUrl(String icon){
        _iconTextField.setText(icon != null ? icon : "");
    }
    
    public String getDescription(){
        return StringUtilities.trim(_descriptionTextField.getText());
    }
    
    public void setDescription(String description){
        _descriptionTextField.setText(description != null ? description : "");
    }
    
    public String getDetails(){
        return StringUtilities.trim(_detailsTextArea.getText());
    }
    
    public void setDetails(String details){
        _detailsTextArea.setText(details != null ? details : "");
    }
    
    public void addChangeListener(ChangeListener cl){
        _changeSupport.addChangeListener(cl);
    }
    
    public void removeChangeListener(ChangeListener cl){
        _changeSupport.removeChangeListener(cl);
    }

    private void onUrlChanged() {
        boolean enabled = false;
        String urlStr = getSeedUrl();
        try {
            URL url = new URL(urlStr);
            enabled = url.toString().toLowerCase().startsWith("https:");
        } catch (MalformedURLException ex) {
        }
        _viewCertButton.setEnabled(enabled);
    }
    
    /**
     * All three document events lead to the same check, so every insertion, removal or attribute
     * change in the URL field updates the button.
     */
    private class UrlDocumentListener implements DocumentListener{
        @Override
        public void insertUpdate(DocumentEvent e) {
            onUrlChanged();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            onUrlChanged();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            onUrlChanged();
        }
    }
    
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Rows follow one pattern: a label in column 0 and an input in column 1 at gridy 0, 2, 4,
        // 6, 8 and 10, with a smaller hint label below each input. The hint labels set gridx 1 and
        // leave gridy relative, so GridBagLayout puts each one just below the component added
        // before it. That gives rows 1, 3, 5, 7, 9 and 11.
        _nameLabel = new LabelWithBackground();
        _nameTextField = new JTextField();
        _nameDescLabel = new JLabel();
        _displayNameLabel = new LabelWithBackground();
        _displayNameTextField = new JTextField();
        _displayNameDescLabel = new JLabel();
        _urlLabel = new LabelWithBackground();
        _urlTextField = new JTextField();
        _viewCertButton = new JButton();
        _urlDescLabel = new JLabel();
        _iconLabel = new LabelWithBackground();
        _iconTextField = new JTextField();
        _iconDescLabel = new JLabel();
        _descriptionLabel = new LabelWithBackground();
        _descriptionTextField = new JTextField();
        _descriptionDescLabel = new JLabel();
        _detailsLabel = new LabelWithBackground();
        _detailsScrollPane = new JScrollPane();
        _detailsTextArea = new JTextArea();
        _detailsDescLabel = new JLabel();
        _browseButton = new JButton();

        setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        setLayout(new GridBagLayout());

        // Mnemonics.setLocalizedText takes the text from the resource bundle and turns an
        // ampersand marker in it into the mnemonic key.
        org.openide.awt.Mnemonics.setLocalizedText(_nameLabel, org.openide.util.NbBundle.getMessage(SeedAddEditPanel.class, "SeedAddEditPanel._nameLabel.text")); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(3, 3, 3, 0);
        add(_nameLabel, gridBagConstraints);

        _nameTextField.setMinimumSize(new Dimension(800, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        // REMAINDER makes the name field the last cell of its row, so it stretches across column 2
        // to the right edge.
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(3, 0, 3, 3);
        add(_nameTextField, gridBagConstraints);

        // Each hint label uses its inherited font one point smaller and the description colour
        // read in the constructor.
        _nameDescLabel.setFont(_nameDescLabel.getFont().deriveFont(_nameDescLabel.getFont().getSize()-1f));
        _nameDescLabel.setForeground(_descriptionFg);
        org.openide.awt.Mnemonics.setLocalizedText(_nameDescLabel, org.openide.util.NbBundle.getMessage(SeedAddEditPanel.class, "SeedAddEditPanel._nameDescLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 3, 6, 3);
        add(_nameDescLabel, gridBagConstraints);

        org.openide.awt.Mnemonics.setLocalizedText(_displayNameLabel, org.openide.util.NbBundle.getMessage(SeedAddEditPanel.class, "SeedAddEditPanel._displayNameLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(3, 3, 3, 0);
        add(_displayNameLabel, gridBagConstraints);

        _displayNameTextField.setMinimumSize(new Dimension(800, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(3, 0, 3, 3);
        add(_displayNameTextField, gridBagConstraints);

        _displayNameDescLabel.setFont(_displayNameDescLabel.getFont().deriveFont(_displayNameDescLabel.getFont().getSize()-1f));
        _displayNameDescLabel.setForeground(_descriptionFg);
        org.openide.awt.Mnemonics.setLocalizedText(_displayNameDescLabel, org.openide.util.NbBundle.getMessage(SeedAddEditPanel.class, "SeedAddEditPanel._displayNameDescLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 3, 6, 3);
        add(_displayNameDescLabel, gridBagConstraints);

        org.openide.awt.Mnemonics.setLocalizedText(_urlLabel, org.openide.util.NbBundle.getMessage(SeedAddEditPanel.class, "SeedAddEditPanel._urlLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(3, 3, 3, 0);
        add(_urlLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        // RELATIVE makes the URL field next-to-last in row 4, which leaves column 2 free for the
        // certificate button added below.
        gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(3, 0, 3, 3);
        add(_urlTextField, gridBagConstraints);

        org.openide.awt.Mnemonics.setLocalizedText(_viewCertButton, org.openide.util.NbBundle.getMessage(SeedAddEditPanel.class, "SeedAddEditPanel._viewCertButton.text")); // NOI18N
        _viewCertButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _viewCertButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(_viewCertButton, gridBagConstraints);

        _urlDescLabel.setFont(_urlDescLabel.getFont().deriveFont(_urlDescLabel.getFont().getSize()-1f));
        _urlDescLabel.setForeground(_descriptionFg);
        org.openide.awt.Mnemonics.setLocalizedText(_urlDescLabel, org.openide.util.NbBundle.getMessage(SeedAddEditPanel.class, "SeedAddEditPanel._urlDescLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 3, 6, 3);
        add(_urlDescLabel, gridBagConstraints);

        org.openide.awt.Mnemonics.setLocalizedText(_iconLabel, org.openide.util.NbBundle.getMessage(SeedAddEditPanel.class, "SeedAddEditPanel._iconLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(3, 3, 3, 0);
        add(_iconLabel, gridBagConstraints);

        // No gridwidth is set, so the icon field covers only column 1 and the browse button can
        // sit beside it in column 2 of row 6.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(3, 0, 3, 3);
        add(_iconTextField, gridBagConstraints);

        _iconDescLabel.setFont(_iconDescLabel.getFont().deriveFont(_iconDescLabel.getFont().getSize()-1f));
        _iconDescLabel.setForeground(_descriptionFg);
        org.openide.awt.Mnemonics.setLocalizedText(_iconDescLabel, org.openide.util.NbBundle.getMessage(SeedAddEditPanel.class, "SeedAddEditPanel._iconDescLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 3, 6, 3);
        add(_iconDescLabel, gridBagConstraints);

        org.openide.awt.Mnemonics.setLocalizedText(_descriptionLabel, org.openide.util.NbBundle.getMessage(SeedAddEditPanel.class, "SeedAddEditPanel._descriptionLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(3, 3, 3, 0);
        add(_descriptionLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(3, 0, 3, 3);
        add(_descriptionTextField, gridBagConstraints);

        _descriptionDescLabel.setFont(_descriptionDescLabel.getFont().deriveFont(_descriptionDescLabel.getFont().getSize()-1f));
        _descriptionDescLabel.setForeground(_descriptionFg);
        org.openide.awt.Mnemonics.setLocalizedText(_descriptionDescLabel, org.openide.util.NbBundle.getMessage(SeedAddEditPanel.class, "SeedAddEditPanel._descriptionDescLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 3, 6, 3);
        add(_descriptionDescLabel, gridBagConstraints);

        org.openide.awt.Mnemonics.setLocalizedText(_detailsLabel, org.openide.util.NbBundle.getMessage(SeedAddEditPanel.class, "SeedAddEditPanel._detailsLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // Nine extra pixels of height for the details label. Unlike the other labels, it fills
        // only horizontally.
        gridBagConstraints.ipady = 9;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(3, 3, 3, 0);
        add(_detailsLabel, gridBagConstraints);

        _detailsScrollPane.setOpaque(false);

        // Long lines break at word boundaries instead of widening the area; five rows set its
        // preferred height.
        _detailsTextArea.setLineWrap(true);
        _detailsTextArea.setRows(5);
        _detailsTextArea.setWrapStyleWord(true);
        _detailsScrollPane.setViewportView(_detailsTextArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        // The only non-zero weighty in the panel, so the details row takes all extra vertical
        // space when the panel is taller than needed.
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new Insets(3, 0, 3, 3);
        add(_detailsScrollPane, gridBagConstraints);

        _detailsDescLabel.setFont(_detailsDescLabel.getFont().deriveFont(_detailsDescLabel.getFont().getSize()-1f));
        _detailsDescLabel.setForeground(_descriptionFg);
        org.openide.awt.Mnemonics.setLocalizedText(_detailsDescLabel, org.openide.util.NbBundle.getMessage(SeedAddEditPanel.class, "SeedAddEditPanel._detailsDescLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 3, 6, 3);
        add(_detailsDescLabel, gridBagConstraints);

        org.openide.awt.Mnemonics.setLocalizedText(_browseButton, org.openide.util.NbBundle.getMessage(SeedAddEditPanel.class, "SeedAddEditPanel._browseButton.text")); // NOI18N
        _browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _browseButtonActionPerformed(evt);
            }
        });
        // Placed by explicit gridx and gridy, so it lands beside the icon field even though it is
        // added last.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        add(_browseButton, gridBagConstraints);
    }//GEN-END:initComponents

    /**
     * Opens a file chooser in the folder saved under the browseDir key of the root NetBeans
     * preferences. On approval it writes the chosen file as a URL into the icon field; for
     * example, /home/u/icon.png becomes file:/home/u/icon.png.
     */
    private void _browseButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event__browseButtonActionPerformed
        try {
            final JFileChooser chooser = new JFileChooser();
            chooser.setCurrentDirectory(new File(NbPreferences.root().get("browseDir", "")));
            // showOpenDialog blocks until the chooser closes and returns which choice ended it.
            int res = chooser.showOpenDialog(this);
            // A cancel or an error leaves the field and the
            // stored folder as they were.
            if(JFileChooser.APPROVE_OPTION == res) {
                File file = chooser.getSelectedFile();
                _iconTextField.setText(Utilities.toURI(file).toURL().toString());
                // The folder is saved only after the field was set. It is the chooser's current
                // folder at approval, and the next browse opens there.
                NbPreferences.root().put("browseDir", chooser.getCurrentDirectory().getAbsolutePath());
            }
        } catch (HeadlessException | MalformedURLException ex) {
            // HeadlessException comes from showOpenDialog where no display is available and
            // MalformedURLException from the URL conversion; both are only logged through the
            // NetBeans Exceptions utility.
            Exceptions.printStackTrace(ex);
        }
    }//GEN-LAST:event__browseButtonActionPerformed

    private void _viewCertButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event__viewCertButtonActionPerformed
        // Passes the trimmed display name and the trimmed URL, with this panel as the component.
        // The button only fires while onUrlChanged keeps it enabled.
        CertificateDisplayer.showCertificate(this, getSeedDisplayName(), getSeedUrl());
    }//GEN-LAST:event__viewCertButtonActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton _browseButton;
    private JLabel _descriptionDescLabel;
    private JLabel _descriptionLabel;
    private JTextField _descriptionTextField;
    private JLabel _detailsDescLabel;
    private JLabel _detailsLabel;
    private JScrollPane _detailsScrollPane;
    private JTextArea _detailsTextArea;
    private JLabel _displayNameDescLabel;
    private JLabel _displayNameLabel;
    private JTextField _displayNameTextField;
    private JLabel _iconDescLabel;
    private JLabel _iconLabel;
    /**
     * Holds a URL string, typed in by the user or written by the browse button.
     */
    private JTextField _iconTextField;
    private JLabel _nameDescLabel;
    private JLabel _nameLabel;
    private JTextField _nameTextField;
    private JLabel _urlDescLabel;
    private JLabel _urlLabel;
    /**
     * Two document listeners watch this field: the change propagator and UrlDocumentListener.
     */
    private JTextField _urlTextField;
    /**
     * Its enabled state is set only by onUrlChanged.
     */
    private JButton _viewCertButton;
    // End of variables declaration//GEN-END:variables

}
