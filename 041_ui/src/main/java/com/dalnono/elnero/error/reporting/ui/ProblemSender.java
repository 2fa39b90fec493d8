/*
 * Sends a problem report, built as JSON by the given ProblemDtoBuilder, by HTTP POST to a fixed
 * reporting URL on a new thread, so the caller returns at once.
 */
package com.dalnono.elnero.error.reporting.ui;

import com.dalnono.elnero.certificates.HttpAgent;

import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ProblemSender {
    private static final Logger LOG = Logger.getLogger(ProblemSender.class.getName());
    private final ProblemDtoBuilder problemBuilder;

    public ProblemSender(ProblemDtoBuilder problemBuilder) {
        this.problemBuilder = problemBuilder;
    }

    /**
     * When notify is false, the outcome is only logged; any exception, including one raised while
     * building the JSON, is caught and logged as a warning.
     */
    public void send(boolean notify) {
        Thread thread = new Thread(() -> {
            try {
                HttpAgent agent = new HttpAgent(new URL("https://reports.example"));
                String problemJson = problemBuilder.buildJsonString();
                // Logged before posting, so the payload can be inspected even if the post fails.
                LOG.log(Level.FINE, "Problem JSON:\n{0}", problemJson);
                agent.doPostString("application/json", problemJson);
                if (notify) {
                    NotificationUtility.showNotification("Problem Reported");
                }
            } catch (Exception ex) {
                String msg = "Failed to Report Problem";
                LOG.warning(() -> msg + ": " + ex.getMessage());
                if (notify) {
                    NotificationUtility.showNotification(msg);
                }
            }
        });
        thread.start();
    }
}
