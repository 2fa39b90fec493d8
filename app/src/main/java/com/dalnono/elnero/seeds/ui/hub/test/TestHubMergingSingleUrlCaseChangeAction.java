/*
 * Sets the hub filters URL to the TestHubFilters.json resource beside TestHubXml, turned into a
 * URL string; if the resource is absent, toString throws on the null result.
 */
package com.dalnono.elnero.seeds.ui.hub.test;

import com.dalnono.elnero.seeds.api.test.TestHubJson;
import com.dalnono.elnero.seeds.api.test.TestHubXml;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class TestHubMergingSingleUrlCaseChangeAction implements ActionListener
{


    @Override
    public void actionPerformed(ActionEvent e)
    {
        TestHubJson.setHubFiltersUrlString(TestHubXml.class.getResource("TestHubFilters.json").toString());
    }


}
