/*
 * Shows the current progress view in a strip centered in the panel, and replaces that view
 * whenever setProgressComponent passes in a new one.
 */
package com.dalnono.elnero.util.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

public class ProgressControl extends JPanel implements ProgressComponent
{
    private JPanel _centerPanel = new JPanel(new BorderLayout());

    public ProgressControl()
    {
        initComponents();
        add(_centerPanel);
        _centerPanel.setBackground(Color.red);
    }

    @Override
    public void doLayout()
    {
        int h = 55;
        int spacing = 30;
        // A fixed 55 px strip with 30 px side margins, centered vertically; for example, a 400x300
        // panel gives bounds (30, 123, 340, 55), since 55/2 is 27.
        _centerPanel.setBounds(spacing, getHeight() / 2 - h / 2, getWidth() - spacing * 2, h);
        _centerPanel.validate();
    }

    @Override
    public void setProgressComponent(Component c)
    {
        // Removes any earlier progress view so that only one is shown.
        _centerPanel.removeAll();
        _centerPanel.add(c, BorderLayout.CENTER);
        validate();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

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
