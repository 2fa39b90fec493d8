/*
 * Stand-in for com.velnoren.modules.flamingo.ActionAdapters of the NetBeans ribbon integration
 * module (not served by any registry): a command popup menu button that runs an action.
 */
package com.velnoren.modules.flamingo;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import org.pushingpixels.flamingo.api.common.JCommandButton.CommandButtonKind;
import org.pushingpixels.flamingo.api.common.JCommandMenuButton;
import org.pushingpixels.flamingo.api.common.icon.ResizableIcon;

public class ActionAdapters {

    public static class MenuButton extends JCommandMenuButton {
        /** Starts with the action's enabled state and runs the action when clicked. */
        public MenuButton(ResizableIcon icon, String text, final Action action, CommandButtonKind kind) {
            super(text, icon);
            setCommandButtonKind(kind);
            setEnabled(action.isEnabled());
            addActionListener(e -> action.actionPerformed(new ActionEvent(MenuButton.this, ActionEvent.ACTION_PERFORMED, e.getActionCommand())));
        }
    }
}
