/*
 * Builds a ribbon band of three checkboxes that show and edit the link-label flags held by the
 * ShowLabels singleton. Each box starts from the singleton's current flag. Each toggle writes that
 * box's flag back, then re-reads the related boxes so the display follows whatever state
 * ShowLabels now reports. The band holds one flow component and is given a single three-row flow
 * resize policy.
 */
package com.dalnono.elnero.ui.graph.actions;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.pushingpixels.flamingo.api.ribbon.JFlowRibbonBand;
import org.pushingpixels.flamingo.api.ribbon.JRibbonComponent;
import org.pushingpixels.flamingo.api.ribbon.resize.CoreRibbonResizePolicies;
import org.pushingpixels.flamingo.api.ribbon.resize.RibbonBandResizePolicy;

public class ShowLabelsRibbonBand extends JFlowRibbonBand implements ItemListener {

    private JCheckBox _checkBoxManual = null;
    private JCheckBox _checkBoxTransform = null;
    private JCheckBox _checkBoxAll = null;

    public ShowLabelsRibbonBand() {
        super("Link Labels", null);

        // create the panel with checkbox buttons
        JPanel basePanel = new JPanel();
        basePanel.setLayout(new BoxLayout(basePanel, BoxLayout.Y_AXIS));
        JPanel panelAll = new JPanel();
        panelAll.setBackground(new Color(198, 206, 213));
        panelAll.setOpaque(false);
        panelAll.setLayout(new BoxLayout(panelAll, BoxLayout.Y_AXIS));
        basePanel.add(panelAll);

        // The "all" box is the parent row, and the two type boxes sit in a nested panel beneath
        // it.
        _checkBoxAll = new JCheckBox("Show All Link Labels", ShowLabels.instance().isShowLabelsForAllLinks());
        _checkBoxAll.setOpaque(false);
        _checkBoxAll.addItemListener(this);
        panelAll.add(_checkBoxAll);

        JPanel panelTypes = new JPanel();
        panelTypes.setOpaque(false);
        panelTypes.setLayout(new BoxLayout(panelTypes, BoxLayout.Y_AXIS));
        // A 10-pixel left inset indents the manual and transform boxes under the "all" box.
        panelTypes.setBorder(new EmptyBorder(0, 10, 0, 0));
        panelAll.add(panelTypes);

        _checkBoxManual = new JCheckBox("Manual Labels", ShowLabels.instance().isShowLabelsForManualLinks());
        _checkBoxManual.setToolTipText("Show manual link labels");
        _checkBoxManual.setOpaque(false);
        _checkBoxManual.addItemListener(this);
        _checkBoxTransform = new JCheckBox("Transform Labels", ShowLabels.instance().isShowLabelsForTransformLinks());
        _checkBoxTransform.setToolTipText("Show transform link labels");
        _checkBoxTransform.setOpaque(false);
        _checkBoxTransform.addItemListener(this);

        panelTypes.add(_checkBoxManual);
        panelTypes.add(_checkBoxTransform);

        addFlowComponent(new JRibbonComponent(basePanel));

        List<RibbonBandResizePolicy> resizePolicies = new ArrayList<RibbonBandResizePolicy>();
        // This is the band's only resize policy, so its control panel is laid out as a three-row
        // flow.
        resizePolicies.add(new CoreRibbonResizePolicies.FlowThreeRows(getControlPanel()));

        setResizePolicies(resizePolicies);
    }

    public void itemStateChanged(ItemEvent e) {
        // For a checkbox item event the item is the checkbox itself, so identity comparison picks
        // the branch.
        Object source = e.getItem();
        if (source == _checkBoxManual) {
            ShowLabels.instance().setShowLabelsForManualLinks(_checkBoxManual.isSelected());
            // The "all" box is refreshed from the singleton rather than computed here. setSelected
            // fires another item event only when the selection changes, and that event re-enters
            // this method for the "all" box.
            _checkBoxAll.setSelected(ShowLabels.instance().isShowLabelsForAllLinks());
        } else if (source == _checkBoxTransform) {
            ShowLabels.instance().setShowLabelsForTransformLinks(_checkBoxTransform.isSelected());
            _checkBoxAll.setSelected(ShowLabels.instance().isShowLabelsForAllLinks());
        } else if (source == _checkBoxAll) {
            ShowLabels.instance().setShowLabelsForAllLinks(_checkBoxAll.isSelected());
            // After the "all" flag is written, both type boxes are re-read so they show the values
            // ShowLabels now holds.
            _checkBoxManual.setSelected(ShowLabels.instance().isShowLabelsForManualLinks());
            _checkBoxTransform.setSelected(ShowLabels.instance().isShowLabelsForTransformLinks());
        }
    }
}
