/*
 * Form for the sampling options. One pair of radio buttons chooses between all rows and a sample,
 * and the sample text field is enabled only while the sample button is selected. A check box
 * enables the entity-limit field in the same way, and a further check box holds the link-merging
 * flag. The setters and the action handlers apply the same enable rules, so the form looks the
 * same whether a value was set in code or clicked by the user. The getters return the number
 * fields as raw text, and SamplingController parses and checks them.
 */
package com.dalnono.elnero.graph.table.io.wizard;

public final class SamplingPanel extends javax.swing.JPanel {

    public SamplingPanel() {
        initComponents();
    }

    /**
     * Selects exactly one of the two radio buttons and enables the rate field only when sampling
     * is on, which is the same state the radio action handlers produce on a click.
     */
    public void setSamplingEnabled(boolean value) {
        _allRowsRadioButton.setSelected(!value);
        _sampleRadioButton.setSelected(value);
        _sampleTextField.setEnabled(value);
    }

    /**
     * Only the sample button is read, so false covers both a selected all-rows button and the
     * state before any setter has run, when neither button is selected.
     */
    public boolean getSamplingEnabled() {
        return _sampleRadioButton.isSelected();
    }

    /**
     * Writes the number as plain decimal text, so 25 shows as "25".
     */
    public void setSamplingRate(int value) {
        _sampleTextField.setText(Integer.toString(value));
    }

    /**
     * Returns whatever text the field holds, including text the user typed that is not a number;
     * callers must parse it.
     */
    public String getSamplingRate() {
        return _sampleTextField.getText();
    }

    /**
     * The check box and the limit field are updated together, so the field is editable only while
     * the limit is on.
     */
    public void setLimitEnabled(boolean value) {
        _limitCheckBox.setSelected(value);
        _limitTextField.setEnabled(value);
    }

    public boolean getLimitEnabled() {
        return _limitCheckBox.isSelected();
    }

    public void setLimit(int value) {
        _limitTextField.setText(Integer.toString(value));
    }

    /**
     * Raw field text, parsed only by the caller, as with getSamplingRate.
     */
    public String getLimit() {
        return _limitTextField.getText();
    }

    public void setMergeLinks(boolean merge) {
        _mergeLinksCheckBox.setSelected(merge);
    }

