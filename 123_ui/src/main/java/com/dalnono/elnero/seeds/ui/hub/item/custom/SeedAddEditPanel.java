/*
 * A Swing form for entering or editing a seed's name, URL, icon URL, description and details. Each
 * field has a caption and a smaller hint label, laid out with GridBagLayout. Callers fill the form
 * through the setters, show it, then read the values back through the getters. Edits to the name
 * and URL documents go to a ChangeEventPropagator, which also holds the ChangeListeners that
 * callers add or remove. A browse button beside the icon field opens a file chooser, writes the
 * chosen file into that field as a URL, and remembers the folder in NbPreferences.
 */
package com.dalnono.elnero.seeds.ui.hub.item.custom;

import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.dialog.ChangeEventPropagator;

import java.awt.Dimension;
import java.awt.HeadlessException;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

import org.openide.util.Exceptions;
import org.openide.util.NbPreferences;
import org.openide.util.Utilities;

public class SeedAddEditPanel extends JPanel {
    /**
     * Created with this panel as its constructor argument. It is registered as a document listener
     * on the name and URL fields and holds the ChangeListeners added through addChangeListener.
     */
    private final ChangeEventPropagator _changeSupport;

    /**
     * Order matters here: the propagator must exist, and initComponents must have created the text
     * fields, before their documents can be listened to or their preferred size read.
     */
    public SeedAddEditPanel() {
        _changeSupport = new ChangeEventPropagator(this);
        initComponents();
        // Keeps the field's own preferred height but fixes its preferred width at 400 pixels;
        // initComponents separately gave it a minimum size of 800 by 20, which GridBagLayout uses
        // when the panel is narrower than the preferred layout.
        int height = _nameTextField.getPreferredSize().height;
        _nameTextField.setPreferredSize(new Dimension(400, height));
        
        // Only these two documents are wired to the propagator; typing in the icon, description or
        // details fields, or filling the icon field through the browse button, is not passed on to
        // it.
        _nameTextField.getDocument().addDocumentListener(_changeSupport);
        _urlTextField.getDocument().addDocumentListener(_changeSupport);
    }
    
    /**
     * Every getter returns its field's text as StringUtilities.trim gives it back, not exactly as
     * it was stored or typed.
     */
    public String getSeedName() {
        return StringUtilities.trim(_nameTextField.getText());
    }
    
    /**
     * A null name becomes an empty string, so the field is cleared; every setter follows this
     * rule. Because setText replaces the document content, this also fires document events that
     * reach the propagator.
     */
    public void setSeedName(String name) {
        _nameTextField.setText(name != null ? name : "");
    }
    
    public String getSeedUrl() {
        return StringUtilities.trim(_urlTextField.getText());
    }
    
    /**
     * Like setSeedName, this changes a listened document, so the propagator sees the new text.
     */
    public void setSeedUrl(String seedUrl) {
        _urlTextField.setText(seedUrl != null ? seedUrl : "");
    }
    
    public String getIconUrl() {
        return StringUtilities.trim(_iconTextField.getText());
    }
    
    /**
     * The icon field's document is not listened to, so setting it here reaches no ChangeListener.
     */
    public void setIconUrl(String iconUrl) {
        _iconTextField.setText(iconUrl != null ? iconUrl : "");
    }
    
    public String getDescription() {
        return StringUtilities.trim(_descriptionTextField.getText());
    }
    
    /**
     * The description field is a single-line JTextField, unlike the multi-line details area below.
     */
    public void setDescription(String description) {
        _descriptionTextField.setText(description != null ? description : "");
    }
    
    public String getDetails() {
        return StringUtilities.trim(_detailsTextArea.getText());
    }
    
    /**
     * Replaces all lines in the text area at once; this document is not listened to either.
     */
    public void setDetails(String details) {
        _detailsTextArea.setText(details != null ? details : "");
    }
    
    /**
     * Registration is held by the propagator rather than the panel, so a listener only hears what
     * the propagator receives from the name and URL documents.
     */
    public void addChangeListener(ChangeListener listener){
        _changeSupport.addChangeListener(listener);
    }
    
