/*
 * Builds a non-floating toolbar with three mutually exclusive toggle buttons that choose which hub
 * seeds are listed: all, not installed or installed. Each button's handler passes its
 * DisplayFilter value to the shared HubSeedManager and then queues a refresh on the Swing event
 * thread. The constructor runs the generated initComponents first, then styles the buttons from
 * look-and-feel defaults, and finally calls resetState so that ALL starts selected and the manager
 * holds the same filter. resetState is public and can be called again later to return the toolbar
 * and manager to the ALL filter.
 */
package com.dalnono.elnero.seeds.ui;

import com.bulenkov.darcula.ui.DarculaButtonUI;
import com.dalnono.elnero.seeds.ui.hub.HubSeedManager;
import com.dalnono.elnero.util.ui.laf.ElneroLAF;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public class DisplayFilterToolbar extends JToolBar {

    /**
     * The filter values this toolbar sends to HubSeedManager, one for each toggle button.
     */
    public static enum DisplayFilter {
        ALL,
        NOT_INSTALLED,
        INSTALLED
    }

    /**
     * The manager that receives the chosen filter and is told to refresh; the constructor sets it
     * and it never changes.
     */
    private final HubSeedManager _manager;

    public DisplayFilterToolbar(HubSeedManager manager) {
        _manager = manager;

        // Must run before the styling below, since every component field stays null until
        // initComponents creates it.
        initComponents();
        this.setFloatable(false);
        this.setOpaque(false);

        displayLabel.setFont(displayLabel.getFont().deriveFont(Font.BOLD));

        // Tags each toggle with the inHubPanel client property, a per-component key that a UI
        // delegate can look up.
        toggleAll.putClientProperty("inHubPanel", Boolean.TRUE);
        toggleInstalled.putClientProperty("inHubPanel", Boolean.TRUE);
        toggleNotInstalled.putClientProperty("inHubPanel", Boolean.TRUE);

        // All three toggles share one foreground color from DarculaButtonUI and one background
        // from the hub-partners-bg default, so they match each other.
        Color buttonFg = DarculaButtonUI.getButtonColorHub();
        toggleAll.setForeground(buttonFg);
        toggleInstalled.setForeground(buttonFg);
        toggleNotInstalled.setForeground(buttonFg);

        Color partnersBg = ElneroLAF.getLookAndFeelDefaults().getColor("hub-partners-bg");
        toggleAll.setBackground(partnersBg);
        toggleInstalled.setBackground(partnersBg);
        toggleNotInstalled.setBackground(partnersBg);

        // This is the name of a look-and-feel defaults key, not a Color, and each toggle keeps it
        // as a client property.
        String selectBg = "hub-toggle-select-bg";
        toggleAll.putClientProperty("toggleButtonSelectBg", selectBg);
        toggleInstalled.putClientProperty("toggleButtonSelectBg", selectBg);
        toggleNotInstalled.putClientProperty("toggleButtonSelectBg", selectBg);

        toggleAll.setFont(toggleAll.getFont().deriveFont(Font.BOLD));
        toggleInstalled.setFont(toggleInstalled.getFont().deriveFont(Font.BOLD));
        toggleNotInstalled.setFont(toggleNotInstalled.getFont().deriveFont(Font.BOLD));

        // Puts the toolbar and the manager in the same starting state, with ALL selected.
        resetState();
    }

    /**
     * Selects ALL and applies that filter. The null check returns without doing anything if the
     * components were never created. ButtonGroup.setSelected fires no action listeners, so the ALL
     * handler is called directly; null is safe as the event because the handler never reads it.
     */
    public void resetState() {
        if (toggleGroup != null && toggleAll != null) {
            toggleGroup.setSelected(toggleAll.getModel(), true);
            toggleAllActionPerformed(null);
        }
    }

    /**
     * Defers the refresh to a later event-thread pass, so it runs after the current click or reset
     * has finished; false is passed to the manager's refresh unchanged.
     */
    private void refreshLater() {
        SwingUtilities.invokeLater(() -> _manager.refresh(false));
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Adding all three toggles to this group keeps exactly one of them selected.
        toggleGroup = new javax.swing.ButtonGroup();
        displayLabel = new javax.swing.JLabel();
        toggleAll = new javax.swing.JToggleButton();
        jSeparator1 = new javax.swing.JSeparator();
        toggleNotInstalled = new javax.swing.JToggleButton();
        jSeparator3 = new javax.swing.JSeparator();
        toggleInstalled = new javax.swing.JToggleButton();

        org.openide.awt.Mnemonics.setLocalizedText(displayLabel, org.openide.util.NbBundle.getMessage(DisplayFilterToolbar.class, "DisplayFilterToolbar.displayLabel.text")); // NOI18N
        add(displayLabel);

        toggleGroup.add(toggleAll);
        org.openide.awt.Mnemonics.setLocalizedText(toggleAll, org.openide.util.NbBundle.getMessage(DisplayFilterToolbar.class, "DisplayFilterToolbar.toggleAll.text")); // NOI18N
        // The toggles cannot take focus and paint no focus ring, so clicking a filter never moves
        // keyboard focus away from other components.
        toggleAll.setFocusPainted(false);
        toggleAll.setFocusable(false);
        toggleAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                toggleAllActionPerformed(evt);
            }
        });
        add(toggleAll);

        // With minimum, maximum and preferred size all fixed at 1x13, the toolbar layout cannot
        // stretch this black divider between the buttons.
        jSeparator1.setBackground(new java.awt.Color(0, 0, 0));
        jSeparator1.setForeground(new java.awt.Color(0, 0, 0));
        jSeparator1.setMaximumSize(new java.awt.Dimension(1, 13));
        jSeparator1.setMinimumSize(new java.awt.Dimension(1, 13));
        jSeparator1.setOpaque(true);
        jSeparator1.setPreferredSize(new java.awt.Dimension(1, 13));
        jSeparator1.setRequestFocusEnabled(false);
        jSeparator1.setVerifyInputWhenFocusTarget(false);
        add(jSeparator1);

        toggleGroup.add(toggleNotInstalled);
        org.openide.awt.Mnemonics.setLocalizedText(toggleNotInstalled, org.openide.util.NbBundle.getMessage(DisplayFilterToolbar.class, "DisplayFilterToolbar.toggleNotInstalled.text")); // NOI18N
        toggleNotInstalled.setFocusPainted(false);
        toggleNotInstalled.setFocusable(false);
        toggleNotInstalled.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                toggleNotInstalledActionPerformed(evt);
            }
        });
        add(toggleNotInstalled);

        jSeparator3.setBackground(new java.awt.Color(0, 0, 0));
        jSeparator3.setForeground(new java.awt.Color(0, 0, 0));
        jSeparator3.setMaximumSize(new java.awt.Dimension(1, 13));
        jSeparator3.setMinimumSize(new java.awt.Dimension(1, 13));
        jSeparator3.setOpaque(true);
        jSeparator3.setPreferredSize(new java.awt.Dimension(1, 13));
        jSeparator3.setRequestFocusEnabled(false);
        jSeparator3.setVerifyInputWhenFocusTarget(false);
        add(jSeparator3);

        toggleGroup.add(toggleInstalled);
        org.openide.awt.Mnemonics.setLocalizedText(toggleInstalled, org.openide.util.NbBundle.getMessage(DisplayFilterToolbar.class, "DisplayFilterToolbar.toggleInstalled.text")); // NOI18N
        toggleInstalled.setFocusPainted(false);
        toggleInstalled.setFocusable(false);
        toggleInstalled.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                toggleInstalledActionPerformed(evt);
            }
        });
        add(toggleInstalled);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Each of the three handlers works the same way: it sets the matching filter on the manager
     * and then queues a refresh. The event argument is ignored, which is what lets resetState pass
     * null.
     */
    private void toggleAllActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_toggleAllActionPerformed
        _manager.setDipslayFilter(DisplayFilter.ALL);
        refreshLater();
    }//GEN-LAST:event_toggleAllActionPerformed

    private void toggleNotInstalledActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_toggleNotInstalledActionPerformed
        _manager.setDipslayFilter(DisplayFilter.NOT_INSTALLED);
        refreshLater();
    }//GEN-LAST:event_toggleNotInstalledActionPerformed

    private void toggleInstalledActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_toggleInstalledActionPerformed
        _manager.setDipslayFilter(DisplayFilter.INSTALLED);
        refreshLater();
    }//GEN-LAST:event_toggleInstalledActionPerformed


    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JLabel displayLabel;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator3;
    private javax.swing.JToggleButton toggleAll;
    /**
     * Holds the three toggles so that selecting one clears the other two.
     */
    private javax.swing.ButtonGroup toggleGroup;
    private javax.swing.JToggleButton toggleInstalled;
    private javax.swing.JToggleButton toggleNotInstalled;
    // End of variables declaration//GEN-END:variables
}
