/*
 * Builds the panel a license manager dialog shows for the signed-in Elnero ID, the commercial
 * license or the community key, and picks which sub-panels and texts are visible from the
 * LicenseMode given at construction. The constructor lays out the components, applies
 * look-and-feel colors and borders to the read-only text fields, and then branches on the mode:
 * gateway (license capability, organization, plan and profile), free (community key validity), or
 * standalone (only the title stays). A RequestProcessor exists only while the panel is
 * displayable: it is created in addNotify, shut down in removeNotify, and handed to the logout
 * action. Button handlers either act in place (browser, clipboard) or record a result flag and
 * click the owner's close button.
 */
package com.dalnono.elnero.licensing.ui.manager;

import com.dalnono.elnero.licensing.LicenseCapability;
import com.dalnono.elnero.licensing.LicenseDateFormat;
import com.dalnono.elnero.licensing.UserInfo;
import com.dalnono.elnero.licensing.free.FreeApiKeys;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.licensing.ui.BrowseToUrl;
import com.dalnono.elnero.licensing.ui.action.ElneroIdLogoutAction;
import com.dalnono.elnero.util.ElneroUrl;
import com.dalnono.elnero.util.ui.laf.ElneroLAF;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import org.openide.util.RequestProcessor;

/**
 * Panel showing the current Elnero ID, license or community-key state, with log-in, log-out,
 * organization and plan controls. It never closes itself: every action that ends the dialog sets
 * one of the flags read by isLogIn, isLogInAndActivate or isSwitchOrg and then clicks the close
 * button the owner supplied, so the owner must read those flags after the close.
 */
public class ElneroIdPanel extends JPanel{

    /**
     * Read once when the panel is created, and the colors taken from it are applied only in the
     * constructor, so a later look-and-feel switch does not recolor this panel.
     */
    private final UIDefaults LAF = ElneroLAF.getLookAndFeelDefaults();
    /**
     * Owned by the enclosing dialog; the panel only calls doClick on it, so the close logic and
     * the reading of the result flags live with the owner.
     */
    private final JButton closeButton;
    /**
     * Set by the log-in handler only when the mode is not gateway; none of the three flags is ever
     * reset once it is set.
     */
    private boolean logIn = false;
    /**
     * Set by the log-in handler in gateway mode; after a log-in click it is always the opposite of
     * logIn.
     */
    private boolean logInAndActivate = false ;
    /**
     * Set by the switch-organization handler, which leaves the other two flags as they were.
     */
    private boolean switchOrg = false ;
    /**
     * Cached by adjustForLicenseMode so the log-in handler can choose its flag without keeping the
     * LicenseMode.
     */
    private boolean gatewayElneroId = false ;
    /**
     * Null until addNotify runs and again after removeNotify; the logout handler passes whatever
     * value it holds at click time.
     */
    private RequestProcessor requestProcessor;
    
    
    /**
     * Creates new form ElneroIdPanel
     */
    public ElneroIdPanel(LicenseMode licenseMode, JButton closeButton) {          
            
        this.closeButton = closeButton;
        // Must run before everything below, because each later statement dereferences components
        // that initComponents creates.
        initComponents();
        
        //set the different colors
        Color orange = LAF.getColor("3-elnero-orange");
        // The orange color is looked up by key, so a look and feel that leaves "3-elnero-orange"
        // undefined yields null and the label keeps its default foreground.
        this.titleLabel.setForeground(orange);
        this.descriptionTextArea.setForeground(orange);
        // A null from the lookup clears the explicit background, so the heading panel takes its
        // parent's background instead.
        this.titlePanel.setBackground(LAF.getColor("7-heading-panel-background"));

        // If the look and feel defines no color, fall back to the panel background.
        Color disabledTextFieldBackground =
                LAF.getColor("license-panel-textfield-disabled-bg");
        if (disabledTextFieldBackground == null) {
            // A freshly built JPanel takes the current look and feel's panel background, so this
            // yields that color without a separate key.
            disabledTextFieldBackground = new JPanel().getBackground();
        }
        // Color is immutable, so one instance can serve all four read-only fields.
        fullNameTextField.setBackground(disabledTextFieldBackground);
        validUntilTextField.setBackground(disabledTextFieldBackground);
        logoutUrlTextField.setBackground(disabledTextFieldBackground);
        profileUrlTextField.setBackground(disabledTextFieldBackground);

        final Color disabledTextFieldForeground =
                LAF.getColor("license-panel-textfield-disabled-fg");
        // No fallback here: without the key the fields keep the foreground their look and feel
        // gives them.
        if (disabledTextFieldForeground != null) {
            fullNameTextField.setForeground(disabledTextFieldForeground);
            validUntilTextField.setForeground(disabledTextFieldForeground);
            logoutUrlTextField.setForeground(disabledTextFieldForeground);
            profileUrlTextField.setForeground(disabledTextFieldForeground);
        }

        final Boolean disabledTextFieldEmptyBorder =
                LAF.getBoolean("license-panel-textfield-disabled-border-empty");
        // UIDefaults.getBoolean yields false for a missing or non-Boolean value, so only an
        // explicit true swaps the borders.
        if (Boolean.TRUE.equals(disabledTextFieldEmptyBorder)) {
            // the look and feel asks for read-only text fields without a visible border
            final Border tfBorder = new EmptyBorder(6, 8, 6, 8);
            // Replaces the visible border with 6 pixels of padding above and below and 8 at each
            // side.
            fullNameTextField.setBorder(tfBorder);
            validUntilTextField.setBorder(tfBorder);
            logoutUrlTextField.setBorder(tfBorder);
            profileUrlTextField.setBorder(tfBorder);
        }
        
        //adjust panels depending on licensemode 
        adjustForLicenseMode(licenseMode);
      
    }
    
