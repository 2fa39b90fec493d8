/*
 * Panel with a fixed title label whose background, text color and font come from the look-and-feel
 * defaults under the ctx-menu-title keys. Both constructors run the same setup, and one of them
 * also takes a layout manager.
 */
package com.dalnono.elnero.util.ui.ctxmenu;

import java.awt.LayoutManager;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class TitlePane extends JPanel {
        
    private final JLabel _title = new JLabel("Run Transforms");
    
    public TitlePane(LayoutManager layout) {
        super(layout);        
        initComponents();
    }
    
    public TitlePane() {
        initComponents();
    }
    
    private void initComponents() {

        setBorder(new EmptyBorder(0, 0, 0, 0));
        
        UIDefaults laf = UIManager.getLookAndFeelDefaults();
        setBackground(laf.getColor("ctx-menu-title-bg"));
        _title.setForeground(laf.getColor("ctx-menu-title-fg"));
        _title.setFont(laf.getFont("ctx-menu-title-font"));
        add(_title);
    }
}
