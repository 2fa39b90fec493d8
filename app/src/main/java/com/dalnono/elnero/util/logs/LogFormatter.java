package com.dalnono.elnero.util.logs;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * One-line log format: time, level, logger name and message, followed by the stack trace of a
 * thrown exception if there is one.
 */
public class LogFormatter extends Formatter {

    /**
     * SimpleDateFormat is not thread-safe, hence format is synchronized.
     */
    private final SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * Installs this format on every handler of the root logger.
     */
    public static void register() {
        // Only handlers present at this moment get the format; handlers added later keep their
        // own.
        LogFormatter formatter = new LogFormatter();
        for (Handler handler : Logger.getLogger("").getHandlers()) {
            handler.setFormatter(formatter);
        }
    }

    @Override
    public synchronized String format(LogRecord record) {
        StringBuilder sb = new StringBuilder();
        sb.append(_dateFormat.format(new Date(record.getMillis())));
        sb.append(' ').append(record.getLevel().getName());
        sb.append(" [").append(record.getLoggerName()).append("]: ");
        // formatMessage fills {0}-style parameters and localises through the record's resource
        // bundle.
        sb.append(formatMessage(record));
        sb.append(System.lineSeparator());
        if (record.getThrown() != null) {
            StringWriter sw = new StringWriter();
            // Closing the writer flushes the trace into sw before it is appended.
            try (PrintWriter pw = new PrintWriter(sw)) {
                record.getThrown().printStackTrace(pw);
            }
            sb.append(sw);
        }
        return sb.toString();
    }
}
