/*
 * Puts the authentication panels of several hub seeds into a tabbed pane, one tab per map entry,
 * each titled with the seed's display name.
 */
package com.dalnono.elnero.seeds.ui.auth;

import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;

import java.awt.BorderLayout;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class HubSeedsAuthenticationPanel extends JPanel {
    
    HubSeedsAuthenticationPanel(Map<HubSeedDescriptor, DisplayDescriptorCollection> authProps) {
        
        setLayout(new BorderLayout());
        
        JTabbedPane tabbedPane = new JTabbedPane();
        // Tab order follows the map's iteration order. The error handler passes a HashMap, so that
        // order is not defined.
        for(Map.Entry<HubSeedDescriptor, DisplayDescriptorCollection> entry : authProps.entrySet()) {
            HubSeedDescriptor hubSeed  = entry.getKey();
            DisplayDescriptorCollection props = entry.getValue();
            
            tabbedPane.addTab(hubSeed.getDisplayName(), new HubSeedAuthenticationPanel(hubSeed, props));
        }
        
        // Under BorderLayout, add without a constraint places the tabs in the center, where they
        // fill the panel.
        add(tabbedPane);
    }
    
    
}
