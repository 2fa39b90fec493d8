/*
 * Shows a row of buttons that open web pages to compare, buy, upgrade or renew a plan, each
 * handing the panel's current license key to BrowseToUrl. The constructor builds and lays out the
 * buttons, gives them a smaller font and picks which ones appear from a LicenseMode. Unknown and
 * free modes keep only compare plans; Elnero ID modes base upgrade and renew on the ID product;
 * other licensed modes take the key from their license. setLicenseKey can replace the key later
 * and enables renew only for a key that validates. Each click reads the key at that moment, so a
 * later setLicenseKey changes where every later click goes.
 */
package com.dalnono.elnero.licensing.ui.wizard;

import com.dalnono.elnero.licensing.LicenseKeyValidator;
import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.json.ElneroIdProductRestrictions;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.licensing.ui.BrowseToUrl;

import java.awt.Font;

public class LicenseWebLinksPanel extends javax.swing.JPanel {
    /**
     * Key sent with every link, read fresh on each click; stays null unless the constructor finds
     * a licensed mode that is not Elnero ID, or setLicenseKey stores a validated key.
     */
    private String _licenseKey;
    
    /**
     * Builds the panel for whatever mode LicenseManager reports at construction; nothing here
     * follows later mode changes.
     */
    public LicenseWebLinksPanel() {
        this(LicenseManager.getInstance().getLicenseMode(false));
    }
    
    public LicenseWebLinksPanel(LicenseMode licenseMode){
        // Must run first, because it creates the buttons; the font and visibility calls below
        // would hit null fields otherwise.
        initComponents();

        Font font = _buyPlanButton.getFont();
        // Takes the buy button's font, makes it plain and one point smaller, so a 13-point bold
        // font becomes 12-point plain, and gives that one font to all four buttons.
        font = font.deriveFont(Font.PLAIN, font.getSize() - 1);
        _buyPlanButton.setFont(font);
        _comparePlansButton.setFont(font);
        _upgradeButton.setFont(font);
        _renewButton.setFont(font);
        // Only modes that are neither unknown nor free can show the upgrade or renew buttons.
        if(!(licenseMode.isUnknown() || licenseMode.isFree())) {
            // A Elnero ID mode leaves _licenseKey null, so these buttons browse with a null key
            // unless setLicenseKey is called later.
            if(licenseMode.isElneroIdMode()) {
                // In Elnero ID mode the choices come from the ID product and its own capability
                // validity instead of from a license object.
                _buyPlanButton.setVisible(false);
                // Upgrade is offered only when the Elnero ID product looks like a free one.
                _upgradeButton.setVisible(ElneroIdProductRestrictions.isProbablyFree(licenseMode));
                _renewButton.setVisible(licenseMode.getElneroIdCapabilityValidity().isInRenewalPeriod());
            } else {
                // Storing the license's key here means every button, compare plans included,
                // browses with it.
                _licenseKey = licenseMode.getLicense().getLicenseKey();
                _buyPlanButton.setVisible(false);
                _upgradeButton.setVisible(licenseMode.canUpgrade());
                // Renew appears only while the license capability reports that it is in its
                // renewal period.
                _renewButton.setVisible(licenseMode.getCapabilityValidity().isInRenewalPeriod());
            }
        } else {
            // Unknown or free mode hides these three buttons and leaves compare plans as the only
            // visible one.
            _buyPlanButton.setVisible(false);
            _upgradeButton.setVisible(false);
            _renewButton.setVisible(false);
        }
    }

    /**
     * Normalizes the key through LicenseKeyValidator. A null key, or one for which
     * validateAndFormat returns null, clears the stored key and disables renew; otherwise the
     * formatted key is stored and renew is enabled. Only the enabled state changes, so a hidden
     * renew button stays hidden.
     */
    public void setLicenseKey(String licenseKey) {
        licenseKey = licenseKey != null ? LicenseKeyValidator.validateAndFormat(licenseKey) : null;
        boolean valid = licenseKey != null;
        _licenseKey = valid ? licenseKey : null;
        _renewButton.setEnabled(valid);
    }

    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        _comparePlansButton = new javax.swing.JButton();
        _buyPlanButton = new javax.swing.JButton();
        _upgradeButton = new javax.swing.JButton();
        _renewButton = new javax.swing.JButton();

