/*
 * Describes a machine's runtime panel: titles, progress message, state, percent and next-run time,
 * leveled logging, and action listeners that receive the panel's commands.
 */
package com.dalnono.elnero.automation.view.progress;

import com.dalnono.elnero.automation.RuntimeState;

import java.awt.event.ActionListener;

public interface MachineRuntimeView {
    void setTitle(String title);

    String getTitle();

    void setSubtitle(String subtitle);

    String getSubtitle();

    void setProgessMessage(String message);

    String getProgressMessage();

    /**
     * Opaque to the panel; DefaultMachineProgressMonitor stores the machine and target pair here.
     */
    void setUserObject(Object userObject);

    Object getUserObject();

    void addActionListener(ActionListener listener);

    void removeActionListener(ActionListener listener);

    RuntimeState getState();

    void setState(RuntimeState state);

    void logDebug(String message);

    void logInfo(String message);

    void logNotification(String message);

    void logWarning(String message);

    void logError(String message);

    void setPercentComplete(int percent);

    int getPercentComplete();

    /**
     * DefaultMachineProgressMonitor filters out negative values before calling this.
     */
    void setTimeToNextRun(int tick);
}
