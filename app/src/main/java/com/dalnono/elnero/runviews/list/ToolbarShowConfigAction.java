package com.dalnono.elnero.runviews.list;

import com.dalnono.elnero.runregistry.item.RunnableItem;
import com.dalnono.elnero.util.ui.ctxmenu.WindowPopupManager;

import java.awt.Image;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

import org.openide.util.ImageUtilities;

/**
 * Closes any open popup window before showing the item's configuration.
 */
class ToolbarShowConfigAction extends AbstractAction {
    /**
     * Position 360, set against Run at 300 and Settings at 340.
     */
    private static final Integer POSITION = 360;
    private static final String TOOLTIP = "Configure";
    private static final Icon ICON = new ToolbarShowConfigIcon();

    private final RunnableItem _item;

    public ToolbarShowConfigAction(RunnableItem item) {
        _item = item;
        putValue("position", POSITION);
        putValue("tooltip", TOOLTIP);
        putValue("icon", ICON);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        WindowPopupManager.getInstance().close();
        // hasConfig is not checked here, so the item must handle this call even without a config.
        _item.showConfig();
    }

    private static class ToolbarShowConfigIcon extends ToolbarIcon {
        private static final String IMG_PATH = "com/dalnono/elnero/runviews/resources/";
        /**
         * The images load once, when the icon class initialises, and every instance shares them.
         */
        private static final Image IMG = ImageUtilities.loadImage(IMG_PATH + "config.png");
        private static final Image IMG_HOVER = ImageUtilities.loadImage(IMG_PATH + "config_hover.png");
        private static final Image IMG_ARMED = ImageUtilities.loadImage(IMG_PATH + "config_armed.png");

        public ToolbarShowConfigIcon() {
            super(IMG, IMG_HOVER, IMG_ARMED);
        }
    }
}
