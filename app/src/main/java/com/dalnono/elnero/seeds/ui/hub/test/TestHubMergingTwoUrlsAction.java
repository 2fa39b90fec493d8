/*
 * Points the hub filters URL at TestHubFilters.json, resolved in TestHubXml's package; a missing
 * resource gives null from getResource and toString then throws.
 */
package com.dalnono.elnero.seeds.ui.hub.test;

import com.dalnono.elnero.seeds.api.test.TestHubJson;
import com.dalnono.elnero.seeds.api.test.TestHubXml;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class TestHubMergingTwoUrlsAction implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
        TestHubJson.setHubFiltersUrlString(TestHubXml.class.getResource("TestHubFilters.json").toString());
    }

    
}
