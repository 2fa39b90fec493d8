/*
 * Provides a flow ribbon band titled "Options" that holds a single date range picker. Its only
 * resize policy is `FlowThreeRows`, so the ribbon can lay this band out only as three rows of flow
 * components.
 */
package com.dalnono.elnero.transform.manager;

import com.dalnono.elnero.typing.editing.controls.DateRangePicker;

import java.util.ArrayList;
import java.util.List;

import org.pushingpixels.flamingo.api.ribbon.JFlowRibbonBand;
import org.pushingpixels.flamingo.api.ribbon.resize.CoreRibbonResizePolicies;
import org.pushingpixels.flamingo.api.ribbon.resize.RibbonBandResizePolicy;
import org.pushingpixels.flamingo.internal.ui.ribbon.JFlowBandControlPanel;

public class TransformDateRangeAction extends JFlowRibbonBand
{
    public TransformDateRangeAction()
    {
        super("Options", null);
        initComponents();
        List<RibbonBandResizePolicy> components = new ArrayList<RibbonBandResizePolicy>();
        // The policy is built from the band's control panel, so it is created after `super` has
        // set up that panel.
        components.add(new CoreRibbonResizePolicies.FlowThreeRows(this.getControlPanel()));
        setResizePolicies(components);
    }

    private void initComponents()
    {
        addFlowComponent(new DateRangePicker());
    }
}