    public boolean getMergeLinks() {
        return _mergeLinksCheckBox.isSelected();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Adding both radio buttons to this group makes selecting one deselect the other.
        javax.swing.ButtonGroup buttonGroup1 = new javax.swing.ButtonGroup();
        javax.swing.JPanel jPanel4 = new javax.swing.JPanel();
        javax.swing.JPanel jPanel1 = new javax.swing.JPanel();
        _limitCheckBox = new javax.swing.JCheckBox();
        _limitTextField = new javax.swing.JTextField();
        javax.swing.JLabel jLabel1 = new javax.swing.JLabel();
        jPanel6 = new javax.swing.JPanel();
        javax.swing.JPanel jPanel7 = new javax.swing.JPanel();
        _mergeLinksCheckBox = new javax.swing.JCheckBox();
        javax.swing.JPanel jPanel2 = new javax.swing.JPanel();
        javax.swing.JPanel jPanel3 = new javax.swing.JPanel();
        _allRowsRadioButton = new javax.swing.JRadioButton();
        javax.swing.JPanel jPanel5 = new javax.swing.JPanel();
        _sampleRadioButton = new javax.swing.JRadioButton();
        _sampleTextField = new javax.swing.JTextField();
        javax.swing.JLabel jLabel2 = new javax.swing.JLabel();

        // The radio-button section goes to the north and the limit/merge section to the center,
        // with 10-pixel gaps.
        setLayout(new java.awt.BorderLayout(10, 10));

        jPanel4.setLayout(new java.awt.BorderLayout(10, 10));

        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(org.openide.util.NbBundle.getMessage(SamplingPanel.class, "SamplingPanel.jPanel1.border.title"))); // NOI18N
        jPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));

        org.openide.awt.Mnemonics.setLocalizedText(_limitCheckBox, org.openide.util.NbBundle.getMessage(SamplingPanel.class, "SamplingPanel._limitCheckBox.text")); // NOI18N
        // Keeps the limit field's enabled state in step with the check box on each click.
        _limitCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                limitActionPerformed(evt);
            }
        });
        jPanel1.add(_limitCheckBox);

        _limitTextField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        // Starting text comes from the resource bundle and is replaced when setLimit runs.
        _limitTextField.setText(org.openide.util.NbBundle.getMessage(SamplingPanel.class, "SamplingPanel._limitTextField.text")); // NOI18N
        // FlowLayout gives each component its preferred size, so a fixed 100x20 keeps the field
        // from shrinking to fit its text.
        _limitTextField.setPreferredSize(new java.awt.Dimension(100, 20));
        jPanel1.add(_limitTextField);

        org.openide.awt.Mnemonics.setLocalizedText(jLabel1, org.openide.util.NbBundle.getMessage(SamplingPanel.class, "SamplingPanel.jLabel1.text")); // NOI18N
        jPanel1.add(jLabel1);

        jPanel4.add(jPanel1, java.awt.BorderLayout.NORTH);

        jPanel6.setLayout(new java.awt.BorderLayout());

        jPanel7.setBorder(javax.swing.BorderFactory.createTitledBorder(org.openide.util.NbBundle.getMessage(SamplingPanel.class, "SamplingPanel.jPanel7.border.title"))); // NOI18N
        jPanel7.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));

        org.openide.awt.Mnemonics.setLocalizedText(_mergeLinksCheckBox, org.openide.util.NbBundle.getMessage(SamplingPanel.class, "SamplingPanel._mergeLinksCheckBox.text")); // NOI18N
        jPanel7.add(_mergeLinksCheckBox);

        // Placing the merge-links box at jPanel6's north keeps it at the top, whatever height the
        // center area gets.
        jPanel6.add(jPanel7, java.awt.BorderLayout.NORTH);

        jPanel4.add(jPanel6, java.awt.BorderLayout.CENTER);

        add(jPanel4, java.awt.BorderLayout.CENTER);

        jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder(org.openide.util.NbBundle.getMessage(SamplingPanel.class, "SamplingPanel.jPanel2.border.title"))); // NOI18N
        // Vertical box layout stacks the all-rows row above the sample row.
        jPanel2.setLayout(new javax.swing.BoxLayout(jPanel2, javax.swing.BoxLayout.Y_AXIS));

        jPanel3.setLayout(new javax.swing.BoxLayout(jPanel3, javax.swing.BoxLayout.Y_AXIS));

        buttonGroup1.add(_allRowsRadioButton);
        org.openide.awt.Mnemonics.setLocalizedText(_allRowsRadioButton, org.openide.util.NbBundle.getMessage(SamplingPanel.class, "SamplingPanel._allRowsRadioButton.text")); // NOI18N
        _allRowsRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                allRowsActionPerformed(evt);
            }
        });
        jPanel3.add(_allRowsRadioButton);

        jPanel2.add(jPanel3);

        // Sets this row's horizontal alignment within jPanel2's vertical BoxLayout to the left.
        jPanel5.setAlignmentX(0.0F);
        jPanel5.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));

        buttonGroup1.add(_sampleRadioButton);
        org.openide.awt.Mnemonics.setLocalizedText(_sampleRadioButton, org.openide.util.NbBundle.getMessage(SamplingPanel.class, "SamplingPanel._sampleRadioButton.text")); // NOI18N
        _sampleRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sampleActionPerformed(evt);
            }
        });
        jPanel5.add(_sampleRadioButton);

        _sampleTextField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        _sampleTextField.setText(org.openide.util.NbBundle.getMessage(SamplingPanel.class, "SamplingPanel._sampleTextField.text")); // NOI18N
        _sampleTextField.setPreferredSize(new java.awt.Dimension(100, 20));
        jPanel5.add(_sampleTextField);

        org.openide.awt.Mnemonics.setLocalizedText(jLabel2, org.openide.util.NbBundle.getMessage(SamplingPanel.class, "SamplingPanel.jLabel2.text")); // NOI18N
        jPanel5.add(jLabel2);

        jPanel2.add(jPanel5);

        add(jPanel2, java.awt.BorderLayout.NORTH);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Reads the sample button's state rather than the event, so clicking either radio button
     * leaves the rate field enabled exactly when sampling is selected.
     */
    private void allRowsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_allRowsActionPerformed
        _sampleTextField.setEnabled(_sampleRadioButton.isSelected());
}//GEN-LAST:event_allRowsActionPerformed

    /**
     * Same rule as allRowsActionPerformed: because the two buttons share one group, this button's
     * state alone decides whether the rate field is enabled.
     */
    private void sampleActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_sampleActionPerformed
        _sampleTextField.setEnabled(_sampleRadioButton.isSelected());
    }//GEN-LAST:event_sampleActionPerformed

/**
 * Enables the limit field only while the limit check box is selected, matching setLimitEnabled.
 */
private void limitActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_limitActionPerformed
    _limitTextField.setEnabled(_limitCheckBox.isSelected());
}//GEN-LAST:event_limitActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JRadioButton _allRowsRadioButton;
    private javax.swing.JCheckBox _limitCheckBox;
    private javax.swing.JTextField _limitTextField;
    private javax.swing.JCheckBox _mergeLinksCheckBox;
    private javax.swing.JRadioButton _sampleRadioButton;
    private javax.swing.JTextField _sampleTextField;
    private javax.swing.JPanel jPanel6;
    // End of variables declaration//GEN-END:variables

}
