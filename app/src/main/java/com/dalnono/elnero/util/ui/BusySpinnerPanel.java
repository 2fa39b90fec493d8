/*
 * Shows an animated busy spinner centered in an inner panel whose background comes from the
 * look-and-feel key "home-main-bg". The constructor argument sets the square size in pixels, and
 * the default is 50.
 */
package com.dalnono.elnero.util.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.jdesktop.swingx.JXBusyLabel;
import org.jdesktop.swingx.icon.EmptyIcon;
import org.jdesktop.swingx.painter.BusyPainter;

public class BusySpinnerPanel extends JPanel {
    
    private final JPanel panel;
    
    public BusySpinnerPanel() {
        this(50);
    }

    public BusySpinnerPanel(int size) {
        setLayout(new BorderLayout());
        
        panel = new JPanel(new BorderLayout());
        panel.setBackground(UIManager.getLookAndFeelDefaults().getColor("home-main-bg"));

        // The point shape is defined at a 100-pixel reference and scaled by size/100. With size 50
        // the factor is 0.5, giving a 25 by 10 rounded rectangle at (5,5) with arcs of 10.
        float factor = ((float)size)/100f;
        JXBusyLabel busyLabel1 = new JXBusyLabel(new Dimension(size, size));
        BusyPainter p = new BusyPainter(size);
        p.setTrailLength(5);
        p.setPoints(10);
        p.setPointShape(new RoundRectangle2D.Float(10f*factor, 10f*factor, 50f*factor, 20f*factor, 20f*factor, 20f*factor));
        p.setFrame(1);

        busyLabel1.setPreferredSize(new Dimension(size, size));
        busyLabel1.setIcon(new EmptyIcon(size, size));
        busyLabel1.setBusyPainter(p);
        busyLabel1.setBusy(true);

        busyLabel1.setHorizontalAlignment(SwingConstants.CENTER);


        panel.add(busyLabel1, BorderLayout.CENTER);
        panel.setAlignmentY(0.5f);
        add(panel, BorderLayout.CENTER);
    }
    
    @Override
    public void setBackground(Color bg){
        // The superclass constructor can call setBackground during look-and-feel setup, before
        // panel is assigned, so a null check is needed. Only the inner panel is recolored.
        if(panel != null)
            panel.setBackground(bg);
    }       
}
