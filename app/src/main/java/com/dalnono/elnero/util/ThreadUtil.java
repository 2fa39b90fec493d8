package com.dalnono.elnero.util;

import javax.swing.SwingUtilities;

import org.openide.util.Exceptions;

public class ThreadUtil
{
    public static void sleep(long millis)
    {
        try {
            // The InterruptedException is swallowed and the thread's interrupt flag is not
            // restored, so the sleep can end early without the caller being told.
            Thread.sleep(millis);
        }
        catch (InterruptedException ex) {
        }
    }
    
    /**
     * Safely runs some code of which you aren't sure if the runnable might produce exceptions.
     * @param needAwtThread specifies whether to run these on the AWT thread for it uses AWT calls
     * @param runnable the code to run; exceptions it throws are reported
     */
    public static void safeRun(boolean needAwtThread, final Runnable runnable) {
        Runnable safeRun = () -> {
            try {
                runnable.run();
            } catch (Exception e) {
                Exceptions.printStackTrace(e);
            }
        };
        // If the caller is already on the event dispatch thread, or AWT is not needed, the code
        // runs synchronously. Otherwise it is queued, and this method returns before the code
        // runs.
        if (needAwtThread && !SwingUtilities.isEventDispatchThread())
            SwingUtilities.invokeLater(safeRun);
        else
            safeRun.run();
    }
}
