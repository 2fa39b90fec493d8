/*
 * Panel that holds one progress component in a strip of fixed height, centred vertically, with a
 * background colour taken from the look and feel. The GroupLayout only supplies a preferred size
 * of 391 by 302, because doLayout is overridden to place the strip directly.
 */
package com.dalnono.elnero.util.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class ProgressControl extends JPanel implements ProgressComponent
{
    private JPanel _centerPanel;
    
    public ProgressControl()
    {
        _centerPanel = new JPanel(new BorderLayout());
        
        initComponents();
        add(_centerPanel);
        _centerPanel.setBackground(UIManager.getLookAndFeelDefaults().getColor("7-red"));
    }
    
    @Override
    public void doLayout()
    {
        int panelHeight = 70;
        int margin = 30;
        
        // Example: in a 400 by 300 panel, the strip is at x 30 and y 300/2 − 70/2 = 115, with
        // width 340 and height 70.
        _centerPanel.setBounds(margin, this.getHeight()/2 - panelHeight/2, this.getWidth() - margin*2, panelHeight);
        _centerPanel.validate();
    }

    @Override
    public void setProgressComponent(Component component)
    {
        // Only one progress component is held at a time, so any earlier one is removed first.
        _centerPanel.removeAll();
        _centerPanel.add(component, BorderLayout.CENTER);
        validate();
    }

    private void initComponents()
    {
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 391, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 302, Short.MAX_VALUE)
        );
    }
}
