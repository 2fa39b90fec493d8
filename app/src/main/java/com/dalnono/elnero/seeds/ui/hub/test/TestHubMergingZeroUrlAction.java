/*
 * Points the hub filters URL at TestHubFilters.json, found next to the TestHubXml class; a missing
 * resource yields null from getResource, and toString then throws.
 */
package com.dalnono.elnero.seeds.ui.hub.test;

import com.dalnono.elnero.seeds.api.test.TestHubJson;
import com.dalnono.elnero.seeds.api.test.TestHubXml;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class TestHubMergingZeroUrlAction implements ActionListener
{


    @Override
    public void actionPerformed(ActionEvent e)
    {
        TestHubJson.setHubFiltersUrlString(TestHubXml.class.getResource("TestHubFilters.json").toString());
    }


}
