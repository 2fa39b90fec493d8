package com.dalnono.elnero.runviews.list;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.runregistry.item.RunnableItem;
import com.dalnono.elnero.ui.graph.impl.SelectiveGlobalActionContext;
import com.dalnono.elnero.util.ui.ctxmenu.WindowPopupManager;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Icon;

import org.openide.util.ImageUtilities;

/**
 * Runs the item on the selected entities of the top graph, after closing any open popup
 * window.
 */
class ToolbarRunAction extends AbstractAction {
    /**
     * Same position, 300, as ToolbarRunAllAction.
     */
    private static final Integer POSITION = 300;
    private static final String TOOLTIP = "Run";
    private static final Icon ICON = new ToolbarRunIcon();

    private final RunnableItem _item;

    public ToolbarRunAction(RunnableItem item) {
        _item = item;
        putValue("position", POSITION);
        putValue("tooltip", TOOLTIP);
        putValue("icon", ICON);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The popup is closed first, even when nothing ends up running.
        WindowPopupManager.getInstance().close();
        SelectiveGlobalActionContext selection = SelectiveGlobalActionContext.instance();
        GraphID graphID = selection.getTopGraphID();
        if (graphID != null) {
            Set<EntityID> selectedModelEntities = selection.getSelectedModelEntities();
            // Like the context menu Run entry, nothing runs without a top graph and at least one
            // selected entity.
            if (!selectedModelEntities.isEmpty()) {
                _item.run(graphID, selectedModelEntities);
            }
        }
    }

    private static class ToolbarRunIcon extends ToolbarIcon {
        private static final String IMG_PATH = "com/dalnono/elnero/runviews/resources/";
        /**
         * The images load once, when the icon class initialises, and every instance shares them.
         */
        private static final Image IMG = ImageUtilities.loadImage(IMG_PATH + "run.png");
        private static final Image IMG_HOVER = ImageUtilities.loadImage(IMG_PATH + "run_hover.png");
        private static final Image IMG_ARMED = ImageUtilities.loadImage(IMG_PATH + "run_armed.png");

        public ToolbarRunIcon() {
            super(IMG, IMG_HOVER, IMG_ARMED);
        }
    }
}
