/*
 * Shows popup content in an undecorated, always-on-top, modeless dialog so it can extend beyond
 * its owner. While displayable it watches three things: its own deactivation, every mouse press in
 * the application through a global AWT listener, and the depth of the Swing menu selection path. A
 * press outside its bounds closes it unless a Swing menu is open or has just closed, in which case
 * the dialog is raised instead. close detaches all three listeners and disposes the dialog; it
 * does nothing before addNotify has run or after it has already run once.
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

/**
 * Popup menu that uses a Window to display itself so that it
 * can exceed the bounds of its parent.
 */
public class WindowPopupMenu extends JDialog
{
    private DeactivateListener _deactivateListener;
    private AWTEventListener _focusListener;
    private OtherPopupsListener _popupsListener;
    /**
     * Length of the Swing menu selection path last seen; nonzero means another menu is open.
     */
    private int _otherPopupDepth = 0;
    /**
     * True from the moment that path drops to zero until the next event-queue task runs.
     */
    private boolean _otherPopupClosed = false;
    
    WindowPopupMenu()
    {
        // With custom look-and-feel frame decorations the root pane's decoration is switched off;
        // otherwise the native frame is removed with setUndecorated.
        boolean hasCustomDecor = GraphicsUtil.useCustomLafFrameDecorations(false);
        if (!hasCustomDecor)
        {
            setUndecorated(true);
        } else {
            getRootPane().setWindowDecorationStyle(JRootPane.NONE);
        }
        setFocusable(true);
        setModalityType(Dialog.ModalityType.MODELESS);
        
        // In full-screen mode the dialog is excluded from application modality, so an open modal
        // dialog does not block it.
        if(FullScreenManager.getDefault().isFullScreen())
        {
            setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
        }
        setAlwaysOnTop(true);
    }
    
    @Override
    public void addNotify()
    {
        super.addNotify();
        _deactivateListener = new DeactivateListener();
        addWindowListener(_deactivateListener);
        
        _focusListener = new FocusLostListener();
        // Mouse events of the whole application are observed, not only those aimed at this dialog.
        Toolkit.getDefaultToolkit().addAWTEventListener(_focusListener, AWTEvent.MOUSE_EVENT_MASK);

        _popupsListener = new OtherPopupsListener();
        MenuSelectionManager.defaultManager().addChangeListener(_popupsListener);

        // Raised as soon as the peer exists so it appears above its owner.
        toFront();
    }

    void close()
    {
        // _focusListener serves as the marker that listeners are attached, so a second close does
        // nothing.
        if (_focusListener != null)
        {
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

    private void checkIfOtherPopupClosed()
    {
        MenuElement[] selectedPath = MenuSelectionManager.defaultManager().getSelectedPath();
        // Only a change in depth counts; a drop to zero means the other popup has just closed.
        if (_otherPopupDepth != selectedPath.length)
        {
            _otherPopupDepth = selectedPath.length;
            if (_otherPopupDepth == 0)
            {
                _otherPopupClosed = true;
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        //The event to dismiss us might have been posted before the other popup was closed, so make
                        //sure that we don't dismiss on the next task
                        _otherPopupClosed = false;
                    }
                });
            }
        }
    }
    
    private class FocusLostListener implements AWTEventListener
    {
        @Override
        public void eventDispatched(AWTEvent event)
        {
            if (event instanceof MouseEvent)
            {
                MouseEvent me = (MouseEvent) event;
                int id = me.getID();
                if (id == MouseEvent.MOUSE_PRESSED)
                {
                    Point p = WindowPopupManager.adjustMouseEventLocation(me);
                    Rectangle bounds = getBounds();
                    Point location = new Point(0, 0);
                    // getBounds supplies the size, and its location is replaced by this dialog's
                    // screen origin so the comparison with the pressed point is in screen
                    // coordinates.
                    SwingUtilities.convertPointToScreen(location, WindowPopupMenu.this);
                    bounds.setLocation(location);
                    if (!bounds.contains(p))
                    {
                        checkIfOtherPopupClosed();
                        // A press while another Swing menu is open, or one handled right after it
                        // closed, belongs to that menu, so this dialog is only brought to front;
                        // otherwise the press closes it and is consumed.
                        if(_otherPopupDepth != 0 || _otherPopupClosed)
                        {
                            toFront();
                        }
                        else
                        {
                            close();
                            me.consume();
                        }
                    }
                }
            }
        }
    }

    private class DeactivateListener extends WindowAdapter
    {
        @Override
        public void windowDeactivated(WindowEvent e)
        {
            Point mousePoint = MouseInfo.getPointerInfo().getLocation();
            Point locationOnScreen = getLocationOnScreen();
            Point location = WindowPopupManager.adjustPointLocation(locationOnScreen, getX(), getY());
            Dimension size = getSize();

            Rectangle bounds = new Rectangle(location, size);
            // Closes when the pointer lies in the rectangle built above, or when activation did
            // not pass to another window of this application, which gives a null opposite window.
            if (bounds.contains(mousePoint) || e.getOppositeWindow() == null)
            {
                close();
            }
        }
    }
    
    private class OtherPopupsListener implements ChangeListener
    {
        @Override
        public void stateChanged(ChangeEvent ce)
        {
            // Each change of menu selection updates the tracked depth, so FocusLostListener works
            // from the current state.
            checkIfOtherPopupClosed();
        }
    }
}
