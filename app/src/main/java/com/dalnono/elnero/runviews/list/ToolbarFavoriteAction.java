/*
 * Toolbar action that flips a runnable item's favorite flag and carries its position, tooltip and
 * star icon as action values. The icon reads the flag each time it paints, so its colour follows
 * the current state without the action having to update it.
 */
package com.dalnono.elnero.runviews.list;

import com.dalnono.elnero.runregistry.item.RunnableItem;
import com.dalnono.elnero.runviews.favs.FavoritesIcon;
import com.dalnono.elnero.util.ui.GraphicsUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.UIManager;

class ToolbarFavoriteAction extends AbstractAction {
    private static final Integer POSITION = 400;
    private static final String TOOLTIP = "Favorite";
    private final RunnableItem _item;

    public ToolbarFavoriteAction(RunnableItem item) {
        _item = item;
        putValue("position", POSITION);
        putValue("tooltip", TOOLTIP);
        putValue("icon", new ToolbarFavoriteIcon());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        _item.setFavorite(!_item.isFavorite());
    }

    private class ToolbarFavoriteIcon extends FavoritesIcon {
        @Override
        protected void draw(Graphics2D g2D, int h, Component c) {
            // Gives either "run-favorites-is-favorite-color" or
            // "run-favorites-not-favorite-color", read from the look-and-feel defaults.
            String colorProp = String.format("run-favorites-%s-favorite-color", _item.isFavorite() ? "is" : "not");

            Color color = UIManager.getLookAndFeelDefaults().getColor(colorProp);
            GraphicsUtils.drawShadedFatPentagram(g2D, 0, 0, h, h, color, color, color, true, drawOutline(c));
        }

        private boolean drawOutline(Component c) {
            // The component must be a JButton. The outline shows while the button is hovered or
            // armed.
            ButtonModel model = ((JButton) c).getModel();
            return model.isRollover() || model.isArmed();
        }
    }
}
