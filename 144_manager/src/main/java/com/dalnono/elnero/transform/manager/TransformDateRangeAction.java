/*
 * A ribbon band titled "Options" holding one DateRangePicker in a flow layout. Its only resize
 * policy arranges the flow components in three rows.
 */
package com.dalnono.elnero.transform.manager;

import com.dalnono.elnero.typing.editing.controls.DateRangePicker;

public class TransformDateRangeAction extends org.pushingpixels.flamingo.api.ribbon.JFlowRibbonBand  {
    public TransformDateRangeAction() {
        super("Options", null);

        initComponents();

        // The band gets exactly one resize policy, built after initComponents so the control panel
        // already holds the picker.
        java.util.List<org.pushingpixels.flamingo.api.ribbon.resize.RibbonBandResizePolicy> policyList = new java.util.ArrayList<>();

        policyList.add(new org.pushingpixels.flamingo.api.ribbon.resize.CoreRibbonResizePolicies.FlowThreeRows(this.getControlPanel()));

        setResizePolicies(policyList);
    }

    private void initComponents() {
        DateRangePicker control = new DateRangePicker();

        addFlowComponent(control);
    }
}
