/*
 * Shows a single action as a small icon button sized for a tiny icon, and runs the action or opens
 * its submenu when clicked. The tooltip and icon come from the action: from SystemAction's name
 * and its "iconBase" value, or from Action.NAME. A greyscale copy of the icon is built lazily for
 * the disabled state. If the action presents a JMenu as its popup, the button becomes a popup
 * button: it draws a small triangle, and on each click it moves the menu's items into a new
 * JPopupMenu. Closing that popup closes the WindowPopupManager window unless the popup was
 * cancelled.
 */
package com.dalnono.elnero.util.ui.ctxmenu;

import com.dalnono.elnero.util.FileUtilities;
import com.dalnono.elnero.util.IconSize;
import com.dalnono.elnero.util.ImageUtils;
import com.dalnono.elnero.util.ui.button.ButtonPainter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.openide.util.ImageUtilities;
import org.openide.util.actions.Presenter;
import org.openide.util.actions.SystemAction;

final class ContextActionButton extends JButton {
    private static final int ICON_SIZE = IconSize.TINY.getSize();
    private static final int MARGIN = 2;
    /**
     * The icon gets 2 px on each side horizontally, plus a further 2 px of height at both top and
     * bottom; for a 16 px icon that gives a 20 x 22 button.
     */
    public static final int BUTTON_WIDTH = ICON_SIZE + 2 * 2;
    public static final int BUTTON_HEIGHT = ICON_SIZE + 1 * 2 + 2 * 2;
    private ImageIcon _icon;
    private ImageIcon _disabledIcon;
    private final boolean _isPopup;
    private JMenu _menu;
    private final Action _action;

    public ContextActionButton(Action action) {
        _action = action;
        setText("");
        Dimension dim = new Dimension(BUTTON_WIDTH, BUTTON_HEIGHT);
        setMinimumSize(dim);
        setMaximumSize(dim);
        setPreferredSize(dim);
        setOpaque(false);
        // The overridden getName strips mnemonic ampersands, so the tooltip shows the action name
        // as plain text.
        setToolTipText(getName());
        setRolloverEnabled(true);
        setFocusPainted(false);
        setBorderPainted(false);

        // _isPopup is decided once at construction; later resets of _menu in onClicked do not
        // change it.
        _menu = getMenu();
        _isPopup = _menu != null;

        addMouseListener(new PopupMouseListener());
    }

    @Override
    public String getName() {
        // Other actions supply their name through Action.NAME; mnemonic ampersands are
        // stripped so the tooltip shows plain text.
        if (_action instanceof SystemAction) {
            return ((SystemAction) _action).getName().replace("&", "");
        }
        Object name = _action != null ? _action.getValue(Action.NAME) : null;
        return name instanceof String ? ((String) name).replace("&", "") : "";
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g.create();

        int x = 0;
        int y = 0;

        int width = getWidth();
        int height = getHeight();
        // Plain buttons clip their background 3 px short of the bottom, while popup buttons keep
        // the full height, where the indicator triangle is drawn.
        if (!_isPopup) {
            height -= 3;
        }

        g2d.setClip(0, 0, width, height);

        boolean isPressed = getModel().isPressed();
        boolean isSelected = getModel().isSelected();
        boolean isRollover = getModel().isRollover();
        // The enabled state is read from the action rather than from the button model, so the look
        // follows the action's current enablement.
        boolean isEnabled = _action.isEnabled();
        boolean isFlat = true;

        // Because isFlat is true, an enabled button in its idle state paints no background, and a
        // disabled one never paints a background.
        if (isEnabled) {
            if (isPressed) {
                ButtonPainter.paintBigPressedBackground(g2d, x, y, width, height);
            } else if (isSelected) {
                ButtonPainter.paintBigSelectedBackground(g2d, x, y, width, height, false);
            } else if (isRollover) {
                ButtonPainter.paintBigRolloverBackground(g2d, x, y, width, height, false, isEnabled);
            } else if (!isFlat) {
                ButtonPainter.paintNormalBackground(g2d, x, y, width, height);
            }
        }

        // The clip is reset to the full size so the icon and the indicator are not cut by the
        // shortened background clip.
        g2d.setClip(0, 0, getWidth(), getHeight());

        Icon icon = getIcon(isEnabled);
        if (icon != null) {
            icon.paintIcon(this, g2d, MARGIN, MARGIN - 1);
        }

        if (_isPopup) {
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setColor(UIManager.getLookAndFeelDefaults().getColor("ctx-menu-actions-popup-indicator-color"));
            // The triangle is 6 px wide and 4 px tall and points down, centred at the bottom edge
            // of the button.
            int xCenter = BUTTON_WIDTH / 2;
            int[] xPoints = {xCenter - 3, xCenter + 3, xCenter};
            int[] yPoints = {BUTTON_HEIGHT - 4, BUTTON_HEIGHT - 4, BUTTON_HEIGHT};
            g2d.fillPolygon(xPoints, yPoints, xPoints.length);
        }

        g2d.dispose();
    }

