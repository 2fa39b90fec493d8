/*
 * Ribbon band titled "PrivacyMode" that holds one PrivacyModeComboBox, created with false, and has
 * a single resize policy that flows its content into two rows.
 */
package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.util.ui.privacymode.PrivacyModeComboBox;

import java.util.ArrayList;
import java.util.List;

import org.pushingpixels.flamingo.api.ribbon.JFlowRibbonBand;
import org.pushingpixels.flamingo.api.ribbon.resize.CoreRibbonResizePolicies;
import org.pushingpixels.flamingo.api.ribbon.resize.RibbonBandResizePolicy;
import org.pushingpixels.flamingo.internal.ui.ribbon.JFlowBandControlPanel;

public class PrivacyModeToolbar extends JFlowRibbonBand
{
    /**
     * Creates new form PrivacyModeToolbar
     */
    public PrivacyModeToolbar()
    {
        super("PrivacyMode", null);
        // The combo box is added before the resize policy is set. That policy is built around the
        // band's own control panel from getControlPanel.
        initComponents();

        List<RibbonBandResizePolicy> resizePolicyList = new ArrayList<RibbonBandResizePolicy>();
        resizePolicyList.add(new CoreRibbonResizePolicies.FlowTwoRows(getControlPanel()));
        this.setResizePolicies(resizePolicyList);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents()
    {
        PrivacyModeComboBox privacyModeComboBox1 = new PrivacyModeComboBox(false);
        addFlowComponent(privacyModeComboBox1);
    }
}
