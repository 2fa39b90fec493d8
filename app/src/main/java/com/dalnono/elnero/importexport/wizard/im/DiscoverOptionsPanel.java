/*
 * Shows a single yes/no choice for running discovery once an import finishes, with a wrapped
 * explanatory note below it; ImportDiscoverController seeds and reads the checkbox through the two
 * package-level accessors.
 */
package com.dalnono.elnero.importexport.wizard.im;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class DiscoverOptionsPanel extends JPanel {
    private final JCheckBox _discoverCheckbox;
    
    public DiscoverOptionsPanel() {
        setLayout(new BorderLayout());
        
        _discoverCheckbox = new JCheckBox("Do discovery after import");
        add(_discoverCheckbox, BorderLayout.NORTH);
        
        String msg = "Please note that it is usually a very good idea to do discovery after importing an " +
                     "older configuration since transforms and machines might have changed substantially " +
                     "between versions. If discovery is not performed it is possible that certain " +
                     "transforms or machines might not work.";
        // The note is non-editable and non-opaque so it blends with the panel background; word
        // wrapping with 20 columns and 5 rows sets its preferred size.
        JTextArea description = new JTextArea();
        description.setEditable(false);
        description.setColumns(20);
        description.setLineWrap(true);
        description.setRows(5);
        description.setText(msg);
        description.setWrapStyleWord(true);
        description.setOpaque(false);
        add(description, BorderLayout.CENTER);
    }
    
    /**
     * Called by the wizard page before display to set the initial tick state.
     */
    void setDiscover(boolean discover){
        _discoverCheckbox.setSelected(discover);
    }
    
    boolean getDiscover(){
        return _discoverCheckbox.isSelected();
    }
}
