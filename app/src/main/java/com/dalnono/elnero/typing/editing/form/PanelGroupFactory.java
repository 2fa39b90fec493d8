/*
 * Makes the transparent containers that hold a group of form fields. An unnamed group gets a plain
 * panel. A named group gets a panel with a titled left-edge matte border, whose width and color
 * come from look-and-feel defaults, plus the description as tooltip and the group name as
 * component name.
 */
package com.dalnono.elnero.typing.editing.form;

import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.components.MatteBorderLeft;

import java.awt.Container;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.UIManager;

class PanelGroupFactory implements GroupFactory {
    public PanelGroupFactory() {
    }

    @Override
    public Container createGroup(String name, String displayName, String description) {
        // A null or empty name gives an untitled panel even when a display name is supplied.
        if(StringUtilities.isNullOrEmpty(name))
            return createPanel();
        else
            return createFrame(name, displayName, description);
    }

    private Container createFrame(String name, String displayName, String description) {
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.
                createTitledBorder(
                        new MatteBorderLeft(
                                UIManager.getLookAndFeelDefaults().getInt("TitledBorder.darculaMod.matteBorderWidth"),
                                UIManager.getLookAndFeelDefaults().getColor("TitledBorder.darculaMod.matteBorderColor")
                        ),
                        displayName
                ));
        panel.setToolTipText(description);
        panel.setName(name);

        // Transparent, so the parent's background shows through the group.
        panel.setOpaque(false);

        return panel;
    }

    private Container createPanel() {
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        
        return panel;
    }
    
}
