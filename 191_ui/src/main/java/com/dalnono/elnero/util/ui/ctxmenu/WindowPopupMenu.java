/*
 * Undecorated, always-on-top, modeless dialog that acts as a popup menu and closes itself when the
 * user clicks elsewhere or the window is deactivated. Listeners are registered in addNotify and
 * removed in close, which also disposes the window. A toolkit-wide mouse listener reacts to
 * presses outside the window's screen bounds. A MenuSelectionManager listener tracks how deep the
 * ordinary Swing menus are, so a press that has just dismissed such a menu leaves this window
 * open. _otherPopupDepth and _otherPopupClosed carry that state between the two listeners.
 */
package com.dalnono.elnero.util.ui.ctxmenu;

import com.bulenkov.iconloader.util.GraphicsUtil;
import com.dalnono.elnero.util.ui.dialog.FullScreenManager;

import java.awt.AWTEvent;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class WindowPopupMenu extends JDialog {        
    private DeactivateListener _deactivateListener;
    private AWTEventListener _focusListener;
    private OtherPopupsListener _popupsListener;
    
    WindowPopupMenu() {
        // Either drop native decorations or, when GraphicsUtil reports custom look-and-feel
        // decorations, clear the root pane's decoration style; setUndecorated is only allowed
        // before the window is displayable, which holds in the constructor.
        if (!GraphicsUtil.useCustomLafFrameDecorations(false)) {
            this.setUndecorated(true);
        } else {
            this.getRootPane().setWindowDecorationStyle(JRootPane.NONE);
        }
        this.setFocusable(true);
        this.setModalityType(Dialog.ModalityType.MODELESS);
        // In full-screen mode the window is excluded from application-modal blocking, so an open
        // modal dialog does not disable it.
        if(FullScreenManager.getDefault().isFullScreen()) {
            this.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
        }
        this.setAlwaysOnTop(true);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        _deactivateListener = new DeactivateListener();
        addWindowListener(_deactivateListener);
        _focusListener = new FocusLostListener();
        // This mask delivers every mouse event in the application, not only those aimed at this
        // window, so presses in other windows are seen too.
        Toolkit.getDefaultToolkit().addAWTEventListener(_focusListener, AWTEvent.MOUSE_EVENT_MASK);
        _popupsListener = new OtherPopupsListener();
        MenuSelectionManager.defaultManager().addChangeListener(_popupsListener);
        toFront();
    }
    
    /**
     * The guard on _focusListener, which only addNotify sets, makes close a no-op before the
     * window is shown or when it is called a second time.
     */
    void close() {
        if(_focusListener != null) {
            MenuSelectionManager.defaultManager().removeChangeListener(_popupsListener);
            _popupsListener = null;
            Toolkit.getDefaultToolkit().removeAWTEventListener(_focusListener);
            _focusListener = null;
            removeWindowListener(_deactivateListener);
            _deactivateListener = null;
            
            removeAll();
            setVisible(false);
            dispose();
        }
    }
    
    private class FocusLostListener implements AWTEventListener {        
        @Override
        public void eventDispatched(AWTEvent e) {
            if (e instanceof MouseEvent) {
                MouseEvent m = (MouseEvent) e;
                if (m.getID() == MouseEvent.MOUSE_PRESSED) {
                    Point p = WindowPopupManager.adjustMouseEventLocation(m);
                    Rectangle bounds = getBounds();
                    Point location = new Point(0, 0);
                    SwingUtilities.convertPointToScreen(location, WindowPopupMenu.this);
                    bounds.setLocation(location);
                    
                    // Example: window at screen (100,100), 200x150; a press at (350,120) falls
                    // outside. The window closes unless a Swing menu is open or has just closed,
                    // in which case it is raised instead.
                    if (!bounds.contains(p)) {
                        checkIfOtherPopupClosed();
                        if (_otherPopupDepth == 0 && !_otherPopupClosed) {
                            close();
                            // Consuming the press keeps it from reaching the component under the
                            // pointer.
                            m.consume();
                        } else {
                            WindowPopupMenu.this.toFront();
                        }
                    }
                }
            }
        }
    }

    private class DeactivateListener extends WindowAdapter {        
        @Override
        public void windowDeactivated(WindowEvent e) {
            Point location = MouseInfo.getPointerInfo().getLocation();
            Point locationOnScreen = WindowPopupManager.adjustPointLocation(WindowPopupMenu.this.getLocationOnScreen(), WindowPopupMenu.this.getX(), WindowPopupMenu.this.getY());
            Dimension size = WindowPopupMenu.this.getSize();
            Rectangle screenRect = new Rectangle(locationOnScreen, size);
            // Also closes when there is no opposite window, as when activation leaves for another
            // application.
            if (screenRect.contains(location) || e.getOppositeWindow() == null) {
                close();
            }
        }
    }

    private int _otherPopupDepth = 0;
    private boolean _otherPopupClosed = false;
    
    /**
     * Keeps _otherPopupDepth in step with the length of the selected menu path. When that length
     * drops to zero, _otherPopupClosed stays true until the posted reset runs, so a press handled
     * in the same event-queue turn still sees that a menu was just dismissed.
     */
    private void checkIfOtherPopupClosed() {
        MenuElement[] selectedPath = MenuSelectionManager.defaultManager().getSelectedPath();
        if (_otherPopupDepth != selectedPath.length) {
            _otherPopupDepth = selectedPath.length;
            if (_otherPopupDepth == 0) {
                _otherPopupClosed = true;
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        _otherPopupClosed = false;
                    }
                });
            }
        }
    }

    private class OtherPopupsListener implements ChangeListener {        
        @Override
        public void stateChanged(ChangeEvent e) {
            checkIfOtherPopupClosed();
        }
    }
    
}
