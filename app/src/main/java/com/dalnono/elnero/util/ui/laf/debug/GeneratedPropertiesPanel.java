/*
 * Shows a given text in an editable monospaced text area, with a save button above it that writes
 * the text to a file picked in a save dialog. The constructor builds the widgets through
 * initComponents and only then fills the text area, because the area does not exist before that
 * call. Saving reads the area's current contents, so edits made in the panel are what reach the
 * disk. The chosen directory is kept through ElneroLAFDebug for the next save.
 */
package com.dalnono.elnero.util.ui.laf.debug;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.commons.io.FileUtils;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.awt.Mnemonics;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;

public class GeneratedPropertiesPanel extends JPanel {
    public GeneratedPropertiesPanel(String text) {
        initComponents();

        _textArea.setText(text);
        // A fixed-width font keeps the characters of the text aligned in columns.
        _textArea.setFont(new Font("Monospaced", Font.PLAIN, 13));
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        _textArea = new JTextArea();
        jPanel1 = new JPanel();
        _saveButton = new JButton();

        // An explicit preferred size of 700 by 500 overrides the size the layout would compute
        // from the text area's 20 columns and 5 rows.
        setPreferredSize(new Dimension(700, 500));
        setLayout(new BorderLayout());

        _textArea.setColumns(20);
        _textArea.setRows(5);
        jScrollPane1.setViewportView(_textArea);

        add(jScrollPane1, BorderLayout.CENTER);

        jPanel1.setLayout(new GridBagLayout());

        // Mnemonics treats an ampersand in the bundle text as the button's keyboard mnemonic.
        Mnemonics.setLocalizedText(_saveButton, NbBundle.getMessage(GeneratedPropertiesPanel.class, "GeneratedPropertiesPanel._saveButton.text")); // NOI18N
        _saveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _saveButtonActionPerformed(evt);
            }
        });
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        // weightx 1.0 with the LINE_START anchor keeps the button at the leading edge of the top
        // strip instead of centring it.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(6, 6, 6, 6);
        jPanel1.add(_saveButton, gridBagConstraints);

        add(jPanel1, BorderLayout.NORTH);
    }// </editor-fold>//GEN-END:initComponents

    private void _saveButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event__saveButtonActionPerformed
        try {
            JFileChooser fc = new JFileChooser();
            // The dialog opens in the directory of the last successful save.
            fc.setCurrentDirectory(ElneroLAFDebug.getDir());
            // Bundle.properties is proposed as the file name in that directory.
            fc.setSelectedFile(new File("Bundle.properties"));
            if(JFileChooser.APPROVE_OPTION == fc.showSaveDialog(this)){
                File file = fc.getSelectedFile();
                // Any existing file at the chosen path is overwritten with the text, encoded as
                // UTF-8.
                FileUtils.writeStringToFile(file, _textArea.getText(), "UTF-8");
                // The directory is remembered only after the write succeeds; a failed write skips
                // this step and the Saved message.
                ElneroLAFDebug.setDir(fc.getCurrentDirectory());
                DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message("Saved"));
            }
        } catch (Exception e) {
            // Failures, including I/O errors, go to the platform's exception reporter and are not
            // passed to the caller.
            Exceptions.printStackTrace(e);
        }
    }//GEN-LAST:event__saveButtonActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton _saveButton;
    private JTextArea _textArea;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    // End of variables declaration//GEN-END:variables
}