    @Override
    public void addNotify() {
        super.addNotify();
        // Throughput 1 runs queued tasks one at a time; the first true lets shutdownNow interrupt
        // a running task, the second keeps stack traces of where tasks were posted.
        requestProcessor = new RequestProcessor("LicenseManager", 1, true, true);
    }
    
    @Override
    public void removeNotify() {
        // Cancels pending work and interrupts a running task when the panel leaves its window;
        // relies on addNotify having run first, as Swing pairs the two calls.
        requestProcessor.shutdownNow();
        requestProcessor = null;
        super.removeNotify();
    }

    /**
     * Meaningful only after the panel has clicked the close button; before that all three getters
     * return false.
     */
    public boolean isLogIn() {
        return logIn;
    }

    public boolean isLogInAndActivate() {
        return logInAndActivate;
    }

    public boolean isSwitchOrg() {
        return switchOrg;
    }
    
    
    //set different panels and texts (logged in - not logged in, commercial - community etc) 
    private void adjustForLicenseMode(final LicenseMode licenseMode){
        
        // Stored on the field so logInButtonActionPerformed can read it later.
        this.gatewayElneroId = licenseMode.isGatewayElneroId();
        boolean free = licenseMode.isFree();

        //*** set title and description***     
        titleLabel.setText(free ? "Elnero Community Edition" : "Elnero CaseFile");
        // The valid-until row and description start hidden so each branch turns on only what it
        // needs; only the gateway branch shows the valid-until row again.
        validUntilLabel.setVisible(false);
        validUntilTextField.setVisible(false);
        descriptionTextArea.setVisible(false);
        
        if (gatewayElneroId) {
            // Gateway mode assumes getElneroIdLicense and its capability are non-null. This title
            // replaces the generic one set just above.
            LicenseCapability capability = licenseMode.getElneroIdLicense().getCapability();
            // A product "P" with license name "L" gives the title "P - L".
            titleLabel.setText(capability.getProduct()+" - "+capability.getLicenseName());
            validUntilLabel.setVisible(true);
            // Overrides the bundle text that initComponents put on the label.
            validUntilLabel.setText("License valid until");
            validUntilTextField.setVisible(true);
   
            // Supplies the full name, organization and plan shown below.
            UserInfo userInfo = new UserInfo(licenseMode);
            
            //*** login panel ***
            long validUntil = capability.getValidTo();
            // Inclusive test against System.currentTimeMillis: with validTo 1000, a current time
            // of 999 or 1000 counts as signed in and 1001 does not.
            boolean loggedIn = validUntil >= System.currentTimeMillis();
            if (loggedIn) {

                fullNameTextField.setText(userInfo.getFullName());
                validUntilTextField.setText(LicenseDateFormat.format(validUntil));
                
                //*** organzation panel ***
                if(userInfo.getOrganization().isEmpty()){
                    organizationPanel.setVisible(false);
                }else{
                    organizationLabel.setText(userInfo.getOrganization());
                }

                //*** plans panel ***
                currentPlanLabel.setText(userInfo.getCurrentPlan());
                
                //*** profile panel ***
                logInButton.setVisible(false);
                profileUrlTextField.setText(ElneroUrl.getCurrent().getGotoElneroIDProfile());
                // Moves the caret to the start so a URL wider than the field shows its beginning.
                profileUrlTextField.setCaretPosition(0);
                
            } else {
                //not logged in
                fullNameLabel.setVisible(false);
                fullNameTextField.setVisible(false);
                logInButton.setVisible(true);
                logoutButton.setVisible(false);
                
            }
            
        } else if(free) {
            //community server 
            UserInfo userInfo = new UserInfo(licenseMode);
            // Validity comes from FreeApiKeys, not from licenseMode, and uses the same inclusive
            // comparison as the gateway branch.
            long validUntil = FreeApiKeys.getValidTo();
            boolean loggedIn = validUntil >= System.currentTimeMillis();
            if (loggedIn) {
                fullNameTextField.setText(userInfo.getFullName());
                validUntilTextField.setText(LicenseDateFormat.format(validUntil));
                // Unlike the gateway branch, this branch leaves the logout button's visibility
                // untouched in both cases.
                logInButton.setVisible(false);
            } else {
                fullNameLabel.setVisible(false);
                fullNameTextField.setVisible(false);
                logInButton.setVisible(true);
            }
            
        }else{
            //standalone
            userLoginPanel.setVisible(false);
            profilePanel.setVisible(false);
            organizationPanel.setVisible(false);
            plansPanel.setVisible(false);
        }    
        
    }
    
    

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked") // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        validUntilLabel = new javax.swing.JLabel();
        validUntilTextField = new javax.swing.JTextField();
        fullNameTextField1 = new javax.swing.JTextField();
        logoutUrlTextField = new javax.swing.JTextField();
        copyLogoutUrlButton = new javax.swing.JButton();
        titlePanel = new javax.swing.JPanel();
        titleLabel = new javax.swing.JLabel();
        descriptionTextArea = new javax.swing.JTextArea();
        userLoginPanel = new javax.swing.JPanel();
        fullNameLabel = new javax.swing.JLabel();
        fullNameTextField = new javax.swing.JTextField();
        logInButton = new javax.swing.JButton();
        logoutButton = new javax.swing.JButton();
        organizationPanel = new javax.swing.JPanel();
        organizationLabel = new javax.swing.JLabel();
        switchOrganizationButton = new javax.swing.JButton();
        plansPanel = new javax.swing.JPanel();
        comparePlansButton = new javax.swing.JButton();
        currentPlanLabel = new javax.swing.JLabel();
        profilePanel = new javax.swing.JPanel();
        profileUrlTextField = new javax.swing.JTextField();
        copyProfileUrlButton = new javax.swing.JButton();
        goToProfileButton = new javax.swing.JButton();

