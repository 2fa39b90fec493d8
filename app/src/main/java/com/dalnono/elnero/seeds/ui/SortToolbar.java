/*
 * A bar of three toggle buttons in one ButtonGroup picks how the hub list is ordered. Each
 * button's handler passes its Sort value to the shared HubSeedManager and then schedules a refresh
 * of that manager on the event queue. initComponents must run first, since the constructor styles
 * the components it creates. The constructor ends by calling resetState, so building the toolbar
 * already selects the default order and queues one refresh.
 */
package com.dalnono.elnero.seeds.ui;

import com.bulenkov.darcula.ui.DarculaButtonUI;
import com.dalnono.elnero.seeds.ui.hub.HubSeedManager;
import com.dalnono.elnero.util.ui.laf.ElneroLAF;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class SortToolbar extends JToolBar {
    /**
     * These values are handed to HubSeedManager.setSort, one per toggle button. DEFAULT is
     * selected on construction and on reset.
     */
    public static enum Sort {
        DEFAULT,
        NEWEST,
        NAME
    }

    /**
     * Read once when the class loads, so a later change of look-and-feel colours does not reach
     * the label.
     */
    private static final Color FG = ElneroLAF.getLookAndFeelDefaults().getColor("hub-static-sort-fg");
    /**
     * The manager that every handler updates and refreshes.
     */
    private final HubSeedManager _manager;

    public SortToolbar(HubSeedManager manager) {
        _manager = manager;
        initComponents();

        setFloatable(false);
        setBorder(new EmptyBorder(0, 0, 0, 0));
        setOpaque(false);

        sortLabel.setFont(sortLabel.getFont().deriveFont(Font.BOLD));
        sortLabel.setForeground(FG);

        // These client properties mark the buttons as hub buttons. The select background below is
        // given as a look-and-feel key name, not a Color, for whatever reads the property to
        // resolve.
        toggleDefault.putClientProperty("inHubPanel", Boolean.TRUE);
        toggleName.putClientProperty("inHubPanel", Boolean.TRUE);
        toggleNewest.putClientProperty("inHubPanel", Boolean.TRUE);

        Color bg = ElneroLAF.getLookAndFeelDefaults().getColor("hub-partners-bg");
        toggleDefault.setBackground(bg);
        toggleName.setBackground(bg);
        toggleNewest.setBackground(bg);

        String key = "hub-toggle-select-bg";
        toggleDefault.putClientProperty("toggleButtonSelectBg", key);
        toggleName.putClientProperty("toggleButtonSelectBg", key);
        toggleNewest.putClientProperty("toggleButtonSelectBg", key);

        toggleDefault.setFont(toggleDefault.getFont().deriveFont(Font.BOLD));
        toggleName.setFont(toggleName.getFont().deriveFont(Font.BOLD));
        toggleNewest.setFont(toggleNewest.getFont().deriveFont(Font.BOLD));

        Color color = DarculaButtonUI.getButtonColorHub();
        toggleDefault.setForeground(color);
        toggleName.setForeground(color);
        toggleNewest.setForeground(color);

        resetState();
    }
    
    /**
     * Selects the default button through the group, which deselects the others. It then calls the
     * handler directly because selecting through the group fires no action event; passing null
     * works because the handler ignores its event. The null guard matters only if this runs before
     * initComponents.
     */
    public void resetState(){
        if (toggleGroup != null && toggleDefault != null) {
            toggleGroup.setSelected(toggleDefault.getModel(), true);
            toggleDefaultActionPerformed(null);
        }
    }

    /**
     * Defers the refresh to a later turn of the event queue, so it runs after the current handler
     * returns. Several sort changes each queue their own refresh.
     */
    private void refreshLater() {
        SwingUtilities.invokeLater(() -> {
            _manager.refresh(false);
        });
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        toggleGroup = new javax.swing.ButtonGroup();
        sortLabel = new javax.swing.JLabel();
        toggleDefault = new javax.swing.JToggleButton();
        jSeparator1 = new javax.swing.JSeparator();
        toggleNewest = new javax.swing.JToggleButton();
        jSeparator3 = new javax.swing.JSeparator();
        toggleName = new javax.swing.JToggleButton();

        org.openide.awt.Mnemonics.setLocalizedText(sortLabel, org.openide.util.NbBundle.getMessage(SortToolbar.class, "SortToolbar.sortLabel.text")); // NOI18N
        add(sortLabel);

        // Putting all three buttons in one group makes them mutually exclusive.
        toggleGroup.add(toggleDefault);
        org.openide.awt.Mnemonics.setLocalizedText(toggleDefault, org.openide.util.NbBundle.getMessage(SortToolbar.class, "SortToolbar.toggleDefault.text")); // NOI18N
        toggleDefault.setFocusPainted(false);
        toggleDefault.setFocusable(false);
        toggleDefault.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                toggleDefaultActionPerformed(evt);
            }
        });
        add(toggleDefault);

        // Each separator is forced to an opaque black bar, 1 by 13 pixels, between two buttons.
        jSeparator1.setBackground(new java.awt.Color(0, 0, 0));
        jSeparator1.setForeground(new java.awt.Color(0, 0, 0));
        jSeparator1.setMaximumSize(new java.awt.Dimension(1, 13));
        jSeparator1.setMinimumSize(new java.awt.Dimension(1, 13));
        jSeparator1.setOpaque(true);
        jSeparator1.setPreferredSize(new java.awt.Dimension(1, 13));
        jSeparator1.setRequestFocusEnabled(false);
        jSeparator1.setVerifyInputWhenFocusTarget(false);
        add(jSeparator1);

        toggleGroup.add(toggleNewest);
        org.openide.awt.Mnemonics.setLocalizedText(toggleNewest, org.openide.util.NbBundle.getMessage(SortToolbar.class, "SortToolbar.toggleNewest.text")); // NOI18N
        toggleNewest.setFocusPainted(false);
        toggleNewest.setFocusable(false);
        toggleNewest.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                toggleNewestActionPerformed(evt);
            }
        });
        add(toggleNewest);

        jSeparator3.setBackground(new java.awt.Color(0, 0, 0));
        jSeparator3.setForeground(new java.awt.Color(0, 0, 0));
        jSeparator3.setMaximumSize(new java.awt.Dimension(1, 13));
        jSeparator3.setMinimumSize(new java.awt.Dimension(1, 13));
        jSeparator3.setOpaque(true);
        jSeparator3.setPreferredSize(new java.awt.Dimension(1, 13));
        jSeparator3.setRequestFocusEnabled(false);
        jSeparator3.setVerifyInputWhenFocusTarget(false);
        add(jSeparator3);

        toggleGroup.add(toggleName);
        org.openide.awt.Mnemonics.setLocalizedText(toggleName, org.openide.util.NbBundle.getMessage(SortToolbar.class, "SortToolbar.toggleName.text")); // NOI18N
        toggleName.setFocusPainted(false);
        toggleName.setFocusable(false);
        toggleName.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                toggleNameActionPerformed(evt);
            }
        });
        add(toggleName);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Each of the three handlers sets its sort and then queues a refresh. The event argument is
     * unused, which lets resetState call this handler with null.
     */
    private void toggleDefaultActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_toggleDefaultActionPerformed
        _manager.setSort(Sort.DEFAULT);
        refreshLater();
    }//GEN-LAST:event_toggleDefaultActionPerformed

    private void toggleNewestActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_toggleNewestActionPerformed
        _manager.setSort(Sort.NEWEST);
        refreshLater();
    }//GEN-LAST:event_toggleNewestActionPerformed

    private void toggleNameActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_toggleNameActionPerformed
        _manager.setSort(Sort.NAME);
        refreshLater();
    }//GEN-LAST:event_toggleNameActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator3;
    private javax.swing.JLabel sortLabel;
    private javax.swing.JToggleButton toggleDefault;
    private javax.swing.ButtonGroup toggleGroup;
    private javax.swing.JToggleButton toggleName;
    private javax.swing.JToggleButton toggleNewest;
    // End of variables declaration//GEN-END:variables
}
