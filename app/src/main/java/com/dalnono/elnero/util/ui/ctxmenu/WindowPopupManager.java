/*
 * Singleton that opens and tracks one WindowPopupMenu at a time, and maps mouse and component
 * coordinates to screen points with clamped arithmetic. Each show variant runs on the event
 * dispatch thread under a wait cursor and closes the current menu first. It then builds a new
 * window and records it in _openMenu; the window's removeNotify override clears that field when
 * the window is disposed. The second show variant places its content under the invoker inside the
 * global inputs view, and otherwise shows it in a modal dialog.
 */
package com.dalnono.elnero.util.ui.ctxmenu;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.util.ui.WindowUtil;
import com.dalnono.elnero.util.ui.outline.TextQuickFilter;
import com.dalnono.elnero.util.ui.treelist.TreeListItem;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;

public class WindowPopupManager {
    public static final String POPUP_CONTENT_SHOWN = "popupContentShown";
    private static WindowPopupManager _instance;
    /**
     * The popup window currently shown, or null; cleared both by close and by each window's
     * removeNotify.
     */
    private WindowPopupMenu _openMenu;
    
    private WindowPopupManager() {
        
    }
    
    /**
     * Created lazily; synchronized so that concurrent first calls share one instance.
     */
    public synchronized static WindowPopupManager getInstance() {
        if(_instance == null) {
            _instance = new WindowPopupManager();
        }
        
        return _instance;
    }
    
