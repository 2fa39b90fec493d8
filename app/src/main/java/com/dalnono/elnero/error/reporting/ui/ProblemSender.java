/*
 * Posts a problem report as JSON to the current error-report URL on a new thread, so the caller
 * never blocks. The JSON is built on that thread, so builder changes made before it reaches
 * buildJsonString are included. Every failure is logged; notify only decides whether the user also
 * sees a notification.
 */
package com.dalnono.elnero.error.reporting.ui;

import com.dalnono.elnero.certificates.HttpAgent;
import com.dalnono.elnero.util.ElneroUrl;

import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ProblemSender {
    private static final Logger LOG = Logger.getLogger(ProblemSender.class.getName());
    private final ProblemDtoBuilder problemBuilder;
    /**
     * Applied separately to connect and to read, so a slow server can take up to 15 seconds for
     * each.
     */
    private final int timeoutMillis = 15000;

    public ProblemSender(ProblemDtoBuilder problemBuilder) {
        this.problemBuilder = problemBuilder;
    }

    public void send(boolean notify) {
        new Thread(() -> {
            try {
                final var agent = new HttpAgent(new URL(ElneroUrl.getCurrent().getErrorReport()));
                agent.setConnectTimeout(this.timeoutMillis);
                agent.setReadTimeout(this.timeoutMillis);

                // The JSON is logged at FINE before the post, so it can be seen even when the post
                // fails.
                final var problemJson = this.problemBuilder.buildJsonString();
                LOG.log(Level.FINE, "Problem JSON:\n{0}", problemJson);
                agent.doPostString("application/json", problemJson);

                if (notify) {
                    NotificationUtility.showNotification("Problem Reported");
                }
            } catch (Exception ex) {
                final String msg = "Failed to Report Problem";
                LOG.warning(() -> msg + ": " + ex.getMessage());
                if (notify) {
                    NotificationUtility.showNotification(msg);
                }
            }
        }).start();
    }
}