    @Override
    public Icon getIcon() {
        // This returns null when no action is held, and otherwise the normal or greyscale icon for
        // the action's current enablement.
        return _action != null ? getIcon(_action.isEnabled()) : null;
    }

    public ImageIcon getIcon(boolean enabled) {
        return enabled ? getIconNormal() : getIconDisabled();
    }

    public ImageIcon getIconDisabled() {
        // The grey copy is built once and cached; when there is no normal icon it stays null, and
        // the conversion is attempted again on the next call.
        if (_disabledIcon == null) {
            ImageIcon icon = getIconNormal();
            if (icon != null) {
                ColorConvertOp op = new ColorConvertOp(ColorSpace.getInstance(ColorSpace.CS_GRAY), null);
                BufferedImage srcImg = ImageUtils.createBufferedImage(icon.getImage());
                BufferedImage dstImg = op.createCompatibleDestImage(srcImg, null);
                op.filter(srcImg, dstImg);
                _disabledIcon = new ImageIcon(dstImg);
            }
        }
        return _disabledIcon;
    }

    public ImageIcon getIconNormal() {
        if (_icon == null) {
            _icon = getImageIcon();
        }
        return _icon;
    }

    /**
     * Only a SystemAction whose "iconBase" value is a String yields an icon; every other action
     * gives null, and the button then paints no icon.
     */
    private ImageIcon getImageIcon() {
        ImageIcon imgIcon = null;
        if (_action instanceof SystemAction) {
            SystemAction sysAction = (SystemAction) _action;
            Object obj = sysAction.getValue("iconBase");
            if (obj instanceof String) {
                String iconPath = (String) obj;
                // With ICON_SIZE taken from IconSize.TINY, this condition is false, so the base
                // path is loaded as it is.
                if (ICON_SIZE != IconSize.TINY.getSize()) {
                    iconPath = FileUtilities.insertBeforeSuffix(iconPath, Integer.toString(ICON_SIZE));
                }
                imgIcon = ImageUtilities.loadImageIcon(iconPath, true);
            }
        }
        return imgIcon;
    }

    private JMenu getMenu() {
        // The popup presenter is asked for only while _menu is null; a non-JMenu presenter leaves
        // it null, so the button is not treated as a popup.
        if (_menu == null && _action instanceof Presenter.Popup) {
            Presenter.Popup popupAction = (Presenter.Popup) _action;
            JMenuItem menuItem = popupAction.getPopupPresenter();
            if (menuItem instanceof JMenu) {
                _menu = (JMenu) menuItem;
            }
        }
        return _menu;
    }

    private void log(String str) {
        if (this.getName().contains("Change")) {
            System.out.println(str);
        }
    }

    private void onClicked(MouseEvent e) {
        if (_isPopup) {
            // The items are read before _menu is cleared, and adding them to the new popup takes
            // them out of the old menu, so the next click has to build a fresh menu.
            Component[] components = getMenu().getMenuComponents();
            if (components.length > 0) {
                _menu = null;
                JPopupMenu popup = new JPopupMenu();
                for (Component component : components) {
                    popup.add(component);
                }
                popup.show(this, e.getX(), e.getY());
                // The listener is added after show, so it sees only the hide and cancel events of
                // this one popup.
                popup.addPopupMenuListener(new PopupCloseListener());
            }
        } else {
            // The popup window is closed before the action runs, and a disabled action does
            // nothing at all.
            if (_action.isEnabled()) {
                WindowPopupManager.getInstance().close();
                _action.actionPerformed(null);
            }
        }
    }

    /**
     * A cancel, reported before the menu hides, sets the flag, so hiding then leaves the
     * surrounding popup window open; otherwise the window closes together with the menu.
     */
    private class PopupCloseListener implements PopupMenuListener {
        private boolean _cancelled = false;

        @Override
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        }

        @Override
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            // After acting, the listener removes itself from the popup that fired the event, so
            // each popup is handled only once.
            if (!_cancelled) {
                WindowPopupManager.getInstance().close();
            }
            ((JPopupMenu) e.getSource()).removePopupMenuListener(this);
        }

        @Override
        public void popupMenuCanceled(PopupMenuEvent e) {
            _cancelled = true;
        }
    }

    private class PopupMouseListener extends MouseAdapter {
        @Override
        public void mousePressed(MouseEvent e) {
        }

        @Override
        public void mouseReleased(MouseEvent e) {
        }

        /**
         * Clicks, not presses, trigger the action; the empty press and release handlers add
         * nothing beyond what MouseAdapter already does.
         */
        @Override
        public void mouseClicked(MouseEvent e) {
            ContextActionButton.this.onClicked(e);
        }
    }
}
