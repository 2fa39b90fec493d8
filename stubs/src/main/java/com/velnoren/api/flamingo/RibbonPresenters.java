/*
 * Stand-in for com.velnoren.api.flamingo.RibbonPresenters of the NetBeans ribbon integration module (not
 * served by any registry): ribbon buttons for actions.
 */
package com.velnoren.api.flamingo;

import com.dalnono.elnero.officelaf.ActionCommandButton;
import javax.swing.Action;
import org.pushingpixels.flamingo.api.common.AbstractCommandButton;
import org.pushingpixels.flamingo.api.common.icon.ResizableIcon;

/**
 * Builds ribbon presenters for actions.
 */
public final class RibbonPresenters {

    private RibbonPresenters() {
    }

    /**
     * A command button with the given text and icon that runs the action when clicked and
     * follows the action's enabled state.
     */
    public static AbstractCommandButton createCommandButton(Action action, String text, ResizableIcon icon) {
        final AbstractCommandButton button = new ActionCommandButton(action);
        button.setText(text);
        button.setIcon(icon);
        action.addPropertyChangeListener(evt -> {
            if ("enabled".equals(evt.getPropertyName())) {
                button.setEnabled(Boolean.TRUE.equals(evt.getNewValue()));
            }
        });
        return button;
    }
}
