/*
 * An abstract factory that turns a FloatingWindowDescriptor into a WindowHandle, and the show
 * variants create the window and make it visible at once. getDefault returns the implementation
 * registered in the global Lookup.
 */
package com.dalnono.elnero.util.ui.dialog;

import java.awt.Window;

import org.openide.util.Lookup;
import org.openide.windows.WindowManager;

public abstract class FloatingWindowDisplayer
{
    public static FloatingWindowDisplayer getDefault()
    {
        FloatingWindowDisplayer manager = Lookup.getDefault().lookup(FloatingWindowDisplayer.class);
        // With none registered, a fallback is returned whose create always throws
        // UnsupportedOperationException, so getDefault never returns null and the failure appears
        // when a window is created.
        if (manager == null)
        {
            manager = new TrivialDisplayer();
        }
        return manager;
    }

    public void show(FloatingWindowDescriptor descriptor)
    {
        create(descriptor).setVisible(true);
    }

    public void show(Window parent, FloatingWindowDescriptor descriptor)
    {
        create(parent, descriptor).setVisible(true);
    }

    /**
     * The parent defaults to the main window from the WindowManager.
     */
    public WindowHandle create(FloatingWindowDescriptor descriptor)
    {
        return create(WindowManager.getDefault().getMainWindow(), descriptor);
    }

    public abstract WindowHandle create(Window parent, FloatingWindowDescriptor descriptor);
    
    private static class TrivialDisplayer extends FloatingWindowDisplayer
    {
        @Override
        public WindowHandle create(Window parent, FloatingWindowDescriptor descriptor)
        {
            throw new UnsupportedOperationException("No WindowDisplayer registered.");
        }
    }
}
