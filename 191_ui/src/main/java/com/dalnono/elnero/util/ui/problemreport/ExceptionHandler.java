/*
 * Turns log records at SEVERE level or above into an on-screen notification that carries a Problem
 * report. publish filters by level, drops a few known throwables via block, and builds a short
 * summary for the panel. It then passes either the throwable or a text summary of the record to
 * createProblem, which fills in product, OS and Java details through fillProblem and getOSInfo.
 * Records below SEVERE are ignored, and nothing is buffered between calls.
 */
package com.dalnono.elnero.util.ui.problemreport;

import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.Version;
import com.dalnono.elnero.util.ui.notification.NotificationUtility;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import javax.swing.ImageIcon;

import org.openide.util.ImageUtilities;

public final class ExceptionHandler extends Handler {

    @Override
    public void publish(LogRecord record) {
        Level level = record.getLevel();
        // Compares the numeric level values, so any custom level whose value is at least SEVERE's
        // also raises a notification.
        if (level.intValue() >= Level.SEVERE.intValue()) {
            Throwable thrown = record.getThrown();
            String summary;
            Problem problem;
            if (thrown != null) {
                // An ArrayIndexOutOfBoundsException whose top stack frame's class name starts with
                // "y." returns here, so no notification is shown for it.
                if (block(thrown)) {
                    return;
                }
                summary = getExceptionSummary(thrown);
                problem = createProblem(thrown);
            } else {
                // Without a throwable the record text is built twice. The panel gets ", "
                // separators and the Problem gets the reduced form. For logger "a.b", message "m"
                // and parameters [1, 2], the full form is "a.b, " NEW_LINE "m, " NEW_LINE "1, 2"
                // and the reduced form is "a.b" NEW_LINE "m" NEW_LINE "1, 2".
                summary = getExceptionSummary(record, false);
                problem = createProblem(getExceptionSummary(record, true));
            }
            ProblemNotificationPanel panel = new ProblemNotificationPanel(summary, problem);
            // The second argument asks ImageUtilities for a localized variant of the classpath
            // resource.
            ImageIcon img = ImageUtilities.loadImageIcon("org/netbeans/core/resources/exception.gif", true);
            NotificationUtility.showNotification("Unexpected Exception", panel, img);
        }
    }

    /**
     * publish keeps no buffer or open resource, so flush and close have nothing to do.
     */
    @Override
    public void flush() {
    }

    @Override
    public void close() throws SecurityException {
    }
    
    private boolean block(Throwable t) {
        if(t == null) {
            return false;
        }
        
        boolean block = false;
        if(t instanceof ArrayIndexOutOfBoundsException) {
            StackTraceElement[] trace = t.getStackTrace();
            if(trace != null && trace.length >= 1) {
                String className = trace[0].getClassName();
                block = className.startsWith("y.");   //yFiles
            }
        }
        return block;
    }
    
    /**
     * Falls back from the localized message to the plain message and then to the class name, so
     * the result is never null.
     */
    private String getExceptionSummary(Throwable thrown) {
        String val = thrown.getLocalizedMessage();
        if (val != null) {
            return val;
        }
        val = thrown.getMessage();
        if (val != null) {
            return val;
        }
        return thrown.getClass().getName();
    }

    /**
     * reduced only drops the ", " before each line break. A missing logger name or message is
     * skipped, and no separator is added while the builder is still empty.
     */
    private String getExceptionSummary(LogRecord record, boolean reduced) {
        StringBuilder sb = new StringBuilder();
        String name = record.getLoggerName();
        String message = record.getMessage();
        Object[] parameters = record.getParameters();

        if (name != null) {
            sb.append(name);
        }
        if (message != null) {
            if (sb.length() > 0) {
                if (!reduced) {
                    sb.append(", ");
                }
                sb.append(StringUtilities.NEW_LINE);
            }
            sb.append(message);
        }
        if (parameters != null && parameters.length > 0) {
            if (sb.length() > 0) {
                if (!reduced) {
                    sb.append(", ");
                }
                sb.append(StringUtilities.NEW_LINE);
            }
            for (int i = 0; i < parameters.length; i++) {
                // StringBuilder.append(Object) writes a null parameter as "null".
                sb.append(parameters[i]);
                if (i + 1 < parameters.length) {
                    sb.append(", ");
                }
            }
        }
        return sb.toString();
    }

    private Problem createProblem(Throwable thrown) {
        Problem problem = new Problem(thrown);
        fillProblem(problem);
        return problem;
    }

    private Problem createProblem(String thrownMessage) {
        Problem problem = new Problem(thrownMessage);
        fillProblem(problem);
        return problem;
    }

    /**
     * Every system property has a default, so no field set here is null. A missing VM version
     * leaves a trailing space after the VM name.
     */
    private void fillProblem(Problem problem) {
        problem.setProduct(Version.getCurrent().toString(true, true, true));
        problem.setOs(getOSInfo());
        problem.setJavaVersion(System.getProperty("java.version", "unknown"));
        problem.setJavaVM(System.getProperty("java.vm.name", "unknown") + " " + System.getProperty("java.vm.version", ""));
    }

    private String getOSInfo() {
        String arch = System.getProperty("os.arch", "unknown");
        StringBuilder sb = new StringBuilder();
        sb.append(System.getProperty("os.name", "unknown"));
        sb.append(" ");
        sb.append(System.getProperty("os.version", "unknown"));
        sb.append(" ");
        // Matches case-insensitively. For example "Linux", "5.4" and "AMD64" give "Linux 5.4 x64",
        // and any other architecture is kept as reported.
        sb.append(arch.equalsIgnoreCase("amd64") ? "x64" : arch);
        return sb.toString();
    }

}
