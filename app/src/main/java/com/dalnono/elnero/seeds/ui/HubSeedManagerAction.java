/*
 * Menu action that opens the home tab named HubSeedsHomePanel.NAME, with its label taken from the
 * localized bundle string.
 */
package com.dalnono.elnero.seeds.ui;

import com.dalnono.elnero.licensing.ui.action.TransformsAvailableAction;
import com.dalnono.elnero.welcome.home.HomeController;

import java.awt.event.ActionEvent;

public class HubSeedManagerAction extends TransformsAvailableAction {

    @Override
    public void actionPerformed(ActionEvent e) {
        HomeController.open(HubSeedsHomePanel.NAME);
    }

    @Override
    public String getName() {
        return Bundle.CTL_HubSeedManagerAction();
    }

}
