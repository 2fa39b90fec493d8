/*
 * Stand-in for com.dalnono.elnero.officelaf.ActionCommandButton of the officelaf module (not served by
 * any registry, not among the parts): a ribbon command button that runs an action.
 */
package com.dalnono.elnero.officelaf;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.Icon;

import org.openide.util.ImageUtilities;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.common.icon.ImageWrapperResizableIcon;
import org.pushingpixels.flamingo.api.common.icon.ResizableIcon;

/**
 * Ribbon command button for an action: it takes the action's name and icon, starts with the
 * action's enabled state and runs the action when clicked.
 */
public class ActionCommandButton extends JCommandButton {

    public ActionCommandButton(final Action action) {
        super((String) action.getValue(Action.NAME), toResizableIcon((Icon) action.getValue(Action.SMALL_ICON)));
        setEnabled(action.isEnabled());
        addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                action.actionPerformed(new ActionEvent(ActionCommandButton.this, ActionEvent.ACTION_PERFORMED, e.getActionCommand()));
            }
        });
    }

    private static ResizableIcon toResizableIcon(Icon icon) {
        if (icon == null) {
            return null;
        }
        return ImageWrapperResizableIcon.getIcon(ImageUtilities.icon2Image(icon), new Dimension(icon.getIconWidth(), icon.getIconHeight()));
    }
}
