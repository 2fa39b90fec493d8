/*
 * Lays out the Send to URL dialog body: a read-only wrapped description across the top row, then a
 * label, an editable URL combo box and a clear button in the second row. An empty panel below
 * takes any spare height. SendToUrlController fills the combo from the saved history with setUrls
 * and reads the chosen or typed text with getUrl. The clear button wipes both the saved history
 * and the combo.
 */
package com.dalnono.elnero.webtx.action;

import com.dalnono.elnero.util.ui.components.LabelWithBackground;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;

class SendToUrlPanel extends JPanel {
    private JButton _clearButton;
    private JTextArea _descriptionTextArea;
    private JComboBox _urlComboBox;
    private JLabel _urlLabel;
    private JPanel jPanel1;

    /**
     * Creates new form SendToUrlPanel
     */
    public SendToUrlPanel() {
        initComponents();
    }

    /**
     * Rebuilds the combo from the stored history, which is kept oldest first. For urls {a, b, c}
     * the combo lists c, b, a and selects c. An empty array leaves the combo empty with nothing
     * selected.
     */
    void setUrls(String[] urls) {
        // Removes every item, including the four set in initComponents, so only history entries
        // remain.
        _urlComboBox.removeAllItems();

        if(urls.length > 0) {
            // most recently added URL first
            for(int i = urls.length - 1; i >= 0; i--) {
                _urlComboBox.addItem(urls[i]);
            }
            _urlComboBox.setSelectedIndex(0);
        }
    }

    /**
     * Returns the model's selected item, which for this editable combo can be typed text rather
     * than a list entry. The cast assumes a String and gives null when nothing is selected.
     */
    String getUrl() {
        return (String) _urlComboBox.getSelectedItem();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        _urlComboBox = new JComboBox();
        _urlLabel = new LabelWithBackground();
        _clearButton = new JButton();
        _descriptionTextArea = new JTextArea();
        jPanel1 = new JPanel();

        setBorder(BorderFactory.createEmptyBorder(6, 6, 0, 6));
        setLayout(new GridBagLayout());

        _urlComboBox.setEditable(true);
        _urlComboBox.setModel(new DefaultComboBoxModel<String>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        // Column 1 of row 1 takes all extra width through weightx 1.0, and ipadx adds 300 pixels
        // to its preferred width.
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 300;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(6, 0, 6, 6);
        add(_urlComboBox, gridBagConstraints);

        Mnemonics.setLocalizedText(_urlLabel, NbBundle.getMessage(SendToUrlPanel.class, "SendToUrlPanel._urlLabel.text"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 5;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 6, 6, 0);
        add(_urlLabel, gridBagConstraints);

        // The button text and its mnemonic both come from the bundle entry through Mnemonics.
        Mnemonics.setLocalizedText(_clearButton, NbBundle.getMessage(SendToUrlPanel.class, "SendToUrlPanel._clearButton.text"));
        _clearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _clearButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 6, 6, 6);
        add(_clearButton, gridBagConstraints);

        // The non-editable, non-opaque text area shows the bundle text with word wrap and spans
        // all three columns of row 0.
        _descriptionTextArea.setEditable(false);
        _descriptionTextArea.setLineWrap(true);
        _descriptionTextArea.setText(NbBundle.getMessage(SendToUrlPanel.class, "SendToUrlPanel._descriptionTextArea.text"));
        _descriptionTextArea.setWrapStyleWord(true);
        _descriptionTextArea.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(6, 6, 6, 6);
        add(_descriptionTextArea, gridBagConstraints);

        // jPanel1 is the only component with a weighty, so it absorbs all spare height and keeps
        // the rows above pinned to the top.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        add(jPanel1, gridBagConstraints);
    }

    /**
     * Resets the saved count to zero and empties the combo in the same click, so the list and the
     * stored history stay in step.
     */
    private void _clearButtonActionPerformed(ActionEvent evt) {
        SendToUrlSettings.getDefault().clearUrls();
        _urlComboBox.removeAllItems();
    }
}
