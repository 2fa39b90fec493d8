/*
 * Builds the Swing panel that displays a given hub item.
 */
package com.dalnono.elnero.seeds.ui;

import javax.swing.JPanel;

public interface HubItemPanelProvider {

    JPanel getPanel(HubItemDescriptor tsd);
    
}
