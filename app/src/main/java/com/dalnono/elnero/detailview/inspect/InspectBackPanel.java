/*
 * A panel holding one "Back To List" button that calls the owning Inspector's back() when pressed.
 * Its visibility is recomputed in updateVisible(), which shows it only while the inspector can go
 * back and is inspecting the part set through setPartID().
 */
package com.dalnono.elnero.detailview.inspect;

import com.dalnono.elnero.core.Guid;
import com.dalnono.elnero.util.ColorUtilities;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import org.openide.util.ImageUtilities;

public class InspectBackPanel extends JPanel {
    private final Inspector _inspector;
    /**
     * The part this panel belongs to, compared with the inspector's current entity in
     * updateVisible(); null until setPartID() is called.
     */
    private Guid _partID;
    
    InspectBackPanel(Inspector inspector) {
        _inspector = inspector;
        
        setLayout(new BorderLayout());
        // Adds a one-pixel empty strip along the top edge only.
        setBorder(new EmptyBorder(1, 0, 0, 0));
        setBackground(UIManager.getLookAndFeelDefaults().getColor("detail-view-empty-bg"));
        
        // The "(right-click)" hint is coloured with the look-and-feel description foreground,
        // encoded by ColorUtilities into the HTML font tag.
        JButton button = new JButton("<html><body>Back To List <font color=\"" + ColorUtilities.encode(UIManager.getLookAndFeelDefaults().getColor("7-description-foreground")) + "\">(right-click)</font></body></html>");
        button.setIcon(ImageUtilities.loadImageIcon("com/dalnono/elnero/detailview/BackToList.png", true));
        button.setToolTipText("Return to the list from which this item was inspected.");
        button.setBorderPainted(false);
        add(button);
        
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                _inspector.back();
            }
        });
    }
    
    public void setPartID(Guid partID){
        _partID = partID;
    }
    
    public void updateVisible(){
        // Both checks must pass: canBack() is tested first, so equals() is not reached when there
        // is no saved multi-entity selection.
        setVisible(_inspector.canBack() && _inspector.getInspectedEntityID().equals(_partID));
    }
}