    public void show(final Set<EntityID> entities, final TreeListItem rootItem, final TextQuickFilter filter, final MouseEvent e) {
        // The work is posted twice, so it runs one event-queue turn later than a single
        // invokeLater would, behind any events queued in between.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            WindowUtil.showWaitCursor();
                            // Closing first disposes the previous window, whose removeNotify nulls
                            // _openMenu before the new window is stored.
                            close();
                            Action[] actions = findActions(entities);
                            PagedPopupMenu popup = new PagedPopupMenu(actions, rootItem, filter);
                            WindowPopupMenu window = new WindowPopupMenu() {
                                @Override
                                public void removeNotify() {
                                    removeAll();
                                    super.removeNotify();
                                    _openMenu = null;
                                }
                            };
                            window.add(popup);
                            Point adjustedLocation = adjustMouseEventLocation(e);
                            // The window's top-left corner goes at the event's screen point, and
                            // pack then sizes it to the popup's preferred size.
                            window.setLocation(adjustedLocation);
                            window.pack();
                            window.setVisible(true);
                            _openMenu = window;
                        } finally {
                            WindowUtil.hideWaitCursor();
                        }
                    }
                });
            }
        });
    }
    
    /**
     * popupContentHeight is a one-element array owned by the caller and starting at -1. After the
     * first display it holds the measured height, which later displays reuse as the content's
     * preferred height.
     */
    public void show(final Component invoker, final JPanel popupContent, final MouseEvent e, final int[] popupContentHeight) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    WindowUtil.showWaitCursor();
                    close();
                    if (isGlobalInputsContent(invoker)) {
                        WindowPopupMenu window = new WindowPopupMenu() {
                            @Override
                            public void removeNotify() {
                                removeAll();
                                super.removeNotify();
                                _openMenu = null;
                            }
                        };
                        window.add(popupContent);
                        if (invoker.isDisplayable() && invoker.isShowing()) {
                            Point invokerOrigin = invoker.getLocationOnScreen();
                            // The default position is directly under the invoker, at its left
                            // edge, using its preferred height rather than its current height.
                            Point p = adjustPointLocation(invokerOrigin, 0, invoker.getPreferredSize().height);
                            Dimension contentSize = popupContent.getPreferredSize();
                            // remember the height of the first showing and reuse it afterwards
                            if (popupContentHeight[0] == -1) {
                                popupContentHeight[0] = contentSize.height;
                            } else {
                                contentSize.height = popupContentHeight[0];
                                popupContent.setPreferredSize(contentSize);
                            }
                            GraphicsConfiguration gfxConfig = PagedPopupMenu.getGfxConfig(invoker.getLocationOnScreen());
                            Rectangle screenRect = PagedPopupMenu.getScreenArea(gfxConfig);
                            // keep the popup on screen
                            if (contentSize.width + p.x > screenRect.getMaxX()) {
                                // Example: screen area x 0, width 1920, content width 300, p.x
                                // 1800. Since 2100 exceeds 1920, p.x becomes max(0, 1620) = 1620,
                                // aligning the popup with the right screen edge.
                                p.x = Math.max(screenRect.x, screenRect.x + screenRect.width - contentSize.width);
                            }
                            if (contentSize.height + p.y > screenRect.getMaxY()) {
                                // If the popup is too tall to fit below, it flips to end at the
                                // invoker's top edge, but it is never placed above the top of the
                                // screen area.
                                p.y = Math.max(screenRect.y, adjustPointLocation(invokerOrigin, 0, -contentSize.height).y);
                            }
                            window.setLocation(p);
                        }
                        // When the invoker is not showing, no location is set and the window keeps
                        // its default position.
                        window.pack();
                        window.setVisible(true);
                        _openMenu = window;
                        popupContent.firePropertyChange(POPUP_CONTENT_SHOWN, false, true);
                    } else {
                        // outside the global inputs view the content is shown in a modal dialog
                        JButton closeButton = new JButton("Close");
                        DialogDescriptor dd = new DialogDescriptor(popupContent, "Date Range", true,
                                new JButton[]{closeButton}, closeButton, 0, HelpCtx.DEFAULT_HELP, null);
                        // Fired before notify, because for a modal descriptor notify returns only
                        // after the dialog is closed.
                        popupContent.firePropertyChange(POPUP_CONTENT_SHOWN, false, true);
                        DialogDisplayer.getDefault().notify(dd);
                    }
                } finally {
                    WindowUtil.hideWaitCursor();
                }
            }
        });
    }
    
    /**
     * Checks the ancestors of c, not c itself, and returns true when any ancestor's class name
     * contains the global inputs top component name. The walk stops at the first parent that is
     * null or not a JComponent.
     */
    private static boolean isGlobalInputsContent(Component c) {
        boolean found = false;
        Container parent = c.getParent();
        if (parent != null && parent instanceof JComponent) {
            if (parent.getClass().getName().contains("com.dalnono.elnero.tx.inputs.global.ui.view.GlobalInputsTopComponent")) {
                found = true;
            } else {
                found = isGlobalInputsContent(parent);
            }
        }
        return found;
    }
    
    public void close() {
        if(_openMenu != null) {
            // The window's own close removes its listeners and disposes it.
            _openMenu.close();
            _openMenu = null;
        }
    }
    
    /**
     * True only while a tracked window exists and is on screen.
     */
    public boolean isOpen() {
        return _openMenu != null && _openMenu.isShowing();
    }
    
    private Action[] findActions(Set<EntityID> entities) {
        return ContextMenuActionsProvider.getDefault().getActions();
    }
    
    /**
     * Converts the event's component-relative point to screen coordinates by adding the source's
     * on-screen origin with clamping. When the source is not a showing component, the event's own
     * screen location is used.
     */
    public static Point adjustMouseEventLocation(MouseEvent m) {
        Object source = m.getSource();
        Point p = null;
        if (source != null && source instanceof Component) {
            Component invoker = (Component) source;
            if (invoker.isDisplayable() && invoker.isShowing()) {
                Point invokerOrigin = invoker.getLocationOnScreen();
                p = adjustPointLocation(invokerOrigin, m.getX(), m.getY());
            }
        }

        p = (p == null) ? m.getLocationOnScreen() : p;
        return p;
    }

    /**
     * Adds in long arithmetic and clamps each axis to the int range; for example, p.x =
     * Integer.MAX_VALUE - 5 plus 10 yields Integer.MAX_VALUE instead of wrapping to a negative
     * value.
     */
    public static Point adjustPointLocation(Point p, int x, int y) {
        long lx = (long) p.x + x;
        long ly = (long) p.y + y;

        if (lx > Integer.MAX_VALUE) {
            lx = Integer.MAX_VALUE;
        }
        if (lx < Integer.MIN_VALUE) {
            lx = Integer.MIN_VALUE;
        }
        if (ly > Integer.MAX_VALUE) {
            ly = Integer.MAX_VALUE;
        }
        if (ly < Integer.MIN_VALUE) {
            ly = Integer.MIN_VALUE;
        }

        return new Point((int) lx, (int) ly);
    }
}
