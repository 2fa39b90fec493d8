/*
 * Toolbar action that closes the open popup window and then asks a runnable item to show its help.
 * Its icon swaps among three help images according to the button state.
 */
package com.dalnono.elnero.runviews.list;

import com.dalnono.elnero.runregistry.item.RunnableItem;
import com.dalnono.elnero.util.ui.ctxmenu.WindowPopupManager;

import java.awt.Image;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

import org.openide.util.ImageUtilities;

class ToolbarShowHelpAction extends AbstractAction {
    private static final Integer POSITION = 380;
    private static final String TOOLTIP = "Info on website (external to Elnero)";
    /**
     * Static, so every instance of this action shares one icon object.
     */
    private static final Icon ICON = new ToolbarShowHelpIcon();
    private final RunnableItem _item;

    public ToolbarShowHelpAction(RunnableItem item) {
        _item = item;
        putValue("position", POSITION);
        putValue("tooltip", TOOLTIP);
        putValue("icon", ICON);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The popup is closed before showHelp is called.
        WindowPopupManager.getInstance().close();
        _item.showHelp();
    }

    private static class ToolbarShowHelpIcon extends ToolbarIcon {

        /**
         * A classpath resource folder; the three images load once, when this icon class is
         * initialised.
         */
        private static final String IMG_PATH = "com/dalnono/elnero/runviews/resources/";
        private static final Image IMG = ImageUtilities.loadImage(IMG_PATH + "help.png");
        private static final Image IMG_HOVER = ImageUtilities.loadImage(IMG_PATH + "help_hover.png");
        private static final Image IMG_ARMED = ImageUtilities.loadImage(IMG_PATH + "help_armed.png");

        public ToolbarShowHelpIcon() {
            super(IMG, IMG_HOVER, IMG_ARMED);
        }
    }
}