        // Mnemonics.setLocalizedText reads an ampersand in the bundle text as the mnemonic marker
        // and strips it from the shown text.
        org.openide.awt.Mnemonics.setLocalizedText(validUntilLabel, org.openide.util.NbBundle.getMessage(ElneroIdPanel.class, "ElneroIdPanel.validUntilLabel.text")); // NOI18N

        validUntilTextField.setEditable(false);
        validUntilTextField.setText(org.openide.util.NbBundle.getMessage(ElneroIdPanel.class, "ElneroIdPanel.validUntilTextField.text")); // NOI18N

        fullNameTextField1.setEditable(false);

        logoutUrlTextField.setEditable(false);
        // Disabled as well as read-only, so the field takes no focus and its text cannot be
        // selected with the mouse.
        logoutUrlTextField.setEnabled(false);

        // getResource returns null if the icon is not on the classpath at this path, and ImageIcon
        // then fails, so moving the image breaks construction.
        copyLogoutUrlButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/dalnono/elnero/licensing/ui/resources/copy.png"))); // NOI18N
        copyLogoutUrlButton.setToolTipText(org.openide.util.NbBundle.getMessage(ElneroIdPanel.class, "ElneroIdPanel.copyLogoutUrlButton.toolTipText")); // NOI18N
        copyLogoutUrlButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                copyLogoutUrlButtonActionPerformed(evt);
            }
        });

        // Non-opaque so the dialog's background shows behind the sub-panels.
        setOpaque(false);

        titlePanel.setLayout(new java.awt.GridBagLayout());

        // Keeps the existing style bits and adds bold, two points larger: a plain 12-point font
        // becomes bold 14-point.
        titleLabel.setFont(titleLabel.getFont().deriveFont(titleLabel.getFont().getStyle() | java.awt.Font.BOLD, titleLabel.getFont().getSize()+2));
        org.openide.awt.Mnemonics.setLocalizedText(titleLabel, org.openide.util.NbBundle.getMessage(ElneroIdPanel.class, "ElneroIdPanel.titleLabel.text")); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        // REMAINDER makes the label span the whole row, and weightx 1.0 gives it the extra width.
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(6, 6, 6, 6);
        titlePanel.add(titleLabel, gridBagConstraints);

        descriptionTextArea.setEditable(false);
        descriptionTextArea.setLineWrap(true);
        descriptionTextArea.setWrapStyleWord(true);
        // Non-opaque so the heading panel's background shows through the text area.
        descriptionTextArea.setOpaque(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(6, 6, 6, 6);
        // Row 2 under the title at row 1; fill BOTH lets the wrapped description grow with the
        // panel.
        titlePanel.add(descriptionTextArea, gridBagConstraints);

        org.openide.awt.Mnemonics.setLocalizedText(fullNameLabel, org.openide.util.NbBundle.getMessage(ElneroIdPanel.class, "ElneroIdPanel.fullNameLabel.text")); // NOI18N

        fullNameTextField.setEditable(false);

        org.openide.awt.Mnemonics.setLocalizedText(logInButton, org.openide.util.NbBundle.getMessage(ElneroIdPanel.class, "ElneroIdPanel.logInButton.text")); // NOI18N
        logInButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                logInButtonActionPerformed(evt);
            }
        });

        logoutButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/dalnono/elnero/licensing/ui/resources/browse.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(logoutButton, org.openide.util.NbBundle.getMessage(ElneroIdPanel.class, "ElneroIdPanel.logoutButton.text")); // NOI18N
        logoutButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                logoutButtonActionPerformed(evt);
            }
        });

        // One row: label, name field, then the log-in and logout buttons side by side; only one of
        // the two buttons is visible in each signed-in branch.
        javax.swing.GroupLayout userLoginPanelLayout = new javax.swing.GroupLayout(userLoginPanel);
        userLoginPanel.setLayout(userLoginPanelLayout);
        userLoginPanelLayout.setHorizontalGroup(
            userLoginPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(userLoginPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(fullNameLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(fullNameTextField)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(logInButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(logoutButton)
                .addContainerGap())
        );
        // The non-resizable inner group gives every component the same height; those with
        // Short.MAX_VALUE stretch to match the text field's preferred height.
        userLoginPanelLayout.setVerticalGroup(
            userLoginPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(userLoginPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(userLoginPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(logoutButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(fullNameTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(fullNameLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(logInButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Minimum height 40 with zero width; the top-level layout still sizes the panel at its
        // preferred height.
        organizationPanel.setMinimumSize(new java.awt.Dimension(0, 40));

        org.openide.awt.Mnemonics.setLocalizedText(organizationLabel, org.openide.util.NbBundle.getMessage(ElneroIdPanel.class, "ElneroIdPanel.organizationLabel.text")); // NOI18N
        organizationLabel.setToolTipText(org.openide.util.NbBundle.getMessage(ElneroIdPanel.class, "ElneroIdPanel.organizationLabel.toolTipText")); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(switchOrganizationButton, org.openide.util.NbBundle.getMessage(ElneroIdPanel.class, "ElneroIdPanel.switchOrganizationButton.text")); // NOI18N
        switchOrganizationButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                switchOrganizationButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout organizationPanelLayout = new javax.swing.GroupLayout(organizationPanel);
        organizationPanel.setLayout(organizationPanelLayout);
        // The flexible gap pushes the switch button to the right edge and keeps the organization
        // name at the left after a fixed 6-pixel margin.
        organizationPanelLayout.setHorizontalGroup(
            organizationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(organizationPanelLayout.createSequentialGroup()
                .addGap(6, 6, 6)
                .addComponent(organizationLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(switchOrganizationButton)
                .addContainerGap())
        );
        organizationPanelLayout.setVerticalGroup(
            organizationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(organizationPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(organizationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(organizationLabel)
                    .addComponent(switchOrganizationButton))
                .addContainerGap())
        );

        plansPanel.setMinimumSize(new java.awt.Dimension(0, 40));

        comparePlansButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/dalnono/elnero/licensing/ui/resources/browse.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(comparePlansButton, org.openide.util.NbBundle.getMessage(ElneroIdPanel.class, "ElneroIdPanel.comparePlansButton.text")); // NOI18N
        comparePlansButton.setToolTipText(org.openide.util.NbBundle.getMessage(ElneroIdPanel.class, "ElneroIdPanel.comparePlansButton.toolTipText")); // NOI18N
        comparePlansButton.setIconTextGap(6);
        comparePlansButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                comparePlansButtonActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(currentPlanLabel, org.openide.util.NbBundle.getMessage(ElneroIdPanel.class, "ElneroIdPanel.currentPlanLabel.text")); // NOI18N

        javax.swing.GroupLayout plansPanelLayout = new javax.swing.GroupLayout(plansPanel);
        plansPanel.setLayout(plansPanelLayout);
        // Same arrangement as the organization row: plan name at the left, compare button pushed
        // right by the flexible gap.
        plansPanelLayout.setHorizontalGroup(
            plansPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(plansPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(currentPlanLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(comparePlansButton)
                .addContainerGap())
        );
        plansPanelLayout.setVerticalGroup(
            plansPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(plansPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(plansPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(comparePlansButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(currentPlanLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );

        // Gives the profile row a 6-pixel margin on each side instead of container gaps.
        profilePanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(6, 6, 6, 6));
        profilePanel.setMinimumSize(new java.awt.Dimension(0, 40));

        profileUrlTextField.setEditable(false);
        // Disabled like the logout URL field; the copy button reads the text with getText, which
        // works while the field is disabled.
        profileUrlTextField.setEnabled(false);

        copyProfileUrlButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/dalnono/elnero/licensing/ui/resources/copy.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(copyProfileUrlButton, org.openide.util.NbBundle.getMessage(ElneroIdPanel.class, "ElneroIdPanel.copyProfileUrlButton.text")); // NOI18N
        copyProfileUrlButton.setToolTipText(org.openide.util.NbBundle.getMessage(ElneroIdPanel.class, "ElneroIdPanel.copyProfileUrlButton.toolTipText")); // NOI18N
        copyProfileUrlButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                copyProfileUrlButtonActionPerformed(evt);
            }
        });

        goToProfileButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/dalnono/elnero/licensing/ui/resources/browse.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(goToProfileButton, org.openide.util.NbBundle.getMessage(ElneroIdPanel.class, "ElneroIdPanel.goToProfileButton.text")); // NOI18N
        goToProfileButton.setIconTextGap(6);
        goToProfileButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                goToProfileButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout profilePanelLayout = new javax.swing.GroupLayout(profilePanel);
        profilePanel.setLayout(profilePanelLayout);
        // A zero gap places the copy button flush against the URL field; the browse button follows
        // after an unrelated-size gap.
        profilePanelLayout.setHorizontalGroup(
            profilePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(profilePanelLayout.createSequentialGroup()
                .addComponent(profileUrlTextField)
                .addGap(0, 0, 0)
                .addComponent(copyProfileUrlButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(goToProfileButton))
        );
        // The URL field keeps its preferred height at the top, while both buttons stretch to the
        // row's height.
        profilePanelLayout.setVerticalGroup(
            profilePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(copyProfileUrlButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(profilePanelLayout.createSequentialGroup()
                .addComponent(profileUrlTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
            .addComponent(goToProfileButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // Each sub-panel spans the full width; GroupLayout honors visibility by default, so hidden
        // sub-panels take no vertical space.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(titlePanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(userLoginPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(organizationPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(plansPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(profilePanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // Sub-panels stack at preferred heights with 1-pixel gaps; the trailing alignment keeps
        // the stack at the bottom if the panel is taller.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(titlePanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(userLoginPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(1, 1, 1)
                .addComponent(organizationPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(1, 1, 1)
                .addComponent(plansPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(1, 1, 1)
                .addComponent(profilePanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );
    }// </editor-fold>//GEN-END:initComponents

    private void logInButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_logInButtonActionPerformed
        // In gateway mode this gives logInAndActivate true and logIn false; in free or standalone
        // mode it gives the reverse.
        this.logInAndActivate = gatewayElneroId;
        this.logIn = !logInAndActivate;
        // doClick fires the owner's close action at once on the calling thread, so the flags must
        // be set before it.
        closeButton.doClick();
    }//GEN-LAST:event_logInButtonActionPerformed

    private void comparePlansButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_comparePlansButtonActionPerformed
        // Opens the product comparison page; the null argument is passed through as is.
        BrowseToUrl.compareProducts(null);
    }//GEN-LAST:event_comparePlansButtonActionPerformed

    private void logoutButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_logoutButtonActionPerformed
        // Null if the panel is not inside a window yet.
        Window ownerFrame = SwingUtilities.getWindowAncestor(this);
        // Hands over the current processor, the owner window and the close button, so closing
        // after logout is left to the logout action.
        ElneroIdLogoutAction.getInstance().logout(requestProcessor, ownerFrame, closeButton, null);
    }//GEN-LAST:event_logoutButtonActionPerformed

    private void goToProfileButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_goToProfileButtonActionPerformed
        // Opens the same URL the profile field shows in gateway mode.
        BrowseToUrl.go(ElneroUrl.getCurrent().getGotoElneroIDProfile());
    }//GEN-LAST:event_goToProfileButtonActionPerformed

    private void copyLogoutUrlButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_copyLogoutUrlButtonActionPerformed
        Clipboard clipBoard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // A null owner means no callback when another application later replaces the clipboard
        // contents.
        clipBoard.setContents(new StringSelection(logoutUrlTextField.getText()), null);
    }//GEN-LAST:event_copyLogoutUrlButtonActionPerformed

    /**
     * Copies whatever the profile field holds; outside the signed-in gateway case that is the
     * field's initial text.
     */
    private void copyProfileUrlButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_copyProfileUrlButtonActionPerformed
        Clipboard clipBoard = Toolkit.getDefaultToolkit().getSystemClipboard();
        clipBoard.setContents(new StringSelection(profileUrlTextField.getText()), null);
    }//GEN-LAST:event_copyProfileUrlButtonActionPerformed

    private void switchOrganizationButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_switchOrganizationButtonActionPerformed
      // Sets only this flag; a flag set earlier by a log-in click stays as it was.
      switchOrg = true;
      closeButton.doClick();
    }//GEN-LAST:event_switchOrganizationButtonActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton comparePlansButton;
    private javax.swing.JButton copyLogoutUrlButton;
    private javax.swing.JButton copyProfileUrlButton;
    private javax.swing.JLabel currentPlanLabel;
    private javax.swing.JTextArea descriptionTextArea;
    private javax.swing.JLabel fullNameLabel;
    private javax.swing.JTextField fullNameTextField;
    private javax.swing.JTextField fullNameTextField1;
    private javax.swing.JButton goToProfileButton;
    private javax.swing.JButton logInButton;
    private javax.swing.JButton logoutButton;
    private javax.swing.JTextField logoutUrlTextField;
    private javax.swing.JLabel organizationLabel;
    private javax.swing.JPanel organizationPanel;
    private javax.swing.JPanel plansPanel;
    private javax.swing.JPanel profilePanel;
    private javax.swing.JTextField profileUrlTextField;
    private javax.swing.JButton switchOrganizationButton;
    private javax.swing.JLabel titleLabel;
    private javax.swing.JPanel titlePanel;
    private javax.swing.JPanel userLoginPanel;
    private javax.swing.JLabel validUntilLabel;
    private javax.swing.JTextField validUntilTextField;
    // End of variables declaration//GEN-END:variables
    
  
}
