package com.dalnono.elnero.util;

import org.openide.util.Exceptions;

/**
 * Helper methods for <code>Exception</code> tasks.
 */
public class ExceptionUtilities
{
    /**
     * Catch any throwable that will occur while running the specified
     * <code>UnsafeRunnable</code>.
     *
     * @param r the <code>UnsafeRunnable</code> that must be executed
     */
    public static void catchAll(UnsafeRunnable r)
    {
        // Every Throwable, including Errors, is logged and swallowed, so the caller never sees a
        // failure.
        try {
            r.run();
        } catch (Throwable ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    public static String toDescriptiveOneLiner(Throwable t)
    {
        StringBuilder sb = new StringBuilder();
        // Gives "Type: message (File.java:42)"; a null message appears as the text "null".
        sb.append(t.getClass().getSimpleName());
        sb.append(": ");
        sb.append(t.getMessage());
        for (StackTraceElement e : t.getStackTrace()) {
            // Frames without a file name are skipped and only the first frame with one is
            // reported.
            if(e != null && e.getFileName() != null){
                sb.append(" (");
                sb.append(e.getFileName());
                sb.append(":");
                int ln = e.getLineNumber();
                // A negative line number (e.g. a native method) is written as "<unknown>".
                sb.append(ln >= 0 ? ln : "<unknown>");
                sb.append(")");
                break;
            }
        }
        return sb.toString();
    }
}
