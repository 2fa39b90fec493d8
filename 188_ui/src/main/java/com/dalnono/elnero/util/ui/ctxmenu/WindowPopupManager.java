/*
 * Keeps at most one WindowPopupMenu open application-wide through a lazily created singleton. Each
 * show method closes the open menu, builds a new one on the event thread, places it on screen and
 * records it in _openMenu; the menu's removeNotify clears that field again when it is disposed.
 * One show wraps a PagedPopupMenu with context actions at the mouse position, the other shows
 * caller-supplied content below or above an invoker component. The static point helpers turn event
 * coordinates into screen coordinates without int overflow and are also used by WindowPopupMenu.
 */
package com.dalnono.elnero.util.ui.ctxmenu;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.util.ui.WindowUtil;
import com.dalnono.elnero.util.ui.treelist.TreeListItem;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Manager for displaying popups in a window.
 */
public class WindowPopupManager
{
    /**
     * Property fired on the popup content, false to true, right after its menu becomes visible.
     */
    public final static String POPUP_CONTENT_SHOWN = "popupContentShown";
    
    private static WindowPopupManager _instance;
    /**
     * The menu currently shown, or null; written by show and close and cleared by each menu's
     * removeNotify.
     */
    private WindowPopupMenu _openMenu;

    private WindowPopupManager()
    {
    }

    public synchronized static WindowPopupManager getInstance()
    {
        if (_instance == null)
        {
            _instance = new WindowPopupManager();
        }
        return _instance;
    }

    public void show(final Set<EntityID> entities, final TreeListItem rootItem, final MouseEvent e)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                // The nested invokeLater defers building by a second pass through the event queue,
                // so events posted while the first task runs are dispatched before the popup is
                // created.
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            WindowUtil.showWaitCursor();
                            // Closing first keeps a single menu open; the wait cursor is hidden in
                            // finally even if building fails.
                            close();
                            Action[] actions = findActions(entities);
                            JPanel content = new PagedPopupMenu(actions, rootItem);
                            WindowPopupMenu menu = new WindowPopupMenu()
                            {
                                @Override
                                public void removeNotify()
                                {
                                    removeAll();
                                    super.removeNotify();
                                    // Clears the manager's reference when the dialog is disposed,
                                    // whether by close here or by the menu's own listeners.
                                    _openMenu = null;
                                }
                            };
                            menu.add(content);
                            menu.setLocation(adjustMouseEventLocation(e));
                            menu.pack();
                            menu.setVisible(true);
                            _openMenu = menu;
                        }
                        finally
                        {
                            WindowUtil.hideWaitCursor();
                        }
                    }
                });
            }
        });
    }

    /**
     * height is a one-element in/out array: -1 records the content's preferred height on the first
     * show, and any other value forces that height so later shows keep the same size. Example: the
     * first show stores 200; if the content later prefers 260 it is set back to 200.
     */
    public void show(final Component invoker, final JPanel popupContent, final MouseEvent e, final int[] height)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    WindowUtil.showWaitCursor();
                    close();
                    WindowPopupMenu menu = new WindowPopupMenu()
                    {
                        @Override
                        public void removeNotify()
                        {
                            removeAll();
                            super.removeNotify();
                            _openMenu = null;
                        }
                    };
                    menu.add(popupContent);

                    if (invoker.isDisplayable() && invoker.isShowing())
                    {
                        Point p = invoker.getLocationOnScreen();
                        // Default placement is just below the invoker: its screen location plus
                        // its preferred height.
                        p = adjustPointLocation(p, 0, invoker.getPreferredSize().height);

                        Dimension size = popupContent.getPreferredSize();
                        if (height[0] == -1)
                        {
                            height[0] = size.height;
                        }
                        else
                        {
                            size.height = height[0];
                            popupContent.setPreferredSize(size);
                        }

                        GraphicsConfiguration gc = PagedPopupMenu.getGfxConfig(invoker.getLocationOnScreen());
                        Rectangle screenBounds = PagedPopupMenu.getScreenArea(gc);
                        if (size.width + p.x > screenBounds.getMaxX())
                        {
                            p.x = Math.max(screenBounds.x, screenBounds.x + screenBounds.width - size.width);
                        }
                        // A popup that would run past the screen bottom is placed above the
                        // invoker instead, clamped to the screen top. Example: invoker at y 1000
                        // and 24 high, popup 200 high, screen maxY 1040: p.y 1024 plus 200 exceeds
                        // 1040, so p.y becomes 1000 - 200 = 800.
                        if (size.height + p.y > screenBounds.getMaxY())
                        {
                            Point invokerLocation = invoker.getLocationOnScreen();
                            Point newP = adjustPointLocation(invokerLocation, 0, -size.height);
                            p.y = Math.max(screenBounds.y, newP.y);
                        }

                        // When the invoker is not showing, no location is set and the menu opens
                        // at the dialog's default location.
                        menu.setLocation(p);
                    }

                    menu.pack();
                    menu.setVisible(true);
                    _openMenu = menu;
                    // Fired after setVisible so listeners on the content find it already on
                    // screen.
                    popupContent.firePropertyChange(POPUP_CONTENT_SHOWN, false, true);
                }
                finally
                {
                    WindowUtil.hideWaitCursor();
                }
            }
        });
    }

    public void close()
    {
        if (_openMenu != null)
        {
            _openMenu.close();
            _openMenu = null;
        }
    }

    private Action[] findActions(Set<EntityID> entities)
    {
        return ContextMenuActionsProvider.getDefault().getActions();
    }
    
    /**
     * Adds the event's component-relative x and y to the source component's screen location; if
     * the source is not a showing component, the event's own screen location is used.
     */
    public static Point adjustMouseEventLocation(MouseEvent ev)
    {
        Object src = ev.getSource();
        Point p = null;
        if (src != null && src instanceof Component)
        {
            Component c = (Component) src;
            if (c.isDisplayable() && c.isShowing())
            {
                Point locationOnScreen = c.getLocationOnScreen();
                p = adjustPointLocation(locationOnScreen, ev.getX(), ev.getY());
            }
        }
        return p == null ? ev.getLocationOnScreen() : p;
    }
    
    /**
     * The sum is done in long and clamped to the int range, so a large offset saturates instead of
     * wrapping; e.g. x of Integer.MAX_VALUE - 5 plus 10 gives Integer.MAX_VALUE rather than a
     * negative value.
     */
    public static Point adjustPointLocation(Point locationOnScreen, int x, int y)
    {
        long pointX = (long) locationOnScreen.x + x;
        long pointY = (long) locationOnScreen.y + y;
        if (pointX > Integer.MAX_VALUE)
        {
            pointX = Integer.MAX_VALUE;
        }
        if (pointX < Integer.MIN_VALUE)
        {
            pointX = Integer.MIN_VALUE;
        }
        if (pointY > Integer.MAX_VALUE)
        {
            pointY = Integer.MAX_VALUE;
        }
        if (pointY < Integer.MIN_VALUE)
        {
            pointY = Integer.MIN_VALUE;
        }
        return new Point((int) pointX, (int) pointY);
    }
}
