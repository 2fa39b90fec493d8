/*
 * Sets the hub filters URL string to TestHubFilters.json, found in TestHubXml's package; a missing
 * resource makes getResource return null and toString throw.
 */
package com.dalnono.elnero.seeds.ui.hub.test;

import com.dalnono.elnero.seeds.api.test.TestHubJson;
import com.dalnono.elnero.seeds.api.test.TestHubXml;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class TestHubMergingSingleUrlAction implements ActionListener
{


    @Override
    public void actionPerformed(ActionEvent e)
    {
        TestHubJson.setHubFiltersUrlString(TestHubXml.class.getResource("TestHubFilters.json").toString());
    }


}
