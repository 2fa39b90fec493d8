/*
 * Sets the hub filters URL string to the TestHubFilters.json resource next to TestHubXml; if that
 * resource is missing, the null from getResource makes toString throw.
 */
package com.dalnono.elnero.seeds.ui.hub.test;

import com.dalnono.elnero.seeds.api.test.TestHubJson;
import com.dalnono.elnero.seeds.api.test.TestHubXml;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class TestHubMergingTwoUrlsOneSwappedAction implements ActionListener
{


    @Override
    public void actionPerformed(ActionEvent e)
    {
        TestHubJson.setHubFiltersUrlString(TestHubXml.class.getResource("TestHubFilters.json").toString());
    }


}