        // All buttons sit in row 0 of a GridBagLayout, placed left to right by their gridx values
        // 0, 2, 3 and 4.
        setLayout(new java.awt.GridBagLayout());

        _comparePlansButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/dalnono/elnero/licensing/ui/resources/browser.png"))); // NOI18N
        // Mnemonics reads the label from the bundle and turns an ampersand in it into the button's
        // mnemonic key.
        org.openide.awt.Mnemonics.setLocalizedText(_comparePlansButton, org.openide.util.NbBundle.getMessage(LicenseWebLinksPanel.class, "LicenseWebLinksPanel.comparePlansButton.text")); // NOI18N
        _comparePlansButton.setToolTipText(org.openide.util.NbBundle.getMessage(LicenseWebLinksPanel.class, "LicenseWebLinksPanel.comparePlansButton.toolTipText")); // NOI18N
        _comparePlansButton.setIconTextGap(6);
        _comparePlansButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                comparePlansButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        // A 4-pixel right inset spaces each button from the next; renew, last in the row, gets
        // none.
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 4);
        add(_comparePlansButton, gridBagConstraints);

        _buyPlanButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/dalnono/elnero/licensing/ui/resources/browser.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(_buyPlanButton, org.openide.util.NbBundle.getMessage(LicenseWebLinksPanel.class, "LicenseWebLinksPanel.buyPlanButton.text")); // NOI18N
        _buyPlanButton.setToolTipText(org.openide.util.NbBundle.getMessage(LicenseWebLinksPanel.class, "LicenseWebLinksPanel.buyPlanButton.toolTipText")); // NOI18N
        _buyPlanButton.setIconTextGap(6);
        _buyPlanButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buyPlanButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 4);
        add(_buyPlanButton, gridBagConstraints);

        _upgradeButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/dalnono/elnero/licensing/ui/resources/browser.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(_upgradeButton, org.openide.util.NbBundle.getMessage(LicenseWebLinksPanel.class, "LicenseWebLinksPanel.upgradeButton.text")); // NOI18N
        _upgradeButton.setToolTipText(org.openide.util.NbBundle.getMessage(LicenseWebLinksPanel.class, "LicenseWebLinksPanel.upgradeButton.toolTipText")); // NOI18N
        _upgradeButton.setIconTextGap(6);
        _upgradeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                upgradeButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 4);
        add(_upgradeButton, gridBagConstraints);

        _renewButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/dalnono/elnero/licensing/ui/resources/browser.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(_renewButton, org.openide.util.NbBundle.getMessage(LicenseWebLinksPanel.class, "LicenseWebLinksPanel.renewButton.text")); // NOI18N
        _renewButton.setToolTipText(org.openide.util.NbBundle.getMessage(LicenseWebLinksPanel.class, "LicenseWebLinksPanel.renewButton.toolTipText")); // NOI18N
        _renewButton.setIconTextGap(6);
        _renewButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                renewButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        // REMAINDER with weightx 1.0 gives the renew cell all spare width, and LINE_START keeps
        // its button at the cell's left edge, so the row stays packed to the left.
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        add(_renewButton, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Passes the key as it is at click time, which may be null.
     */
    private void comparePlansButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_comparePlansButtonActionPerformed
        BrowseToUrl.compareProducts(_licenseKey);
    }//GEN-LAST:event_comparePlansButtonActionPerformed

    /**
     * Passes the current key as it is at click time, which may be null.
     */
    private void buyPlanButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buyPlanButtonActionPerformed
        BrowseToUrl.buyPlan(_licenseKey);
    }//GEN-LAST:event_buyPlanButtonActionPerformed

    /**
     * Uses whatever key the constructor or setLicenseKey last stored; renew is disabled while
     * setLicenseKey has left it null.
     */
    private void renewButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_renewButtonActionPerformed
        BrowseToUrl.renew(_licenseKey);
    }//GEN-LAST:event_renewButtonActionPerformed

    /**
     * Passes the current key as it is at click time, which may be null.
     */
    private void upgradeButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_upgradeButtonActionPerformed
        BrowseToUrl.upgradePlan(_licenseKey);
    }//GEN-LAST:event_upgradeButtonActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton _buyPlanButton;
    private javax.swing.JButton _comparePlansButton;
    private javax.swing.JButton _renewButton;
    private javax.swing.JButton _upgradeButton;
    // End of variables declaration//GEN-END:variables
}
