/*
 * Turns log records at SEVERE or above into an "Unexpected Exception" notification that carries a
 * problem report. publish fills a fresh ProblemDtoBuilder from the record's throwable or, when
 * there is none, from the record's formatted text. It then hands a ProblemNotificationPanel
 * holding that builder to NotificationUtility on the Swing event thread. Records below SEVERE are
 * dropped. The same builder later reaches the auto-send timer and the report dialog, so both work
 * on one problem. flush and close do nothing because nothing is buffered.
 */
package com.dalnono.elnero.error.reporting.ui;

import java.util.Objects;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;
import org.openide.util.ImageUtilities;

public final class ExceptionHandler extends Handler{

    @Override
    public void publish(final LogRecord record) {
        Level level = record.getLevel();
        final Throwable thrown;
        // Levels are compared by intValue, so custom levels ranked above SEVERE count too; a
        // WARNING record (900 against SEVERE's 1000) falls through and nothing is shown.
        if (level.intValue() >= Level.SEVERE.intValue()) {

            thrown = record.getThrown();

            final ProblemDtoBuilder problemBuilder = new ProblemDtoBuilder();
            final String exceptionSummary;
            if(thrown != null){
                // Throwables matched by block end the call here, so no notification and no report
                // are made for them.
                if(block(thrown)){
                    return;
                }

                exceptionSummary = getExceptionSummary(thrown);
                problemBuilder.setMessage(thrown);
            }
            else{
                // The short form leaves the logger name out when the message has text, while the
                // builder gets the longer "logger: message" form.
                exceptionSummary = getExceptionSummary(record, true);
                problemBuilder.setMessage(getExceptionSummary(record, false));
            }

            // The panel and notification are built inside a Runnable so they can be created on the
            // event dispatch thread; the summary and builder are captured as finals.
            Runnable runnable = ()->{
                ProblemNotificationPanel panel = new ProblemNotificationPanel(exceptionSummary, problemBuilder);
                ImageIcon img = ImageUtilities.loadImageIcon("org/netbeans/core/resources/exception.gif", true);
                boolean slownessProblem = false;

                if(exceptionSummary!=null){
                    // A summary containing this marker makes the notification silent: no balloon
                    // appears, but NotificationUtility still starts the timer that may auto-send
                    // the report.
                    if(exceptionSummary.contains("EDT slowness detected: ")){
                        slownessProblem = true;
                    }
                }

                NotificationUtility.showNotification("Unexpected Exception",
                        panel, img, slownessProblem);
            };

            // This runs at once when already on the event dispatch thread and is queued otherwise,
            // because Swing components are created on that thread.
            if (SwingUtilities.isEventDispatchThread()) {
                runnable.run();
            } else {
                SwingUtilities.invokeLater(runnable);
            }
        }
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() throws SecurityException {
    }

    /**
     * Returns true only for an ArrayIndexOutOfBoundsException whose top stack frame's class name
     * starts with "y."; a null throwable, or a null or empty trace, is not blocked.
     */
    private boolean block(Throwable t) {
        if (t == null) {
            return false;
        }

        if (t instanceof ArrayIndexOutOfBoundsException) {
            StackTraceElement[] trace = t.getStackTrace();
            if (trace != null && trace.length >= 1) {
                return trace[0].getClassName().startsWith("y.");
            }
        }

        return false;
    }

    /**
     * Falls back from localized message to message to class name, so the summary is never null.
     */
    private String getExceptionSummary(Throwable thrown) {
        String val = thrown.getLocalizedMessage();
        if(val != null)
            return val;
        val = thrown.getMessage();
        if(val != null)
            return val;
        return thrown.getClass().getName();
    }

    /**
     * For logger "a.b" and message "oops", reduced gives "oops" and full gives "a.b: oops"; a
     * blank message keeps the logger name even when reduced, because only nulls are filtered
     * before joining.
     */
    private String getExceptionSummary(LogRecord record, boolean reduced) {
        String message = new SimpleFormatter().formatMessage(record);
        String name = reduced && StringUtils.isNotBlank(message) ? null : record.getLoggerName();
        return Stream.of(name, message)
                .filter(Objects::nonNull)
                .collect(Collectors.joining(": "));
    }
}
