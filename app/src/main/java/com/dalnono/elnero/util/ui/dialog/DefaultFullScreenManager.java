/*
 * Shows a component full screen by moving it out of its parent into a modal, undecorated dialog
 * that covers the main window's screen. Escape or exitFullScreen closes the dialog, runs the exit
 * callback and puts the component back into its old parent. Both transitions fire
 * "fullScreenModeChanged". The fields hold the state of one full-screen session at a time, and
 * they are cleared on exit.
 */
package com.dalnono.elnero.util.ui.dialog;

import com.bulenkov.iconloader.util.GraphicsUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

import org.openide.windows.WindowManager;

/**
 * Simple fullscreen manager.
 *
 */
public class DefaultFullScreenManager extends FullScreenManager
{
    private JDialog _dialog;
    private Runnable _exitCallback;
    private boolean _isFullScreen;
    private JComponent _component;
    private Container _parent;

    /**
     * _dialog is cleared even when it was already null, so the next setFullScreen always builds a
     * fresh dialog.
     */
    private void closeDialog()
    {
        if (_dialog != null)
        {
            _dialog.setVisible(false);
            _dialog.dispose();
        }        
        _dialog = null;
    }

    private void createDialog()
    {
        final Frame mainWindow = WindowManager.getDefault().getMainWindow();
        // The dialog is modal, so showDialog blocks until the dialog is hidden by exitFullScreen.
        _dialog = new JDialog(mainWindow, true);
        _dialog.setResizable(false);
        // Swing permits setUndecorated only before a window becomes displayable.
        if(!_dialog.isDisplayable()) {
            if(!GraphicsUtil.useCustomLafFrameDecorations(false)) {
                _dialog.setUndecorated(true);
            } else {
                _dialog.getRootPane().setWindowDecorationStyle(JRootPane.NONE);
            }
        }
        _dialog.getContentPane().setLayout(new BorderLayout());
        GraphicsConfiguration gfxConfig = mainWindow.getGraphicsConfiguration();
        Rectangle bounds = getUsableBounds(gfxConfig);
        _dialog.setBounds(bounds);
        _dialog.getRootPane().putClientProperty("SeparateWindow", "true");
    }

    private Rectangle getUsableBounds(GraphicsConfiguration gfxConfig) {
        Rectangle bounds = gfxConfig.getBounds();
        // On Windows the full screen bounds are used; elsewhere the bounds are shrunk by the
        // screen insets.
        if (!System.getProperty("os.name").toLowerCase().contains("windows")) {
            // Outside Windows, leave out the screen insets (taskbars, docks)
            Insets screenInsets = Toolkit.getDefaultToolkit().getScreenInsets(gfxConfig);
            bounds = new Rectangle(bounds.x + screenInsets.left, 
                bounds.y + screenInsets.top, 
                bounds.width - (screenInsets.left + screenInsets.right),
                bounds.height - (screenInsets.top + screenInsets.bottom));
       }
        return bounds;
    }

    private void showDialog()
    {
        _dialog.setVisible(true);
    }

    private void addEscapeListener(JComponent component)
    {
        KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        ActionListener lst = new ActionListener()
        {            
            @Override
            public void actionPerformed(ActionEvent e)
            {
                DefaultFullScreenManager.this.exitFullScreen();
            }
        };
        // WHEN_IN_FOCUSED_WINDOW makes Escape work wherever focus is inside the dialog.
        component.registerKeyboardAction(lst, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    @Override
    public void setFullScreen(final JComponent component, final Runnable exitCallback)
    {
        // A second call first ends the current session, restoring the earlier component and
        // running its callback.
        if(_isFullScreen)
        {
            exitFullScreen();
        }
        
        createDialog();
        _isFullScreen = true;
        
        firePropertyChanged("fullScreenModeChanged", Boolean.FALSE, Boolean.TRUE);
        _exitCallback = exitCallback;
        _component = component;
        // The old parent is remembered so exitFullScreen can put the component back.
        _parent = component.getParent();
        if(_parent != null)
        {
            _parent.remove(component);
        }
        
        _dialog.getRootPane().setContentPane(component);
        addEscapeListener(component);
        showDialog();
    }    

    @Override
    public boolean isFullScreen()
    {
        return _isFullScreen;
    }
    
    @Override
    public void exitFullScreen()
    {
        if(!isFullScreen())
        {
            return;
        }
        
        // Steps run in this order: the dialog closes, the callback runs, then the component
        // returns to its parent. It is added back with no index or constraints.
        closeDialog();
        
        if (_exitCallback != null)
        {
            _exitCallback.run();
            _exitCallback = null;
        }
        
        if (_parent != null)
        {
            _parent.add(_component);
            _parent.validate();
            _parent.repaint();
            _parent = null;
        }
        
        _component = null;
        _isFullScreen = false;
        firePropertyChanged("fullScreenModeChanged", Boolean.TRUE, Boolean.FALSE);
    }
    
    @Override
    Window getFullScreenWindow() {
        return _dialog;
    }
}
