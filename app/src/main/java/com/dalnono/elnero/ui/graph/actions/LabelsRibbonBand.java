/*
 * Ribbon band titled Labels that holds one vertical panel: the AdditionalLabelsPanel on top,
 * followed by two invisible check boxes. The band uses a single three-row flow resize policy, and
 * the two placeholders give the panel three stacked rows for that layout.
 */
package com.dalnono.elnero.ui.graph.actions;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.pushingpixels.flamingo.api.ribbon.JFlowRibbonBand;
import org.pushingpixels.flamingo.api.ribbon.JRibbonComponent;
import org.pushingpixels.flamingo.api.ribbon.resize.CoreRibbonResizePolicies;

public class LabelsRibbonBand extends JFlowRibbonBand
{
    public LabelsRibbonBand()
    {
        super("Labels", null);
        addComponents();
        List policyList = new ArrayList<>();
        policyList.add(new CoreRibbonResizePolicies.FlowThreeRows(getControlPanel()));
        setResizePolicies(policyList);        
    }
    
    private void addComponents() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        panel.add(new AdditionalLabelsPanel());
        
        // Two placeholders plus the labels panel give the three rows the FlowThreeRows policy
        // arranges.
        panel.add(createPlaceholder());
        panel.add(createPlaceholder());
        
        JRibbonComponent component = new JRibbonComponent(panel);
        this.addFlowComponent(component);
    }
    
    // Invisible check box that only takes up a row of space in the band
    private JCheckBox createPlaceholder() {
        // The empty paint overrides stop the box and its children from drawing, while it still
        // reports a check box's preferred size to the layout, so it takes up space without being
        // seen.
        JCheckBox placeholder = new JCheckBox() {

            @Override
            public void paint(Graphics g) {}
            
            @Override
            public void paintAll(Graphics g) {}
            
            @Override
            public void paintComponents(Graphics g) {}
        };
        placeholder.setOpaque(false);
        return placeholder;
    }
}