    public void removeChangeListener(ChangeListener listener){
        _changeSupport.removeChangeListener(listener);
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        _nameLabel = new javax.swing.JLabel();
        _nameTextField = new javax.swing.JTextField();
        _nameDescLabel = new javax.swing.JLabel();
        _urlLabel = new javax.swing.JLabel();
        _urlTextField = new javax.swing.JTextField();
        _urlDescLabel = new javax.swing.JLabel();
        _iconLabel = new javax.swing.JLabel();
        _iconTextField = new javax.swing.JTextField();
        _iconDescLabel = new javax.swing.JLabel();
        _descriptionLabel = new javax.swing.JLabel();
        _descriptionTextField = new javax.swing.JTextField();
        _descriptionDescLabel = new javax.swing.JLabel();
        _detailsLabel = new javax.swing.JLabel();
        _detailsScrollPane = new javax.swing.JScrollPane();
        _detailsTextArea = new javax.swing.JTextArea();
        _detailsDescLabel = new javax.swing.JLabel();
        jButton1 = new javax.swing.JButton();

        // Ten pixels of empty border on the top, left and right, and none at the bottom.
        setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 0, 10));
        setLayout(new java.awt.GridBagLayout());

        // Mnemonics.setLocalizedText reads the caption from the bundle key and turns an ampersand
        // in it into the label's mnemonic. NbBundle.getMessage fails if the key is missing, so
        // bundle keys must match these strings exactly.
        org.openide.awt.Mnemonics.setLocalizedText(_nameLabel, org.openide.util.NbBundle.getMessage(SeedAddEditPanel.class, "SeedAddEditPanel._nameLabel.text")); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints;
        gridBagConstraints = new java.awt.GridBagConstraints();
        // Column 0 holds the captions, column 1 holds the inputs with their hint labels, and
        // column 2 holds only the browse button.
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(_nameLabel, gridBagConstraints);

        _nameTextField.setMinimumSize(new java.awt.Dimension(800, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        // REMAINDER makes the field the last cell in its row, spanning the columns to its right,
        // and weightx 1.0 gives it the extra width.
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(_nameTextField, gridBagConstraints);

        // Each hint label gets a font one point smaller than its default and the controlShadow
        // system colour, which sets it apart from the captions.
        _nameDescLabel.setFont(_nameDescLabel.getFont().deriveFont(_nameDescLabel.getFont().getSize()-1f));
        _nameDescLabel.setForeground(java.awt.SystemColor.controlShadow);
        org.openide.awt.Mnemonics.setLocalizedText(_nameDescLabel, org.openide.util.NbBundle.getMessage(SeedAddEditPanel.class, "SeedAddEditPanel._nameDescLabel.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(0, 3, 6, 3);
        add(_nameDescLabel, gridBagConstraints);

        org.openide.awt.Mnemonics.setLocalizedText(_urlLabel, org.openide.util.NbBundle.getMessage(SeedAddEditPanel.class, "SeedAddEditPanel._urlLabel.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Captions get explicit rows 2, 4, 6 and 8, leaving room between them for the hint labels
        // placed with gridx 1 and no explicit row.
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(_urlLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(_urlTextField, gridBagConstraints);

        _urlDescLabel.setFont(_urlDescLabel.getFont().deriveFont(_urlDescLabel.getFont().getSize()-1f));
        _urlDescLabel.setForeground(java.awt.SystemColor.controlShadow);
        org.openide.awt.Mnemonics.setLocalizedText(_urlDescLabel, org.openide.util.NbBundle.getMessage(SeedAddEditPanel.class, "SeedAddEditPanel._urlDescLabel.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(0, 3, 6, 3);
        add(_urlDescLabel, gridBagConstraints);

        org.openide.awt.Mnemonics.setLocalizedText(_iconLabel, org.openide.util.NbBundle.getMessage(SeedAddEditPanel.class, "SeedAddEditPanel._iconLabel.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(_iconLabel, gridBagConstraints);

        // Unlike the other inputs, the icon field has no REMAINDER width, which leaves column 2 of
        // row 4 free for the browse button.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(_iconTextField, gridBagConstraints);

        _iconDescLabel.setFont(_iconDescLabel.getFont().deriveFont(_iconDescLabel.getFont().getSize()-1f));
        _iconDescLabel.setForeground(java.awt.SystemColor.controlShadow);
        org.openide.awt.Mnemonics.setLocalizedText(_iconDescLabel, org.openide.util.NbBundle.getMessage(SeedAddEditPanel.class, "SeedAddEditPanel._iconDescLabel.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(0, 3, 6, 3);
        add(_iconDescLabel, gridBagConstraints);

        org.openide.awt.Mnemonics.setLocalizedText(_descriptionLabel, org.openide.util.NbBundle.getMessage(SeedAddEditPanel.class, "SeedAddEditPanel._descriptionLabel.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(_descriptionLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(_descriptionTextField, gridBagConstraints);

        _descriptionDescLabel.setFont(_descriptionDescLabel.getFont().deriveFont(_descriptionDescLabel.getFont().getSize()-1f));
        _descriptionDescLabel.setForeground(java.awt.SystemColor.controlShadow);
        org.openide.awt.Mnemonics.setLocalizedText(_descriptionDescLabel, org.openide.util.NbBundle.getMessage(SeedAddEditPanel.class, "SeedAddEditPanel._descriptionDescLabel.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(0, 3, 6, 3);
        add(_descriptionDescLabel, gridBagConstraints);

        org.openide.awt.Mnemonics.setLocalizedText(_detailsLabel, org.openide.util.NbBundle.getMessage(SeedAddEditPanel.class, "SeedAddEditPanel._detailsLabel.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(_detailsLabel, gridBagConstraints);

        // The scroll pane is not opaque, so the panel background shows around the text area.
        _detailsScrollPane.setOpaque(false);

        // Word wrapping with five preferred rows makes long details grow downward inside the
        // scroll pane instead of widening the form.
        _detailsTextArea.setLineWrap(true);
        _detailsTextArea.setRows(5);
        _detailsTextArea.setWrapStyleWord(true);
        _detailsScrollPane.setViewportView(_detailsTextArea);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        // This is the only non-zero weighty in the form, so GridBagLayout gives all extra vertical
        // space to the details row.
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(_detailsScrollPane, gridBagConstraints);

        _detailsDescLabel.setFont(_detailsDescLabel.getFont().deriveFont(_detailsDescLabel.getFont().getSize()-1f));
        _detailsDescLabel.setForeground(java.awt.SystemColor.controlShadow);
        org.openide.awt.Mnemonics.setLocalizedText(_detailsDescLabel, org.openide.util.NbBundle.getMessage(SeedAddEditPanel.class, "SeedAddEditPanel._detailsDescLabel.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(0, 3, 6, 3);
        add(_detailsDescLabel, gridBagConstraints);

        // The button sits at column 2, row 4, beside the icon field, and its action runs
        // jButton1ActionPerformed.
        org.openide.awt.Mnemonics.setLocalizedText(jButton1, org.openide.util.NbBundle.getMessage(SeedAddEditPanel.class, "SeedAddEditPanel.jButton1.text")); // NOI18N
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 3);
        add(jButton1, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Lets the user pick a local file for the icon. On approval, the file is turned into a file
     * URL through Utilities.toURI(...).toURL() and replaces the icon field text. Cancelling or
     * closing the chooser leaves the field and preferences untouched.
     */
    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        try{
            JFileChooser chooser = new JFileChooser();
            // Starts in the folder saved under the browseDir key of the root NbPreferences node by
            // an earlier approved browse.
            chooser.setCurrentDirectory(new File(NbPreferences.root().get("browseDir", "")));

            if (JFileChooser.APPROVE_OPTION == chooser.showOpenDialog(this) ) {
                File file = chooser.getSelectedFile();
                // Converting through a URI first gives a properly escaped URL, so a path with
                // spaces comes out with them encoded rather than raw.
                URL url = Utilities.toURI(file).toURL();
                // The text is set only after the conversion succeeds, so if toURL throws, neither
                // the field nor the saved folder changes.
                _iconTextField.setText(url.toString());

                // save the current directory to be used on subsequent usage of chooser
                NbPreferences.root().put("browseDir", chooser.getCurrentDirectory().getAbsolutePath());
            }

        } catch(HeadlessException e){
            // A HeadlessException from the dialog or a MalformedURLException from the conversion
            // is only reported through Exceptions.printStackTrace; the form keeps its current
            // values and shows no message of its own.
            Exceptions.printStackTrace(e);
        } catch(MalformedURLException e){
            Exceptions.printStackTrace(e);
        }
    }//GEN-LAST:event_jButton1ActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel _descriptionDescLabel;
    private javax.swing.JLabel _descriptionLabel;
    /**
     * Holds the short description, read through getDescription.
     */
    private javax.swing.JTextField _descriptionTextField;
    private javax.swing.JLabel _detailsDescLabel;
    private javax.swing.JLabel _detailsLabel;
    /**
     * Wraps _detailsTextArea and is the component actually added to the layout, carrying the
     * details row's vertical weight.
     */
    private javax.swing.JScrollPane _detailsScrollPane;
    /**
     * Added only as the scroll pane's viewport view, not to the panel directly.
     */
    private javax.swing.JTextArea _detailsTextArea;
    private javax.swing.JLabel _iconDescLabel;
    private javax.swing.JLabel _iconLabel;
    /**
     * Written both by setIconUrl and by the browse action, which puts a file URL in it; its getter
     * trims the result like the others.
     */
    private javax.swing.JTextField _iconTextField;
    private javax.swing.JLabel _nameDescLabel;
    private javax.swing.JLabel _nameLabel;
    /**
     * The only field given both a preferred width in the constructor and a minimum size in
     * initComponents.
     */
    private javax.swing.JTextField _nameTextField;
    private javax.swing.JLabel _urlDescLabel;
    private javax.swing.JLabel _urlLabel;
    private javax.swing.JTextField _urlTextField;
    /**
     * The browse button for the icon field, wired in initComponents to jButton1ActionPerformed.
     */
    private javax.swing.JButton jButton1;
    // End of variables declaration//GEN-END:variables
}
