/*
 * Sets the hub filters URL string to TestHubFilters.json, looked up relative to the TestHubXml
 * class; without that resource, getResource returns null and the call throws.
 */
package com.dalnono.elnero.seeds.ui.hub.test;

import com.dalnono.elnero.seeds.api.test.TestHubJson;
import com.dalnono.elnero.seeds.api.test.TestHubXml;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class TestHubMergingSingleUrlReplacedAction implements ActionListener
{


    @Override
    public void actionPerformed(ActionEvent e)
    {
        TestHubJson.setHubFiltersUrlString(TestHubXml.class.getResource("TestHubFilters.json").toString());
    }


}
