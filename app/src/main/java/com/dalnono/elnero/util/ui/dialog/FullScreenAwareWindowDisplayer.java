/*
 * Creates floating windows that follow full-screen mode. Each window is built by the default
 * displayer: while full-screen mode is on, its parent is the full-screen window, and otherwise it
 * is the caller's window. The handle listens to the FullScreenManager. On every property change
 * that arrives while the handle is visible, it builds a replacement window under the parent that
 * is now correct, carries over the location and size, hides the old window and shows the new one.
 * The listener is a weak wrapper, so the handle can be garbage collected while the manager still
 * holds the registration.
 */
package com.dalnono.elnero.util.ui.dialog;

import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.openide.util.WeakListeners;

public class FullScreenAwareWindowDisplayer extends FloatingWindowDisplayer
{
    @Override
    public WindowHandle create(Window parent, FloatingWindowDescriptor descriptor)
    {
        return new FullScreenAwareWindowHandle(parent, descriptor);
    }

    /**
     * The parent is chosen when this is called, so a window rebuilt after a mode change lands
     * under the owner that is correct at that moment.
     */
    private static Window createWindow(Window parent, FloatingWindowDescriptor descriptor)
    {
        DefaultFloatingWindowDisplayer displayer = new DefaultFloatingWindowDisplayer();
        if (FullScreenManager.getDefault().isFullScreen())
            return displayer.create(FullScreenManager.getDefault().getFullScreenWindow(), descriptor).getWindow();
        else
            return displayer.create(parent, descriptor).getWindow();
    }

    private class FullScreenAwareWindowHandle extends DefaultWindowHandle implements PropertyChangeListener
    {
        private Window _originalParent;
        private PropertyChangeListener _pcl;
        private FloatingWindowDescriptor _descriptor;
        private boolean _visible;

        private FullScreenAwareWindowHandle(Window parent, FloatingWindowDescriptor descriptor)
        {
            super(createWindow(parent, descriptor));
            _descriptor = descriptor;
            _originalParent = parent;
            FullScreenManager manager = FullScreenManager.getDefault();
            _pcl = WeakListeners.propertyChange(this, manager);
            FullScreenManager.getDefault().addPropertyChangeListener(_pcl);

            // Records whether the new window starts out visible. After this, only setVisible on
            // this handle changes the flag.
            _visible = isVisible();
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            // Any event from the manager triggers a rebuild, whatever its property name. A hidden
            // handle keeps its current window.
            if(_visible)
            {
                Window oldWindow = getWindow();
                Window newWindow = createWindow(_originalParent, _descriptor);
                // The handle is switched to the new window first, so later calls on this handle
                // act on it.
                setWindow(newWindow);
                copyWindowState(oldWindow, newWindow);
                oldWindow.setVisible(false);
                newWindow.setVisible(true);
            }
        }

        /**
         * Only the location and size are carried over to the new window.
         */
        private void copyWindowState(Window old, Window nue)
        {
            nue.setLocation(old.getLocation());
            nue.setSize(old.getSize());
        }

        @Override
        public void setVisible(boolean value)
        {
            super.setVisible(value);
            // This tracks the caller's last request so that propertyChange knows whether to
            // rebuild.
            _visible = value;
        }
    }
}
