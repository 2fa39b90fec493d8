/*
 * Swing panel with an agreement view in the center, a links panel at the top and an accept check
 * box at the bottom. The controller passed in reads the box through isAccept.
 */
package com.dalnono.elnero.licensing.ui.wizard;

import com.dalnono.elnero.util.ui.dialog.ValidatingController;
import com.dalnono.elnero.util.ui.dialog.ValidatingPanel;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;

public class LicenseAgreementPanel extends ValidatingPanel {
    public LicenseAgreementPanel(ValidatingController controller) {
        super(controller);
        
        initComponents();
        
        // Each click on the check box goes to the propagator supplied by ValidatingPanel, which is
        // how the controller learns that acceptance changed.
        acceptCheckBox.addActionListener(getChangeEventPropagator());
        // The links panel starts hidden; setLicenseKey still updates it, but nothing here makes it
        // visible.
        licenseWebLinksPanel.setVisible(false);
    }

    public void setLicenseKey(String licenseKey) {
        licenseWebLinksPanel.setLicenseKey(licenseKey);
    }
    
    public void setAccept(boolean accept) {
        acceptCheckBox.setSelected(accept);
    }
    
    public boolean isAccept() {
        return acceptCheckBox.isSelected();
    }
    
    public void setAgreementComponent(JComponent agreementComponent){
        // Clearing first means repeated calls replace the agreement view instead of stacking
        // several views in the BorderLayout center.
        centerPanel.removeAll();
        centerPanel.add(agreementComponent);
    }

    /**
    * This method is called from within the constructor to
    * initialize the form.
    */
   // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
   private void initComponents() {
      acceptCheckBox = new JCheckBox();
      licenseWebLinksPanel = new LicenseWebLinksPanel();
      centerPanel = new JPanel();

      setLayout(new BorderLayout(0, 6));

      Mnemonics.setLocalizedText(acceptCheckBox, NbBundle.getMessage(LicenseAgreementPanel.class, "LicenseAgreementPanel.acceptCheckBox.text")); // NOI18N
      add(acceptCheckBox, BorderLayout.SOUTH);
      add(licenseWebLinksPanel, BorderLayout.PAGE_START);

      centerPanel.setLayout(new BorderLayout());
      add(centerPanel, BorderLayout.CENTER);
   }// </editor-fold>//GEN-END:initComponents


   // Variables declaration//GEN-BEGIN:variables
   private JCheckBox acceptCheckBox;
   private JPanel centerPanel;
   private LicenseWebLinksPanel licenseWebLinksPanel;
   // End of variables declaration//GEN-END:variables
}
